/*
 * Runs the main menu page that MenuScreen hosts as its subscreen: a scaled background sprite, an
 * animated eskimo-by-the-fire scene, and a TWL widget tree of buttons and two pop-up signs. show()
 * creates all three and hands the GUI to the game's GUI system. resize() scales the background and
 * the scene to the window, and update/render drive the scene each frame. Button callbacks write
 * Settings or ask the parent MenuScreen or the Game to change screen, and the Back key closes an
 * open sign before it exits the app.
 */
package net.ellarix.snowball.screen.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.Color;
import de.matthiasmann.twl.Label;
import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.utils.TintAnimator;

import java.util.ArrayList;
import java.util.List;

import net.ellarix.snowball.CheckUpdate;
import net.ellarix.snowball.Game;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.config.AnimationDef;
import net.ellarix.snowball.gui.SignWidget;
import net.ellarix.snowball.gui.Widget;
import net.ellarix.snowball.screen.EditorScreen;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.systems.render.Anim;
import net.ellarix.snowball.systems.render.RenderSystem;

/**
 * Only the Back key is acted on. Every other InputProcessor method returns false, which leaves
 * those events to the rest of the input multiplexer.
 */
class MainScreen extends Screen implements InputProcessor
{
    private MenuEskimo mEskimo;
    private GUI mGui;

    private Sprite background;
    private MenuScreen parent;

    public MainScreen(Game game, MenuScreen parent)
    {
        super(game);
        this.parent = parent;
    }

    @Override
    public void update(float delta)
    {
        // Both signs are stepped each frame alongside the scene, using the same delta.
        mEskimo.update(delta);
        mGui.mAboutUs.update(delta);
        mGui.mAchievements.update(delta);
    }

    @Override
    public void render(SpriteBatch batch)
    {
        // The projection is reset to window pixels with the origin at the bottom left on every
        // frame. This lets the background and the scene, which resize() places in window pixels,
        // map one to one onto the screen.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.begin();

        // The background is drawn first so the scene sprites land on top of it.
        background.draw(batch);
        mEskimo.render(batch);

        batch.end();
    }

    @Override
    public void show()
    {
        // Achievements are reloaded each time the page is shown, and again on resume().
        Settings.loadAchievements();

        Gdx.gl.glClearColor(0, 0, 0, 1);

        // The GUI constructor reads Settings.isUpdateAvailable(). An update found by the check
        // below therefore only gets its button the next time the page is shown and a new GUI is
        // built.
        mGui = new GUI();
        game.getGUISystem().clear();
        game.getGUISystem().setWidget(mGui);

        background = RenderSystem.atlas.createSprite("Menu-Screen");
        // With the origin at the corner, setScale() in resize() stretches the sprite from the
        // bottom left, so it covers 0..width by 0..height.
        background.setOrigin(0, 0);

        mEskimo = new MenuEskimo();
        mEskimo.initalise();

        // The result arrives through the callback, which only records the new version and its link
        // in Settings.
        game.checkUpdate.checkUpdate(Game.getVersionCode(),
                new CheckUpdate.UpdateAvailableCallback()
                {
                    @Override
                    public void callback(int newVersion, String link)
                    {
                        Settings.setNewVersion(newVersion, link);
                    }
                });
    }

