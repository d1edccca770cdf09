package chaos.utilities;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class listens for events on its parent Frame.
 */
final class UFrameWindowListener extends WindowAdapter {
  private final UFrame mFrame;

  /**
   * Handle a closing event.
   */
  public void windowClosing(WindowEvent evt) {
    // With a listener present, message 103 lets it veto the close, and the frame is disposed only
    // on true. Without one, handleClose decides what happens.
    if (mFrame.mListener != null) {
      boolean doClose = mFrame.mListener.listenToMessage(103,
         0);
      if (doClose)
        mFrame.dispose();
    } else
      mFrame.handleClose();
  }

  /**
   * Create a window listener for the specified frame.
   */
  UFrameWindowListener(UFrame f) {
    mFrame = f;
  }
}
