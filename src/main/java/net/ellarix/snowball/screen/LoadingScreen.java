/*
 * Shows a loading image while building a GameScreen over many update calls, then switches to it. A
 * chain of flags acts as a state machine: one stage runs per update, moving from a first idle pass
 * to loading the level, initialising, loading and finishing the ground, and then a countdown
 * before the switch. show must run first because it creates the GameScreen and the text widget and
 * resets the flags. Meanwhile the label cycles through zero to three dots.
 */
package net.ellarix.snowball.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import de.matthiasmann.twl.Label;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.gui.Widget;
import net.ellarix.snowball.screen.game.GameScreen;
import net.ellarix.snowball.screen.menu.MenuScreen;
import net.ellarix.snowball.systems.render.RenderSystem;

public class LoadingScreen extends Screen
{
    Sprite mImage;
    private GameScreen mGameScreen;

    /**
     * Exactly one of these is non-null, depending on the constructor used, and it chooses which
     * load branch runs.
     */
    private final Integer mLevelNumber;
    private final Level mLevel;

    /**
     * After show, at most one of these is true; each stage clears its own flag and sets the next
     * only on success.
     */
    private boolean mRenderOnce;
    private boolean mLoadFile;
    private boolean mInitGround;
    private boolean mLoadGround;
    private boolean mFinishLoadGround;
    private boolean mStartGame;

    /**
     * Counts stage calls made, and is logged each update only while mLogLoadedAmount is true.
     */
    private int mAmountLoaded = 0;
    private boolean mLogLoadedAmount = false;

    private int mStartDelay;

    private float mTimeElapsed = 0.0f;

    private GUI mGui;

    public LoadingScreen(Game game, int levelNumber)
    {
        super(game);
        mLevelNumber = levelNumber;
        mLevel = null;
    }

    public LoadingScreen(Game game, Level level)
    {
        super(game);
        mLevel = level;
        mLevelNumber = null;
    }

    @Override
    public void update(float delta)
    {
        game.clearAccumulator();

        if (mLogLoadedAmount)
        {
            Gdx.app.log("Snowball", "Loading " + mAmountLoaded);
        }

        // Update text showing the process of loading. (.(.(.)))
        mTimeElapsed += delta;

        // One cycle lasts 3 × 0.25 + 1.0 = 1.75 s, and elapsed time wraps by subtracting it. The
        // loop picks the highest i with elapsed > i × 0.25, so 0.6 s gives two dots and 0.8 to
        // 1.75 s holds three. At exactly 0 no i matches and the label keeps its text.
        float interval = 0.25f;
        int maxDots = 3;
        if (mTimeElapsed > (maxDots * interval) + 1.0f)
        {
            mTimeElapsed -= (maxDots * interval) + 1.0f;
        }
        for (int i = maxDots; i >= 0; --i)
        {
            if (mTimeElapsed > i * interval)
            {
                mGui.setLoadingDots(i);
                break;
            }
        }

        // The first update does no loading work and only arms the file stage.
        if (mRenderOnce)
        {
            mRenderOnce = false;
            mLoadFile = true;
        }
        else if (mLoadFile)
        {
            boolean result = false;
            if (mLevel != null)
            {
                // A supplied Level is used directly in preview mode and counts as success.
                mGameScreen.setLevel(mLevel);
                mGameScreen.setIsPreview(true);
                result = true;
            }
            else if (mLevelNumber != null)
            {
                // Level 3 reads data/levels/3.lvl; the number is stored on the game screen and as
                // the last level whether or not the load succeeds.
                String fileName = "data/levels/" + mLevelNumber + ".lvl";
                result = mGameScreen.loadFile(fileName);
                mGameScreen.setLevelNumber(mLevelNumber);
                Settings.setLastLevel(mLevelNumber);
                
                mAmountLoaded++;
            }

            if (result)
            {
                mLoadFile = false;
                mInitGround = true;
            }
            else
            {
                Gdx.app.log("Snowball", "Failed to load level.");
                // A failed load abandons the loading screen for the menu.
                game.setScreen(new MenuScreen(game));
            }
        }
        else if (mInitGround)
        {
            // Retried on each later update until it returns true.
            boolean result = mGameScreen.initGround();

            mAmountLoaded++;
            if (result)
            {
                mInitGround = false;
                mLoadGround = true;
            }
        }
        else if (mLoadGround)
        {
            // Calls loadGround up to 10 times per update and stops at the first true.
            for (int i = 0; i < 10; ++i)
            {
                boolean result = mGameScreen.loadGround();
                mAmountLoaded++;
                if (result)
                {
                    mLoadGround = false;
                    mFinishLoadGround = true;
                    break;
                }
            }
        }
        else if (mFinishLoadGround)
        {
            boolean result = mGameScreen.finishLoadGround();

            mAmountLoaded++;
            if (result)
            {
                mFinishLoadGround = false;
                mStartGame = true;
                System.gc();
            }
        }
        else if (mStartGame)
        {
            // The delay is decremented every update in this stage, so from 50 the switch happens
            // on the 50th call.
            if (--mStartDelay <= 0)
            {
                game.setScreen(mGameScreen);
            }
        }
    }

    @Override
    public void render(SpriteBatch batch)
    {
        // Sets the projection to window pixels so the sprite's centred pixel position matches the
        // screen.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.begin();
        mImage.draw(batch);
        batch.end();
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void show()
    {
        Gdx.gl.glClearColor(0, 0, 0, 1);

        // All stage state is rebuilt here, so a fresh load starts each time the screen is shown.
        mGameScreen = new GameScreen(game);
        mRenderOnce = true;
        mLoadFile = false;
        mInitGround = false;
        mLoadGround = false;
        mFinishLoadGround = false;
        mStartGame = false;
        mStartDelay = 50;

        mGui = new GUI();
        game.getGUISystem().clear();
        game.getGUISystem().setWidget(mGui);
        // Gameplay is paused and the render system disabled while loading; hide enables the render
        // system again.
        game.pauseGame();
        game.disableRenderSystem();

        // MathUtils.random(int, int) includes both ends, so one of four indexed LoadingScreen
        // regions is picked.
        mImage = RenderSystem.atlas.createSprite("LoadingScreen", MathUtils.random(1, 4));
        mImage.setPosition(Gdx.graphics.getWidth() / 2.0f - mImage.getWidth() / 2.0f, Gdx.graphics.getHeight() / 2.0f - mImage.getHeight() / 2.0f);
    }

    @Override
    public void hide()
    {
        game.clearAccumulator();

        game.enableRenderSystem();
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
    }

    @Override
    public void dispose()
    {
    }

    private class GUI extends Widget
    {
        private final Label mLoadingText;

        public GUI()
        {
            setTheme("");
            mLoadingText = new Label("Loading");
            add(mLoadingText);
        }

        public void setLoadingDots(int amount)
        {
            String text = "Loading ";
            for (int i = 0; i < amount; ++i)
            {
                text += ".";
            }
            mLoadingText.setText(text);
        }

        @Override
        protected void layout()
        {
            // Moves the label this many pixels below the centre, with less on small screens.
            int offset = 170;
            if (Game.getScreenType() == Game.ScreenType.Small)
            {
                offset = 120;
            }

            mLoadingText.adjustSize();
            int x = getInnerWidth() / 2 - mLoadingText.getWidth() / 2 + getInnerX();
            int y = getInnerHeight() / 2 - mLoadingText.getHeight() / 2 + getInnerY() + offset;
            mLoadingText.setPosition(x, y);
        }
    }
}
