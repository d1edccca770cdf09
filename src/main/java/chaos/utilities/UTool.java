/*
 * Turns mouse and keyboard input on a focusable panel into click, cancel and prompt callbacks for
 * a button-like or checkbox-like tool, chosen by mToolType. The mouse methods take panel
 * coordinates. A press inside mToolBounds arms the tool, drags update the pressed look, and a
 * release inside the bounds calls sendMessage. Focus changes show or clear the prompt. paintPanel
 * keeps mToolBounds matching the panel size, so input is hit-tested against the last painted size.
 */
package chaos.utilities;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Extended Awt tools for the chaos package.
 */
public abstract class UTool
extends UPanel
implements KeyListener, FocusListener
{
    // Valid tool types
    public static final int  BUTTON         = 1;
    /**
     * The mouse methods switch on these values; with any other mToolType a press only takes focus
     * and arms the tool.
     */
    public static final int  CHECKBOX       = 2;

    /**
     * The tools concrete type
     */
    protected int  mToolType;

    /**
     * The tools bounds, usually match panel bounds
     */
    protected Rectangle  mToolBounds;

    // Up/down/hover flags
    protected boolean  mIsClicked  = false;
    /**
     * mIsDown holds a checkbox's checked state; mIsClicked is set by a press inside the bounds and
     * cleared on release, and gates dragging and releasing.
     */
    protected boolean  mIsDown    = false;
    /**
     * True while the pressed look should be drawn.
     */
    protected boolean  mDrawDown  = false;
    protected boolean  mHasFocus  = false;

    /*
     Abstract overridables
    */

    /**
     * Your implementation should fire
     * any listeners etc. Triggered
     * on user click.
     *
     * Call this method from your doClick implementation
     * to sip the message along.
     */
    protected abstract void sendMessage();

    /**
     * Called by VK_ENTER or VK_SPACE.
     */
    protected abstract void  doClick();

    /**
     * Called by VK_ESC
     */
    protected abstract void  doCancel();

    /**
     * You may implement
     * a status bar temporary message
     */
    protected abstract void  sendPrompt();

    /**
     * You may clear the
     * status bar message
     */
    protected abstract void  clearPrompt();

    // UTool constructor
    public UTool() {
        // A zero-size rectangle contains no point, so presses are ignored until paintPanel first
        // sizes it.
        mToolBounds = new Rectangle(0, 0, 0, 0);
        addFocusListener(this);
        addKeyListener(this);
        setTabStop(true);
    }

    /*
     API
    */

    @Override
    public boolean  isFocusTraversable() {
        return true;
    }

    @Override
    public void  focusGained(FocusEvent pEvent) {
        mHasFocus = true;
        sendPrompt();
        selfRepaint();
    }

    @Override
    public void  focusLost(FocusEvent pEvent) {
        mHasFocus = false;
        clearPrompt();
        selfRepaint();
    }

    @Override
    public void  keyTyped(KeyEvent pEvent) {
    }

    @Override
    public void  keyReleased(KeyEvent pEvent) {
    }

    @Override
    public void  keyPressed(KeyEvent pEvent) {
        // Enter and Space both trigger doClick, and Escape triggers doCancel; the other handlers
        // are empty.
        if (pEvent.getKeyCode()==KeyEvent.VK_ENTER) doClick();
        if (pEvent.getKeyCode()==KeyEvent.VK_SPACE) doClick();
        if (pEvent.getKeyCode()==KeyEvent.VK_ESCAPE) doCancel();
    }

    /*
     Mouse api
    */

    protected void  mousePressed(int pX, int pY) {
        // A press outside the bounds neither takes focus nor arms the tool.
        if (!mToolBounds.contains(pX, pY)) return;
        requestFocus();
        mIsClicked = true;
        switch (mToolType) {
            case BUTTON:
                mDrawDown = true;
                selfRepaint();
                break;
            case CHECKBOX:
                // A checkbox that is already down leaves its look unchanged on press.
                if (!mIsDown) {
                    mDrawDown = true;
                    selfRepaint();
                }
                break;
        }
    }

    protected void  mouseDragged(int pX, int pY) {
        if (!mIsClicked) return;
        switch (mToolType) {
            case BUTTON:
                // The button's look follows the pointer: leaving the bounds raises it, re-entering
                // lowers it, and it repaints only when the flag changes.
                if (!mToolBounds.contains(pX, pY)) {
                    if (mDrawDown) {
                        mDrawDown = false;
                        selfRepaint();
                    }
                }
                if (mToolBounds.contains(pX, pY)) {
                    if (!mDrawDown) {
                        mDrawDown = true;
                        selfRepaint();
                    }
                }
                break;
            case CHECKBOX:
                // Only an unchecked checkbox tracks the pointer while dragging.
                if (!mIsDown) {
                    if (!mToolBounds.contains(pX, pY)) {
                        if (mDrawDown) {
                            mDrawDown = false;
                            selfRepaint();
                        }
                    }
                    if (mToolBounds.contains(pX, pY)) {
                        if (!mDrawDown) {
                            mDrawDown = true;
                            selfRepaint();
                        }
                    }
                }
                break;
        }
    }

    protected void  mouseReleased(int pX, int pY) {
        // The checked state is captured so a release can flip it; for example, false before the
        // release becomes true.
        boolean TEMP_PRESERVE_DOWN = mIsDown;
        if (!mIsClicked) return;
        if (mToolBounds.contains(pX, pY)) {
            switch (mToolType) {
                case BUTTON:
                    mIsDown = false;
                    // The button fires only if the pressed look is still shown at release.
                    if (mDrawDown) sendMessage();
                    break;
                case CHECKBOX:
                    mIsDown = !TEMP_PRESERVE_DOWN;
                    sendMessage();
                    break;
            }
        }
        // Wherever the release happens, the look and the armed flag are reset; a release outside
        // the bounds sends nothing.
        mDrawDown = false;
        selfRepaint();
        mIsClicked = false;
    }

    /*
     Graphics
    */

    protected synchronized void  paintPanel(Graphics pG) {
    // The bounds are rebuilt at origin 0,0 when the size differs; for example, an 80x24 panel
    // gives Rectangle(0, 0, 80, 24).
    if (mToolBounds.width!=getWidth()||mToolBounds.height!=getHeight()) {
        mToolBounds = new Rectangle(0, 0, getWidth(), getHeight());
    }}
}
