/*
 * Shows a fixed-size, centred about window that holds an animated Lorenz panel between two centred
 * lines of text. The constructor configures and shows the frame, then lays out the panel and
 * starts its animation. Closing the window (message 103) stops the animation thread and then asks
 * the AppController singleton to cancel the about box.
 */
package chaos.app;

import chaos.interfaces.IListener;
import chaos.utilities.UFrame;
import chaos.utilities.UPanel;

import java.awt.Graphics;

public class AboutBox extends UPanel implements IListener
{
	private UFrame mFrame;

	private Lorenz mLorenz = null;

	public AboutBox()
	{
		mFrame = new UFrame( "About Chaos for Java", this );

		mFrame.finishCreateFrame();
		mFrame.sizeFrame( 350, 300 );
		mFrame.setIsResizable( false );
		mFrame.setCenterInScreen( true );
		mFrame.setHasMinimizeBox( false );
		mFrame.setHasMaximizeBox( false );
		mFrame.setCanShowInTaskbar( false );
		mFrame.setRunAsApplication( false );
		mFrame.setOkToTrash( true );

		if ( UFrame.isMac() )
		{
			mFrame.addMenus();
		}

		mLorenz = new Lorenz();

		this.add( mLorenz );

		mFrame.add( this );
		mFrame.showFrame();

		// arrange reads the panel's current size, so it runs only after the frame has been sized
		// and shown.
		arrange();
		mLorenz.Start();
	}

	public boolean listenToMessage( int iMessage, int iParam )
	{
		// 103: the window is being closed
		if ( iMessage == 103 )
		{
			// Stop joins the animation thread, so drawing has ended before the controller drops
			// the about box.
			mLorenz.Stop();
			AppController.getInstance().cancelAbout();
		}

		return true;
	}

	public final void toFront()
	{
		mFrame.frameToFront();
	}

	public final void enableMenus()
	{
		if ( UFrame.isMac() )
		{
			mFrame.enableMenus( false );
		}
	}

	protected final void arrange()
	{
		int iWidth = this.getWidth();
		int iHeight = this.getHeight();

		// Component 0 is the Lorenz panel, the only child added; it gets a 35-pixel margin on
		// every side, and the text lines drawn 18 pixels from the top and bottom fall inside that
		// margin.
		this.getComponent( 0 ).setBounds( 35, 35, iWidth - 70, iHeight - 70 );
	}

	protected synchronized final void paintPanel( Graphics g )
	{
		int iWidth = this.getWidth();
		int iHeight = this.getHeight();

		super.paintPanel( g );

		String sCompanion = "Companion to \"Exploring Chaos: theory and "
			+ "experiment\"";
		int iWide = stringWidth( g, sCompanion );

		setColor( g, this.getForeground() );
		// Centring puts the text's left edge at half the leftover width, (panel width - text
		// width) / 2.
		drawString( g, sCompanion, ( iWidth - iWide ) / 2, 18,
			MIDDLE );

		String sSite = "http://companion.example/chaos";
		iWide = stringWidth( g, sSite );

		drawString( g, sSite, ( iWidth - iWide ) / 2, iHeight - 18,
			MIDDLE );
	}
}
