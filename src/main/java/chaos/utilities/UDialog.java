package chaos.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * This is a class used to display a custom dialog box.
 */
public class UDialog extends Dialog implements KeyListener, LayoutManager {
  private UFrame mUFrame;
  private UButton mAcceptButton, mCancelButton;
  protected UPanel mPanel;

  /**
   * Create a dialog box that belong to the specified frame.
   * @param frame Owner of this dialog.
   */
  public UDialog(UFrame frame) {
    super(frame, "");

    setResizable(false);
    setModal(true);
    setLayout(this);

    // The peer is created here so that getInsets returns real values before sizeDialog and
    // layoutContainer use them.
    addNotify();

    mUFrame = frame;

    mPanel = new UPanel();
    add(mPanel);

    addKeyListener(this);
  }

  /**
   * Handle a key typed event.
   */
  public void keyTyped(KeyEvent evt) {
  }

  /**
   * Handle a key released event.
   */
  public void keyReleased(KeyEvent evt) {
  }

  /**
   * Handle a key pressed event.
   */
  public void keyPressed(KeyEvent evt) {
    // Enter and Escape drive the buttons through a full press and release; setAcceptButton and
    // setCancelButton must have been called first or these calls fail on null.
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
      mAcceptButton.mousePressed(10, 10);
      mAcceptButton.mouseReleased(10, 10);
    }

    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
      mCancelButton.mousePressed(10, 10);
      mCancelButton.mouseReleased(10, 10);
    }
  }

  /**
   * Set the default button.
   */
  public void setAcceptButton(UButton button) {
    mAcceptButton = button;
  }

  /**
   * Set the cancel button.
   */
  public void setCancelButton(UButton button) {
    mCancelButton = button;
  }

  /**
   * Show the dialog.
   */
  public void showDialog() {
    // The dialog is centred horizontally over its frame and placed 20 pixels below the frame's top
    // edge.
    setLocation(
       mUFrame.getLocation().x + (mUFrame.getSize().width - getSize().width)
          / 2, mUFrame.getLocation().y + 20);

    show();
    // Focus goes to the accept button after show, so showDialog needs an accept button set.
    mAcceptButton.requestFocus();
  }

  /**
   * Size the dialog's panel.
   */
  public final void sizeDialog(int w, int h) {
    setSize(w + 2 * UFrame.getExtraInset() + getInsets().left
       + getInsets().right, h + 2 * UFrame.getExtraInset() + getInsets().top
       + getInsets().bottom);
  }

  /**
   * Required layout manager function.
   */
  public final void addLayoutComponent(String name, Component c) {
  }

  /**
   * Required layout manager function.
   */
  public final void removeLayoutComponent(Component c) {
  }

  /**
   * Required layout manager function.
   */
  public final Dimension preferredLayoutSize(Container parent) {
    return new Dimension(0, 0);
  }

  /**
   * Required layout manager function.
   */
  public final Dimension minimumLayoutSize(Container parent) {
    return new Dimension(0, 0);
  }

  /**
   * Redo layout when something is removed or added to panel.
   */
  public final void layoutContainer(Container parent) {
    // Only the first component, the panel, is laid out. It is widened by 1 on each side past the
    // insets and then pulled in by the extra inset; with insets of 4 and an extra inset of 1 on a
    // 200 wide dialog, it spans x = 4 and width 192.
    getComponent(0).setBounds(getInsets().left - 1 + UFrame.getExtraInset(),
       getInsets().top - 1 + UFrame.getExtraInset(),
       getSize().width - getInsets().left - getInsets().right + 2 - 2
       * UFrame.getExtraInset(), getSize().height - getInsets().top
       - getInsets().bottom + 2 - 2 * UFrame.getExtraInset());
  }
}
