/*
 * Runs the game as a libGDX application listener and also acts as the last of its own input
 * processors. create() sets up the camera, sprite batch and a splash screen. load() builds fonts,
 * the GUI, the entity world and its systems, the input chain and the config-driven entity data,
 * and sets the loaded flag as its last step. Until that flag is set, render() only clears the
 * screen and draws the current screen. Once it is set, each frame runs fixed 1/60 s steps through
 * update(), then draws the background, entities, screen, optional physics lines, GUI, overlay and
 * debug text. Build flags, version, fonts, screen type and the tween manager are static and
 * shared.
 */
package net.ellarix.snowball;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.artemis.SystemManager;
import com.artemis.World;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.twl.TWL;

import net.ellarix.snowball.config.Config;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.screen.SplashScreen;
import net.ellarix.snowball.systems.AccelerationSystem;
import net.ellarix.snowball.systems.AvalancheSystem;
import net.ellarix.snowball.systems.CameraFollowSystem;
import net.ellarix.snowball.systems.CollisionSystem;
import net.ellarix.snowball.systems.FollowGroundSystem;
import net.ellarix.snowball.systems.GrowthSystem;
import net.ellarix.snowball.systems.HighGravitySystem;
import net.ellarix.snowball.systems.InvulnerabilitySystem;
import net.ellarix.snowball.systems.JumpSystem;
import net.ellarix.snowball.systems.LimitSpeedSystem;
import net.ellarix.snowball.systems.NodeHolderSystem;
import net.ellarix.snowball.systems.OnGroundSystem;
import net.ellarix.snowball.systems.PeakSystem;
import net.ellarix.snowball.systems.ScoreSystem;
import net.ellarix.snowball.systems.SnowballDefSystem;
import net.ellarix.snowball.systems.SoundSystem;
import net.ellarix.snowball.systems.VibrateSystem;
import net.ellarix.snowball.systems.event.EventObject;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.physics.PhysicsSystem;
import net.ellarix.snowball.systems.render.RenderSystem;

public class Game implements ApplicationListener, InputProcessor
{
    /**
     * Width bucket chosen in create(): Small at 480 pixels or less, Large at 1200 or more,
     * otherwise Normal.
     */
    public static enum ScreenType
    {
        Normal, Small, Large,
    };
    /**
     * Static, so the most recent create() decides what getScreenType() returns everywhere.
     */
    private static ScreenType mScreenType = ScreenType.Normal;

    /**
     * Static, yet assigned in the constructor, so the latest Game instance sets these for every
     * caller of the static getters.
     */
    private static boolean isBetaBuild;
    private static boolean isDebugBuild;

    private static String version;
    private static int versionCode;
    
    private final IconSetter iconSetter;
    public final Profiler profiler;
    public final LoadDialog loadDialog;
    public final SaveDialog saveDialog;
    public final Email email;
    public final CheckUpdate checkUpdate;
    public final LinkOpener linkOpener;
    
    private World entWorld;
    private TWL twl;						// A class that handles input events, and some widget stuff
    private SpriteBatch batch;
    private OrthographicCamera camera;
    /**
     * Processors added earlier see each event first; load() fixes the first three, and
     * switchScreen() appends screens after them.
     */
    private InputMultiplexer input = new InputMultiplexer();
    private Box2DDebugRenderer debugDraw; 	// box2D debug renderer
    private boolean mDebugMode = false;
    private boolean mDebugUpdatesEnabled = true;
    private boolean mSingleStepMode = false;
    private boolean mShowDebugLines = false; 		
    private boolean mShowDebugText = false; 		

    private boolean mIsLoaded = false;

    private static BitmapFont mDebugFont;
    private static BitmapFont mFont;

    private boolean mUpdateSystems = true; // used to stop all updating when in menu
    private boolean mUpdateRenderSystem = true; // used to stop the render system updating whilst menu is running

    /**
     * Gates only renderSystem.process() in render(); renderSystem.update() is gated separately by
     * mUpdateRenderSystem.
     */
    private boolean mRenderEnabled = true;
    
