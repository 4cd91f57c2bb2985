/*
 * Robolectric tests for SCC, the game activity. EngineStub records what the native bridge receives
 * and lets a test raise engine flags. Each test starts SCC with a DataDirectory extra, then drives
 * the renderer, sensors, keys and touches by hand. The counters from EngineStub.received keep
 * counting across starts, so tests read the current count before acting and compare the
 * difference.
 */
package net.syvevo.SportsCarChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvevo.dealer.SCCAndroidMenuActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SCCTest
{
	/**
	 * DATA is passed as DataDirectory and comes back unchanged in the engine's dir value and in
	 * the session log line.
	 */
	private static final String DATA = "/sdcard/SCC_CONTENT/";
	private final Context context = RuntimeEnvironment.getApplication();

	/** Static state starts as in a new process, as it does at every real start. */
	@Before
	public void newProcess() throws Exception
	{
		setStatic(SCC.class, "firstResume", false);
		setStatic(SCC.class, "_surface_created", false);
		setStatic(GLViewRenderer.class, "initialized", false);
		// offsetTimer must start at 1 for the frame count asserted in the request test.
		setStatic(GLViewRenderer.class, "offsetTimer", 1);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** SCC as the loader starts it. */
	private ActivityController<SCC> launchGame(Locale locale)
	{
		// The locale is set before setup, because the country code, the quit text and the link
		// addresses all follow the default locale at start.
		Locale.setDefault(locale);
		return Robolectric.buildActivity(SCC.class,
				new Intent(context, SCC.class).putExtra("DataDirectory", DATA)).setup();
	}

	private SCC startGame(Locale locale)
	{
		return launchGame(locale).get();
	}

	private static GLViewRenderer renderer(SCC scc)
	{
		// The GLView is the first child of the content view. Its renderer field is package-private
		// and can be reached because the test shares the package.
		return ((GLView) ((ViewGroup) scc.findViewById(android.R.id.content)).getChildAt(0)).renderer;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Raises a request in the engine, draws one frame and hands on the messages it gave. */
	private static Intent request(SCC scc, String request)
	{
		assertTrue(EngineStub.raise(request));
		renderer(scc).onDrawFrame(null);
		idle();
		// Returns null when the frame started no activity, as the offline dealer test expects.
		return shadowOf(scc).getNextStartedActivity();
	}

	private static String message(AlertDialog dialog)
	{
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void gameScreenHandsItsSetupToTheEngineAndRendersFrames()
	{
		SCC scc = startGame(Locale.US);
		// After setup, getGOFContext returns the running SCC, which AccelerometerManager uses to
		// reach the sensor service.
		assertEquals(scc, SCC.getGOFContext());
		assertEquals("session started: a4e3de1553aa4e64b1f5195ec08d3a0b data " + DATA,
				ShadowLog.getLogsForTag("FLStat").get(0).msg);
		assertEquals(context.getApplicationInfo().sourceDir, EngineStub.received("apk"));
		assertEquals(DATA, EngineStub.received("dir"));
		assertEquals("0", EngineStub.received("country"));

		GLViewRenderer renderer = renderer(scc);
		// The counts are read after onSurfaceCreated, so the asserts see only the two surface
		// changes. The first change raises init by one with 800x480, and both changes raise size,
		// which ends at 1280x720.
		renderer.onSurfaceCreated(null, null);
		String inits = EngineStub.received("init").split(" ")[0];
		String resized = EngineStub.received("size").split(" ")[0];
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onSurfaceChanged(null, 1280, 720);
		assertEquals(Integer.parseInt(inits) + 1 + " 800x480", EngineStub.received("init"));
		assertEquals(Integer.parseInt(resized) + 2 + " 1280x720", EngineStub.received("size"));

		long frames = Long.parseLong(EngineStub.received("frames").split(" ")[0]);
		renderer.onDrawFrame(null);
		assertEquals(frames + 1, Long.parseLong(EngineStub.received("frames").split(" ")[0]));
	}

	@Test
	public void countryCodeFollowsTheDeviceLocale()
	{
		// Each start sends the code again, and both UK and France map to 0.
		Locale[] locales = { Locale.UK, Locale.TAIWAN, Locale.CHINA, new Locale("zh", "HK"), new Locale("zh", "SG"), Locale.FRANCE };
		String[] codes = { "0", "1", "2", "3", "4", "0" };
		for (int i = 0; i < locales.length; i++)
		{
			startGame(locales[i]);
			assertEquals(locales[i].toString(), codes[i], EngineStub.received("country"));
		}
	}

	@Test
	public void backAsksToQuitInTheLocaleLanguage()
	{
		SCC scc = startGame(Locale.TAIWAN);
		// Back is handled on key up and consumed, and the dialog text follows the locale.
		assertTrue(scc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals("你確定要退出嗎？", message(ShadowAlertDialog.getLatestAlertDialog()));

		scc = startGame(Locale.US);
		scc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to quit?", message(question));
		// The negative button closes the dialog and leaves both the game and the process alive.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(question.isShowing() || scc.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));

		scc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button finishes SCC, kills the process and logs the session end.
		assertTrue(scc.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(ShadowLog.getLogsForTag("FLStat").stream().anyMatch(log -> log.msg.startsWith("session ended")));
	}

	@Test
	public void pauseAndResumeReachTheEngineVolumeAndAccelerometer()
	{
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);

		String before = EngineStub.received("pause");
		ActivityController<SCC> game = launchGame(Locale.US);
		// The resume that ends setup is the first one, and it sends no resume signal.
		assertEquals("first resume sends nothing", before, EngineStub.received("pause"));
		assertTrue(AccelerometerManager.isListening());

		// The pause record reads like "running 3/4", so splitting on a space or a slash gives the
		// pause count at index 1 and the resume count at index 2.
		int pauses = Integer.parseInt(before.split("[ /]")[1]);
		int resumes = Integer.parseInt(before.split("[ /]")[2]);
		game.pause();
		assertEquals("paused " + (pauses + 1) + "/" + resumes, EngineStub.received("pause"));
		assertFalse(AccelerometerManager.isListening());
		// Pausing mutes only the music stream, from 7 to 0, while the system stream stays at 5.
		// Resuming restores the music stream to 7.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));

		game.resume();
		assertEquals("running " + (pauses + 1) + "/" + (resumes + 1), EngineStub.received("pause"));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(AccelerometerManager.isListening());
	}

	@Test
	public void tiltShakesAndTouchesReachTheEngine()
	{
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		SCC scc = startGame(Locale.US);

		int shakes = Integer.parseInt(EngineStub.received("shake").split(" ")[0]);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.5f, 1.0f, 9.5f }).build());
		assertEquals("0.50,1.00,9.50", EngineStub.received("tilt"));
		assertEquals(shakes, Integer.parseInt(EngineStub.received("shake").split(" ")[0]));
		// Worked numbers: the previous sum is 0.5+1+9.5 = 11 and the new one is 20.5+1+9.5 = 31.
		// The difference of 20 exceeds 15, so one shake with force 20.00 reaches the engine.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 20.5f, 1.0f, 9.5f }).build());
		assertEquals(shakes + 1 + " 20.00", EngineStub.received("shake"));

		String touches = EngineStub.received("touch").split(" ")[0];
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0);
		// Before the surface exists, onTouchEvent returns false and forwards nothing. After
		// onSurfaceCreated it returns true, and the engine receives action 0, pointer 0 and the
		// coordinates.
		assertFalse(scc.onTouchEvent(down));
		assertEquals(touches, EngineStub.received("touch").split(" ")[0]);

		renderer(scc).onSurfaceCreated(null, null);
		assertTrue(scc.onTouchEvent(down));
		assertEquals(Integer.parseInt(touches) + 1 + " 0 0 100.0,200.0", EngineStub.received("touch"));
	}

	@Test
	public void eachEngineRequestBecomesOneMessageAndIsReset() throws Exception
	{
		SCC scc = startGame(Locale.US);
		String[] requests = { "share_screenshot", "website_audi", "website_bentley", "website_bugatti",
				"website_lamborghini", "website_porsche", "website_vw", "dealer_audi", "dealer_bentley",
				"dealer_bugatti", "dealer_lamborghini", "dealer_porsche", "dealer_vw", "openfeint",
				"score_timetrial", "score_slalom", "score_braking" };
		// messages[i] is the handler code expected for requests[i]. The frame that sees the flag
		// must queue that code and clear the flag. Once the looper has run, the next frame must
		// not queue it again.
		int[] messages = { 25, 32, 33, 34, 35, 36, 37, 40, 41, 42, 43, 44, 45, 48, 49, 50, 51 };
		for (int i = 0; i < requests.length; i++)
		{
			EngineStub.raise(requests[i]);
			renderer(scc).onDrawFrame(null);
			assertTrue(requests[i], scc.mHandler.hasMessages(messages[i]));
			assertEquals("0", EngineStub.received(requests[i]));
			idle();
			renderer(scc).onDrawFrame(null);
			assertFalse(requests[i], scc.mHandler.hasMessages(messages[i]));
		}

		// With offsetTimer back at 1, the first 99 frames queue no message 52. The 100th frame
		// queues it, and after idling, the next frame does not queue it again.
		setStatic(GLViewRenderer.class, "offsetTimer", 1);
		for (int frame = 1; frame < 100; frame++)
			renderer(scc).onDrawFrame(null);
		assertFalse(scc.mHandler.hasMessages(52));
		renderer(scc).onDrawFrame(null);
		assertTrue(scc.mHandler.hasMessages(52));
		idle();
		renderer(scc).onDrawFrame(null);
		assertFalse(scc.mHandler.hasMessages(52));
	}

	@Test
	public void linksOpenTheAddressForTheLocaleLanguage()
	{
		SCC scc = startGame(Locale.UK);
		assertEquals("http://www.audi.com", request(scc, "website_audi").getDataString());
		assertEquals("http://www.porsche.com", request(scc, "dealer_porsche").getDataString());
		assertEquals("http://m.facebook.com/", request(scc, "share_screenshot").getDataString());

		scc = startGame(Locale.TAIWAN);
		Intent audi = request(scc, "website_audi");
		assertEquals(Intent.ACTION_VIEW, audi.getAction());
		assertEquals("http://www.audi.com.hk", audi.getDataString());
		assertEquals("http://www.bugatti.com/en/home/bugatti-partners.html?path=/asia/china",
				request(scc, "dealer_bugatti").getDataString());

		scc = startGame(Locale.CHINA);
		assertEquals("http://www.vw.com.cn/zh/models/scirocco_r.html", request(scc, "website_vw").getDataString());
	}

	@Test
	public void dealerRequestsOpenTheDealerListOnlyWhileOnline()
	{
		SCC scc = startGame(Locale.CHINA);
		Intent list = request(scc, "dealer_lamborghini");
		assertEquals(SCCAndroidMenuActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("LAMBORGHINI", list.getStringExtra("DEALER"));
		// The China locale gives LANGUAGE ZS, and DEALER carries the brand in upper case.
		assertEquals("ZS", list.getStringExtra("LANGUAGE"));

		// With every network marked disconnected, a dealer request starts nothing.
		for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		assertNull(request(scc, "dealer_vw"));
	}

	@Test
	public void exitRequestEndsTheApp()
	{
		SCC scc = startGame(Locale.US);
		request(scc, "exit");
		// The flag is lowered by hand after the frame, since the exit flag has no reset method.
		// The game has finished, the process is killed and the session end is logged.
		EngineStub.lower("exit");
		assertTrue(scc.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(ShadowLog.getLogsForTag("FLStat").stream().anyMatch(log -> log.msg.startsWith("session ended")));
	}

	@Test
	public void screenshotRequestWritesTheFrameAsPng() throws Exception
	{
		SCC scc = startGame(Locale.US);
		// A 2x2 frame as GL gives it, RGBA, bottom row first: red, green, then blue, white. The
		// buffer holds it only once the engine has drawn the frame in which it is read.
		byte[] frame = { -1, 0, 0, -1, 0, -1, 0, -1, 0, 0, -1, -1, -1, -1, -1, -1 };
		// drawn keeps the frame count from before the request. The proxy fills the buffer passed
		// as the seventh argument of glReadPixels only once that count has changed.
		String[] drawn = { null };
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glReadPixels") && !EngineStub.received("frames").equals(drawn[0]))
						for (int i = 0; i < frame.length; i++)
							((ByteBuffer) args[6]).put(i, frame[i]);
					return null;
				});
		renderer(scc).onSurfaceCreated(gl, null);
		// A 2x2 surface matches the 16-byte frame at 4 bytes per pixel.
		renderer(scc).onSurfaceChanged(gl, 2, 2);
		drawn[0] = EngineStub.received("frames");
		request(scc, "screenshot");

		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VW_SportsCarChallenge");
		File[] shots = folder.listFiles();
		// Exactly one file is expected, so the public Pictures folder must start empty. The file
		// name carries the capture date and time.
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().matches("vw_scc_\\d{8}_\\d{6}\\.png"));
		BufferedImage png = ImageIO.read(shots[0]);
		// The PNG stores rows top first, so the rows that GL gave bottom first appear in reverse
		// order.
		assertEquals(Color.BLUE, png.getRGB(0, 0));
		assertEquals(Color.WHITE, png.getRGB(1, 0));
		assertEquals(Color.RED, png.getRGB(0, 1));
		assertEquals(Color.GREEN, png.getRGB(1, 1));
	}
}
