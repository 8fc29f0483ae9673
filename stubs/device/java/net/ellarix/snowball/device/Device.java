// Device stand-in: hosts SnowballActivity on Robolectric in place of a phone; shared by the start command and the tests.
package net.ellarix.snowball.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import net.ellarix.snowball.Game;
import net.ellarix.snowball.SnowballActivity;
import net.ellarix.snowball.systems.event.EventSystem;

/**
 * The device stand-in: runs SnowballActivity under Robolectric on the GPU stand-in. The calling thread is both the
 * main (UI) thread and the GL thread. Every frame is 1/60 s of game time, and the main looper's clock moves with it.
 * Each action prints what the game showed meanwhile (log, toasts, dialogs, started intents) to Settings.out.
 * Call it from a Robolectric test (sdk 35).
 */
public class Device
{
	public static class Settings
	{
		public int width = 800;
		public int height = 480;
		/** The installed build's versionName; null keeps the manifest's. */
		public String versionName;
		/** Folder that keeps the SharedPreferences files between runs; null keeps none. */
		public File prefsDir;
		/** Newest version code and link served by the in-process update server; no server while the link is null. */
		public int updateVersion;
		public String updateLink;
		/** Where events are printed; null prints nothing. */
		public PrintStream out = System.out;

		/** Settings from the system properties size (WxH), versionName, prefs (folder) and update (CODE,LINK). */
		public static Settings fromProperties()
		{
			Settings s = new Settings();
			String size = property("size");
			if (size != null)
			{
				String[] wh = size.split("x");
				s.width = Integer.parseInt(wh[0].trim());
				s.height = Integer.parseInt(wh[1].trim());
			}
			s.versionName = property("versionName");
			String prefs = property("prefs");
			if (prefs != null) s.prefsDir = new File(prefs);
			String update = property("update");
			if (update != null)
			{
				int comma = update.indexOf(',');
				s.updateVersion = Integer.parseInt(update.substring(0, comma).trim());
				s.updateLink = update.substring(comma + 1).trim();
			}
			return s;
		}
	}

	/** A property set on the command line; unset, empty, or an unexpanded Maven "${name}" give null. */
	public static String property(String name)
	{
		String v = System.getProperty(name);
		return v == null || v.isEmpty() || v.startsWith("${") ? null : v;
	}

	private static final long FRAME_NANOS = 1000000000L / 60;

	private final Settings settings;
	private ActivityController<SnowballActivity> controller;
	private SnowballActivity activity;
	private AndroidGraphics graphics;
	private Field lastFrameTime;
	private Field pauseFlag;
	private Field destroyFlag;
	private File prefsData;
	private UpdateServer updateServer;

	private final AtomicInteger background = new AtomicInteger();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private int frames;
	private long clockMillis;
	private long downTime;
	private int lastX, lastY;
	private boolean paused;
	private boolean finished;

	private final List<String> log = new ArrayList<String>();
	private final List<String> toasts = new ArrayList<String>();
	private final List<Intent> intents = new ArrayList<Intent>();
	private final List<Dialog> dialogs = new ArrayList<Dialog>();
	private int logSeen;
	private final List<String> gdxLog = Collections.synchronizedList(new ArrayList<String>());

	private Device(Settings settings)
	{
		this.settings = settings;
	}

	/** Installs the app as the settings say, launches SnowballActivity and hands it the surface. */
	public static Device start(Settings settings)
	{
		Device d = new Device(settings);
		d.launch();
		return d;
	}

