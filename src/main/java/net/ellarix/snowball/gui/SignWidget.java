/*
 * Shows a sign panel of HTML text (credits or achievements) inside a scroll pane. The panel slides
 * up from the bottom edge of its parent and back down, and it auto-scrolls while fully raised. The
 * constructor loads the HTML and picks atlas regions and border insets for the sign type. The
 * first layout() call runs setup(), which scales everything to the screen and builds the
 * background and overlay images. After that, update(delta) must run every frame to move mY toward
 * its target and drive scrolling, and layout() places the widget at mY.
 */
package net.ellarix.snowball.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.twl.renderer.GdxRenderer;
import com.badlogic.gdx.utils.GdxRuntimeException;

import de.matthiasmann.twl.Border;
import de.matthiasmann.twl.DraggableButton;
import de.matthiasmann.twl.ScrollPane;
import de.matthiasmann.twl.TextArea;
import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.renderer.Image;
import de.matthiasmann.twl.textarea.HTMLTextAreaModel;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.Settings.Achievement;
import net.ellarix.snowball.systems.render.RenderSystem;
import net.ellarix.snowball.util.ImageAdjustments;

public class SignWidget extends Widget {

	private enum State {
		DOWN, UP
	}

	public enum SignType {
		AboutUs, Achievements
	};

	private float mDelayTimer;
	private boolean mIsFirstLayout = true;
	private boolean mEnableAutoScroll = true;
	private State mState = State.DOWN;

	private int mHeight;
	private float mY;
	private int mWidth;
	private float mScrollAccumulator;
	private final HTMLTextAreaModel mTextModel;
	private final TextArea mTextArea;
	private final ScrollPane mPane;

	private float mScaleX, mScaleY;

	private TextureAtlas.AtlasRegion mBackground;
	private TextureAtlas.AtlasRegion mHead;
	private int mBorderTop;
	private int mBorderLeft;
	private int mBorderBottom;
	private int mBorderRight;

	public SignWidget(SignType signType) {
		setTheme("");

		// Text Area
		mTextModel = new HTMLTextAreaModel();
		mTextArea = new TextArea(mTextModel);
		// Small screens replace the theme with a smaller variant before the pane wraps the text
		// area.
		mTextArea.setTheme("/textarea");
		if (Game.getScreenType() == Game.ScreenType.Small)
			mTextArea.setTheme("/textarea-small");
		mPane = new ScrollPane(mTextArea);
		mPane.setTheme("/touchscrollpane");
		// Fixes the content's horizontal size to the pane, so only vertical scrolling is left.
		mPane.setFixed(ScrollPane.Fixed.HORIZONTAL);
		add(mPane);

		// Dragging scrolls relative to the position captured at drag start. Dragging down by 30
		// pixels moves the scroll position 30 pixels back toward the top.
		mTextArea.setDragListener(new DraggableButton.DragListener() {

			int startScrollX, startScrollY;

			@Override
			public void dragStarted() {
				// Stops update() from auto-scrolling while the user is dragging.
				mEnableAutoScroll = false;
				startScrollX = mPane.getScrollPositionX();
				startScrollY = mPane.getScrollPositionY();
			}

			@Override
			public void dragged(int deltaX, int deltaY) {
				mPane.setScrollPositionX(startScrollX - deltaX);
				mPane.setScrollPositionY(startScrollY - deltaY);
			}

			@Override
			public void dragStopped() {
				mEnableAutoScroll = true;
				// Auto-scroll resumes only after five more seconds of being fully shown, because
				// update() counts this timer down only in that state.
				mDelayTimer = 5f;
			}
		});

		switch (signType) {
		case AboutUs:
			// Read the HTML file
			try {
				// A missing or unreadable file is only logged, and construction goes on to load
				// the graphics.
				mTextModel.setHtml(Gdx.files.internal("data/credits.html")
						.readString());
			} catch (GdxRuntimeException e) {
				Gdx.app.log("Snomentum", "Failed to load \"data/credits.html\"");
			}

			// Graphics
			mBackground = RenderSystem.atlas.findRegion("AboutUs-Screen");
			mHead = RenderSystem.atlas.findRegion("AboutUs-Head");
			// Insets are in the background's original pixel units; setup() multiplies them by
			// mScaleX and mScaleY.
			mBorderTop = 440;
			mBorderLeft = 270;
			mBorderBottom = 18;
			mBorderRight = 253;

			registerWidgets(signType);

			break;

		case Achievements:
			// Read the Data file
			try {
				mTextModel.setHtml(Gdx.files
						.internal("data/achievements.html").readString());
			} catch (GdxRuntimeException e) {
				Gdx.app.log("Snomentum",
						"Failed to load \"data/achievements.html\"");
			}

			// Graphics
			mBackground = RenderSystem.atlas.findRegion("Achievement-Screen");
			mHead = RenderSystem.atlas.findRegion("Achievement-Head");
			mBorderTop = 430;
			mBorderLeft = 195;
			mBorderBottom = 30;
			mBorderRight = 185;

			registerWidgets(signType);

			break;
		}

	}

