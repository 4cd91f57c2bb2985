/*
 * Robolectric tests of the start-up screens and the social dashboard. The two splash screens are
 * driven one after the other. Each is checked for its image, for a delay of three to five seconds,
 * and for the activity it starts. The DataDirectory extra must reach the game unchanged. The
 * dashboard is checked tile by tile for its icon, its label and the web address a click opens.
 */
package net.syvevo.SportsCarChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.syvevo.social_network_communicator.Social_Network_Communicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashAndSocialScreensTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/** Shows a splash screen and waits for its timer to start the next screen. */
	private Intent splash(Class<? extends Activity> screen, int art, String dataDirectory) throws InterruptedException
	{
		// Taken before the activity is built, so the measured delay includes setup.
		long shown = System.nanoTime();
		// setup() runs create, start and resume; the DataDirectory extra is the value the screen
		// must pass on.
		Activity splash = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("DataDirectory", dataDirectory)).setup().get();
		// The content view's first child is the inflated layout, and its first child must be the
		// ImageView compared with art.
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(art, shadowOf(((ImageView) layout.getChildAt(0)).getDrawable()).getCreatedFromResId());
		// Right after setup nothing may have started yet; the next screen must come only from the
		// timer.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Polls every 20 ms until an activity has been started and the splash is finishing, or 5 s
		// have passed; peek leaves the intent queued for the return below.
		while (!(shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing()) && System.nanoTime() - shown < 5_000_000_000L)
			Thread.sleep(20);
		// Fails if the timer fired before 3 s, or if the loop ran out at 5 s without finishing; a
		// timer firing at 3.2 s passes.
		assertTrue(System.nanoTime() - shown >= 3_000_000_000L && splash.isFinishing());
		// Removes the started intent from the queue and hands it to the caller.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void splashScreensLeadToTheGameWithTheDataDirectory() throws Exception
	{
		// The second splash gets the path the first one forwarded, so the last assert proves that
		// both screens passed it on unchanged.
		Intent theNine = splash(Splashscreen_mobile_market.class, R.drawable.chinese_mobilemarket_logo, "/sdcard/SCC_CONTENT/");
		assertEquals(Splashscreen_the_nine.class.getName(), theNine.getComponent().getClassName());
		Intent game = splash(Splashscreen_the_nine.class, R.drawable.the9_splashscreen, theNine.getStringExtra("DataDirectory"));
		assertEquals(SCC.class.getName(), game.getComponent().getClassName());
		assertEquals("/sdcard/SCC_CONTENT/", game.getStringExtra("DataDirectory"));
	}

	@Test
	public void eachDashboardTileOpensItsMobileSite()
	{
		Activity dashboard = Robolectric.buildActivity(Social_Network_Communicator.class).setup().get();
		// The four arrays are parallel: for example, i = 1 pairs feature_2 with the qq icon, the
		// label "QQ" and pt.3g.qq.com.
		int[] tiles = { R.id.feature_1, R.id.feature_2, R.id.feature_3, R.id.feature_4 };
		int[] icons = { R.drawable.weibo, R.drawable.qq, R.drawable.kaixin, R.drawable.renren };
		String[] words = { "Weibo", "QQ", "Kaixin", "Renren" };
		String[] sites = { "http://m.weibo.cn/", "http://pt.3g.qq.com/", "http://3g.kaixin001.com/", "http://3g.renren.com/" };
		for (int i = 0; i < tiles.length; i++)
		{
			// Each tile must hold its image at child 0 and its label at child 1.
			ViewGroup tile = (ViewGroup) dashboard.findViewById(tiles[i]);
			assertEquals(icons[i], shadowOf(((ImageView) tile.getChildAt(0)).getDrawable()).getCreatedFromResId());
			assertEquals(words[i], ((TextView) tile.getChildAt(1)).getText().toString());
			tile.performClick();
			// The click must start the browser intent at once; taking it off the queue leaves the
			// next round only its own tile's intent.
			Intent site = shadowOf(dashboard).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals(sites[i], site.getDataString());
		}
	}
}