    public TWL getGUISystem()
    {
        return this.twl;
    }

    // System Pointers
    private PhysicsSystem physicsSystem;
    private CameraFollowSystem cameraFollowSystem;
    private CollisionSystem collisionSystem;
    private RenderSystem renderSystem;
    private SnowballDefSystem snowballDefSystem;
    private JumpSystem jumpSystem;
    private InvulnerabilitySystem invulSystem;
    private SoundSystem soundSystem;
    private VibrateSystem vibrateSystem;
    private GrowthSystem growthSystem;
    private OnGroundSystem onGroundSystem;
    private FollowGroundSystem followGroundSystem;
    private HighGravitySystem highGravitySystem;
    private LimitSpeedSystem limitSpeedSystem;
    private ScoreSystem scoreSystem;
    private AvalancheSystem avalancheSystem;
    private NodeHolderSystem nodeHolderSystem;
    private PeakSystem peakSystem;
    private AccelerationSystem accelerationSystem;
    /**
     * Created in load(), so it is null before then; update() advances it once per fixed step.
     */
    public static TweenManager tweenManager; // static for ease of access

    private Config config;

    public static boolean isDebugBuild()
    {
        return isDebugBuild;
    }

    public static boolean isBetaBuild()
    {
        return isBetaBuild;
    }

    public static String getVersion()
    {
        return version;
    }

    public static int getVersionCode()
    {
        return versionCode;
    }

    /**
     * Only stores the arguments; all graphics, file and input work waits for create() and load().
     */
    public Game(boolean isDebugBuild, boolean isBetaBuild,
                String version, int versionCode,
                IconSetter iconSetter, Profiler profiler,
                LoadDialog loadDialog, SaveDialog saveDialog,
                Email email, CheckUpdate checkUpdate, LinkOpener linkOpener)
    {
        this.isDebugBuild = isDebugBuild;
        this.isBetaBuild = isBetaBuild;
        this.version = version;
        this.versionCode = versionCode;
        this.iconSetter = iconSetter;
        this.profiler = profiler;
        this.loadDialog = loadDialog;
        this.saveDialog = saveDialog;
        this.email = email;
        this.checkUpdate = checkUpdate;
        this.linkOpener = linkOpener;
    }

    /**
     * For example, a width of 800 keeps Normal, 480 gives Small and 1300 gives Large. The camera
     * starts at the origin with a viewport of the screen's pixel size.
     */
    public void create()
    {
        if(Gdx.graphics.getWidth() <= 480)
        {
            mScreenType = ScreenType.Small;
        }
        if(Gdx.graphics.getWidth() >= 1200)
        {
            mScreenType = ScreenType.Large;
        }

        this.camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        getCamera().zoom = 1;
        getCamera().position.set(0, 0, 0);

        batch = new SpriteBatch();

        // fixed update step of 60 updates per second
        accumulator = 0;
        frameTime = 1.0f / 60.0f;

        // Set directly instead of through setScreen(), because switchScreen() runs only inside
        // update(), which render() reaches only after loading; this screen is also not added to
        // the input multiplexer.
        screen = new SplashScreen(this);
        screen.show();
        screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        if(Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            this.iconSetter.setIcon(Gdx.files.internal("data/textures/icon32x32.png"));
        }
        // Catching these keys stops the platform's default back and menu handling, so the keys
        // reach the input processors instead.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(true);
    }

