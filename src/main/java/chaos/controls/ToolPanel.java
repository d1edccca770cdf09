package chaos.controls;

import chaos.interfaces.IListener;
import chaos.interfaces.ISizeable;
import chaos.plot.Plot;
import chaos.utilities.UPanel;

import java.awt.Component;
import java.awt.Graphics;

//-------------------------------------------------------------------------

public class ToolPanel extends UPanel
implements ISizeable
{
	//member variables
	private IListener mListener;
	private String mPrompt;

	//-------------------------------------------------------------------------

	//constructor
	public ToolPanel(IListener listener)
	{
		mPrompt = "Tool panel";
		mListener = listener;
	}

	//returns the preferred width and height of the tool panel
	public final int[] prefSize()
	{
		// One pixel of border on each side of a tool. A height of 0 leaves the height to the
		// layout.
		return new int[]{Tool.TWIDTH + 2, 0};
	}

	//positions the tools in a single column, one below the other
	protected final void arrange()
	{
		int column = 1, row = 1;

		//arrange components (tools) of the panel
		int componentCount = getComponentCount();
		for (int count = 0; count < componentCount; count++)
		{
			Component tool = getComponent(count);
			// Every child is cast to Tool, so only Tool instances may be added to this panel.
			int[] dimensions = ((Tool) tool).prefSize();
			tool.setBounds(column, row, dimensions[0], dimensions[1]);
			// Tools are stacked with a one-pixel gap. With 19-pixel tools they start at rows 1,
			// 21, 41, and so on.
			row += dimensions[1] + 1;
		}
	}

	protected final void mouseEntered()
	{
		// The listener must be a Plot, because IListener has no writePrompt().
		Plot plot = (Plot) mListener;
		plot.writePrompt(mPrompt);
	}

	protected final void mouseExited()
	{
		Plot plot = (Plot) mListener;
		plot.writePrompt("");
	}

	//paint the panel background and border
	protected final synchronized void paintPanel(Graphics g)
	{
		int width = getWidth(), height = getHeight();

		setColor(g, this.getBackground());
		fillRect(g, 0, 0, width, height);
		setColor(g, this.getForeground());
		// Width-1 and height-1 keep the border inside the component.
		drawRect(g, 0, 0, width-1, height-1);
	}
}

//-----------------------------------------------------------------------
