/*
 * Starts the game on the simulated device and checks the launch sequence and each thing the menus
 * offer. These include buttons, music, snow, the credits and achievements signs, the level select
 * pages, leaving with BACK, update offers and the feedback intent. The version string passed to
 * start or menu selects release, Dev or Beta behaviour, and some tests preset stored settings
 * first. Private fields such as mMusic, mSnowfall and mTextArea are read by reflection through
 * field.
 */
package net.ellarix.snowball.screen.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.Widget;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import net.ellarix.snowball.DeviceTest;
import net.ellarix.snowball.Game;
import net.ellarix.snowball.Settings.Achievement;
import net.ellarix.snowball.device.Device;
import net.ellarix.snowball.gui.FlickWidget;
import net.ellarix.snowball.gui.LevelButton;
import net.ellarix.snowball.gui.SignWidget;
import net.ellarix.snowball.screen.game.GameScreen;
import net.ellarix.snowball.systems.render.RenderSystem;

/** Jobs 1-3 and 5-8, 16 and 17 of ../shared/jobs.md: the launch and what the menus offer. */
public class MenuJobsTest extends DeviceTest
{
	/** Job 1. */
	@Test
	public void launchShowsToastSplashThenMenu()
	{
		// The toast shows at once, the splash screen by frame 22 with settings, config and atlas
		// ready, and the main menu half a second later.
		start("1.0");
		assertEquals("   user_one Presents\n-apps.example -", device.toasts().get(0));
		device.frames(22);
		assertEquals("screen SplashScreen", screen());
		assertTrue(game().isLoaded());
		assertEquals("true", stored("soundon"));
		assertNotNull(game().getConfig());
		assertNotNull(RenderSystem.atlas);
		device.waitSeconds(0.5f);
		assertEquals("screen MenuScreen/MainScreen", screen());
		assertFalse(Game.isDebugBuild() || Game.isBetaBuild());

		// The version string alone decides the build flags: a Dev suffix makes a debug build and a
		// Beta suffix a beta build.
		start("1.2 Dev");
		assertTrue(Game.isDebugBuild() && !Game.isBetaBuild());
		start("1.2 Beta");
		assertTrue(!Game.isDebugBuild() && Game.isBetaBuild());
	}

	/** Job 2. */
	@Test
	public void mainMenuOffersItsButtonsMusicAndSnow()
	{
		menu("1.0");
		Button survival = button("Survival");
		// Survival is shown pressed but disabled.
		assertFalse(survival.isEnabled());
		assertTrue(survival.getModel().isPressed());
		for (String theme : new String[] { "/soundbutton", "/vibrationbutton", "/trophybutton", "/infobutton" })
		{
			themed(theme);
		}
		// The editor and feedback buttons belong to Dev and Beta builds, so a release build must
		// not show them.
		assertNull(findButton("Level Editor"));
		assertNull(findButton("Feedback"));
		MenuScreen menu = (MenuScreen) game().getScreen();
		assertTrue(((Music) field(menu, "mMusic")).isPlaying());
		// At least one snow particle must be active on the menu.
		assertTrue(((ParticleEffect) field(menu, "mSnowfall")).getEmitters().get(0).getActiveCount() > 0);
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		assertEquals("screen MenuScreen/LevelSelectScreen", screen());
	}

	/** Job 3. */
	@Test
	public void muteStopsAndStartsMenuAndLevelMusic()
	{
		menu("1.0");
		Music music = field(game().getScreen(), "mMusic");
		ToggleButton mute = (ToggleButton) themed("/soundbutton");
		// The sound button is active when muted: muting stops the music and stores soundon false,
		// and a second tap restores both.
		tap(mute);
		assertTrue(mute.isActive());
		assertFalse(music.isPlaying());
		assertEquals("false", stored("soundon"));
		tap(mute);
		assertTrue(music.isPlaying());
		assertEquals("true", stored("soundon"));

		GameScreen level = play(1);
		Music levelMusic = field(level, "mMusic");
		assertTrue(levelMusic.isPlaying());
		// The pause frame carries the same sound button, which controls the level music.
		tap(themed("/pausebutton"));
		tap(themed("/soundbutton"));
		assertFalse(levelMusic.isPlaying());
		assertEquals("false", stored("soundon"));
		tap(themed("/soundbutton"));
		assertTrue(levelMusic.isPlaying());
	}

	/** Job 5. */
	@Test
	public void infoOpensTheCreditsSignAndBackClosesIt()
	{
		menu("1.0");
		// The first SignWidget is the credits sign and starts hidden.
		SignWidget about = widgets(SignWidget.class).get(0);
		assertTrue(about.isHidden());
		tap(themed("/infobutton"));
		device.waitSeconds(1);
		assertTrue(about.isCompletelyShown());
		device.key("BACK");
		device.waitSeconds(1);
		assertTrue(about.isHidden());
		// BACK closes the sign instead of leaving the app.
		assertFalse(device.isFinished());
	}

