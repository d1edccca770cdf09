package chaos.utilities;

import chaos.app.AppController;
import chaos.controlpanel.GroupBox;
import chaos.interfaces.ISizeable;

import java.awt.Choice;
import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * This class is an extension to Choice that makes it easier to deal with sizing and tabbing.
 */
abstract public class UChoose extends Choice implements ISizeable, ItemListener {
  private boolean mTabStop;

  protected abstract void sendMessage();

  /**
   * Create a menu that belongs to the specified GroupBox.
   * @param parent Parent that this menu goes in.
   */
  public UChoose(GroupBox parent) {
    // The listener is added after the parent add, so every later selection change reaches
    // sendMessage.
    super();

    setForeground(Color.black);
    setBackground(UFrame.sGrey13);
    setFont(UPanel.getCurrentWindowFont());
    setEnabled(true);

    parent.add(this);
    addItemListener(this);
  }

  /**
   * Set whether or not to stop on this component.
   */
  protected void setTabStop(boolean tabStop) {
    mTabStop = tabStop;
  }

  /**
   * Get whether or not to stop on this component.
   */
  protected boolean getTabStop() {
    return mTabStop;
  }

  /**
   * Return whether or not to stop on this component.
   */
  public boolean isFocusTraversable() {
    // Tab traversal reaches this menu only when setTabStop(true) has been called; the default is
    // false.
    return mTabStop;
  }

  /**
   * Handle or pass on an event.
   */
  public void itemStateChanged(ItemEvent evt) {
    sendMessage();
  }

  /**
   * Get the preferred size.
   * @return An array containing the width and height.
   */
  final public int[] prefSize() {
    // The width always comes from the shared control width, so every menu in a column lines up;
    // only the height comes from the Choice itself.
    return new int[]{AppController.getInstance().getControlWidth(), super.getPreferredSize().height};
  }
}