    /**
     * Needs the batch made by create(), because both TWL and RenderSystem take it, so create()
     * must run first. If the config cannot be read, the method returns before setting the loaded
     * flag.
     */
    public void load()
    {
        // create the debug font
        mDebugFont = new BitmapFont();
        mDebugFont.setColor(Color.RED);

        mFont = new BitmapFont(Gdx.files.internal("data/fonts/font.fnt"),false);

        debugDraw = new Box2DDebugRenderer();

        Settings.loadSettings();

        twl = new TWL(batch, "data/widgets.xml", Files.FileType.Internal);

        entWorld = new World();
        SystemManager sysMgr = entWorld.getSystemManager();

        // setSystem() returns the registered system; the typed reference is kept so
        // updateSystems() can call each system in a fixed order.
        physicsSystem = (PhysicsSystem) sysMgr.setSystem(new PhysicsSystem());
        // The physics world is built before other systems are constructed with a reference to this
        // system, and before initializeAll().
        physicsSystem.createPhysicsWorld();

        renderSystem = (RenderSystem) sysMgr.setSystem(new RenderSystem());
        renderSystem.setBatch(batch);

        cameraFollowSystem = (CameraFollowSystem) sysMgr.setSystem(new CameraFollowSystem(getCamera()));
        onGroundSystem = (OnGroundSystem) sysMgr.setSystem(new OnGroundSystem(physicsSystem));
        growthSystem = (GrowthSystem) sysMgr.setSystem(new GrowthSystem());
        jumpSystem = (JumpSystem) sysMgr.setSystem(new JumpSystem());
        collisionSystem = (CollisionSystem) sysMgr.setSystem(new CollisionSystem());
        invulSystem = (InvulnerabilitySystem) sysMgr.setSystem(new InvulnerabilitySystem());
        soundSystem = (SoundSystem) sysMgr.setSystem(new SoundSystem());
        vibrateSystem = (VibrateSystem) sysMgr.setSystem(new VibrateSystem());
        highGravitySystem = (HighGravitySystem) sysMgr.setSystem(new HighGravitySystem());
        limitSpeedSystem = (LimitSpeedSystem) sysMgr.setSystem(new LimitSpeedSystem());
        scoreSystem = (ScoreSystem) sysMgr.setSystem(new ScoreSystem());
        followGroundSystem = (FollowGroundSystem) sysMgr.setSystem(new FollowGroundSystem());
        avalancheSystem = (AvalancheSystem) sysMgr.setSystem(new AvalancheSystem());
        nodeHolderSystem = (NodeHolderSystem) sysMgr.setSystem(new NodeHolderSystem());
        snowballDefSystem = (SnowballDefSystem) sysMgr.setSystem(new SnowballDefSystem());
        peakSystem = (PeakSystem) sysMgr.setSystem(new PeakSystem());
        accelerationSystem = (AccelerationSystem) sysMgr.setSystem(new AccelerationSystem());

        // Event system
        EventSystem.getInstance();

        // Runs once, after every system above is registered.
        sysMgr.initializeAll();

        // TWL is first, so GUI widgets get input before the jump system and Game; Game's handlers
        // return false, so events pass on to any screen added later.
        getInputMultiplexer().addProcessor(twl);
        getInputMultiplexer().addProcessor(jumpSystem); // jumpSystem must be before this!
        getInputMultiplexer().addProcessor(this);
        Gdx.input.setInputProcessor(getInputMultiplexer());

        Tween.setPoolEnabled(true);
        tweenManager = new TweenManager();

        try
        {
            // Both a thrown exception and a null result end in the catch block below.
            config = Config.loadFile("data/config.cfg");
            // loadFile returns null on a read error or bad JSON syntax, which fails the same way.
            if (config == null)
            {
                throw new IllegalStateException("unreadable file or bad JSON syntax");
            }
        }
        catch(Exception e)
        {
            Gdx.app.log("Error", "Unable to parse config file (" + e.getMessage() + ")");
            // The return leaves mIsLoaded false and skips the entity data loading, so render()
            // keeps taking the not-loaded branch until the app closes.
            Gdx.app.exit();
            return;
        }

        // The same obstacle data also goes to the sound system below.
        EntityFactory.loadObstacles(config.obstacleData);
        EntityFactory.loadBuildings(config.buildingData);
        EntityFactory.loadDecorations(config.decorationData);

        soundSystem.loadObstacles(config.obstacleData);

        // Set last, so render() switches to the full game path only when every step above has
        // succeeded.
        mIsLoaded = true;
    }

    /**
     * Seconds of real time not yet used by fixed steps; frameTime is the length of one step.
     */
    float accumulator;
    float frameTime;

