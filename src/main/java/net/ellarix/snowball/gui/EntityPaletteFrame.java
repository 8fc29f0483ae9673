/*
 * Editor palette window that lists obstacle, building or decoration definitions as draggable
 * buttons in a four-column scrolling grid, and turns drags into entity edits through three
 * callbacks. Each set* method clears the grid and builds one button per definition. The button's
 * icon and size come from the first frame of that definition's "Debug" animation. While a button
 * is dragged, its listener tracks the pointer: leaving the frame inserts an entity, moving outside
 * moves it, and coming back in removes it. paintOverlay draws the icon under the pointer only
 * while the drag is still inside the frame.
 */
package net.ellarix.snowball.gui;

import com.artemis.Entity;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.twl.renderer.GdxRenderer;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.GUI;
import de.matthiasmann.twl.ResizableFrame;
import de.matthiasmann.twl.ScrollPane;
import de.matthiasmann.twl.renderer.Image;

import java.util.ArrayList;
import java.util.List;

import net.ellarix.snowball.config.AnimationDef;
import net.ellarix.snowball.config.BuildingDef;
import net.ellarix.snowball.config.DecorationDef;
import net.ellarix.snowball.config.ObstacleDef;
import net.ellarix.snowball.systems.render.FrameSequence;
import net.ellarix.snowball.systems.render.RenderSystem;

public class EntityPaletteFrame extends ResizableFrame
{
	/**
	 * Supplied by the owner; receives the definition type, the pointer position and the icon size,
	 * and returns the created entity, which the remove and move callbacks later receive back.
	 */
	public interface InsertCallback
	{
		Entity callback(String type, float x, float y, float width, float height);
	}
	
	public interface RemoveCallback
	{
		void callback(Entity e);
	}
	
	public interface MoveCallback
	{
		void callback(Entity e, Vector2 position);
	}
	
	/**
	 * All three callbacks may stay null; the trigger methods then do nothing and an insert yields
	 * null, so no entity is tracked.
	 */
	private InsertCallback	insertCallback = null;
	private RemoveCallback	removeCallback = null;
	private MoveCallback	moveCallback = null;
	
    private final Button mClose;
    private final Grid mGrid;
    private final ScrollPane mPane;
    
    /**
     * Every button created by addButton, kept so paintOverlay can find the one being dragged and
     * read its listener.
     */
    private ArrayList<DragButton> mButtons;
    
    public EntityPaletteFrame()
    {
        setTheme("resizableframe");
		setSize(380, 500);
		setPosition(10, 180);
		// Hidden until the caller fills it through one of the set* methods and shows it.
		setVisible(false);
        
        mClose = new Button();
        mClose.setTheme("/button");
        mClose.setText("Close");
        mClose.addCallback(new Runnable() {
            @Override
            public void run() {
                setVisible(false);
            }
        });
        add(mClose);
        
        mGrid = new Grid(4);
        mPane = new ScrollPane(mGrid);
        mPane.setTheme("/scrollpane");
        add(mPane);
        
        mButtons = new ArrayList<DragButton>(16);
    }
    
    private void clearButtons()
    {
    	for (DragButton b : mButtons)
    		removeChild(b);
    	
    	mButtons.clear();
    }
    
    public void setObstacles(List<ObstacleDef> obstacles)
    {
	    setTitle("Obstacles");
	    mGrid.removeAllChildren();
	    clearButtons();
		TextureRegion region;
		
        // Looked up once from this frame's GUI and shared by every button built below, to wrap
        // each TextureRegion as a TWL image.
        GdxRenderer renderer = Widget.getGdxRenderer(getGUI());
		
        for ( ObstacleDef o : obstacles )
        {	       
			region = findDebugRegion(o.texture, o.animations);
			addButton(renderer, region, o.type);
        }
    }
    
    public void setBuildings(List<BuildingDef> buildings)
    {
	    setTitle("Buildings");
	    mGrid.removeAllChildren();
	    clearButtons();
	    TextureRegion region;
		
        GdxRenderer renderer = Widget.getGdxRenderer(getGUI());
		
        for ( BuildingDef b : buildings )
        {	       
			region = findDebugRegion(b.texture, b.animations);
			addButton(renderer, region, b.type);
        }
    }

    public void setDecorations(List<DecorationDef> decorations)
    {
	    setTitle("Decorations");
	    mGrid.removeAllChildren();
	    clearButtons();
	    
	    TextureRegion region;
		
        GdxRenderer renderer = Widget.getGdxRenderer(getGUI());
		
        for ( DecorationDef d : decorations )
        {	       
			region = findDebugRegion(d.texture, d.animations);
			addButton(renderer, region, d.type);
        }
    }

	/**
	 * Returns the first frame of the first "Debug" animation whose frames load; an animation that
	 * fails to load is skipped and the search goes on, and null comes back when none loads or the
	 * list is empty.
	 */
	private TextureRegion findDebugRegion(String textureName, ArrayList<AnimationDef> anims)
	{
		TextureRegion region = null;
		
		for (AnimationDef a : anims)
		{
			if (a.type.equals("Debug"))
			{
				FrameSequence frameSequence = RenderSystem.loadFrames(textureName, a.name, a.speed);
			 	if (frameSequence != null)
    			{
    				region = frameSequence.getFrames()[0]; 
    				break;
    			} 
			}
		}
		return region;
	}
	