	/**
	 * Binds the widgets that the HTML refers to by these names: a checkbox for each achievement
	 * and progress counters. AboutUs has no case here, so its sign registers nothing.
	 */
	private void registerWidgets(SignType signType) {
		switch (signType) {
		case Achievements:
			// Rabbit
			mTextArea.registerWidget("rabbit1000",
					createCheckbox(Achievement.RABBIT1000));
			// Progress is capped at the target, so 1234 squashed rabbits shows "1000 / 1000".
			mTextArea.registerWidget(
					"rabbit1000count",
					createCounter(Math.min(1000, Settings.getSquashedRabbitCount())
							+ " / 1000"));
			// Eskimo
			mTextArea.registerWidget("eskimo500",
					createCheckbox(Achievement.ESKIMO500));
			mTextArea.registerWidget(
					"eskimo500count",
					createCounter(Math.min(500, Settings.getSquashedEskimoCount())
							+ " / 500"));
			// Yeti
			mTextArea.registerWidget("yeti250",
					createCheckbox(Achievement.YETI250));
			mTextArea.registerWidget(
					"yeti250count",
					createCounter(Math.min(250, Settings.getSquashedYetiCount())
							+ " / 250"));
			// Building
			mTextArea.registerWidget("building100",
					createCheckbox(Achievement.BUILDING100));
			mTextArea.registerWidget(
					"building100count",
					createCounter(Math.min(100, Settings.getSquashedBuildingCount())
							+ " / 100"));
			// Snowflake (Day)
			
			mTextArea.registerWidget("snowflakeday",
					createCheckbox(Achievement.SNOWFLAKEDAY));
			// Day snowflake sets are numbered 1 to 8, and night sets 9 to 16.
			mTextArea.registerWidget("snowflakedayremaining",
					createCounter(buildRemainingText(1, 8, 3)));
			
			// Snowflake (Night)
			
			mTextArea.registerWidget("snowflakenight",
					createCheckbox(Achievement.SNOWFLAKENIGHT));
			mTextArea.registerWidget("snowflakenightremaining",
					createCounter(buildRemainingText(9, 16, 3)));

			// Normal Achievements

			mTextArea.registerWidget("score1", createCheckbox(Achievement.SCORE1));
			mTextArea.registerWidget("penguin2",
					createCheckbox(Achievement.PENGUIN2));
			mTextArea.registerWidget("nocrash3",
					createCheckbox(Achievement.NOCRASH3));
			mTextArea.registerWidget("norabbit4",
					createCheckbox(Achievement.NORABBIT4));
			mTextArea.registerWidget("score5", createCheckbox(Achievement.SCORE5));
			mTextArea.registerWidget("penguin6",
					createCheckbox(Achievement.PENGUIN6));
			mTextArea.registerWidget("onlysnowflake7",
					createCheckbox(Achievement.ONLYSNOWFLAKE7));
			mTextArea.registerWidget("nocrash8",
					createCheckbox(Achievement.NOCRASH8));
			mTextArea.registerWidget("allrabbit9",
					createCheckbox(Achievement.ALLRABBIT9));
			mTextArea.registerWidget("jumplower10",
					createCheckbox(Achievement.JUMPLOWER10));
			mTextArea.registerWidget("score11",
					createCheckbox(Achievement.SCORE11));
			mTextArea.registerWidget("penguin12",
					createCheckbox(Achievement.PENGUIN12));
			mTextArea.registerWidget("nocrash13",
					createCheckbox(Achievement.NOCRASH13));
			mTextArea.registerWidget("score14",
					createCheckbox(Achievement.SCORE14));
			mTextArea.registerWidget("jumphigher15",
					createCheckbox(Achievement.JUMPHIGHER15));
			mTextArea.registerWidget("noeskimo16",
					createCheckbox(Achievement.NOESKIMOS16));
			break;
		}

	}

