/*
 * Checks how levels and the config are read from JSON: which fields keep their defaults, how
 * angles and unknown themes are normalised, how config types are upper-cased and matched to
 * collision types, and what each failure logs and returns. Helpers write text to temporary files
 * and can swap in a Files proxy so that Gdx.files.internal returns that text for one asset name.
 * This lets the tests replace shipped assets, including the config read at startup.
 */
package net.ellarix.snowball.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.screen.LoadingScreen;
import net.ellarix.snowball.screen.menu.MenuScreen;
import net.ellarix.snowball.systems.CollisionSystem.CollisionType;

/** Level and Config loading: their checks and their error paths. */
public class LoadingTest extends DeviceTest
{
	/**
	 * Writes the text to a new file in the temporary folder and returns an absolute handle to it,
	 * so each call gives a separate file.
	 */
	private FileHandle file(String text) throws IOException
	{
		File f = tmp.newFile();
		java.nio.file.Files.writeString(f.toPath(), text);
		return Gdx.files.absolute(f.getPath());
	}

	/** Makes Gdx.files.internal(name) read that text instead of the shipped asset. */
	private void asset(String name, String text) throws IOException
	{
		FileHandle replacement = file(text);
		Files real = Gdx.files;
		// Replaces the global Gdx.files with a proxy: only internal calls whose argument equals
		// name return the replacement, and every other method is forwarded by reflection to the
		// Files that was in place. A second call wraps the first proxy, so both overrides stay
		// active, as the config test relies on.
		Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[] { Files.class },
				(p, m, a) -> m.getName().equals("internal") && name.equals(a[0]) ? replacement : m.invoke(real, a));
	}

	@Test
	public void levelFileKeepsDefaultsWrapsAnglesAndFallsBackToDay() throws IOException
	{
		start("1.0");
		// Fields left out, such as snowball and avalanche, must keep their defaults. The angles
		// check wrapping by whole turns: 750 gives 30, -400 gives -40, 721 gives 1 and -361 gives
		// -1, while 360 stays 360. That fits subtracting 360 while above 360 and adding it while
		// below -360.
		Level level = Level.loadFile(file("{\"name\":\"T\",\"theme\":\"PURPLE\",\"gravity\":{\"X\":1,\"y\":-2},"
				+ "\"obstacles\":[{\"type\":\"ROCK\",\"angle\":750},{\"angle\":-400},{\"angle\":360}],"
				+ "\"buildings\":[{\"angle\":-361}],\"decorations\":[{\"angle\":721}]}"));
		assertEquals("T", level.name);
		// PURPLE is not a theme the loader accepts, so DAY is expected instead.
		assertEquals(LevelTheme.DAY, level.theme);
		// gravity.x must read 1 even though the key is written with an upper-case X.
		assertEquals(1, level.gravity.x, 0);
		assertEquals(-2, level.gravity.y, 0);
		assertEquals(50, level.snowball.minDiameter, 0);
		assertEquals(650, level.avalanche.speed, 0);
		assertEquals(30, level.obstacles.get(0).angle, 0);
		assertEquals(-40, level.obstacles.get(1).angle, 0);
		assertEquals(360, level.obstacles.get(2).angle, 0);
		assertEquals(-1, level.buildings.get(0).angle, 0);
		assertEquals(1, level.decorations.get(0).angle, 0);
		assertTrue(level.geometry.isEmpty() && level.camera.isEmpty());
		assertTrue(device.log().contains("Snowball: Level file loaded successfully"));
	}

	@Test
	public void levelThatCannotBeReadOrHasNoListGivesNullAndTheMenu() throws IOException
	{
		menu("1.0");
		// Three failures in turn: a file that does not exist, JSON cut off mid-value, and a
		// document whose obstacle list is null. Each returns null and logs one line, in this
		// order.
		assertNull(Level.loadFile(Gdx.files.absolute(new File(tmp.getRoot(), "none.lvl").getPath())));
		assertNull(Level.loadFile(file("{\"name\":")));
		assertNull(Level.loadFile(file("{\"obstacles\":null}")));
		assertEquals("[Snowball: Error reading file, Snowball: Error in JSON syntax, Snowball: Failed to load level. Some data must be missing]",
				device.log().toString());
		// Level 17 is one past the sixteen levels the level select offers; loading it must pass
		// through the loading screen and end on the menu with a failure logged.
		game().setScreen(new LoadingScreen(game(), 17));
		until("the loading", 1, () -> game().getScreen() instanceof LoadingScreen);
		until("the menu", 1, () -> game().getScreen() instanceof MenuScreen);
		assertTrue(device.log().toString(), device.log().contains("Snowball: Failed to load level."));
	}

	@Test
	public void configTypesAreUpperCasedAndObstaclesCollideAsTheirPrefix() throws IOException
	{
		start("1.0");
		Config shipped = Config.loadFile("data/config.cfg");
		// Every shipped obstacle must be valid and its type must begin with the name of its
		// collision type, as SNOWFLAKE_NIGHT maps to SNOWFLAKE.
		for (ObstacleDef o : shipped.obstacleData)
		{
			assertTrue(o.type, o.valid && o.type.startsWith(o.collisionType.name()));
		}
		assertEquals("SNOWFLAKE_NIGHT", shipped.obstacleData.get(1).type);
		assertEquals(CollisionType.SNOWFLAKE, shipped.obstacleData.get(1).collisionType);

		// rock_big is upper-cased to ROCK_BIG and collides as ROCK. dragon matches no collision
		// type and the entry with no type logs as null, so both are invalid. Buildings collide as
		// BUILDING whatever their type.
		asset("test.cfg", "{\"obstacleData\":[{\"type\":\"rock_big\"},{\"type\":\"dragon\"},{}],"
				+ "\"buildingData\":[{\"type\":\"hut\"}],\"decorationData\":[{\"type\":\"cloud\"}]}");
		Config config = Config.loadFile("test.cfg");
		assertEquals("ROCK_BIG", config.obstacleData.get(0).type);
		assertEquals(CollisionType.ROCK, config.obstacleData.get(0).collisionType);
		assertTrue(config.obstacleData.get(0).valid);
		assertFalse(config.obstacleData.get(1).valid || config.obstacleData.get(2).valid);
		assertEquals("HUT", config.buildingData.get(0).type);
		assertEquals(CollisionType.BUILDING, config.buildingData.get(0).collisionType);
		assertEquals("CLOUD", config.decorationData.get(0).type);
		assertEquals("[Snowball: Invalid obstacle definition (DRAGON)., Snowball: Invalid obstacle definition (null).]", device.log().toString());

		// A missing asset and a truncated asset both make loadFile return null.
		assertNull(Config.loadFile("data/none.cfg"));
		asset("bad.cfg", "{\"obstacleData\":[");
		assertNull(Config.loadFile("bad.cfg"));
	}

	@Test
	public void configThatFailsToParseMakesTheAppExit() throws IOException
	{
		start("1.0");
		// The override goes in after start, and the config is read during the following second. So
		// a building entry with no type makes startup fail and the app finish, with the parse
		// error as its first log line.
		asset("data/config.cfg", "{\"buildingData\":[{}]}");
		device.waitSeconds(1);
		assertTrue(device.isFinished());
		assertTrue(device.log().toString(), device.log().get(0).startsWith("Error: Unable to parse config file"));

		start("1.0");
		// The same exit must happen for JSON cut off inside the obstacle list.
		asset("data/config.cfg", "{\"obstacleData\":[");
		device.waitSeconds(1);
		assertTrue(device.isFinished());
		assertTrue(device.log().toString(), device.log().toString().contains("Error: Unable to parse config file"));
	}
}
