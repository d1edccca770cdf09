package chaos.utilities;

import chaos.interfaces.IListener;

import java.awt.Graphics;

/**
 * This class is a implementation of a simple button.
 */
public class UButton extends UTool {
  private String mText;
  private IListener mListener;
  private int mMessage;

  /**
   * Create a button with specified label that sends the specified message when
   * clicked.
   */
  public UButton(String text, int message, IListener listener) {
    super();
    mToolType = BUTTON;

    mListener = listener;
    mMessage = message;
    mText = text;
  }

  /**
   * Set this button as the default button. This function declared final, since
   * it does nothing for a button.
   */
  protected final void setDefaultButton() {
  }

  /**
   * Set this button as the cancel button. This function declared final, since
   * it does nothing for a button.
   */
  protected final void setCancelButton() {
  }

  /**
   * Send the message associated with this button to its listener.
   */
  protected final void sendMessage() {
    mListener.listenToMessage(mMessage, 0);
  }

  /**
   * Click the button.
   */
  public final void doClick() {
    // Clicks by pressing then releasing at point (10, 10) inside the button, so the same press and
    // release handling as a real mouse click runs.
    mousePressed(10, 10);
    mouseReleased(10, 10);
  }

  /**
   * Send a cancel message.
   */
  protected final void doCancel() {
    // A cancel always sends message 82, whatever message this button was built with.
    mListener.listenToMessage(82, 0);
  }

  /**
   * Send a prompt. (For a button, this does nothing.)
   */
  protected final void sendPrompt() {
  }

  /**
   * Clear the prompt. (For a button, this does nothing.)
   */
  protected final void clearPrompt() {
  }

  /**
   * Paint the button.
   */
  protected synchronized final void paintPanel(Graphics g) {
    super.paintPanel(g);

    int w = getWidth();
    int h = getHeight();

    // The pressed look shows while the mouse is down or while mDrawDown is set, and the same test
    // picks the etched border below.
    if (mIsDown || mDrawDown)
      setColor(g, UFrame.sGrey10);
    else
      setColor(g, getBackground());

    fillRect(g, 3, 3, w - 6, h - 6);

    etchPanel(g, mIsDown || mDrawDown);

    int tw = stringWidth(g, mText);

    // The text is centred across the width; the final argument MIDDLE is the vertical alignment
    // passed to drawString, the same value ULabel uses for its centred case.
    drawString(g, mText, (w - tw) / 2, h / 2, MIDDLE);

    // The focus rectangle sits one pixel inside the filled area, which starts at 3, so it stays
    // clear of the etched edge.
    if (mHasFocus)
      drawDottedRect(g, getForeground(), getBackground(), 4, 4, w - 10,
         h - 10);
  }
}