    /**
     * With a frame delta of 0.04 s and an empty accumulator, two 0.0167 s steps run and about
     * 0.0067 s carries over to the next frame. The cap of 10 steps does not discard time: after a
     * 0.5 s stall, 10 steps run and about 0.333 s stays queued for later frames.
     */
    private void update()
    {

        // debug mode can pause updates or run them step by step
        if(mDebugUpdatesEnabled)
        {
            accumulator += Gdx.graphics.getDeltaTime();

            int updateCount = 0;
            while(accumulator > frameTime)
            {
                accumulator -= frameTime;
                // A queued screen is swapped in before this step updates it.
                switchScreen();
                
                // Truncated to whole milliseconds: 0.01667 s becomes 16, so systems and tweens see
                // 16 ms per step, not 16.67.
                entWorld.setDelta((int)(frameTime * 1000));
                updateSystems();
                screen.update(frameTime);
                tweenManager.update((int)(frameTime * 1000));
                
                updateCount++;
                if(updateCount >= 10) // max number of updates per frame
                {
                    break;
                }
            }
            // With X pressed, the steps of one frame run and then updates stop again until the
            // next key press.
            if(mSingleStepMode && updateCount > 0)
            {
                mDebugUpdatesEnabled = false;
            }
        }
    }

    /**
     * Game-logic systems run in this fixed order, with three before physics and the rest after it.
     * The render system's update is gated by its own flag, so pauseGame() freezes game logic while
     * rendering state can still update.
     */
    private void updateSystems()
    {
        if(mUpdateSystems)
        {
            nodeHolderSystem.process();
            snowballDefSystem.process();
            jumpSystem.process();

            physicsSystem.process();

            highGravitySystem.process();
            collisionSystem.process();
            onGroundSystem.process();
            peakSystem.process();
            followGroundSystem.process();
            growthSystem.process();
            invulSystem.process();
            soundSystem.process();
            vibrateSystem.process();
            limitSpeedSystem.process();
            scoreSystem.process();
            avalancheSystem.process();
            cameraFollowSystem.process();
            accelerationSystem.process();
        }
        if(mUpdateRenderSystem)
        {
            renderSystem.update();
        }

    }

    public void render()
    {
        GL10 gl = Gdx.graphics.getGL10();

        if(!isLoaded())
        {
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            if (screen != null)
            {
                // Before loading there is no fixed step, so the screen gets the raw frame delta.
                screen.update(Gdx.graphics.getDeltaTime());
                screen.render(batch);
            }
        }
        else
        {
            // loopStart() runs once per rendered frame, not once per fixed step; update() then
            // sets the delta for each step.
            entWorld.setDelta(0);
            entWorld.loopStart();

            update();
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

            getCamera().update();
            getCamera().apply(gl);
            
            screen.renderBackground(batch);
            
            // Entities and the screen are drawn in camera (world) space.
            batch.getProjectionMatrix().set(getCamera().combined);

            // draw entities
            if(mRenderEnabled)
            {
                renderSystem.process();
            }

            screen.render(batch);

            if(showDebugLines())
            {
                renderDebugLines();
            }

            // Bottom is the screen height and top is 0, so y grows downward for the GUI.
            batch.getProjectionMatrix().setToOrtho(0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 0, 1);
            twl.render();
            
            screen.renderOverlay(batch);
            
        	// Back to y-up screen pixels for debug text; the fps text sits 50 pixels from the
        	// right edge, at the top.
        	batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			batch.begin();
            	if(mShowDebugText)
            	{
            		getDebugFont().draw(batch, "fps: " + Gdx.graphics.getFramesPerSecond(), Gdx.graphics.getWidth() - 50, Gdx.graphics.getHeight());
            	}
            	
            	if(mDebugMode)
            	{
            		getDebugFont().draw(batch, "Debug mode Z: toggle, X: single step, C: step while holding", 0, 20);
            	}
            batch.end();
        }
    }

