package chaos.utilities;

import java.awt.Color;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
* Superclass of UFrame input TextField panels
*
* @see UFrame
*/
public abstract class UTextInput extends TextField implements MouseListener, FocusListener, ActionListener
{
private boolean mTabStop;

/**
 * Subclasses implement these hooks, which the AWT listener methods below call.
 */
protected abstract void mouseEntered();
protected abstract void mouseExited();
protected abstract void focusLost();
protected abstract void sendMessage();

/**
* Mark the panel traversable (or not) using the Java 1.1 tabbing scheme.
*/
protected void setTabStop(boolean tabStop)
	{
	mTabStop = tabStop;
	}


/**
* Return whether this panel has been marked traversable
*/
protected boolean getTabStop()
	{
	return mTabStop;
	}

/**
* Report whether this panel has been marked traversable
*/
public boolean isFocusTraversable()
	{
	// Overrides AWT traversal so fields take keyboard focus only when marked as a tab stop; the
	// default is false.
	return mTabStop;
	}

public UTextInput()
	{
	setForeground(Color.black);
	setBackground(Color.white);
	// Uses the shared window font as it is at construction; if none has been set, null is passed
	// and the component keeps its inherited font.
	setFont(UPanel.getCurrentWindowFont());
	setEnabled(true);
	setEditable(true);
	addMouseListener(this);
	addFocusListener(this);
	addActionListener(this);
	}

public void mouseClicked(MouseEvent anEvent)
	{
	}

public void mousePressed(MouseEvent anEvent)
	{
	}

public void mouseReleased(MouseEvent anEvent)
	{
	}

/**
* Execute mouseEntered method of derived class when mouse is inside
* this panel
*
* @param MouseEvent
*
* @see java.awt.event.MouseEvent
*/
public void mouseEntered(MouseEvent anEvent)
	{
	this.setCursor(UPanel.sTextCursor);
	mouseEntered();
	}

/**
* Execute mouseExited method of derived class when mouse leaves
* this panel
*
* @param MouseEvent
*
* @see java.awt.event.MouseEvent
*/
public void mouseExited(MouseEvent anEvent)
	{
	this.setCursor(UPanel.sDefaultCursor);
	mouseExited();
	}

/**
* Execute focusLost method of derived class when another object
* has gained focus
*
* @param FocusEvent
*
* @see java.awt.event.FocusEvent
*/
public void focusLost(FocusEvent anEvent)
	{
	focusLost();
	}

/**
* Empty implementation of method required for focus
* event requirements
*
* @param FocusEvent
*
* @see java.awt.event.FocusEvent
*/
public void focusGained(FocusEvent anEvent)
	{
	}

/**
* Execute sendMessage method of derived class when an action
* event occurs in this field
*
* @param ActionEvent
*
* @see java.awt.event.ActionEvent
*/
public void actionPerformed(ActionEvent anEvent)
	{
	// Fired when Enter is pressed in the field; the subclass decides what message to send.
	sendMessage();
	}
}