	/**
	 * The checkbox is disabled so the player cannot toggle it. Its pressed state is read from the
	 * saved unlock flag once, when the widget is built.
	 */
	private ToggleButton createCheckbox(Achievement achievement) {
		ToggleButton checkbox = new ToggleButton();
		checkbox.setTheme("/achievementsign.checkbox");
		checkbox.setEnabled(false);
		checkbox.getModel().setPressed(Settings.isAchievementUnlocked(achievement));

		return checkbox;
	}

	private Label createCounter(String text) {
		Label counter = new Label(text);
		counter.setTheme("/achievementsign.counter");
		return counter;
	}
	
	/**
	 * Walks start through end inclusive and appends each set number whose snowflakes are not all
	 * retrieved, each followed by two spaces. On small screens it stops at limit entries and adds
	 * "...". For example, with sets 2, 4, 5 and 7 missing and limit 3, it appends 2, 4 and 5, hits
	 * the limit at i=5 and returns "Remaining: 2  4  5  ...".
	 */
	private String buildRemainingText(int start, int end, int limit) {
		StringBuilder sb = new StringBuilder();
		int numShown = 0;
		for (int i = start; i <= end; i++) {
			if (!Settings.areAllSnowflakesRetrieved(i)) {
				sb.append(i).append("  ");
				numShown++;
			}
			if (numShown >= limit && Game.getScreenType() == Game.ScreenType.Small) {
				sb.append("...");
				break;
			}
		}
		
		// The prefix is added only when a number was listed, so a finished range returns an empty
		// string.
		if (numShown > 0) {
			sb.insert(0, "Remaining: ");
		}
		
		return sb.toString();
	}

	/**
	 * Needs the parent and the GUI renderer, which is why it runs on the first layout and not in
	 * the constructor. mY starts at the parent's inner bottom, hidden, or one sign height above it
	 * when already UP.
	 */
	private void setup() {
		calculateSize();

		mY = getParent().getInnerBottom();
		if (mState == State.UP)
			mY -= mHeight;

		GdxRenderer renderer = Widget.getGdxRenderer(getGUI());
		// Without a GdxRenderer, neither background nor overlay is set.
		if (renderer != null) {
			setBackground(Widget.getImage(renderer, mBackground));

			Image head = Widget.getImage(renderer, mHead);
			// Scaled insets: if the screen is twice the image's original height, mScaleY is 2 and
			// the top inset of 440 becomes 880.
			Border margins = new Border((int) (mBorderTop * mScaleY),
					(int) (mBorderLeft * mScaleX),
					(int) (mBorderBottom * mScaleY), (int) (mBorderRight * mScaleX));
			Image sign = new ImageAdjustments(head, new Border(0), margins, 0,
					0, false, null);
			setOverlay(sign);
		}
	}

