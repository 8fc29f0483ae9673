// Device stand-in: the start command's entry point.
package net.ellarix.snowball.device;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import net.ellarix.snowball.device.natives.JavaNativesRunner;
import org.robolectric.annotation.Config;

/**
 * The start command: runs the game on the device stand-in and reads commands (see Script) from the file named by
 * the system property "script", or from standard input. Device.Settings.fromProperties gives the other settings.
 */
@RunWith(JavaNativesRunner.class)
@Config(sdk = 35)
public class StartCommand
{
	public static void main(String[] args)
	{
		Result result = new JUnitCore().run(StartCommand.class);
		for (Failure f : result.getFailures())
		{
			System.out.println("! " + f.getTrace());
		}
		System.out.flush();
		// The app's threads (GLSurfaceView, AsyncTask) never end on their own.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		String script = Device.property("script");
		Device device = Device.start(Device.Settings.fromProperties());
		int errors;
		try (BufferedReader in = new BufferedReader(script != null ? new FileReader(script) : new InputStreamReader(System.in)))
		{
			errors = Script.run(device, in, System.out);
		}
		device.stop();
		if (errors > 0) throw new AssertionError(errors + " command(s) failed");
	}
}
