// Device stand-in: picks the game's Gdx.app log lines out of Robolectric's log.
package net.ellarix.snowball.device;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

/**
 * ShadowLog's stream: keeps the Android log lines that the game wrote through libGDX's Application log, error or
 * debug (Gdx.app.log), leaving out the libGDX backend's own, and prints nothing itself.
 */
final class GdxLogFilter extends PrintStream
{
	private static final String BACKEND = "com.badlogic.gdx.backends.android.";

	private final List<String> lines;

	GdxLogFilter(List<String> lines)
	{
		super(OutputStream.nullOutputStream());
		this.lines = lines;
	}

	/** ShadowLog prints each line as "[time ]L/TAG: message"; stack traces come through println(Object). */
	@Override
	public void println(String line)
	{
		List<String> frames = StackWalker.getInstance().walk(s -> s.map(f -> f.getClassName() + "." + f.getMethodName()).collect(Collectors.toList()));
		for (int i = 0; i + 1 < frames.size(); i++)
		{
			String f = frames.get(i);
			if (f.equals(BACKEND + "AndroidApplication.log") || f.equals(BACKEND + "AndroidApplication.error") || f.equals(BACKEND + "AndroidApplication.debug"))
			{
				if (!frames.get(i + 1).startsWith(BACKEND)) lines.add(line);
				return;
			}
		}
	}
}
