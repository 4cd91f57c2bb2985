package net.syvevo.SportsCarChallenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android's launcher would, under Robolectric: `mvn -B test -Dtest=Start`.
 * With -Dscc.request=NAME the engine stand-in raises that request once the game runs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity loader = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("launcher started " + loader.getClass().getSimpleName());

		Intent game = null;
		for (int i = 0; i < 500 && game == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			game = shadowOf(loader).getNextStartedActivity();
		}
		File content = new File(context.getExternalFilesDir(null), "SCC_CONTENT");
		System.out.println("content folder " + content + ": " + String.join(", ", content.list()));
		System.out.println("loader started " + game.getComponent().getShortClassName()
				+ " with DataDirectory " + game.getStringExtra("DataDirectory"));

		SCC scc = Robolectric.buildActivity(SCC.class, game).setup().get();
		GLView view = (GLView) ((ViewGroup) scc.findViewById(android.R.id.content)).getChildAt(0);
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		view.renderer.onSurfaceCreated(gl, null);
		view.renderer.onSurfaceChanged(gl, 800, 480);
		String request = System.getProperty("scc.request");
		for (int frame = 0; frame < 3; frame++)
		{
			if (frame == 1 && request != null)
				System.out.println("engine raised " + request + ": " + EngineStub.raise(request));
			view.renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (Intent started; (started = shadowOf(scc).getNextStartedActivity()) != null; )
			System.out.println("game started " + started);
		System.out.println("game finishing: " + scc.isFinishing());

		for (String key : new String[] { "apk", "dir", "country", "init", "size", "frames" })
			System.out.println("engine received " + key + ": " + EngineStub.received(key));
	}
}
