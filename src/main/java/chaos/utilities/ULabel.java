package chaos.utilities;

import chaos.app.AppController;

import java.awt.Graphics;

/**
 * This is a class used to display a label.
 */
public class ULabel extends UPanel {
  public static int LEFT = 0, CENTER = 1, RIGHT = 2;
  private String mText;
  private int mHorizontalAlignment = LEFT;
  /**
   * The vertical alignment value is passed straight to drawString. 0 places the text at y = 0, 1
   * at half the height, and any other value at the full height.
   */
  private int mVerticalAlignment = BOTTOM;

  /**
   * Set the label text.
   */
  final public void setText(String text) {
    mText = text;
  }

  /**
   * Set the horizontal alignment.
   */
  final public void setHorizontalAlignment(int horizontalAlignment) {
    mHorizontalAlignment = horizontalAlignment;
  }

  /**
   * Set the vertical alignment.
   */
  final public void setVerticalAlignment(int verticalAlignment) {
    mVerticalAlignment = verticalAlignment;
  }

  /**
   * Get the preferred size.
   * @return An array containing the width and height.
   */
  final public int[] prefSize() {
    return new int[]{AppController.getInstance().getControlWidth(), getFontHeight()};
  }

  /**
   * Paint the label.
   */
  synchronized protected final void paintPanel(Graphics g) {
    int x = 0, y = 0;

    setColor(g, getBackground());
    fillRect(g, 0, 0, getWidth(), getHeight());

    setColor(g, getForeground());

    // RIGHT and CENTER both start from the free width; CENTER then halves it. A 100 wide label
    // with 40 wide text gives x = 60 for RIGHT and 30 for CENTER.
    if (mHorizontalAlignment != LEFT)
      x = getWidth() - stringWidth(g, mText);
    if (mHorizontalAlignment == CENTER)
      x /= 2;

    if (mVerticalAlignment != TOP)
      y = getHeight();
    if (mVerticalAlignment == MIDDLE)
      y /= 2;

    drawString(g, mText, x, y, mVerticalAlignment);
  }
}
