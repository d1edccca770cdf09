/*
 * Resizes a plot's frame so that the plot reaches the width and height typed into two spin inputs.
 * The constructor records the old plot size and the frame space around the plot. Try and OK size
 * the frame to the new plot size plus that space, and Cancel sets it back to the old plot size
 * plus the same space. showDialog must be called to lay out and show the dialog.
 */
package chaos.dialogs;

import chaos.app.AppController;
import chaos.controls.SpinInput;
import chaos.interfaces.IListener;
import chaos.plot.AppPlot;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;
import chaos.utilities.UFrame;
import chaos.utilities.ULabel;

import java.awt.Graphics;

public class SizeDialog extends UDialog
    	implements IListener
{
	private AppPlot     mAppPlot;
	private ULabel      mDialogText;
	private ULabel      mWidthLabel;
	private SpinInput   mWidthInput;
	private ULabel      mHeightLabel;
	private SpinInput   mHeightInput;
	private UButton     mOKButton;
	private UButton     mNotOKButton;
	private UButton     mTryButton;
	private int         mExtraWidth, mExtraHeight;  // Extra space around plot in frame
	private int         mOldWidth, mOldHeight;
	/**
	 * Last size applied; both start at 0, so the first Try or OK always resizes.
	 */
	private int         mNewWidth, mNewHeight;


// Initialise dialog box

    public SizeDialog(AppPlot appPlot, int oldWidth, int oldHeight, int widthIncrement, int heightIncrement)
	{
		super(appPlot);
		setTitle("Set Image Size");
		
		mAppPlot = appPlot;
		mOldWidth = oldWidth;
		mOldHeight = oldHeight;
	
		int[] insets = mAppPlot.frameInsets();
		// Extra space is the frame size less its insets and the old plot size; a 620-wide frame
		// with insets of 8 and 8 around a 500-wide plot leaves 104, so a 600 request sizes the
		// frame to 704.
		mExtraWidth = mAppPlot.frameSize()[0] - insets[1] - insets[3] - oldWidth;
		mExtraHeight = mAppPlot.frameSize()[1] - insets[0] - insets[2] - oldHeight;
		
		mDialogText = new ULabel();
        mDialogText.setHorizontalAlignment(ULabel.CENTER);
        mDialogText.setVerticalAlignment(ULabel.MIDDLE);
        mDialogText.setText("Choose image size");
        mPanel.add(mDialogText);

		mWidthLabel = new ULabel();
		mWidthLabel.setText("New width:");
		mWidthLabel.setHorizontalAlignment(ULabel.RIGHT);
        mWidthLabel.setVerticalAlignment(ULabel.MIDDLE);
		mPanel.add(mWidthLabel);
	
		mWidthInput = new SpinInput(61, widthIncrement, this);
		// Both inputs accept integers from 10 to 10000, starting at the old size.
		mWidthInput.initIntegerField(oldWidth, 10, 10000);    	

		mHeightLabel = new ULabel();
		mHeightLabel.setText("New height:");
		mHeightLabel.setHorizontalAlignment(ULabel.RIGHT);
        mHeightLabel.setVerticalAlignment(ULabel.MIDDLE);
		mPanel.add(mHeightLabel);
	
		mHeightInput = new SpinInput(61, heightIncrement, this);
		mHeightInput.initIntegerField(oldHeight, 10, 10000);    	


		mOKButton = new UButton("OK", 85, this);

		mNotOKButton = new UButton("Cancel", 82, this);
	
		mTryButton = new UButton("Try", 84, this);

		mPanel.add(mOKButton);
		mPanel.add(mNotOKButton);
		mPanel.add(mTryButton);
		
		mPanel.add(mWidthInput);
		mPanel.add(mHeightInput);
		
		setAcceptButton(mOKButton);
		setCancelButton(mNotOKButton);
	}

// Size, lay out and show dialog box

	public final void showDialog()
	{
		int left = 21 + UFrame.getExtraInset() + getInsets().left, top = 10;
        
        Graphics gr = AppController.getInstance().getGraphics();
		int labelWidth = gr.getFontMetrics().stringWidth("New height:");
		gr.dispose();

		int width = labelWidth, height = mWidthInput.prefSize()[1];

		int inputWidth = mWidthInput.prefSize()[0];
        // Three buttons and two 15-pixel gaps then take 2*width+2*inputWidth+40, the same width as
        // the heading label.
        int buttonWidth = (2*width + 2*inputWidth + 10)/3;

        sizeDialog(2*width + 2*inputWidth + 81, 135);

		mDialogText.setBounds(left, top, 2*width + 2*inputWidth + 40, 25);
		top = 45;

		mWidthLabel.setBounds(left, top, width, height);
		left += width + 5;
		mWidthInput.setBounds(left, top, inputWidth, height);
		left += inputWidth + 25;
		mHeightLabel.setBounds(left, top, width, height);
		left += width + 5;
		mHeightInput.setBounds(left, top, inputWidth, height);
		// Subtracts the distance moved across the input row, returning left to its start for the
		// buttons.
		left -= width + width + inputWidth + 35;
		
		top = 85;
		
		mNotOKButton.setBounds(left, top, buttonWidth, 32);
		left += buttonWidth + 15;
		mTryButton.setBounds(left, top, buttonWidth, 32);
		left += buttonWidth + 15;
		mOKButton.setBounds(left, top, buttonWidth, 32);
			
		super.showDialog();
	}

	
// Response to push buttons & special inputs

	public final boolean listenToMessage(int aMessage, int anID)
	{
		switch(aMessage)
		{		
		case 82:
		case 87:
			doCancel();
			dispose();
			break;
		
		case 84:
			applySize();
			break;

		case 85:
			applySize();
			dispose();
			break;
		
		// 61 is the message both spin inputs were created with; both re-read their values.
		case 61:
			mWidthInput.inputInteger();
			mHeightInput.inputInteger();			
			break;
		}
		
		return true;
	}
	
	
	private void applySize()
	{
		mWidthInput.inputInteger();
		int width = mWidthInput.integerValue();
		mHeightInput.inputInteger();
		int height = mHeightInput.integerValue();

    	// Skips resizing when the values equal the size last applied.
    	if (width != mNewWidth || height != mNewHeight)
    	{
			mNewWidth = width;
			mNewHeight = height;
    		mAppPlot.sizeFrame(mNewWidth + mExtraWidth, mNewHeight + mExtraHeight);
    		mAppPlot.doLayout();	
    	}
		
	}
	
	/**
	 * Always resizes to the old size, even if nothing was applied.
	 */
	public final void doCancel()
	{
    	mAppPlot.sizeFrame(mOldWidth + mExtraWidth, mOldHeight + mExtraHeight);
    	mAppPlot.doLayout();	
	}
}
