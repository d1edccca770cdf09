/*
 * Asks whether to save a window before it closes, records which button was pressed and disposes
 * itself; the caller reads the choice afterwards with getDialogResponse. showDialog builds the
 * question from the view name and shows the Save All and Save None buttons only in batch mode with
 * more than one window open.
 */
package chaos.dialogs;

import chaos.app.AppController;
import chaos.interfaces.IListener;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;
import chaos.utilities.UFrame;
import chaos.utilities.ULabel;

/*-------------------------------------------------------------------------------------------------
 
 Save dialog. Offer chance to cancel closing, close without saving, or close after saving

-------------------------------------------------------------------------------------------------*/


public class SaveDialog extends UDialog implements IListener
{
	private ULabel         mDialogText;
	private UButton         mSaveButton;           // Save current file and close
	private UButton         mDontSaveButton;       // Close without saving
	private UButton         mNotOKButton;          // Cancel command
	private UButton         mSaveAllButton;        // Save all files
	private UButton         mSaveNoneButton;       // Save none of the files

private boolean         mShowSaveAll = false;
/**
 * Holds the pressed button's message: 104, 83, 82, 80 or 81, with 87 stored as 82.
 */
private int             mDialogResponse;    // Message of the button pressed
	

// Initialise dialog box
    
    public SaveDialog(UFrame aFrame)
    {	
    	super(aFrame);
    	
    	setTitle("Window Closing");
		
        mDialogText = new ULabel();
        mDialogText.setHorizontalAlignment(ULabel.CENTER);
        mDialogText.setVerticalAlignment(ULabel.MIDDLE);
        mPanel.add(mDialogText);

		mSaveButton = new UButton("Save", 104, this);
		mDontSaveButton = new UButton("Don't Save", 83, this);
		mNotOKButton = new UButton("Cancel", 82, this);
		mSaveAllButton = new UButton("Save All", 80, this);
		mSaveNoneButton = new UButton("Save None", 81, this);
		
		mPanel.add(mSaveButton);
		mPanel.add(mDontSaveButton);	
		mPanel.add(mNotOKButton);
		mPanel.add(mSaveAllButton);
		mPanel.add(mSaveNoneButton);
    
		setAcceptButton(mSaveButton);
		setCancelButton(mNotOKButton);
	}
    

	public int getDialogResponse()
	{
		return mDialogResponse;
	}
	

// Size, lay out and show dialog box
	
	public final void showDialog(boolean batchMode, String viewName)
	{

		String dialogText = null;
		int informationWidth;

		if (batchMode)
		{
			// Batch mode asks about quitting rather than closing.
			dialogText = new StringBuffer("Save \"").append(viewName).append("\" before quitting?").toString();
			
			if (AppController.getInstance().getWindowCount() > 1)
				mShowSaveAll = true;			
		}
		else
			dialogText = new StringBuffer("Save \"").append(viewName).append("\" before closing?").toString();
		
		int left = 21 + UFrame.getExtraInset() + getInsets().left, top = 10;
		
        // Buttons start at the text width of "Don't Save" plus 25, the longest caption.
        int buttonWidth = AppController.getInstance().stringWidth("Don't Save") + 25;

		informationWidth = AppController.getInstance().stringWidth(dialogText);
		
		// Five buttons and four 15-pixel gaps take 5*width+60; a longer question widens the
		// buttons, e.g. a 600-pixel question gives (600-60)/5 = 108 each.
		if (5*buttonWidth + 60 < informationWidth)
			buttonWidth = (informationWidth - 60)/5;
		
    	int width = 5*buttonWidth + 60, height = 25;
		
		sizeDialog(width + 41, 90);

		mDialogText.setText(dialogText);
		mDialogText.setBounds(left, top, width, height);
		top = 45;
		
		// Slots for Save All and Save None are reserved even when hidden, so Save always sits at
		// the right end of the row.
		mDontSaveButton.setBounds(left, top, buttonWidth, 32);
		left += buttonWidth + 15;
		mNotOKButton.setBounds(left, top, buttonWidth, 32);
		left += buttonWidth + 15;
		mSaveAllButton.setBounds(left, top, buttonWidth, 32);
		left += buttonWidth + 15;
		mSaveNoneButton.setBounds(left, top, buttonWidth, 32);		
		left += buttonWidth + 15;
		mSaveButton.setBounds(left, top, buttonWidth, 32);
		
		mSaveAllButton.setVisible(mShowSaveAll);
		mSaveNoneButton.setVisible(mShowSaveAll);
		
        super.showDialog();
	}
	
	
    public final boolean listenToMessage(int aMessage, int anID)
	{
		// 87 is reported as 82, so callers see it as Cancel.
		if (aMessage == 87)
			mDialogResponse = 82;
		else
			mDialogResponse = aMessage;
		
		dispose();

		return true;
	}
}
