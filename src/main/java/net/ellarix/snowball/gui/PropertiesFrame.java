/*
 * Abstract base for hidden resizable frames. It lays out label and widget rows from widgetPairs
 * and centres a Close button along the inner bottom. Subclasses add their widgets as children and
 * register each pair, in top-to-bottom display order.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.ResizableFrame;

import java.util.ArrayList;
import java.util.List;

// This class defines a basic properties frame that has a close button
public abstract class PropertiesFrame extends ResizableFrame {
	
	// Holds a label and a twl widget for holding widget properties
	class WidgetPair {
		public de.matthiasmann.twl.Label label;
		public de.matthiasmann.twl.Widget widget;
		
		public WidgetPair(de.matthiasmann.twl.Label label, de.matthiasmann.twl.Widget widget) {
			this.label = label;
			this.widget = widget;
		}
	}
	
	/**
	 * Rows are laid out in list order.
	 */
	protected List<WidgetPair> widgetPairs;
	protected int widgetOffset; // X axis offset of all widgets
	protected final Button mClose;
	
	public PropertiesFrame() {
		super();
		widgetPairs = new ArrayList<WidgetPair>();
		widgetOffset = 150;
		setTheme("resizableframe");
		setTitle("Properties");
		setSize(375, 310);
		setPosition(10, 50);
		setVisible(false);
		
		mClose = new Button();
		mClose.setTheme("/button");
		mClose.setText("Close");
		// Only hides the frame; subclasses may add more callbacks to the same button.
		mClose.addCallback(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
		add(mClose);
	}
	
	/**
	 * Each row's label sits at inner x and its widget widgetOffset pixels to the right. With
	 * 16-pixel labels, the rows start 5, 41 and 77 pixels below the inner top.
	 */
	protected void layout() {
		super.layout();

		int x, y;
		int topOffset = 5;
		
		for(WidgetPair pair: widgetPairs) {
			x = getInnerX();
			y = getInnerY() + topOffset;
			
			pair.label.adjustSize();
			pair.label.setPosition(x,y);
			
			x = getInnerX() + widgetOffset;
			pair.widget.adjustSize();
			pair.widget.setPosition(x,y);
			
			topOffset += pair.label.getHeight() + 20;
		}
		
		mClose.adjustSize();
		x = getInnerWidth()/2 - mClose.getWidth()/2 + getInnerX();
		y = getInnerBottom() - mClose.getHeight();
		mClose.setPosition(x, y);
	}

	public int getWidgetOffset() {
		return widgetOffset;
	}

	/**
	 * Takes effect at the next layout pass, since this setter does not request one.
	 */
	public void setWidgetOffset(int widgetOffset) {
		this.widgetOffset = widgetOffset;
	}

}