	/**
	 * The button joins the grid before it is styled; with no region it gets no overlay and the
	 * drag size falls back to 50 by 50, otherwise the region's pixel size is used, e.g. a 64 by 48
	 * region inserts a 64 by 48 entity.
	 */
	private DragButton addButton(GdxRenderer renderer, TextureRegion region, String type)
	{
		DragButton button = new DragButton();
		mButtons.add(button);
		
        button.setTheme("/button");
        mGrid.add(button);
    
	    float width = 50;
	    float height = 50;
	    if (region != null)
	    {
		    button.setOverlay(Widget.getImage(renderer, region));
		    width = region.getRegionWidth();
		    height = region.getRegionHeight();
	    }
	    else
	    {
		    Gdx.app.log("Snowball", "Unable to find debug region (" + type + ").");
	    }
	    button.setListener(new BuildingDrag(type, width, height));
	    return button;
	}
    
	@Override
	protected void layout()
	{
	    super.layout();
		mPane.setPosition(getInnerX(), getInnerY());	
		// Leaves 90 pixels under the scroll pane for the close button; clamped at zero so a very
		// short frame gets an empty pane, not a negative height.
		mPane.setSize(getInnerWidth(), Math.max(0, getInnerHeight() - 90));
	    mClose.adjustSize();
	    // Centres the close button horizontally and pins it to the inner bottom edge.
	    int x = getInnerWidth() / 2 - mClose.getWidth() / 2 + getInnerX();
	    int y = getInnerBottom() - mClose.getHeight();
	    mClose.setPosition(x, y);
	}
	
    /**
     * Runs after the frame's own painting so the dragged icon lies on top, drawn centred on the
     * pointer, e.g. a 64 by 48 icon at pointer (300, 200) is drawn from (268, 176).
     */
    @Override
    protected void paintOverlay(GUI gui)
    {
	    super.paintOverlay(gui);
    	BuildingDrag listener;
    	int x, y;
    	
    	for (DragButton current : mButtons)
    	{
    		if (current.isDragActive())
    		{
		    	// The cast holds because addButton gives every button a BuildingDrag listener.
		    	listener = (BuildingDrag)current.getListener();
		    	x = listener.currentX;
		    	y = listener.currentY;
    	
		    	// Outside the frame no preview is drawn; there the drag shows through the insert
		    	// and move callbacks instead.
		    	if (isInside(x, y))
		    	{
		    		Image img = current.getOverlay();
		    		if (img != null)
		    		{
				    	x -= img.getWidth() / 2.0f;
				    	y -= img.getHeight() / 2.0f;
				    	img.draw( null,
                                    x,
                                    y,
                                    img.getWidth(),
                                    img.getHeight());
		    		}
		    	}
		    }
    	}
    }
    
	public InsertCallback getInsertCallback()
	{
		return insertCallback;
	}
	
	public void setInsertCallback(InsertCallback insertCallback)
	{
		this.insertCallback = insertCallback;
	}
	
	public RemoveCallback getRemoveCallback()
	{
		return removeCallback;
	}
	
	public void setRemoveCallback(RemoveCallback removeCallback)
	{
		this.removeCallback = removeCallback;
	}

	public MoveCallback getMoveCallback()
	{
		return moveCallback;
	}
	
	public void setMoveCallback(MoveCallback moveCallback)
	{
		this.moveCallback = moveCallback;
	}
	
	private Entity triggerInsert(String type, float x, float y, float width, float height)
	{
		return (insertCallback != null) ? insertCallback.callback(type, x, y, width, height) : null;
	}
	
	private void triggerRemove(Entity e)
	{
		if (removeCallback != null) removeCallback.callback(e);
	}
	
	private void triggerMove(Entity entity, Vector2 position)
	{
		if (moveCallback != null) moveCallback.callback(entity, position);
	}
	
    /**
     * Drag listener for one palette button, holding the definition's type and icon size plus the
     * entity it inserted during the current drag; the current pointer position is package-visible
     * so paintOverlay can read it.
     */
    private class BuildingDrag implements DragButton.DragListener
    {
    	private final String type;
    	private final float width;
    	private final float height;
    	
    	private Entity selectedEntity = null;
    	
	    int startX;
	    int startY;
	    
	    int currentX;
	    int currentY;
    	
	    public BuildingDrag(String type, float width, float height)
	    {
			this.type = type;
			this.width = width;
			this.height = height;
    	}
    	
    	public void dragStarted(int mouseX, int mouseY)
    	{
	    	startX = mouseX;
	    	startY = mouseY;
	    	currentX = startX;
	    	currentY = startY;
    	}
    	
    	/**
    	 * Deltas are measured from the drag start, not from the previous call, so the position is
    	 * rebuilt from startX and startY each time.
    	 */
    	public void dragged(int deltaX, int deltaY)
    	{
	    	boolean wasInside = isInside(currentX, currentY);
	    	currentX = startX + deltaX;
	    	currentY = startY + deltaY;
	    	boolean nowInside = isInside(currentX, currentY);
	    	
	    	// Acts only when the pointer crosses the frame border: going out inserts a new entity
	    	// at the pointer, coming in removes the inserted one, so dragging back cancels the
	    	// placement.
	    	if (nowInside != wasInside)
    		{
	    		if (!nowInside)
	    		{	    					    			
	    			selectedEntity = triggerInsert(type, currentX, currentY, width, height);
	    		}
	    		else 
	    		{
	    			if (selectedEntity != null)
	    			{
	    				triggerRemove(selectedEntity);
	    				selectedEntity = null;
	    			}
	    		}
    		}
	    	
	    	// Moves the entity on every drag event while outside, including the event that created
	    	// it.
	    	if (selectedEntity != null)
	    	{
	    		triggerMove(selectedEntity, new Vector2(currentX, currentY));
	    	}
	    }
    	
    	/**
    	 * Forgets the entity without removing it, so one dropped outside the frame stays placed.
    	 */
    	public void dragStopped()
    	{
	    	selectedEntity = null;
    	}
    }
}
