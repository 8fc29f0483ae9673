/*
 * Pause overlay for a level, with menu, retry and resume buttons, a score label and two toggles
 * for sound and vibration. The toggles are inverted against Settings: active means sound or
 * vibration is off, and each toggle's callback writes the inverse of its state back. show fills in
 * the title and score, resyncs both toggles from Settings and makes the frame visible. layout
 * centres the score and places the toggles below it.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.ToggleButton;

import net.ellarix.snowball.Settings;

public class PauseFrame extends InGameFrame {
	
	private final Button mClose;
	private final Button mRetry;
	private final Button mResume;
	private final de.matthiasmann.twl.Label mScore;
	private final ToggleButton mMute;
	private final ToggleButton mVibrate;
	
	public PauseFrame() {
		super();
		
		mClose = new Button();
		mClose.setTheme("/menubutton");
		add(mClose);
		
		mRetry = new Button();
		mRetry.setTheme("/retrybutton");
		add(mRetry);
		
		mResume = new Button();
		mResume.setTheme("/resumebutton");
		add(mResume);
		
		// Hands the three buttons to the left, centre and right slots inherited from InGameFrame.
		mLeft = mClose;
		mCentre = mRetry;
		mRight = mResume;
		
		mScore = new de.matthiasmann.twl.Label("Score");
		mScore.setTheme("/label");
		add(mScore);
		
		mMute = new ToggleButton();
		mMute.setTheme("/soundbutton");
		mMute.setActive(!Settings.isSoundOn());
		add(mMute);
		
		mVibrate = new ToggleButton();
		mVibrate.setTheme("/vibrationbutton");
		mVibrate.setActive(!Settings.isVibrateOn());
		add(mVibrate);
		
		// Callbacks
		mClose.addCallback(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
		
		// Menu and retry only hide the frame here, and resume gets no callback in this class; the
		// getters below let other code add its own callbacks to all three.
		mRetry.addCallback(new Runnable() {
			@Override
			public void run() {
				setVisible(false);
			}
		});
		
		mMute.addCallback(new Runnable() {
			@Override
			public void run() {
				Settings.setSound(!mMute.isActive());
			}
		});
		
		mVibrate.addCallback(new Runnable() {
			@Override
			public void run() {
				Settings.setVibrate(!mVibrate.isActive());
			}
		});

	}
	
	protected void layout() {
		super.layout();

		// The score label sits 14 pixels below the inner top.
		int topMargin = 10;
		topMargin += 4;
		
		int x = getInnerX();
		int y = getInnerY();
		int centreX = getInnerX() + getInnerWidth()/2;
		
		// Score label
		mScore.adjustSize();
		// Centres the label: with inner x 0, inner width 400 and a label 80 wide, x is 200 - 40 =
		// 160.
		x = centreX - mScore.getWidth()/2;
		y = getInnerY() + topMargin;
		mScore.setPosition(x,y);
		
		// Sound and vibration toggle buttons
		y += mScore.getHeight() + 40;
		// The toggle row sits 40 pixels under the score, with its two buttons 60 apart and the
		// group centred on the frame.
		int spacing = 60;
		int widgetsWidth = Widget.calculateTotalWidth(spacing, mMute, mVibrate);
		x = centreX - widgetsWidth/2;
		
		Widget.layoutRight(x, y, spacing, mMute, mVibrate);
	}
	
	/**
	 * For levelNumber "3" and score 120 the title becomes "Level 3 Paused!" and the label "Score:
	 * 120". The toggles are re-read from Settings on every show, and the layout is invalidated so
	 * the new label width is centred again.
	 */
	public void show(String levelNumber, int score) {
		StringBuilder sb = new StringBuilder();
		sb.append("Level ");
		sb.append(levelNumber);
		sb.append(" Paused!");
		setTitle(sb.toString());
		sb.delete(0, sb.length());
		sb.append("Score: ").append(score);
		mScore.setText(sb.toString());
		sb.delete(0, sb.length());
		mMute.setActive(!Settings.isSoundOn());
		mVibrate.setActive(!Settings.isVibrateOn());
		setVisible(true);
		requestKeyboardFocus();
		invalidateLayout();
	}
	
	public void hide() {
		setVisible(false);
	}
	
	public Button getCloseButton() {
		return mClose;
	}
	
	public Button getRetryButton() {
		return mRetry;
	}
	
	public Button getResumeButton() {
		return mResume;
	}

}