	/**
	 * Until the first layout, mHeight and mScaleY are zero, so the sign does not move.
	 */
	public void update(float delta) {
		if (isCompletelyShown()) {
			mDelayTimer -= delta;

			if (mEnableAutoScroll && mDelayTimer <= 0) {
				// Scrolls at 50 pixels per second and carries the fraction between frames. At
				// delta 0.016, one frame adds 0.8 and scrolls nothing; the next reaches 1.6,
				// scrolls 1 pixel and keeps 0.6.
				mScrollAccumulator += (50f * delta);
				int offset = (int) mScrollAccumulator;
				mPane.setScrollPositionY(mPane.getScrollPositionY() + offset);
				mScrollAccumulator -= (int) mScrollAccumulator;
			}
		}
		// Each time the sign is fully down, the scroll goes back to the top and a two-second delay
		// is set before auto-scroll starts on the next showing.
		if (isHidden()) {
			// Reset the scroll
			mScrollAccumulator = 0;
			mPane.setScrollPositionY(0);
			mDelayTimer = 2f;
		}

		// Moves mY toward top (fully raised) or bottom (hidden) at 2000 pixels per second times
		// mScaleY. It clamps exactly onto the target, because isCompletelyShown and isHidden test
		// with ==.
		int top = getParent().getInnerBottom() - mHeight;
		int bottom = getParent().getInnerBottom();
		float rate = 2000f * mScaleY;
		if (mState == State.UP) {
			mY -= (delta * rate);
			if (mY < top) {
				mY = top;
			}
		} else if (mState == State.DOWN) {
			mY += (delta * rate);
			if (mY > bottom) {
				mY = bottom;
			}
		}
		// Makes layout() run again so the widget moves to the new mY.
		invalidateLayout();
	}

	@Override
	public void layout() {
		super.layout();

		// The flag makes setup() and its screen scaling run only once.
		if (mIsFirstLayout) {
			mIsFirstLayout = false;
			setup();
		}

		setSize(mWidth, mHeight);
		// Centres the sign horizontally in the parent. The vertical position comes only from mY.
		setPosition(getParent().getInnerWidth() / 2 - getWidth() / 2
				+ getParent().getInnerX(), (int) mY);

		// The text pane spans 15.5% to 86% of the width and 5.8% to 66.7% of the height. For a
		// width of 1000, x is 155 and the pane width is 705.
		int x = (int) (mWidth * 0.155);
		int y = (int) (mHeight * 0.058);
		int width = (int) (mWidth * 0.86 - x);
		int height = (int) (mHeight * 0.667 - y);

		// The offsets are relative to the sign, so the sign's inner origin is added to get the
		// pane's position.
		x += getInnerX();
		y += getInnerY();

		mPane.setPosition(x, y);
		mPane.setSize(width, height);

	}

	/**
	 * X and Y are scaled separately so that the background's original size fills the screen size.
	 * With an original of 800x480 and a screen of 1600x960, both scales are 2, and a 700x400
	 * region becomes a 1400x800 widget. This runs only from setup(), so later screen-size changes
	 * are not picked up.
	 */
	private void calculateSize() {
		float origWidth = mBackground.originalWidth;
		float origHeight = mBackground.originalHeight;

		float screenWidth = Gdx.graphics.getWidth();
		float screenHeight = Gdx.graphics.getHeight();

		mScaleX = screenWidth / origWidth;
		mScaleY = screenHeight / origHeight;

		mWidth = (int) (mBackground.getRegionWidth() * mScaleX);
		mHeight = (int) (mBackground.getRegionHeight() * mScaleY);
	}

	/**
	 * Only changes the target; update() does the sliding.
	 */
	public void swapState() {
		if (mState == State.DOWN)
			mState = State.UP;
		else
			mState = State.DOWN;
	}

	public void setHideState() {
		mState = State.DOWN;
	}

	/**
	 * True as soon as any part of the sign is above the parent's bottom edge.
	 */
	public boolean isShown() {
		return (getParent() != null && getY() < getParent().getInnerBottom());
	}

	/**
	 * While sliding, the sign is neither hidden nor completely shown.
	 */
	public boolean isHidden() {
		return getParent() == null || getY() == getParent().getInnerBottom();
	}

	public boolean isCompletelyShown() {
		return (getParent() != null && getY() == getParent().getInnerBottom()
				- mHeight);
	}
}
