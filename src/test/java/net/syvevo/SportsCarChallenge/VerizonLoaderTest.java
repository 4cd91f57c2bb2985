/*
 * Robolectric tests of the launcher activity, which copies bundled sound data into SCC_CONTENT
 * under the external files folder before it starts the game. A stamp file there marks a finished
 * copy. With the stamp, the game starts at once. Without it, a background task copies the data
 * behind a progress dialog, then writes the stamp and starts the game with the folder as
 * DataDirectory. Further tests cover the exit question on back, which follows the default locale,
 * and the error dialog after a failed copy.
 */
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
import java.util.function.BooleanSupplier;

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
	/**
	 * The paths the loader is expected to write; copied is the copy of the asset
	 * FMOD/placeholder.fev.
	 */
	private final File content = new File(context.getExternalFilesDir(null), "SCC_CONTENT");
	private final File stamp = new File(content, "fmod_stamp_1045.txt");
	private final File copied = new File(content, "placeholder.fev");

	/** Starts the manifest's launcher activity as the launcher would. */
	private VerizonLoader launch()
	{
		// Taking the launch intent from the package manager also checks that the manifest names
		// VerizonLoader as the launcher.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(VerizonLoader.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(VerizonLoader.class, launch).setup().get();
	}

	/** Lets the copy worker run until done, handing its messages on. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Up to 500 rounds of 20 ms, about 10 s; a timeout returns silently, so callers assert the
		// outcome afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			// Runs the messages the worker posted to the main thread, such as its completion,
			// which Robolectric does not run on its own while this thread sleeps.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the copy worker run until the loader has started an activity and is finishing, and returns that activity. */
	private static Intent awaitStartedActivity(VerizonLoader loader) throws InterruptedException
	{
		await(() -> shadowOf(loader).peekNextStartedActivity() != null && loader.isFinishing());
		return shadowOf(loader).getNextStartedActivity();
	}

	private static String message(AlertDialog dialog)
	{
		// A missing dialog yields "", so a poll for an error text can start before any dialog
		// exists.
		return dialog == null ? "" : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private void assertGameStarted(VerizonLoader loader, Intent started)
	{
		assertEquals(SCC.class.getName(), started.getComponent().getClassName());
		// The path ends with a slash, for example ".../SCC_CONTENT/".
		assertEquals(content.getAbsolutePath() + "/", started.getStringExtra("DataDirectory"));
		assertTrue(loader.isFinishing());
	}

	@Test
	public void firstStartCopiesTheSoundDataAndStartsTheGame() throws Exception
	{
		VerizonLoader loader = launch();
		// The progress dialog must already show right after setup, before the copy ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);

		assertGameStarted(loader, awaitStartedActivity(loader));
		byte[] asset = context.getAssets().open("FMOD/placeholder.fev").readAllBytes();
		assertEquals(new String(asset), new String(Files.readAllBytes(copied.toPath())));
		assertTrue(stamp.exists());
		// The dialog is dismissed after the game starts, so this waits for it separately.
		await(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
	}

	@Test
	public void laterStartWithTheStampStartsTheGameAtOnce() throws Exception
	{
		content.mkdirs();
		stamp.createNewFile();
		VerizonLoader loader = launch();
		// With the stamp present, the game starts during setup, so no waiting is needed and no
		// file is copied.
		assertGameStarted(loader, shadowOf(loader).getNextStartedActivity());
		assertFalse(copied.exists());
	}

	@Test
	public void folderWithoutStampIsCopiedAgain() throws Exception
	{
		// A folder without the stamp still counts as unfinished.
		content.mkdirs();
		VerizonLoader loader = launch();
		assertGameStarted(loader, awaitStartedActivity(loader));
		assertTrue(copied.exists() && stamp.exists());
	}

	@Test
	public void backAsksInTheDeviceLanguageAndNoKeepsTheLoader()
	{
		// This executor drops every task, so the copy never finishes and the loader stays up for
		// the back key.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });	// the copy stays under way
		// For an unlisted language, the asserts expect the Chinese texts.
		Locale.setDefault(Locale.JAPANESE);	// a language that the loader does not list
		launch().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("你确定要退出吗？", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("不是", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		Locale.setDefault(Locale.GERMAN);
		// Launched after the locale change, so its dialog must use German.
		VerizonLoader loader = launch();

		// The back key must be consumed.
		assertTrue(loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wirklich beenden?", message(question));
		assertEquals("Ja", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "No" only closes the question: the loader keeps running and the process is not killed.
		assertFalse(question.isShowing() || loader.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));

		loader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "Yes" finishes the loader and kills the process without starting the game.
		assertTrue(loader.isFinishing() && ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(loader).getNextStartedActivity());
	}

	@Test
	public void failedCopyShowsItsErrorCodeAndStartsNothing() throws Exception
	{
		// A directory at the target path makes writing the copy fail.
		copied.mkdirs();	// a folder where a copied file belongs, in a content folder without stamp
		VerizonLoader loader = launch();
		await(() -> message(ShadowAlertDialog.getLatestAlertDialog()).contains("0x37767005"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("An error occured!\nCode: 0x37767005\n-can't copy files-", message(error));
		// No stamp is written on failure, so the next start copies again.
		assertFalse(stamp.exists());
		assertNull(shadowOf(loader).getNextStartedActivity());

		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The error's OK button finishes the loader.
		assertTrue(loader.isFinishing());
	}
}