    @Override
    public void hide()
    {
        mEskimo.close();
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resume()
    {
        Settings.loadAchievements();
    }

    @Override
    public void dispose()
    {
    }

    @Override
    public void resize(int width, int height)
    {
        // Each axis is scaled on its own so the background fills the window: an 800x480 sprite in
        // a 1600x960 window gets 2 on both axes. The scene takes the same factors so its frames
        // stay in proportion with the background.
        background.setScale(width / background.getWidth(), height / background.getHeight());

        mEskimo.resize(width, height);
        mEskimo.setScale(width / background.getWidth(), height / background.getHeight());
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Back peels off one layer at a time: it closes the About sign first, then the
        // Achievements sign, and exits the app only when neither is shown.
        if (keycode == Keys.BACK)
        {
            if (mGui.mAboutUs.isShown())
            {
                mGui.mAboutUs.setHideState();
            }
            else if (mGui.mAchievements.isShown())
            {
                mGui.mAchievements.setHideState();
            }
            else
            {
                Gdx.app.exit();
            }
        }
        // Returning false lets the other processors in the input multiplexer see the key as well.
        return false;
    }

    @Override
    public boolean keyUp(int keycode)
    {
        return false;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y)
    {
        return false;
    }

    @Override
    public boolean scrolled(int amount)
    {
        return false;
    }

    /**
     * Widget tree for the menu page. Debug builds add the level editor and clear buttons, beta
     * builds add the feedback button and version label, and a pending update adds an update
     * button. Each optional field stays null otherwise, and the callbacks and layout check for
     * null before using it.
     */
    private class GUI extends Widget
    {
        private final Button mArcade;
        private final Button mSurvival;

        private Button mLevelEditor;
        private Button mFeedback;
        private Button mUpdate;

        private final ToggleButton mMute;
        private final ToggleButton mVibrate;

        private final Button mTrophy;
        private final Button mAbout;

        private Button mClearAchievements;

        private final SignWidget mAboutUs;

        private final SignWidget mAchievements;

        private Label mVersion;
        private final de.matthiasmann.twl.Widget[] topRight;

        public GUI()
        {
            setTheme("");

            mArcade = new Button("Arcade");
            mArcade.setTheme("/button");
            add(mArcade);

            // Survival is disabled and held pressed, so it can't be clicked and keeps its pressed
            // look.
            mSurvival = new ToggleButton("Survival");
            mSurvival.setTheme("/lockbutton");
            mSurvival.setEnabled(false);
            mSurvival.getModel().setPressed(true);
            add(mSurvival);

            // Collects the optional buttons in the order they are added below, which becomes their
            // order in layoutTopRight(). The list can end up with zero to four entries.
            List<de.matthiasmann.twl.Widget> topRightList = new ArrayList<de.matthiasmann.twl.Widget>(3);

            if (Game.isDebugBuild())
            {
                mLevelEditor = new Button("Level Editor");
                add(mLevelEditor);
                topRightList.add(mLevelEditor);
            }

            if (Game.isBetaBuild())
            {
                mFeedback = new Button("Feedback");
                add(mFeedback);
                topRightList.add(mFeedback);
            }

            if (Settings.isUpdateAvailable())
            {
                mUpdate = new Button("Update available");
                add(mUpdate);
                topRightList.add(mUpdate);
            }
            mMute = new ToggleButton();
            mMute.setTheme("/soundbutton");
            // The toggle is active when sound is off, so active means muted. Its callback inverts
            // the toggle state again when writing Settings.
            mMute.setActive(!Settings.isSoundOn());
            add(mMute);

            mVibrate = new ToggleButton();
            mVibrate.setTheme("/vibrationbutton");
            mVibrate.setActive(!Settings.isVibrateOn());
            add(mVibrate);

            mTrophy = new Button();
            mTrophy.setTheme("/trophybutton");
            add(mTrophy);

            mAbout = new Button();
            mAbout.setTheme("/infobutton");
            add(mAbout);

            if (Game.isDebugBuild())
            {
                mClearAchievements = new Button("Clear");
                mClearAchievements.setTheme("/button");
                add(mClearAchievements);
                topRightList.add(mClearAchievements);
            }

            mAboutUs = new SignWidget(SignWidget.SignType.AboutUs);
            add(mAboutUs);
            mAchievements = new SignWidget(SignWidget.SignType.Achievements);
            add(mAchievements);

            if (Game.isBetaBuild())
            {
                mVersion = new Label(Game.getVersion());
                mVersion.setTheme("/label");
                TintAnimator ta = new TintAnimator(new TintAnimator.GUITimeSource(mVersion), Color.BLACK);
                mVersion.setTintAnimator(ta);
                add(mVersion);
            }

            // The list is copied into a fixed array once, because layout() runs repeatedly and the
            // set of optional buttons doesn't change after construction.
            topRight = new de.matthiasmann.twl.Widget[topRightList.size()];
            topRightList.toArray(topRight);

            mArcade.addCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    // The parent applies this change at the start of its next update(), not inside
                    // this callback.
                    parent.setScreen(new LevelSelectScreen(game, parent));
                }
            });

