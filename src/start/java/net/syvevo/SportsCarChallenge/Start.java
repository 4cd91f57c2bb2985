/*
 * Runs the whole app in one JUnit method. It launches the package's launcher activity and pumps
 * the main looper until that activity starts the game. It then builds SCC from that intent and
 * drives the renderer by hand through a GL10 whose calls all do nothing. It prints, rather than
 * asserts, what the game started and what the engine received. When the game opens
 * SCCAndroidMenuActivity, showDealers follows it with a fixed position.
 */
package net.syvevo.SportsCarChallenge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.syvevo.dealer.DealerService;
import com.syvevo.dealer.SCCAndroidMenuActivity;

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
		// The launcher class is resolved from the launch intent of the package, so the run follows
		// whichever activity the manifest marks as launcher.
		Activity loader = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("launcher started " + loader.getClass().getSimpleName());

		Intent game = null;
		// Polls up to 500 times at 20 ms, about 10 s. Each round idles the main looper so that
		// work posted by the loader runs.
		for (int i = 0; i < 500 && game == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			game = shadowOf(loader).getNextStartedActivity();
		}
		// Shows what the loader placed under SCC_CONTENT in the app's external files folder before
		// it handed over.
		File content = new File(context.getExternalFilesDir(null), "SCC_CONTENT");
		System.out.println("content folder " + content + ": " + String.join(", ", content.list()));
		System.out.println("loader started " + game.getComponent().getShortClassName()
				+ " with DataDirectory " + game.getStringExtra("DataDirectory"));

		SCC scc = Robolectric.buildActivity(SCC.class, game).setup().get();
		GLView view = (GLView) ((ViewGroup) scc.findViewById(android.R.id.content)).getChildAt(0);
		// A dynamic proxy implements GL10 and returns null for every call, so the renderer runs
		// without a GL context.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> null);
		view.renderer.onSurfaceCreated(gl, null);
		view.renderer.onSurfaceChanged(gl, 800, 480);
		String request = System.getProperty("scc.request");
		// The looper is idled after each frame so that messages the renderer posted run before the
		// next frame. A request is raised only before the second frame.
		for (int frame = 0; frame < 3; frame++)
		{
			if (frame == 1 && request != null)
				System.out.println("engine raised " + request + ": " + EngineStub.raise(request));
			view.renderer.onDrawFrame(gl);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Drains every activity SCC started, in order. Only dealer-list intents are followed
		// further.
		for (Intent started; (started = shadowOf(scc).getNextStartedActivity()) != null; )
		{
			System.out.println("game started " + started + " " + started.getExtras());
			if (started.getComponent() != null && started.getComponent().getClassName().equals(SCCAndroidMenuActivity.class.getName()))
				showDealers(context, started);
		}
		System.out.println("game finishing: " + scc.isFinishing());

		for (String key : new String[] { "apk", "dir", "country", "init", "size", "frames" })
			System.out.println("engine received " + key + ": " + EngineStub.received(key));
	}

	/** Opens the dealer list at a known position (Berlin), with the dealer service stand-in running. */
	private static void showDealers(Context context, Intent intent) throws Exception
	{
		// A last-known GPS fix must exist before the dealer activity is created, because
		// DealerTest shows that the list closes at once without a position.
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(52.52);
		position.setLongitude(13.40);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
		// The service is created before the activity so that it can answer the list's request. It
		// is stopped in the finally block, so a failure while waiting still stops it.
		DealerService service = new DealerService();
		try
		{
			Activity dealers = Robolectric.buildActivity(SCCAndroidMenuActivity.class, intent).setup().get();
			// The list gets its adapter only once the service has answered; the request runs on a worker.
			ListView list = (ListView) dealers.findViewById(R.id.dealerList);
			// The loop also stops when the activity finishes. DealerTest shows that this happens
			// when the request cannot be answered.
			for (int i = 0; i < 500 && list.getAdapter() == null && !dealers.isFinishing(); i++)
			{
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ListAdapter rows = list.getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++)
				System.out.println("dealer " + rows.getItem(i));
			System.out.println("dealer list finishing: " + dealers.isFinishing());
		}
		finally
		{
			service.stop();
		}
	}
}
