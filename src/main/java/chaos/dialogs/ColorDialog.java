/*
 * Lets the user edit, for one plot window type, the shared colours held in Plot.sColor: the
 * window's own contiguous block of entries, plus entry 0 for types 203 and 209 and entry 1 for
 * plot2d windows. The constructor snapshots the current entries into mTempColor and builds one
 * ColorControl per entry in a fixed order (own block, then entry 0, then entry 1), which
 * applyColors and doCancel both walk with the same counter. Try writes changed colours back and
 * redraws this window. OK does the same, marks preferences changed and redraws other open windows
 * that share a changed colour. Cancel restores the snapshot.
 */
package chaos.dialogs;

import chaos.app.AppController;
import chaos.app.Controller;
import chaos.controls.ColorControl;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.plot.Plot;
import chaos.plot.windows.Bifurcation;
import chaos.plot.windows.Fourier;
import chaos.plot.windows.Graphical;
import chaos.plot.windows.Iterate;
import chaos.plot.windows.Iterate2d;
import chaos.plot.windows.Lyapunov;
import chaos.plot.windows.Orbits;
import chaos.plot.windows.Poincare;
import chaos.plot.windows.ReturnMaps;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;

import java.awt.Color;

//	Set colours. 

public class ColorDialog extends UDialog 
	implements IListener
{
	private AppPlot     mAppPlot;
	private int         mWindowType;
	/**
	 * Index in Plot.sColor of this window type's first colour.
	 */
	private int         mFirstColor;
	/**
	 * One past the last index of that block, so the block is mFirstColor up to but not including
	 * mNextColor.
	 */
	private int         mNextColor;
	/**
	 * Starts as the block length, then also counts the grid and identity-line entries, giving the
	 * number of controls.
	 */
	private int         mNumberOfColors;        
	/**
	 * Colours as they were when the dialog opened, in control order, copied back by doCancel.
	 */
	private Color[]     mTempColor;
	private ColorControl[]    mColorControl;
	private UButton     mOKButton;
	private UButton     mNotOKButton;
	private UButton     mTryButton;
 	private boolean     mIdentityLine; 
    private boolean     mHasGrid;
    /**
     * Set once Try or OK has applied any colour, and stays set; it decides whether Cancel and OK
     * redraw.
     */
    private boolean 	mColorsChanged   = false;
    /**
     * Set only when the entry-1 colour changed, so OK also redraws other plot2d windows.
     */
    private boolean     mGridColorChanged = false;

// Initialise dialog box

    
	public ColorDialog(AppPlot appPlot, int aType)
	{
		super(appPlot);
		mAppPlot      = appPlot;
		mWindowType   = aType;
		mHasGrid      = mAppPlot.plot2d();
		mIdentityLine = hasIdentityLine(mWindowType);

		switch(mWindowType) {
			
			case 201:
				setTitle("Set colours (RGB) - Bifurcation diagrams"); 
				mFirstColor = Bifurcation.sFirstColor;
				mNumberOfColors = Bifurcation.sNumberOfColors;
				break;
			
			case 202:
				setTitle("Set colours (RGB) - Fourier analysis"); 
				mFirstColor = Fourier.sFirstColor;
				mNumberOfColors = Fourier.sNumberOfColors;
				break;
			
			case 203:
				setTitle("Set colours (RGB) - Graphical analysis"); 
				mFirstColor = Graphical.sFirstColor;
				mNumberOfColors = Graphical.sNumberOfColors;
				break;
			
			case 204:
				setTitle("Set colours (RGB) - Iterations (1d)"); 
				mFirstColor = Iterate.sFirstColor;
				mNumberOfColors = Iterate.sNumberOfColors;
				break;
			
			case 205:
				setTitle("Set colours (RGB) - Iterations (2d)"); 
				mFirstColor = Iterate2d.sFirstColor;
				mNumberOfColors = Iterate2d.sNumberOfColors;
				break;
			
			case 206:
				setTitle("Set colours (RGB) - Lyapunov exponents"); 
				mFirstColor = Lyapunov.sFirstColor;
				mNumberOfColors = Lyapunov.sNumberOfColors;
				break;
			
			case 207:
				setTitle("Set colours (RGB) - ODE Orbits"); 
				mFirstColor = Orbits.sFirstColor;
				mNumberOfColors = Orbits.sNumberOfColors;
				break;
			
			case 208:
				setTitle("Set colours (RGB) - Poincare sections"); 
				mFirstColor = Poincare.sFirstColor;
				mNumberOfColors = Poincare.sNumberOfColors;
				break;

			case 209:
				setTitle("Set colours (RGB) - Return maps"); 
				mFirstColor = ReturnMaps.sFirstColor;
				mNumberOfColors = ReturnMaps.sNumberOfColors;
				break;

		}

		// Computed before the two increments below so it marks the end of the window's own block;
		// for example, a first colour of 10 with 3 colours gives 13, and with a grid and identity
		// line the control count becomes 5.
		mNextColor = mFirstColor + mNumberOfColors;
		
		if (mHasGrid)
			mNumberOfColors++;
		if (mIdentityLine)
			mNumberOfColors++;
		
		mTempColor = new Color[mNumberOfColors];
		mColorControl = new ColorControl[mNumberOfColors];
		
        int n = 0;
        
        
        for (int i = mFirstColor; i < mNextColor; i++)
        {
            // Control n edits Plot.sColor[mFirstColor + n]; the extra controls after the block
            // follow the order that applyColors and doCancel expect.
            mColorControl[n] = new ColorControl(Plot.sColorName[i], this);
            mColorControl[n].setColor(Plot.sColor[i]);
            mPanel.add(mColorControl[n]);
            n++;            
        }
        
        if (mIdentityLine)
        {
        	mColorControl[n] = new ColorControl(Plot.sColorName[0], this);
        	mColorControl[n].setColor(Plot.sColor[0]);
        	mPanel.add(mColorControl[n]);
        	n++;
        }
		
        if (mHasGrid)
        {
        	mColorControl[n] = new ColorControl(Plot.sColorName[1], this);
        	mColorControl[n].setColor(Plot.sColor[1]);
        	mPanel.add(mColorControl[n]);
        }
        
        n = 0;
        
        // Records the starting colours in control order so doCancel can copy them back by
        // position.
        for (int i = mFirstColor; i < mNextColor; i++)
        {
            mTempColor[n] = Plot.sColor[i];
            mColorControl[n].setColor(Plot.sColor[i]);
            n++;
        }
        if (mIdentityLine)
        {
            mTempColor[n] = Plot.sColor[0];
            mColorControl[n].setColor(Plot.sColor[0]);
            n++;        	
        }
        if (mHasGrid)
        {
            mTempColor[n] = Plot.sColor[1];
            mColorControl[n].setColor(Plot.sColor[1]);    	
        }
		

/*-------------------set colour inputs location and size-------------------*/
        
        Controller aController = AppController.getInstance();
                         
        // Controls stack vertically from the inset, each taking the first control's preferred size
        // plus the group separation.
        int left = aController.getControlPanelInset(), top = left;
        
        int[] size = mColorControl[0].prefSize();
        
        for (int i = 0; i < mNumberOfColors; i++)
        {
            // Position and size colour inputs
            
        	mColorControl[i].setBounds(left, top, size[0], size[1]);
        	top += size[1] + aController.getGroupBoxSeparation();
        }

        mOKButton = new UButton("OK", 85, this);

		mNotOKButton = new UButton("Cancel", 82, this);
	
		mTryButton = new UButton("Try", 84, this);
		
		mPanel.add(mOKButton);
		mPanel.add(mNotOKButton);
		mPanel.add(mTryButton);
	
		left += 10;
		top += 10;
		// Three buttons share the control width less 40 for gaps and margins; a 250-pixel control
		// gives buttons 70 wide, laid out Cancel, Try, OK, 10 apart.
		int width = (size[0] - 40)/3;
		
		mNotOKButton.setBounds(left, top, width, 32);
		left += width + 10;
		mTryButton.setBounds(left, top, width, 32);
		left += width + 10;
		mOKButton.setBounds(left, top, width, 32);
		
		left += width + 10 + aController.getControlPanelInset();
		top += 40 + aController.getControlPanelInset();
		
		// Width is the control width plus an inset on each side; height is where the button row
		// ends, plus its 40-pixel band and an inset.
		sizeDialog(2*aController.getControlPanelInset() + size[0], top);
			
		setAcceptButton(mOKButton);
		setCancelButton(mNotOKButton);
    }
	
	
	/**
	 * True only for types 203 and 209, the windows that also get a control for entry 0 of
	 * Plot.sColor.
	 */
	private boolean hasIdentityLine(int aType)
	{
		if (aType == 203 || aType == 209)
			return true;
		else
			return false;
	}
    
// Response to push buttons
    
	public final boolean listenToMessage(int aMessage, int anID) {

		// 87 is handled the same as Cancel (82): restore and close. Try (84) applies without
		// closing; OK (85) applies and then closes.
		switch (aMessage)
		{
		case 82:
		case 87:
			doCancel();
			dispose();
			break;
		
		case 84:
			applyColors(false);
			break;
		
		case 85:
			applyColors(true);
			dispose();
			break;
		}
		
		return true;
	}
	
	
	/**
	 * Copies each control that reports a change into its Plot.sColor slot; allWindows is true only
	 * for OK, which also passes the update on to other windows.
	 */
	private void applyColors(boolean allWindows)
	{
        int j = 0, windowType = 0;
        boolean colorChanged = false;
        
        for (int i = mFirstColor; i < mNextColor; i++)
        {
            if (mColorControl[j].colorChanged())
            {
                Plot.sColor[i] = mColorControl[j].getColor();
                colorChanged = true;
                mColorsChanged = true;
            }
            j++;
        }
        if (mIdentityLine)
        {
            if (mColorControl[j].colorChanged())
            {
                Plot.sColor[0] = mColorControl[j].getColor();
                colorChanged = true;
                mColorsChanged = true;
            }
            j++;        	
        }
        if (mHasGrid)
        {
            if (mColorControl[j].colorChanged())
            {
                Plot.sColor[1] = mColorControl[j].getColor();
                colorChanged = true;
                mGridColorChanged = true;
                mColorsChanged = true;
            }    	
        }
        
        // Tests mColorsChanged rather than the local flag, so colours applied earlier with Try
        // still reach other windows when OK is pressed with no further edits.
        if (allWindows && mColorsChanged)
        {
        	
            AppController aController = AppController.getInstance();
            
            aController.setPreferencesChanged();
        	
        	for (int i = 0; i < aController.getWindowCount(); i++)
        	{
        		AppPlot aPlot = (AppPlot)aController.getWindowAt(i);
        		windowType = aPlot.windowType();
        		
        		if (aPlot != mAppPlot)
        		{
        			// Another window is redrawn if its colour group matches this one, or it is a
        			// plot2d window and the grid entry changed, or this dialog has an entry-0
        			// control and that window is type 203 or 209.
        			if (colorType(windowType) == colorType(mWindowType) 
        				|| (mGridColorChanged && ((Plot)aController.getWindowAt(i)).plot2d())
        				|| (mIdentityLine && (windowType == 203 || windowType == 209)))
        				aPlot.showNewColors();
        		}
        		
        	}
        	
        }
        
        // The local flag redraws this window only when this call changed something.
        if (colorChanged)
        	mAppPlot.showNewColors();
	}
	

// Restore colours used in plot when close button pressed	
    
	private void doCancel()
	{
        // Walks the snapshot in control order (block, then entry 0, then entry 1), matching how
        // the constructor filled it.
        int j = 0;
        
        for (int i = mFirstColor; i < mNextColor; i++)
        {
            Plot.sColor[i] = mTempColor[j];
            j++;
        }
        if (mIdentityLine)
        {
            Plot.sColor[0] = mTempColor[j];
            j++;
        }
        if (mHasGrid)
        	Plot.sColor[1] = mTempColor[j];
        
        // Redraws only if Try or OK had altered colours; otherwise the plot already shows the
        // snapshot.
        if (mColorsChanged)
        	mAppPlot.showNewColors();
	}
	
	
    /**
     * Maps a window type to its colour group: each type from 201 to 209 is its own group except
     * 208, which shares group 205, so Poincare-section and 2d-iteration windows refresh each other
     * on OK. Any other type gives 0.
     */
    private int colorType(int aType)
    {
        int n = 0;
        
        switch (aType)
        {
        case 201:
            n = 201;
            break;
        case 202:
            n = 202;
            break;
        case 203:
            n = 203;
            break;
        case 204:
            n = 204;
            break;
        case 205:
            n = 205;
            break;
        case 206:
            n = 206;
            break;
        case 207:
            n = 207;
            break;
        case 208:
            n = 205;
            break;
        case 209:
            n = 209;
            break;
        }
        
        return n;
    }
    
}