            if (mLevelEditor != null)
            {
                mLevelEditor.addCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // This replaces the whole menu through the Game rather than just the
                        // subscreen. The editor opens on the last level recorded in Settings.
                        game.setScreen(new EditorScreen(game, Settings.getLastLevel()));
                    }
                });
            }

            mMute.addCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    Settings.setSound(!mMute.isActive());
                }
            });

            mVibrate.addCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    Settings.setVibrate(!mVibrate.isActive());
                }
            });

            mAbout.addCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    // Toggles the About sign and forces the Achievements sign hidden, so these two
                    // buttons never open both signs together.
                    mAboutUs.swapState();
                    mAchievements.setHideState();
                }
            });

            mTrophy.addCallback(new Runnable()
            {
                @Override
                public void run()
                {
                    mAchievements.swapState();
                    mAboutUs.setHideState();
                }
            });

            if (mClearAchievements != null)
            {
                mClearAchievements.addCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Resets achievements, high scores and building counts together.
                        Settings.clearAchievements();
                        Settings.clearHighScores();
                        Settings.clearBuildingCounts();
                    }
                });
            }

            if (mFeedback != null)
            {
                mFeedback.addCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The body starts empty and takes the text of the bundled feedback.txt
                        // only if that file exists.
                        String body = "";
                        FileHandle feedback = Gdx.files.internal("data/feedback.txt");
                        if (feedback != null && feedback.exists())
                        {
                            body = feedback.readString();
                        }
                        game.email.compose("feedback@studio.example", "Snomentum Feedback", body, "Send Snomentum feedback");
                    }
                });
            }

            if (mUpdate != null)
            {
                mUpdate.addCallback(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Opens the link that the update check stored in show().
                        game.linkOpener.open(Settings.getUpdateLink());
                    }
                });
            }
        }

        @Override
        protected void layout()
        {
            // On small screens the four icon buttons get a 60-pixel minimum, and the minimum of
            // the two mode buttons is lowered to 1x1.
            if (Game.getScreenType() == Game.ScreenType.Small)
            {
                int size = 60;

                mAbout.setMinSize(size, size);
                mTrophy.setMinSize(size, size);
                mMute.setMinSize(size, size);
                mVibrate.setMinSize(size, size);
                mArcade.setMinSize(1, 1);
                mSurvival.setMinSize(1, 1);
            }

            mArcade.adjustSize();
            // Centres the button at 30% of the inner width and 45% of the inner height. With inner
            // width 1000, inner x 0 and a 200-wide button, x = 300 - 100 + 0 = 200.
            int x = (int) (getInnerWidth() * 0.3f) - mArcade.getWidth() / 2 + getInnerX();
            int y = (int) ((getInnerHeight() * 0.45f) - mArcade.getHeight() / 2 + getInnerY());
            mArcade.setPosition(x, y);

            mSurvival.adjustSize();
            // Uses the same centring at 65% across, on the same row as Arcade.
            x = (int) (getInnerWidth() * 0.65f) - mSurvival.getWidth() / 2 + getInnerX();
            y = (int) ((getInnerHeight() * 0.45f) - mSurvival.getHeight() / 2 + getInnerY());
            mSurvival.setPosition(x, y);

            if (mLevelEditor != null)
            {
                mLevelEditor.setMinSize(1, 1);
            }

            if (mFeedback != null)
            {
                mFeedback.setMinSize(1, 1);
            }

            if (mUpdate != null)
            {
                mUpdate.setMinSize(1, 1);
            }

            if (mClearAchievements != null)
            {
                mClearAchievements.setMinSize(1, 1);
            }

            // The corner helpers place the groups. The version label exists only in beta builds,
            // so it is placed only when non-null.
            layoutTopRight(topRight);
            layoutBottomLeft(mMute, mVibrate);
            layoutBottomRight(mAbout, mTrophy);

            if (mVersion != null)
            {
                layoutTopLeft(mVersion);
            }
        }
    }

    /**
     * Menu scene of five sprite animations that share one positioning and scaling scheme.
     * initalise() must run before update, render, resize or setScale, because those methods
     * dereference the Anim fields it creates.
     */
    private class MenuEskimo
    {
        Anim mEskimo;
        Anim mEyes;
        Anim mFire;
        Anim mLogs;
        Anim mLighting;

        /**
         * Seconds into the current one-second flicker cycle; update() wraps it back below one
         * second.
         */
        float mTimeElapsed = 0.0f;

        public boolean initalise()
        {
            ArrayList<AnimationDef> animDefs = new ArrayList<AnimationDef>();

            animDefs.add(new AnimationDef("Sitting", "Body", 0.18f, Anim.FrameAlignment.BOTTOM_LEFT));
            mEskimo = new Anim("MenuEskimo", animDefs);
            mEskimo.play("Sitting", true);

            animDefs.clear();
            animDefs.add(new AnimationDef("Blink", "Eyes", 0.5f, Anim.FrameAlignment.BOTTOM_LEFT));
            mEyes = new Anim("MenuEskimo", animDefs);
            mEyes.play("Blink", true);

            animDefs.clear();
            animDefs.add(new AnimationDef("Burn", null, 0.1f, Anim.FrameAlignment.BOTTOM_LEFT));
            mFire = new Anim("MenuFire", animDefs);
            mFire.play("Burn", true);

            animDefs.clear();
            animDefs.add(new AnimationDef("Burn", null, 0.1f, Anim.FrameAlignment.BOTTOM_LEFT));
            mLogs = new Anim("MenuBonfire", animDefs);
            mLogs.play("Burn", false);

            animDefs.clear();
            animDefs.add(new AnimationDef("Lighting", null, 0.20f, Anim.FrameAlignment.BOTTOM_LEFT));
            mLighting = new Anim("MenuLight", animDefs);
            mLighting.play("Lighting", true);

            mTimeElapsed = 0.0f;

            return true;
        }

        public void close()
        {
        }
        public void render(SpriteBatch batch)
        {
            // Draw order sets the layering: the eyes go over the body, the fire over the logs, and
            // the light overlay last.
            mEskimo.render(batch);
            mEyes.render(batch);
            mLogs.render(batch);
            mFire.render(batch);
            mLighting.render(batch);
        }

        public void update(float dt)
        {
            mTimeElapsed += dt;

            mEskimo.update(dt);
            mEyes.update(dt);
            mLogs.update(dt);
            mFire.update(dt);
            mLighting.update(dt);

            // Wraps the timer into one-second cycles. The loop also covers a dt longer than a
            // second: 0.8 + 1.5 = 2.3 becomes 0.3.
            while (mTimeElapsed > 1.0f)
                mTimeElapsed -= 1.0f;
            // The light overlay uses alpha 0.5 for the first third of each second and 0.6 for the
            // rest, which gives a stepped flicker. For example, at 0.3 the alpha is 0.5, and at
            // 0.5 it is 0.6.
            float alpha = mTimeElapsed < (1.0f / 3.0f) ? 0.5f : 0.6f;
            mLighting.getSprite().setColor(1.0f, 1.0f, 1.0f, alpha);
        }

        public void resize(float width, float height)
        {
            // Positions are fractions of the window size, so the scene keeps its place on the
            // stretched background at any resolution.
            mEskimo.setPosition(width * 0.275f, height * 0.07f);
            mEyes.setPosition(width * 0.310f, height * 0.22500002f);
            mFire.setPosition(width * 0.445f, height * 0.089999974f);
            mLogs.setPosition(width * 0.405f, height * 0.04000002f);
            mLighting.setPosition(width * 0.26f, height * 0.00999999f);
        }

        public void setScale(float x, float y)
        {
            // All five sprites take the background's scale factors, passed in by the outer
            // resize().
            mEskimo.getSprite().setScale(x, y);
            mEyes.getSprite().setScale(x, y);
            mFire.getSprite().setScale(x, y);
            mLogs.getSprite().setScale(x, y);
            mLighting.getSprite().setScale(x, y);
        }
    }
}
