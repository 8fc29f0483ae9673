/*
 * Wraps one swappable subscreen, starting with MainScreen, and adds menu music and a falling-snow
 * particle layer over whatever the subscreen draws. Lifecycle calls are forwarded to the
 * subscreen, and subscreens that take input are added to or removed from the game's input
 * multiplexer as they come and go. setScreen() only records a request; the next update() hides and
 * disposes the old subscreen, then shows, registers and sizes the new one. While the menu is
 * shown, the music follows sound-enabled and sound-disabled events.
 */
package net.ellarix.snowball.screen.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.Settings;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.systems.event.EventListener;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.render.RenderSystem;

public class MenuScreen extends Screen
{
    Music mMusic;
    /**
     * Pending subscreen from setScreen(); it is null when no switch is waiting.
     */
    Screen nextScreen = null;
    Screen subscreen;

    private EventListener soundDisabled;
    private EventListener soundEnabled;

    private ParticleEffect mSnowfall;

    public MenuScreen(Game game)
    {
        super(game);
        subscreen = new MainScreen(game, this);
    }

    @Override
    public void update(float delta)
    {
        // Because the switch happens first, a newly set subscreen is updated on the same frame it
        // is shown.
        switchScreen();

        subscreen.update(delta);

        mSnowfall.update(delta);
    }

    @Override
    public void renderBackground(SpriteBatch batch)
    {
        subscreen.renderBackground(batch);
    }

    @Override
    public void render(SpriteBatch batch)
    {
        // Snow is drawn after the subscreen so it falls over it. The projection is set again here
        // so the particle positions are in window pixels.
        subscreen.render(batch);

        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.begin();
        mSnowfall.draw(batch);
        batch.end();
    }

    @Override
    public void renderOverlay(SpriteBatch batch)
    {
        subscreen.renderOverlay(batch);
    }

    @Override
    public void show()
    {
        // A new Music is created on every show and disposed in hide(), so show and hide must
        // alternate.
        mMusic = Gdx.audio.newMusic(Gdx.files.internal("data/audio/Menu_Music.ogg"));
        mMusic.setLooping(true);
        mMusic.setVolume(0.5f);
        // The music starts only if sound is on. The listeners below start and stop it when that
        // setting changes.
        if (Settings.isSoundOn())
            mMusic.play();

        soundDisabled = new EventListener()
        {
            @Override
            public void handleEvent(EventObject e)
            {
                mMusic.stop();
            }
        };
        EventSystem.getInstance().registerListener(EventSystem.EventType.SOUND_DISABLED, soundDisabled);

        soundEnabled = new EventListener()
        {
            @Override
            public void handleEvent(EventObject e)
            {
                mMusic.play();
            }
        };
        EventSystem.getInstance().registerListener(EventSystem.EventType.SOUND_ENABLED, soundEnabled);

        mSnowfall = new ParticleEffect();
        // load Particle Emitter, and also load Textures into particle Effect
        mSnowfall.load(Gdx.files.internal("data/particles/snowfall_menu.p"), RenderSystem.atlas);

        RenderSystem.flipEffectY(mSnowfall);

        // The emitter sits at the top-left corner, and its spawn width is set to the window width
        // so flakes appear across the whole top edge. Only emitter 0 is widened, and resize()
        // repeats this for each new window size.
        mSnowfall.setPosition(0, Gdx.graphics.getHeight());
        mSnowfall.getEmitters().get(0).getSpawnWidth().setHigh(Gdx.graphics.getWidth());

        subscreen.show();
        if (subscreen instanceof InputProcessor)
            game.getInputMultiplexer().addProcessor((InputProcessor) subscreen);
    }

    @Override
    public void hide()
    {
        // The subscreen leaves the input list that show() added it to, so it takes no keys once
        // the menu is gone.
        if (subscreen instanceof InputProcessor)
            game.getInputMultiplexer().removeProcessor((InputProcessor) subscreen);
        subscreen.hide();
        EventSystem.getInstance().unregisterListener(EventSystem.EventType.SOUND_ENABLED, soundEnabled);
        EventSystem.getInstance().unregisterListener(EventSystem.EventType.SOUND_DISABLED, soundDisabled);

        mMusic.stop();
        mMusic.dispose();
    }

    @Override
    public void pause()
    {
        subscreen.pause();
    }

    @Override
    public void resume()
    {
        subscreen.resume();
    }

    @Override
    public void dispose()
    {
        subscreen.dispose();
    }

    @Override
    public void resize(int width, int height)
    {
        subscreen.resize(width, height);
        mSnowfall.setPosition(0, Gdx.graphics.getHeight());
        mSnowfall.getEmitters().get(0).getSpawnWidth().setHigh(Gdx.graphics.getWidth());
    }

    private void switchScreen()
    {
        if (nextScreen != null)
        {
            if (subscreen != null)
            {
                if (subscreen instanceof InputProcessor)
                    game.getInputMultiplexer().removeProcessor((InputProcessor) subscreen);
                subscreen.hide();
                subscreen.dispose();
            }
            nextScreen.show();
            if (nextScreen instanceof InputProcessor)
                game.getInputMultiplexer().addProcessor((InputProcessor) nextScreen);
            // The new subscreen missed any earlier resize calls, so it is sized to the current
            // window right after show(). MainScreen depends on this order, because its resize()
            // uses the background sprite that show() creates.
            nextScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            subscreen = nextScreen;
            nextScreen = null;
        }
    }

    public void setScreen(Screen screen)
    {
        nextScreen = screen;
    }
}
