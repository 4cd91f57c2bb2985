package net.syvevo.SportsCarChallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class VerizonLoaderTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final File content = new File(context.getExternalFilesDir(null), "SCC_CONTENT");
	private final File stamp = new File(content, "fmod_stamp_1045.txt");
	private final File copied = new File(content, "placeholder.fev");

	/** Starts the manifest's launcher activity as the launcher would. */
	private VerizonLoader launch()
	{
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(VerizonLoader.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(VerizonLoader.class, launch).setup().get();
	}

	/** Lets the copy worker run and returns the activity that the loader started. */
	private Intent awaitStartedActivity(VerizonLoader loader) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(loader).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(20);
		}
		return null;
	}

	private void assertGameStarted(VerizonLoader loader, Intent started)
	{
		assertEquals(SCC.class.getName(), started.getComponent().getClassName());
		assertEquals(content.getAbsolutePath() + "/", started.getStringExtra("DataDirectory"));
		assertTrue(loader.isFinishing());
	}

	@Test
	public void firstStartCopiesTheSoundDataAndStartsTheGame() throws Exception
	{
		VerizonLoader loader = launch();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);

		assertGameStarted(loader, awaitStartedActivity(loader));
		byte[] asset = context.getAssets().open("FMOD/placeholder.fev").readAllBytes();
		assertEquals(new String(asset), new String(Files.readAllBytes(copied.toPath())));
		assertTrue(stamp.exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isShowing());
	}

	@Test
	public void laterStartWithTheStampStartsTheGameAtOnce() throws Exception
	{
		content.mkdirs();
		stamp.createNewFile();
		VerizonLoader loader = launch();
		assertGameStarted(loader, shadowOf(loader).getNextStartedActivity());
		assertFalse(copied.exists());
	}

	@Test
	public void folderWithoutStampIsCopiedAgain() throws Exception
	{
		content.mkdirs();
		VerizonLoader loader = launch();
		assertGameStarted(loader, awaitStartedActivity(loader));
		assertTrue(copied.exists() && stamp.exists());
	}

	@Test
	public void backAsksInTheDeviceLanguageAndNoKeepsTheLoader()
	{
		ShadowPausedAsyncTask.overrideExecutor(task -> { });	// the copy stays under way
		Locale.setDefault(Locale.GERMAN);
		VerizonLoader loader = launch();

		assertTrue(loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wirklich beenden?", ((TextView) question.findViewById(android.R.id.message)).getText().toString());
		assertEquals("Ja", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(question.isShowing() || loader.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));

		loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loader.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(loader).getNextStartedActivity());
	}
}