    /**
     * Scales the camera's zoom and position by worldToBox2D so the debug renderer draws in physics
     * units, then multiplies both by box2DToWorld. The camera is not updated again here; render()
     * updates it at the start of the next frame.
     */
    private void renderDebugLines()
    {
        getCamera().zoom *= PhysicsSystem.worldToBox2D;
        getCamera().position.mul(PhysicsSystem.worldToBox2D);
        getCamera().update();
        getCamera().apply(Gdx.graphics.getGL10());
        debugDraw.render(physicsSystem.getWorld(), getCamera().combined);
        getCamera().zoom *= PhysicsSystem.box2DToWorld;
        getCamera().position.mul(PhysicsSystem.box2DToWorld);
    }

    /**
     * The viewport comes from Gdx.graphics, not from the parameters, which are passed only to the
     * screen.
     */
    public void resize(int width, int height)
    {
        getCamera().viewportWidth = Gdx.graphics.getWidth();
        getCamera().viewportHeight = Gdx.graphics.getHeight();
        getCamera().update();

        if(screen != null)
        {
            screen.resize(width, height);
        }
    }

    /**
     * Forwards to the screen only; the game and render update flags are untouched.
     */
    public void pause() {
        if (screen != null) screen.pause();
    }

    public void resume() {
        if (screen != null) screen.resume();
    }

    /**
     * The screen goes first, while the physics world it may use still stands. What load() makes
     * is released only if load() got that far.
     */
    public void dispose() {
        if (screen != null) {
            screen.hide();
            screen.dispose();
        }
        // Disposed unconditionally, since create() always makes it.
        batch.dispose();
        if (mDebugFont != null) mDebugFont.dispose();
        if (mFont != null) mFont.dispose();
        if (debugDraw != null) debugDraw.dispose();
        if (twl != null) twl.dispose();
        if (physicsSystem != null) physicsSystem.getWorld().dispose();
    }

    /**
     * The screen queued by setScreen(); null when no switch is pending.
     */
    Screen nextScreen;
    Screen screen;

    /**
     * The old screen is removed from input, hidden and disposed before the new one is shown, added
     * to input and sized. Screens that are input processors therefore always come after TWL, the
     * jump system and Game.
     */
    private void switchScreen()
    {
        if (nextScreen != null)
        {
            if (screen != null)
            {
                if (screen instanceof InputProcessor) input.removeProcessor((InputProcessor)screen);
                screen.hide();
                screen.dispose();
            }
            nextScreen.show();
            if (nextScreen instanceof InputProcessor) input.addProcessor((InputProcessor)nextScreen);
            nextScreen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            screen = nextScreen;

            nextScreen = null;
        }
    }

    /**
     * Deferred until the next fixed step. A second call before then replaces the first, which is
     * never shown or disposed.
     */
    public void setScreen(Screen screen)
    {
        this.nextScreen = screen;
    }

    /**
     * Drops whole steps and keeps the remainder: 0.04 s becomes about 0.0067 s, so the next
     * update() has no backlog.
     */
    public void clearAccumulator()
    {
        while(accumulator > frameTime)
        {
            accumulator -= frameTime;
        }
    }

    public Screen getScreen()
    {
        return screen;
    }

    /**
     * Stops only the game-logic systems; screen updates, tweens and the render system keep
     * running. The event is raised on every call, even if the game is already paused.
     */
    public void pauseGame()
    {
        mUpdateSystems = false;

        EventSystem.getInstance().raiseEvent(EventSystem.EventType.GAME_PAUSED, new EventObject());
    }

    public void resumeGame()
    {
        mUpdateSystems = true;

        EventSystem.getInstance().raiseEvent(EventSystem.EventType.GAME_RESUMED, new EventObject());
    }

    public boolean isGamePaused()
    {
        return !mUpdateSystems;
    }

    /**
     * Stops renderSystem.update() only; drawing through process() continues unless
     * disableRenderSystem() is called.
     */
    public void pauseRenderUpdate()
    {
        mUpdateRenderSystem = false;

        EventSystem.getInstance().raiseEvent(EventSystem.EventType.RENDER_UPDATE_PAUSED, new EventObject());
    }

    public void resumeRenderUpdate()
    {
        mUpdateRenderSystem = true;

        EventSystem.getInstance().raiseEvent(EventSystem.EventType.RENDER_UPDATE_RESUMED, new EventObject());
    }

