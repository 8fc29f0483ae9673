/*
 * Drives the debug build's level editor by touch on a 1280 by 800 surface: panning the camera,
 * dragging geometry, camera and snowball nodes, adding and removing obstacles from the palette,
 * typing a name and previewing the level. A second test saves the level through the save dialog,
 * reads it back with Level.loadFile, and picks another file from the load dialog. Editor state
 * such as mLevel and mEntities is read by reflection through field, so both tests depend on those
 * field names.
 */
package net.ellarix.snowball.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.artemis.Entity;
import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.config.Level;
import net.ellarix.snowball.config.ObstacleNode;
import net.ellarix.snowball.gui.AndroidEditField;
import net.ellarix.snowball.gui.CameraFrame;
import net.ellarix.snowball.gui.SnowballFrame;
import net.ellarix.snowball.screen.game.GameScreen;

/** Jobs 20 and 21 of ../shared/jobs.md: the level editor of a debug build, and its save and load dialogs. */
public class EditorJobsTest extends DeviceTest
{
	/**
	 * Set by openEditor; every other helper and test step reads it after that call.
	 */
	private EditorScreen editor;

	private void openEditor()
	{
		// The touch coordinates used in these tests assume this 1280 by 800 screen.
		width = 1280;
		height = 800;
		menu("1.2 Dev");
		tap(button("Level Editor"));
		device.waitSeconds(0.5f);
		editor = (EditorScreen) game().getScreen();
	}

	private Level level()
	{
		return field(editor, "mLevel");
	}

	private void drag(int x, int y, int toX, int toY)
	{
		device.down(x, y);
		device.move((x + toX) / 2, (y + toY) / 2);
		device.move(toX, toY);
		device.up();
	}

	/** Job 20. */
	@Test
	public void editorShowsTheLevelAndEditsItByTouch()
	{
		openEditor();
		Level level = level();
		assertEquals("1", level.name);
		// Level 1 is expected to give 21 entities; the 14 matches the obstacle count the saved
		// copy shows in the save test.
		assertEquals(1 + 14 + 3 + 3, ((List<?>) field(editor, "mEntities")).size());

		// A 560-pixel drag to the right on empty space is expected to leave the camera at x -560,
		// so later screen points map to world points shifted by that pan.
		drag(700, 700, 1260, 700);
		assertEquals(-560, game().getCamera().position.x, 0.01f);
		drag(200, 250, 250, 240);
		assertEquals(-950, level.geometry.get(0).position.x, 0.01f);
		assertEquals(160, level.geometry.get(0).position.y, 0.01f);
		drag(200, 100, 200, 150);
		assertEquals(250, level.camera.get(0).position.y, 0.01f);
		assertTrue(widgets(CameraFrame.class).size() == 1);
		drag(1200, 400, 1260, 400);
		assertEquals(60, level.snowball.position.x, 0.01f);
		// Tapping this control of the snowball frame raises minDiameter from its default 50 to 51,
		// which the preview's ball width checks later.
		tap(widgets(SnowballFrame.class).get(0).getChild(2).getChild(1));
		device.frames(1);
		assertEquals(51, level.snowball.minDiameter, 0);

		tap(button("Obstacles"));
		// Pressing on the palette and moving onto the level adds a 15th obstacle, a SNOWFLAKE;
		// moving back over the palette and releasing there takes it out again.
		device.down(45, 215);
		device.move(600, 500);
		device.move(800, 500);
		assertEquals(15, level.obstacles.size());
		ObstacleNode snowflake = level.obstacles.get(14);
		assertEquals("SNOWFLAKE", snowflake.type);
		assertEquals(-400, snowflake.position.x, 0.01f);
		device.move(100, 300);
		device.up();
		assertFalse(level.obstacles.contains(snowflake));
		// A full drag from the palette keeps the new snowflake. A second drag of (50, -50) screen
		// pixels then moves it from x -400 to -350 and its y to about -50.
		drag(45, 215, 800, 500);
		snowflake = level.obstacles.get(14);
		drag(800, 500, 850, 450);
		assertEquals(-350, snowflake.position.x, 0.01f);
		assertEquals(-50, snowflake.position.y, 1);

		// Keys typed into the name field go no further, so no debug key acts.
		tap(button("Level"));
		tap(widgets(AndroidEditField.class).get(0));
		device.key("Z");
		device.key("E");
		device.key("V");
		device.frames(1);
		assertEquals("1zev", level.name);
		assertFalse(game().showDebugLines());

		tap(button("Preview"));
		// The preview must play the very Level object the editor holds, so the edited minDiameter
		// of 51 becomes the ball's width.
		until("the preview", 5, () -> game().getScreen() instanceof GameScreen);
		assertSame(level, ((GameScreen) game().getScreen()).getLevel());
		assertEquals(51, ball().getWidth(), 0.01f);
	}

	/** Job 21. */
	@Test
	public void saveWritesTheLevelAndLoadOpensAChosenLevelFile() throws IOException
	{
		openEditor();
		tap(button("Save"));
		// The save dialog is filled with the current level name, here 1, and saving as mine writes
		// mine.lvl to external storage.
		AlertDialog save = (AlertDialog) device.dialog();
		assertEquals("Save Level", shadowOf(save).getTitle());
		assertEquals("1", ((EditText) shadowOf(save).getView()).getText().toString());
		device.dialogText("mine");
		device.dialogButton("Save");
		device.frames(1);
		File folder = new File(Gdx.files.getExternalStoragePath());
		File saved = new File(folder, "mine.lvl");
		Level copy = Level.loadFile(Gdx.files.absolute(saved.getPath()));
		assertEquals("1", copy.name);
		assertEquals(14, copy.obstacles.size());
		// The copy read back must match the editor's level, down to a geometry node position.
		assertEquals(level().geometry.get(3).position, copy.geometry.get(3).position);

		// Only .lvl files are offered, so notes.txt is left out and the list holds mine.lvl and
		// other.lvl.
		Files.writeString(new File(folder, "other.lvl").toPath(), "{\"name\":\"Other\",\"obstacles\":[{\"type\":\"ROCK\"}]}");
		Files.writeString(new File(folder, "notes.txt").toPath(), "{}");
		tap(button("Load"));
		AlertDialog load = (AlertDialog) device.dialog();
		assertEquals("Load Level", shadowOf(load).getTitle());
		List<CharSequence> items = Arrays.asList(shadowOf(load).getItems());
		assertEquals(2, items.size());
		// Items are full file paths, so the index is found by path rather than assumed from order.
		int other = items.indexOf(new File(folder, "other.lvl").getPath());
		device.dialogItem(other);
		device.frames(1);
		assertEquals("Other", level().name);
		List<Entity> entities = field(editor, "mEntities");
		// The loaded level, with one obstacle, replaces the editor's entities, leaving two.
		assertEquals(2, entities.size());

		// The dialogs are made again on each call, with the latest name and files.
		tap(button("Save"));
		assertEquals("Other", ((EditText) shadowOf((AlertDialog) device.dialog()).getView()).getText().toString());
		device.dialogText("again");
		device.dialogButton("Save");
		device.frames(1);
		tap(button("Load"));
		// After saving again.lvl, the load list holds three files.
		assertEquals(3, shadowOf((AlertDialog) device.dialog()).getItems().length);
	}
}
