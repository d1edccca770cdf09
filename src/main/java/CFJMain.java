/*
 * Launches the application by constructing an AppController titled "Chaos for Java".
 */
import chaos.app.AppController;

public class CFJMain extends AppController
{
	public CFJMain()
	{
		super( "Chaos for Java", false );
	}

	public static void main( String args[] )
	{
		new CFJMain();
	}
}