	private void launch()
	{
		freshProcess();
		RuntimeEnvironment.setQualifiers("w" + settings.width + "dp-h" + settings.height + "dp-"
				+ (settings.width >= settings.height ? "land" : "port") + "-mdpi");
		Application app = RuntimeEnvironment.getApplication();
		prefsData = app.getSharedPreferencesPath("x").getParentFile();
		if (settings.prefsDir != null)
		{
			copyPrefs(settings.prefsDir, prefsData);
		}
		if (settings.versionName != null)
		{
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = settings.versionName;
		}
		Environment.getExternalStorageDirectory().mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowLog.stream = new GdxLogFilter(gdxLog);
		// An hour long, so no looping music comes to its end in a session: the shadow player's restart at the end
		// of a looping track spins the looper.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// AsyncTask work runs on real threads, and each frame waits for it: background work takes no game time.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			background.incrementAndGet();
			pool.execute(() -> {
				try
				{
					task.run();
				}
				finally
				{
					background.decrementAndGet();
				}
			});
		});
		if (settings.updateLink != null)
		{
			try
			{
				updateServer = UpdateServer.start(settings.updateVersion, settings.updateLink);
			}
			catch (IOException e)
			{
				throw new IllegalStateException("update server: " + e, e);
			}
		}

		try
		{
			controller = Robolectric.buildActivity(SnowballActivity.class).setup();
			activity = controller.get();
			report();
			graphics = (AndroidGraphics) activity.getGraphics();
			lastFrameTime = field("lastFrameTime");
			pauseFlag = field("pause");
			destroyFlag = field("destroy");
			graphics.onSurfaceCreated(Gpu.gl(), null);
			graphics.onSurfaceChanged(Gpu.gl(), settings.width, settings.height);
		}
		catch (RuntimeException | Error e)
		{
			stop();
			throw e;
		}
		done();
	}

	/**
	 * Robolectric keeps one class loader for all tests of an SDK, so the game's statics outlive a run: a new device
	 * starts them as a new process would (the rest are set again by Game.create and load).
	 */
	private static void freshProcess()
	{
		ReflectionHelpers.setStaticField(EventSystem.class, "instance", null);
		ReflectionHelpers.setStaticField(Game.class, "mScreenType", Game.ScreenType.Normal);
	}

	private static Field field(String name)
	{
		try
		{
			Field f = AndroidGraphics.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		}
		catch (NoSuchFieldException e)
		{
			throw new IllegalStateException(e);
		}
	}

	// ---- frames

	/** Runs one frame: draw (unless paused or finished), finish background work, move the clock, idle the looper. */
	private void frame()
	{
		if (!paused && !finished)
		{
			draw();
		}
		while (background.get() > 0)
		{
			LockSupport.parkNanos(100000);
		}
		frames++;
		long now = frames * 1000L / 60;
		shadowOf(Looper.getMainLooper()).idleFor(now - clockMillis, TimeUnit.MILLISECONDS);
		clockMillis = now;
		report();
		if (!finished && activity.isFinishing())
		{
			finished = true;
			print("[app] finished");
			lifecycle(() -> controller.pause().stop().destroy());
		}
	}

	private void draw()
	{
		try
		{
			lastFrameTime.setLong(graphics, System.nanoTime() - FRAME_NANOS);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		graphics.onDrawFrame(Gpu.gl());
	}

	/**
	 * Runs an activity lifecycle step while a GL thread stand-in draws the frames that AndroidGraphics waits for
	 * (pause and destroy block until the GL thread has handled them).
	 */
	private void lifecycle(Runnable step)
	{
		final AtomicBoolean stop = new AtomicBoolean();
		final Throwable[] failure = { null };
		Thread gl = new Thread(() -> {
			try
			{
				while (!stop.get())
				{
					if (pauseFlag.getBoolean(graphics) || destroyFlag.getBoolean(graphics))
					{
						draw();
					}
					else
					{
						LockSupport.parkNanos(100000);
					}
				}
			}
			catch (Throwable e)
			{
				failure[0] = e;
			}
		}, "GL stand-in");
		gl.start();
		try
		{
			step.run();
		}
		finally
		{
			stop.set(true);
			try
			{
				gl.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
		if (failure[0] != null) throw new IllegalStateException("GL thread: " + failure[0], failure[0]);
		report();
	}

	public void frames(int n)
	{
		try
		{
			for (int i = 0; i < n; i++)
			{
				frame();
			}
		}
		finally
		{
			done();
		}
	}

	/** Runs the frames of that much game time (60 a second). */
	public void waitSeconds(float seconds)
	{
		frames(Math.round(seconds * 60));
	}

	// ---- input (libGDX coordinates: pixels, y down)

	public void tap(int x, int y)
	{
		down(x, y);
		up(x, y);
	}

	public void down(int x, int y)
	{
		downTime = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void move(int x, int y)
	{
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	public void up(int x, int y)
	{
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Lifts the finger where it last was. */
	public void up()
	{
		up(lastX, lastY);
	}

	private void touch(int action, int x, int y)
	{
		lastX = x;
		lastY = y;
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		graphics.getView().dispatchTouchEvent(e);
		e.recycle();
		frames(1);
	}

	/** Presses and releases an Android key (KeyEvent.KEYCODE_*), a frame each. */
	public void key(int keyCode)
	{
		long t = SystemClock.uptimeMillis();
		View view = graphics.getView();
		view.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, keyCode, 0));
		frames(1);
		view.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
		frames(1);
	}

	/** BACK, MENU, DEL or a letter A-Z. */
	public void key(String name)
	{
		key(keyCode(name));
	}

	public static int keyCode(String name)
	{
		String n = name.toUpperCase();
		if (n.equals("BACK")) return KeyEvent.KEYCODE_BACK;
		if (n.equals("MENU")) return KeyEvent.KEYCODE_MENU;
		if (n.equals("DEL")) return KeyEvent.KEYCODE_DEL;
		if (n.length() == 1 && n.charAt(0) >= 'A' && n.charAt(0) <= 'Z') return KeyEvent.KEYCODE_A + n.charAt(0) - 'A';
		throw new IllegalArgumentException("unknown key " + name);
	}

	/**
	 * The Android backend of libGDX 0.9.9 has no scroll input, so this hands scrolled(amount) to the input processor
	 * on the GL thread (as a posted runnable), in one frame.
	 */
	public void scroll(final int amount)
	{
		activity.postRunnable(() -> {
			InputProcessor p = Gdx.input.getInputProcessor();
			if (p != null) p.scrolled(amount);
		});
		frames(1);
	}

	// ---- lifecycle

	/** The activity leaves the screen: onPause, onStop. */
	public void pause()
	{
		if (paused || finished) return;
		lifecycle(() -> controller.pause().stop());
		paused = true;
		done();
	}

	/** The activity comes back: onRestart, onStart, onResume, then a frame. */
	public void resume()
	{
		if (!paused || finished) return;
		controller.restart().resume();
		paused = false;
		frames(1);
	}

	/** Ends the run: keeps the preferences, stops the update server and the background threads. */
	public void stop()
	{
		done();
		if (updateServer != null) updateServer.close();
		pool.shutdownNow();
	}

	// ---- dialogs

	/** The dialog showing now (the latest shown), or null. */
	public Dialog dialog()
	{
		for (int i = dialogs.size() - 1; i >= 0; i--)
		{
			if (dialogs.get(i).isShowing()) return dialogs.get(i);
		}
		return null;
	}

	/** Types into the showing dialog's text field. */
	public void dialogText(String text)
	{
		View v = shadowOf((AlertDialog) showing()).getView();
		if (!(v instanceof EditText)) throw new IllegalArgumentException("the dialog has no text field");
		((EditText) v).setText(text);
	}

	/** Clicks the showing dialog's button with that label. */
	public void dialogButton(String label)
	{
		AlertDialog d = (AlertDialog) showing();
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL })
		{
			Button b = d.getButton(which);
			if (b != null && b.getVisibility() == View.VISIBLE && b.getText().toString().equals(label))
			{
				b.performClick();
				idle();
				return;
			}
		}
		throw new IllegalArgumentException("no dialog button " + label);
	}

	/** Picks item n (from 0) of the showing dialog's list. */
	public void dialogItem(int n)
	{
		shadowOf((AlertDialog) showing()).clickOnItem(n);
		idle();
	}

	private Dialog showing()
	{
		report();
		Dialog d = dialog();
		if (d == null) throw new IllegalArgumentException("no dialog showing");
		return d;
	}

	private void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		done();
	}

	// ---- what the game showed

	public SnowballActivity activity()
	{
		return activity;
	}

	public Game game()
	{
		return (Game) activity.getApplicationListener();
	}

	public AndroidGraphics graphics()
	{
		return graphics;
	}

	/** Frames run so far. */
	public int frameCount()
	{
		return frames;
	}

	public boolean isFinished()
	{
		return finished;
	}

	/** Log lines written so far, as "TAG: message". */
	public List<String> log()
	{
		report();
		return log;
	}

	public List<String> toasts()
	{
		report();
		return toasts;
	}

	/** Activities started so far (email chooser, links). */
	public List<Intent> intents()
	{
		report();
		return intents;
	}

	/** The current screen and the visible GUI widgets, as the screen command prints them. */
	public String screenText()
	{
		report();
		return finished ? "finished\n" : ScreenText.of(game());
	}

	private void done()
	{
		report();
		if (settings.prefsDir != null)
		{
			settings.prefsDir.mkdirs();
			copyPrefs(prefsData, settings.prefsDir);
		}
	}

	/** Records and prints what showed since the last report. */
	private void report()
	{
		List<ShadowLog.LogItem> items = gdxLog.isEmpty() ? Collections.<ShadowLog.LogItem>emptyList() : ShadowLog.getLogs();
		for (; logSeen < items.size(); logSeen++)
		{
			ShadowLog.LogItem item = items.get(logSeen);
			String line = item.tag + ": " + item.msg;
			if (!fromGdx(line)) continue;
			log.add(line);
			print((item.type >= Log.ERROR ? "[error] " : "[log] ") + line);
			if (item.throwable != null && settings.out != null) item.throwable.printStackTrace(settings.out);
		}
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		while (toasts.size() < shown.size())
		{
			String text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts.size())), "text");
			toasts.add(text);
			print("[toast] " + text.replace("\n", "\\n"));
		}
		List<Dialog> all = ShadowDialog.getShownDialogs();
		while (dialogs.size() < all.size())
		{
			Dialog d = all.get(dialogs.size());
			dialogs.add(d);
			print("[dialog] " + describe(d));
		}
		if (activity != null)
		{
			Intent i;
			while ((i = shadowOf(activity).getNextStartedActivity()) != null)
			{
				intents.add(i);
				print("[intent] " + describe(i));
			}
		}
	}

	private boolean fromGdx(String line)
	{
		synchronized (gdxLog)
		{
			for (int i = 0; i < gdxLog.size(); i++)
			{
				if (gdxLog.get(i).endsWith("/" + line))
				{
					gdxLog.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	private void print(String line)
	{
		if (settings.out != null) settings.out.println(line);
	}

	public static String describe(Dialog d)
	{
		StringBuilder b = new StringBuilder().append('"').append(shadowOf(d).getTitle()).append('"');
		if (!(d instanceof AlertDialog)) return b.toString();
		AlertDialog a = (AlertDialog) d;
		if (a.getListView() != null) b.append(" items=").append(Arrays.toString(shadowOf(a).getItems()));
		if (shadowOf(a).getView() instanceof EditText) b.append(" text=\"").append(((EditText) shadowOf(a).getView()).getText()).append('"');
		List<String> buttons = new ArrayList<String>();
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL })
		{
			Button button = a.getButton(which);
			if (button != null && button.getVisibility() == View.VISIBLE) buttons.add(button.getText().toString());
		}
		return b.append(" buttons=").append(buttons).toString();
	}

	/** Action, data, type and extras; a wrapped intent (a chooser's) in braces. */
	public static String describe(Intent i)
	{
		StringBuilder b = new StringBuilder(String.valueOf(i.getAction()));
		if (i.getData() != null) b.append(" data=").append(i.getData());
		if (i.getType() != null) b.append(" type=").append(i.getType());
		Bundle extras = i.getExtras();
		if (extras != null)
		{
			for (String key : new TreeSet<String>(extras.keySet()))
			{
				Object v = extras.get(key);
				String s = v instanceof Intent ? "{" + describe((Intent) v) + "}"
						: v instanceof Object[] ? Arrays.toString((Object[]) v) : "\"" + v + "\"";
				b.append(' ').append(key).append('=').append(s);
			}
		}
		return b.toString();
	}

	private static void copyPrefs(File from, File to)
	{
		File[] files = from.listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null) return;
		to.mkdirs();
		try
		{
			for (File f : files)
			{
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("prefs: " + e, e);
		}
	}
}
