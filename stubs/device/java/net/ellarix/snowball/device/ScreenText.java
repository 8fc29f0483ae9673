// Device stand-in: prints the current screen and its visible widget tree.
package net.ellarix.snowball.device;

import de.matthiasmann.twl.Button;
import de.matthiasmann.twl.EditField;
import de.matthiasmann.twl.Label;
import de.matthiasmann.twl.ToggleButton;
import de.matthiasmann.twl.Widget;

import java.lang.reflect.Field;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.screen.Screen;
import net.ellarix.snowball.screen.menu.MenuScreen;

/**
 * The screen command's text: "screen NAME" (MenuScreen with its subscreen, "MenuScreen/MainScreen"), then one line
 * per visible widget, indented by depth: class, "text", active/inactive (toggle buttons), disabled, x,y wxh.
 */
final class ScreenText
{
	private ScreenText()
	{
	}

	static String of(Game game)
	{
		StringBuilder b = new StringBuilder("screen ").append(name(game.getScreen()));
		if (game.getScreen() instanceof MenuScreen)
		{
			b.append('/').append(name(subscreen((MenuScreen) game.getScreen())));
		}
		b.append('\n');
		if (game.getGUISystem() != null)
		{
			widget(b, game.getGUISystem().getGUI(), 1);
		}
		return b.toString();
	}

	private static Screen subscreen(MenuScreen menu)
	{
		try
		{
			Field f = MenuScreen.class.getDeclaredField("subscreen");
			f.setAccessible(true);
			return (Screen) f.get(menu);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void widget(StringBuilder b, Widget w, int depth)
	{
		if (!w.isVisible()) return;
		for (int i = 0; i < depth; i++)
		{
			b.append("  ");
		}
		b.append(name(w));
		String text = w instanceof Label ? ((Label) w).getText() : w instanceof Button ? ((Button) w).getText()
				: w instanceof EditField ? ((EditField) w).getText() : null;
		if (text != null && !text.isEmpty()) b.append(" \"").append(text.replace("\n", "\\n")).append('"');
		if (w instanceof ToggleButton) b.append(((ToggleButton) w).isActive() ? " active" : " inactive");
		if (!w.isEnabled()) b.append(" disabled");
		b.append(' ').append(w.getX()).append(',').append(w.getY()).append(' ').append(w.getWidth()).append('x').append(w.getHeight()).append('\n');
		for (int i = 0; i < w.getNumChildren(); i++)
		{
			widget(b, w.getChild(i), depth + 1);
		}
	}

	/** The simple class name, "Outer.Inner" for a member class; for an anonymous class, that of the class it extends. */
	private static String name(Object o)
	{
		if (o == null) return "none";
		Class<?> c = o.getClass();
		while (c.isAnonymousClass())
		{
			c = c.getSuperclass();
		}
		return c.isMemberClass() ? c.getEnclosingClass().getSimpleName() + "." + c.getSimpleName() : c.getSimpleName();
	}
}
