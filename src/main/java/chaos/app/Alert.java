package chaos.app;

import chaos.interfaces.IListener;
import chaos.utilities.UButton;
import chaos.utilities.UDialog;
import chaos.utilities.UFrame;
import chaos.utilities.ULabel;

/*-------------------------------------------------------------------------------------------------
 
 Alert. Shows a message with an OK button; the constructor returns once it is dismissed

-------------------------------------------------------------------------------------------------*/


public class Alert extends UDialog implements IListener
{
	private ULabel         mDialogText;
	private UButton         mOKButton;


// Build, size and show the (modal) dialog box

    public Alert(UFrame aFrame, String message)
    {
    	super(aFrame);

    	setTitle("Alert");

        mDialogText = new ULabel();
        mDialogText.setHorizontalAlignment(ULabel.CENTER);
        mDialogText.setVerticalAlignment(ULabel.MIDDLE);
        mDialogText.setText(message);
        mPanel.add(mDialogText);

		mOKButton = new UButton("OK", 85, this);
		mPanel.add(mOKButton);

		// OK is both buttons, so Enter and Escape each close the alert.
		setAcceptButton(mOKButton);
		setCancelButton(mOKButton);

		// The text starts 20 from the left, and the dialog is 40 wider than the text. The text is
		// at least three button widths wide.
		int left = 20, top = 10;
		int buttonWidth = AppController.getInstance().stringWidth("Cancel") + 25;
		int width = Math.max(AppController.getInstance().stringWidth(message), 3*buttonWidth);

		sizeDialog(width + 40, 90);

		mDialogText.setBounds(left, top, width, 25);
		// OK sits below the text, lined up with its right edge.
		mOKButton.setBounds(left + width - buttonWidth, 45, buttonWidth, 32);

        showDialog();
	}


    /**
     * Every message closes the alert, whatever its ID.
     */
    public final boolean listenToMessage(int aMessage, int anID)
	{
		// OK, and Escape (82), close the alert.
		dispose();

		return true;
	}
}
