/*
 * Shows the level picker: a full-screen background, a flick widget paging through 16 level
 * buttons, and two disabled radio buttons driven by the widget's pane value. show builds the
 * widget tree and puts the flick widget's gesture detector first in the input multiplexer, and
 * hide removes it. update and render need show to have run first, since it creates mGui and
 * background. Each update advances the flick widget, copies its pane into the radio-button model,
 * and blends the background tint from the flick index and step. Back or delete returns to the main
 * screen through the parent.
 */
package net.ellarix.snowball.screen.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.model.OptionBooleanModel;
import de.matthiasmann.twl.model.SimpleIntegerModel;

import java.util.ArrayList;
import java.util.List;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.gui.FlickWidget;
import net.ellarix.snowball.gui.LevelButton;
import net.ellarix.snowball.gui.Widget;
import net.ellarix.snowball.screen.LoadingScreen;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.systems.render.RenderSystem;

class LevelSelectScreen extends Screen implements InputProcessor {
	Sprite background;
	GUI mGui;
	/**
	 * There is one tint per flick index, and the last entry also covers every index beyond it.
	 */
	private final Color[] mTintColors = {
			new Color(1f, 1f, 1f, 1f),		// default
			new Color(180f/1024f, 288f/1024f, 500f/1024f, 1f),
	};
	private final Color mTint = new Color();
	private MenuScreen parent;

	public LevelSelectScreen(Game game, MenuScreen parent) {
		super(game);
		this.parent = parent;
	}

	@Override
	public void update(float delta) {
		mGui.mFlickWidget.update(delta);
		mGui.mPaneModel.setValue(mGui.mFlickWidget.getPane());
		
		// transition background color
		int index = mGui.mFlickWidget.getIndex();
		float step = mGui.mFlickWidget.getStep();
		// Indices at or past the last tint, or below zero, clamp to an end color, and other
		// indices interpolate each channel. With two tints only index 0 interpolates: at step 0.5,
		// red is 1 + (180/1024 - 1) * 0.5, about 0.588.
		if(index >= mTintColors.length - 1) {
			mTint.set(mTintColors[mTintColors.length - 1]);
		} else if(index < 0) {
			mTint.set(mTintColors[0]);
		} else {
			mTint.r = (mTintColors[index].r + ((mTintColors[index+1].r - mTintColors[index].r) * step));
			mTint.g = (mTintColors[index].g + ((mTintColors[index+1].g - mTintColors[index].g) * step));
			mTint.b = (mTintColors[index].b + ((mTintColors[index+1].b - mTintColors[index].b) * step));
			mTint.a = 1f;
		}
		background.setColor(mTint);
		
	}

	@Override
	public void render(SpriteBatch batch) {
		// The projection is reset to screen pixels every frame, so the background sized in show
		// and resize fills the screen.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		batch.begin();
		background.draw(batch);
		batch.end();
	}

	@Override
	public void show() {
		mGui = new GUI();
		game.getGUISystem().clear();
		game.getGUISystem().setWidget(mGui);
		background = RenderSystem.atlas.createSprite("Level-Screen");
		background.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Index 0 puts the gesture detector ahead of the processors already registered, so it gets
		// input first until hide removes it.
		game.getInputMultiplexer().addProcessor(0, mGui.mFlickWidget.getGestureDetector());
	}

	@Override
	public void hide() {
		game.getInputMultiplexer().removeProcessor(mGui.mFlickWidget.getGestureDetector());
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {}

	@Override
	public void resize(int width, int height) {
		background.setSize(width, height);
	}

	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
			// Returns false even after switching screens, so the multiplexer still passes the key
			// on.
			parent.setScreen(new MainScreen(game, parent));
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
	
	private class GUI extends Widget {
		private final ToggleButton[] mRadioButtons;
		private final SimpleIntegerModel mPaneModel;
		private final FlickWidget mFlickWidget;
		
		public GUI() {
			setTheme("");
			
			// create radio buttons
			mRadioButtons = new ToggleButton[2];
			// The model's values run from 1 to the button count and start at 1. Button i is
			// selected when the value equals i + 1.
			mPaneModel = new SimpleIntegerModel(1, mRadioButtons.length, 1);
			for(int i = 0; i < mRadioButtons.length; i++) {
				mRadioButtons[i] = new ToggleButton(new OptionBooleanModel(mPaneModel, i + 1));
				mRadioButtons[i].setTheme("radiobuttonlevelselect");
				// The buttons are disabled, so they only show the page and can't change it.
				mRadioButtons[i].setEnabled(false);
				add(mRadioButtons[i]);
			}
			
			// create flick widget
			mFlickWidget = new FlickWidget();
			mFlickWidget.setTheme("");			
			
			int lastLevel = Settings.getLastLevel();
			// Last levels 1 to 8 open on page 0 and 9 to 16 on page 1. Any other value leaves the
			// widget's default page.
			if(lastLevel >= 1 && lastLevel <= 8) {
				mFlickWidget.setPane(0);
			} else if(lastLevel >= 9 && lastLevel <= 16) {
				mFlickWidget.setPane(1);
			}
			add(mFlickWidget);
			
			List<LevelButton> buttons = new ArrayList<LevelButton>();
			for(int i = 1; i <= 16; i++) {
				// A final copy of i lets the callback below capture this button's level number.
				final int buttonIdx = i;
				// Debug builds unlock every level. Otherwise a level is locked if Settings marks
				// it locked or it is above the maximum level.
				final boolean locked = !Game.isDebugBuild() && (Settings.isLevelLocked(i) || buttonIdx > Settings.getMaxLevel());
				LevelButton button = new LevelButton(buttonIdx, locked, Settings.getHighScore(buttonIdx), Settings.getBuildingCount(buttonIdx));
				// Locked buttons get no callback, so pressing one does not open a loading screen.
				if(!locked) {
					button.addCallback(new Runnable() {
						public void run() {
							game.setScreen(new LoadingScreen(game, buttonIdx));
						}
					});
				}
				buttons.add(button);
			}
			mFlickWidget.setButtons(buttons);
			
		}
		
		@Override
		protected void layout() {
			super.layout();
            layoutBottomCentre(mRadioButtons);
		}
	}
}