    public boolean isRenderUpdatesPaused()
    {
        return !mUpdateRenderSystem;
    }

    /**
     * Controls drawing of entities only; it does not affect updating.
     */
    public void enableRenderSystem()
    {
        mRenderEnabled = true;
    }

    public void disableRenderSystem()
    {
        mRenderEnabled = false;
    }

    public World getWorld() 
    {
        return this.entWorld;
    }

    /**
     * Debug builds only. Z enters debug mode with updates halted, and leaving it restores normal
     * updates. X runs one frame's steps, C runs while held, V and B toggle the debug lines and
     * text, and N toggles camera zoom. It always returns false, so screens after Game still get
     * the key.
     */
    public boolean keyDown(int keycode)
    {
        if(isDebugBuild())
        {
            if(keycode == Input.Keys.Z)
            {
                mDebugMode = !mDebugMode;
                if(!mDebugMode)
                {
                    mDebugUpdatesEnabled = true;
                    mSingleStepMode = false;
                }
                if(mDebugMode)
                {
                    mDebugUpdatesEnabled = false;
                }
            }

            if(keycode == Input.Keys.X && mDebugMode)
            {
                mSingleStepMode = true;
                mDebugUpdatesEnabled = true;
            }

            if(keycode == Input.Keys.C && mDebugMode)
            {
                mDebugUpdatesEnabled = true;
                mSingleStepMode = false;
            }

            if(keycode == Input.Keys.V)
            {
                mShowDebugLines = !mShowDebugLines;
            }
            
            if(keycode == Input.Keys.B)
        	{
        		mShowDebugText = !mShowDebugText;
        	}
            
            if(keycode == Input.Keys.N) 
        	{
        		this.cameraFollowSystem.setZoomEnabled(this.cameraFollowSystem.isZoomEnabled() ? false : true);
        	}
        }
        return false;
    }

    /**
     * Releasing C halts updates again, which makes C a run-while-held control.
     */
    public boolean keyUp(int keycode)
    {
        if(isDebugBuild())
        {
            if(keycode == Input.Keys.C && mDebugMode)
            {
                mDebugUpdatesEnabled = false;
            }
        }
        return false;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    public boolean touchDown(int x, int y, int pointer, int button) {
        return false;
    }

    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    public boolean touchDragged(int x, int y, int pointer)
    {
        return false;
    }

    public boolean mouseMoved(int x, int y) {
        return false;
    }

    /**
     * Each scroll unit changes the zoom by half; an amount of 1 raises zoom by 0.5, which shows
     * more of the world.
     */
    public boolean scrolled(int amount)
    {
        if(isDebugBuild())
        {
            getCamera().zoom += (amount / 2.0f);
        }

        return false;
    }

    /**
     * @return the input
     */
    public InputMultiplexer getInputMultiplexer()
    {
        return input;
    }

    /**
     * @return the camera
     */
    public OrthographicCamera getCamera()
    {
        return camera;
    }

    public boolean isLoaded()
    {
        return mIsLoaded;
    }

    public boolean isDebugTextEnabled()
    {
        return mShowDebugText;
    }

    public boolean showDebugLines()
    {
        return mShowDebugLines;
    }

    /**
     * Static and null until load() creates it.
     */
    public static BitmapFont getDebugFont()
    {
        return mDebugFont;
    }

    public static BitmapFont getFont()
    {
        return mFont;
    }

    /**
     * Null before load() and after a config failure.
     */
    public Config getConfig()
    {
        return config;
    }

    public static ScreenType getScreenType()
    {
        return mScreenType;
    }

    public PhysicsSystem getPhysicsSystem() 
    {
        return this.physicsSystem;
    }

    public CameraFollowSystem getCameraFollowSystem() 
    {
        return cameraFollowSystem;
    }

    public ScoreSystem getScoreSystem() 
    {
        return this.scoreSystem;
    }

    public NodeHolderSystem getNodeHolderSystem() 
    {
        return this.nodeHolderSystem;
    }

    public RenderSystem getRenderSystem() {
        return renderSystem;
    }
}
