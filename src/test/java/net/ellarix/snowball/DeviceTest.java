package net.ellarix.snowball;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.artemis.Entity;
import com.artemis.World;
import com.badlogic.gdx.math.Vector2;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.Widget;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import net.ellarix.snowball.components.Spatial;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.config.LevelTheme;
import net.ellarix.snowball.device.Device;
import net.ellarix.snowball.device.natives.JavaNativesRunner;
import net.ellarix.snowball.screen.LoadingScreen;
import net.ellarix.snowball.screen.game.GameScreen;
import net.ellarix.snowball.systems.event.EventSystem;
import net.ellarix.snowball.systems.event.EventSystem.EventType;

/**
 * The one way every test runs the game: SnowballActivity on the device stand-in, under the start command's runner
 * (which puts Java natives in place where libgdx.so can't load), with a settings folder that lasts for the test, so
 * a second start is a second run of the app.
 */
@RunWith(JavaNativesRunner.class)
@Config(sdk = 35)
public abstract class DeviceTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	protected Device device;
	private File prefs;
	/** The surface size of the next run. */
	protected int width = 800, height = 480;

	@After
	public void stopDevice()
	{
		if (device != null) device.stop();
	}

	/** Runs the app as the build with that versionName ("1.0", "1.0 Dev", "1.0 Beta"), ending any earlier run. */
	protected void start(String versionName)
	{
		start(versionName, 0, null);
	}

	/** Runs the app with the stand-in update server answering that version code and link. */
	protected void start(String versionName, int updateVersion, String updateLink)
	{
		stopDevice();
		Device.Settings s = new Device.Settings();
		s.width = width;
		s.height = height;
		s.versionName = versionName;
		s.prefsDir = prefsDir();
		s.updateVersion = updateVersion;
		s.updateLink = updateLink;
		s.out = null;
		device = Device.start(s);
	}

	/** Runs the app up to its main menu. */
	protected void menu(String versionName)
	{
		start(versionName);
		device.waitSeconds(2);
	}

	private File prefsDir()
	{
		if (prefs == null) prefs = new File(tmp.getRoot(), "prefs");
		return prefs;
	}

	/** Stores settings before the next run, as "key", value pairs (Boolean, Integer or String). */
	protected void storedSettings(Object... pairs)
	{
		StringBuilder b = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
		for (int i = 0; i < pairs.length; i += 2)
		{
			Object v = pairs[i + 1];
			String type = v instanceof Boolean ? "boolean" : v instanceof Integer ? "int" : "string";
			b.append(v instanceof String ? "<string name=\"" + pairs[i] + "\">" + v + "</string>\n"
					: "<" + type + " name=\"" + pairs[i] + "\" value=\"" + v + "\" />\n");
		}
		try
		{
			prefsDir().mkdirs();
			Files.writeString(settingsFile().toPath(), b.append("</map>\n"));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A value as the app stored it in its settings file, or null. */
	protected String stored(String key)
	{
		device.frames(0);
		try
		{
			if (!settingsFile().exists()) return null;
			Matcher m = Pattern.compile("name=\"" + key + "\"(?: value=\"([^\"]*)\" />|>([^<]*)<)").matcher(Files.readString(settingsFile().toPath()));
			return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private File settingsFile()
	{
		return new File(prefsDir(), "Snomentum-settings.xml");
	}

	protected Game game()
	{
		return device.game();
	}

	/** The first line of the screen command: "screen GameScreen", "screen MenuScreen/MainScreen"... */
	protected String screen()
	{
		String s = device.screenText();
		return s.substring(0, s.indexOf('\n'));
	}

	/** The visible widgets of that class, in GUI order. */
	@SuppressWarnings("unchecked")
	protected <T extends Widget> List<T> widgets(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		collect(game().getGUISystem().getGUI(), w -> type.isInstance(w), (List<Widget>) found);
		return found;
	}

	/** The visible widgets with that theme. */
	protected List<Widget> allThemed(String theme)
	{
		List<Widget> found = new ArrayList<Widget>();
		collect(game().getGUISystem().getGUI(), w -> theme.equals(w.getTheme()), found);
		return found;
	}

	/** The visible widget with that theme. */
	protected Widget themed(String theme)
	{
		List<Widget> found = allThemed(theme);
		if (found.isEmpty()) fail("no widget with theme " + theme + " in\n" + device.screenText());
		return found.get(0);
	}

	/** The visible button with that text. */
	protected Button button(String text)
	{
		for (Button b : widgets(Button.class))
		{
			if (text.equals(b.getText())) return b;
		}
		fail("no button " + text + " in\n" + device.screenText());
		return null;
	}

	private static void collect(Widget w, Predicate<Widget> p, List<Widget> found)
	{
		if (!w.isVisible()) return;
		if (p.test(w)) found.add(w);
		for (int i = 0; i < w.getNumChildren(); i++)
		{
			collect(w.getChild(i), p, found);
		}
	}

	protected void tap(Widget w)
	{
		device.tap(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
	}

	/** Runs frames until the condition holds, failing after that much game time. */
	protected void until(String what, float seconds, BooleanSupplier condition)
	{
		for (int i = Math.round(seconds * 60); !condition.getAsBoolean(); i--)
		{
			if (i <= 0) fail("waited " + seconds + " s for " + what + "; " + screen());
			device.frames(1);
		}
	}

	/** From the main menu: Arcade, the level's button (on the first page), the loading, then a touch to start. */
	protected GameScreen play(int level)
	{
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		tap(button("" + level));
		until("the level", 5, () -> game().getScreen() instanceof GameScreen);
		device.tap(400, 240);
		return (GameScreen) game().getScreen();
	}

	protected Entity snowball()
	{
		return game().getWorld().getTagManager().getEntity("SNOWBALL");
	}

	protected Spatial ball()
	{
		return snowball().getComponent(Spatial.class);
	}

	/** Plays on until the ball has rolled past that x. */
	protected void rollTo(float x)
	{
		until("the ball at x " + x, 60, () -> ball().getX() > x);
	}

	/** From the main menu: previews the level (a level without a number, as the editor does) and starts it rolling. */
	protected void preview(Level level)
	{
		game().setScreen(new LoadingScreen(game(), level));
		until("the preview", 5, () -> game().getScreen() instanceof GameScreen);
		device.tap(400, 240);
		until("the ball rolling", 5, () -> ball().getX() > 100);
	}

	/** A shipped level without its obstacles and buildings. */
	protected static Level emptied(int number)
	{
		Level level = Level.loadFile("data/levels/" + number + ".lvl");
		level.obstacles.clear();
		level.buildings.clear();
		return level;
	}

	/** Puts an obstacle (a building for HOUSE) of that size on the ground that far ahead of the ball. */
	protected Entity place(String type, float ahead, float width, float height)
	{
		World world = game().getWorld();
		Entity e = type.equals("HOUSE") ? EntityFactory.createBuilding(world, type, width, height)
				: EntityFactory.createObstacle(world, LevelTheme.DAY, type, width, height);
		e.refresh();
		float x = ball().getX() + ahead;
		Vector2 ground = ((GameScreen) game().getScreen()).getLevel().findPointOnLevel(new Vector2(x, 1000));
		e.getComponent(Spatial.class).setPosition(x, ground.y + height / 2);
		return e;
	}

	/** Rolls the ball into an obstacle (a building for HOUSE) put 150 ahead of it; returns the events raised meanwhile. */
	protected List<EventType> meet(String type, float width, float height)
	{
		Entity e = place(type, 150, width, height);
		List<EventType> seen = events();
		float x = e.getComponent(Spatial.class).getX() + width / 2 + ball().getWidth();
		rollTo(x);
		return seen;
	}

	/** Records the type of every event raised from now on. */
	protected static List<EventType> events()
	{
		List<EventType> seen = new ArrayList<EventType>();
		for (EventType type : EventType.values())
		{
			EventSystem.getInstance().registerListener(type, e -> seen.add(e.getType()));
		}
		return seen;
	}

	protected static <T> T field(Object o, String name)
	{
		return ReflectionHelpers.getField(o, name);
	}

	protected static void assertShows(String text, String screenText)
	{
		assertTrue("\"" + text + "\" not in\n" + screenText, screenText.contains(text));
	}
}
