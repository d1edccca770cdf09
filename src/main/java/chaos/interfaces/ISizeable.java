package chaos.interfaces;

/**
 * A component that tells its preferred size to the layout of its window.
 */
public interface ISizeable
{
	/**
	 * Returns the preferred width and height; 0 leaves that dimension to the layout.
	 */
	int[] prefSize();
}
