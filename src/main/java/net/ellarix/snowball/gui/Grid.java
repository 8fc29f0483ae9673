/*
 * Lays out its children left to right in rows of a fixed column count, each forced to 70 by 70
 * pixels with 15 pixel gaps, and clips anything drawn past its bounds.
 */
package net.ellarix.snowball.gui;

public class Grid extends de.matthiasmann.twl.Label
{
    private int cols;

    public Grid(int cols)
    {
        super();

        this.cols = cols;
        setTheme("");
        setClip(true);
    }

    @Override
    public void layout()
    {
        int currentX = getInnerX();
        int currentY = getInnerY();
        
        int width = 70;
        int height = 70;
        
        int columns = cols;
        // Rows round up, e.g. 6 children in 4 columns give 2 rows, and child 5 lands at inner x +
        // 85, inner y + 85.
        int rows = getNumChildren() / columns;
        if (getNumChildren() % columns > 0)
        	rows++;
        
        int i, j;
        int index;
        de.matthiasmann.twl.Widget child;
        for (i = 0; i < rows; i++)
        {
        	for (j = 0; j < columns; j++)
        	{
        		index = j + i * columns;
        		if (index >= getNumChildren()) break;
        		child = getChild(index);
	        	child.setSize(width, height);
	        	child.setPosition(currentX, currentY);
	        	currentX += width + 15;
        	}
	        
	        currentX = getInnerX();
	        currentY += height + 15;
        }
    }
}
