// Device stand-in: reads the start command's commands and runs them on the device.
package net.ellarix.snowball.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The device's command reader, one command a line (blank lines and lines starting with # are skipped):
 * tap X Y; down X Y; move X Y; up [X Y]; key NAME; scroll N; wait SECONDS; screen; pause; resume;
 * dialog text TEXT; dialog button LABEL; dialog item N. Coordinates are libGDX's: pixels, y down.
 */
public final class Script
{
	private Script()
	{
	}

	/** Runs every line, echoing each as "> line". Returns how many commands were wrong (each printed as "! why"). */
	public static int run(Device device, BufferedReader in, PrintStream out) throws IOException
	{
		int errors = 0;
		String line;
		while ((line = in.readLine()) != null)
		{
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			out.println("> " + line);
			try
			{
				String screen = run(device, line);
				if (screen != null) out.print(screen);
			}
			catch (IllegalArgumentException | IndexOutOfBoundsException e)
			{
				out.println("! " + e.getMessage());
				errors++;
			}
		}
		return errors;
	}

	/** Runs one command; returns the screen text for "screen", else null. */
	public static String run(Device d, String line)
	{
		String[] w = line.split("\\s+");
		switch (w[0])
		{
		case "tap": d.tap(num(w[1]), num(w[2])); break;
		case "down": d.down(num(w[1]), num(w[2])); break;
		case "move": d.move(num(w[1]), num(w[2])); break;
		case "up":
			if (w.length > 1) d.up(num(w[1]), num(w[2]));
			else d.up();
			break;
		case "key": d.key(w[1]); break;
		case "scroll": d.scroll(num(w[1])); break;
		case "wait": d.waitSeconds(Float.parseFloat(w[1])); break;
		case "screen": return d.screenText();
		case "pause": d.pause(); break;
		case "resume": d.resume(); break;
		case "dialog":
			String rest = line.replaceFirst("^dialog\\s+\\S+\\s*", "");
			switch (w[1])
			{
			case "text": d.dialogText(rest); break;
			case "button": d.dialogButton(rest); break;
			case "item": d.dialogItem(num(rest)); break;
			default: throw new IllegalArgumentException("unknown dialog command " + w[1]);
			}
			break;
		default: throw new IllegalArgumentException("unknown command " + w[0]);
		}
		return null;
	}

	private static int num(String s)
	{
		return Math.round(Float.parseFloat(s));
	}
}
