package chaos.interfaces;

/**
 * An object that is sent messages: a message number and an integer argument.
 */
public interface IListener
{
	/**
	 * Handles a message; the meaning of the result is the caller's (for message 103, whether the
	 * window may close).
	 */
	boolean listenToMessage( int message, int argument );
}