	/** Job 6. */
	@Test
	public void trophyOpensTheAchievementsSign()
	{
		// rabbitsquashed 1200 is above its target of 1000, 2levelachievement unlocks the penguin
		// entry, and 1allsnowflakes takes level 1 out of the remaining list.
		storedSettings("rabbitsquashed", 1200, "eskimosquashed", 3, "2levelachievement", true, "1allsnowflakes", true);
		menu("1.0");
		SignWidget about = widgets(SignWidget.class).get(0);
		SignWidget sign = widgets(SignWidget.class).get(1);
		tap(themed("/infobutton"));
		tap(themed("/trophybutton"));
		device.waitSeconds(1);
		assertTrue(sign.isCompletelyShown());
		// Opening the trophy sign hides the credits sign opened just before.
		assertTrue(about.isHidden());
		Map<String, Widget> entries = field(field(sign, "mTextArea"), "mWidgets");
		for (Achievement a : Achievement.values())
		{
			// Widget keys are the lower-cased achievement names, except that the substring
			// noeskimos becomes noeskimo.
			String name = a.name().toLowerCase().replace("noeskimos", "noeskimo");
			boolean unlocked = a == Achievement.RABBIT1000 || a == Achievement.PENGUIN2;
			assertEquals(name, unlocked, ((Button) entries.get(name)).getModel().isPressed());
		}
		// The rabbit count is capped at its target, so 1200 shows as 1000 / 1000.
		assertEquals("1000 / 1000", text(entries.get("rabbit1000count")));
		assertEquals("3 / 500", text(entries.get("eskimo500count")));
		assertEquals("0 / 250", text(entries.get("yeti250count")));
		assertEquals("0 / 100", text(entries.get("building100count")));
		assertEquals("Remaining: 2  3  4  5  6  7  8  ", text(entries.get("snowflakedayremaining")));
		device.key("BACK");
		device.waitSeconds(1);
		assertTrue(sign.isHidden());
	}

	private static String text(Widget label)
	{
		return ((de.matthiasmann.twl.Label) label).getText();
	}

	/** Job 7. */
	@Test
	public void backOnTheMenuLeavesTheApp()
	{
		menu("1.0");
		// The font texture is taken before leaving so its handle can be checked after disposal.
		Texture font = Game.getFont().getRegion().getTexture();
		device.key("BACK");
		assertTrue(device.isFinished());
		// The game released what it made, its fonts among them.
		assertEquals(0, font.getTextureObjectHandle());
	}

	/** Job 8. */
	@Test
	public void levelSelectShowsSixteenLevelsOnTwoPages()
	{
		storedSettings("1highscore", 4200, "1buildingcount", 2);
		menu("1.0");
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		List<LevelButton> levels = widgets(LevelButton.class);
		// With only level 1 holding stored results, one level is open and 15 show locks.
		assertEquals(16, levels.size());
		String shown = device.screenText();
		assertShows("Label \"4200\"", shown);
		themed("/building2");
		assertEquals(15, allThemed("/lockbutton").size());
		// Tapping the locked level 2 must leave the select screen in place.
		tap(levels.get(1));
		device.waitSeconds(0.5f);
		assertEquals("screen MenuScreen/LevelSelectScreen", screen());

		FlickWidget pages = widgets(FlickWidget.class).get(0);
		// A 350-pixel leftward flick, in 50-pixel steps, must settle on the second page at x -800
		// and switch the page dots.
		device.down(700, 20);
		for (int x = 650; x >= 350; x -= 50)
		{
			device.move(x, 20);
		}
		device.up();
		device.waitSeconds(1.5f);
		assertEquals(-800, pages.getX());
		List<ToggleButton> dots = widgets(ToggleButton.class);
		assertTrue(!dots.get(0).isActive() && dots.get(1).isActive());

		device.key("BACK");
		device.waitSeconds(0.5f);
		assertEquals("screen MenuScreen/MainScreen", screen());
	}

	/** Job 16. */
	@Test
	public void menuOffersANewerVersionAndOpensItsLink()
	{
		// Version code 1 offers no update, and code 2 does only once the menu page is rebuilt. The
		// button then opens the given link with a VIEW intent.
		start("1.0", 1, "http://example.com/old");
		device.waitSeconds(2);
		reopenMenu();
		assertNull(findButton("Update available"));

		start("1.0", 2, "http://example.com/new");
		device.waitSeconds(2);
		assertNull(findButton("Update available"));
		reopenMenu();
		tap(button("Update available"));
		assertEquals("android.intent.action.VIEW data=http://example.com/new", Device.describe(device.intents().get(0)));
	}

	/** The update offer shows the next time the menu page is built. */
	private void reopenMenu()
	{
		tap(button("Arcade"));
		device.waitSeconds(0.5f);
		device.key("BACK");
		device.waitSeconds(0.5f);
	}

	/** Job 17. */
	@Test
	public void betaBuildSendsFeedbackAndShowsItsVersion()
	{
		menu("1.3 Beta");
		assertShows("Label \"1.3 Beta\"", device.screenText());
		tap(button("Feedback"));
		// The feedback button sends a chooser wrapping a plain-text SEND intent with one address,
		// a subject ending in Feedback, and empty text.
		String chooser = Device.describe(device.intents().get(0));
		assertTrue(chooser, chooser.matches("android.intent.action.CHOOSER android.intent.extra.INTENT="
				+ "\\{android.intent.action.SEND type=plain/text android.intent.extra.EMAIL=\\[feedback@studio.example\\]"
				+ " android.intent.extra.SUBJECT=\".+ Feedback\" android.intent.extra.TEXT=\"\"\\}"
				+ " android.intent.extra.TITLE=\"Send .+ feedback\""));
	}

	private Button findButton(String text)
	{
		for (Button b : widgets(Button.class))
		{
			if (text.equals(b.getText())) return b;
		}
		return null;
	}
}
