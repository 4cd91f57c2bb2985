/*
 * Robolectric tests of HandlerClass, which finds the GOF2 content in internal or external app
 * storage, picks a folder by free space, checks marker files, and moves save games from two older
 * folders into the content folder. Results depend on whether external storage is mounted, so
 * ShadowEnvironment sets that state, and ShadowStatFs sets the free space.
 */
package net.syvevo.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class HandlerClassTest
{
	/**
	 * The content folder's path below the external files folder or the internal files folder.
	 */
	private static final String CONTENT = "GOF2/GalaxyonFire2Valkyrie20111114";
	private final Context context = RuntimeEnvironment.getApplication();
	private final HandlerClass handler = new HandlerClass(context);
	private final File external = context.getExternalFilesDir(null);

	private static void write(File folder, String name, String text) throws Exception
	{
		// The parent is created first so that the write cannot fail for a missing folder.
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), text.getBytes());
	}

	private static String read(File folder, String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(folder, name).toPath()));
	}

	@Test
	public void saveGamesOfBothOlderFoldersMoveIntoTheContentFolderOnce() throws Exception
	{
		File content = new File(external, CONTENT);
		content.mkdirs();
		// With no older folders, the call only writes the two state stamps.
		handler.handleCheckSaveGameFiles();
		String[] written = content.list();
		Arrays.sort(written);
		assertArrayEquals(new String[] { "state_v1045.txt", "state_v1046.txt" }, written);

		new File(content, "state_v1045.txt").delete();
		new File(content, "state_v1046.txt").delete();
		write(new File(external, "GOF2/gof2data_v01"), "gof2_save_game_0", "v01 slot 0");
		write(new File(external, "GOF2/gof2data_v01"), "gof2_save_game_preview_5", "v01 preview 5");
		write(new File(external, "GOF2/gof2data_fmod"), "gof2_save_game_0", "fmod slot 0");
		write(new File(external, "GOF2/gof2data_fmod"), "gof2_save_game_3", "fmod slot 3");
		handler.handleCheckSaveGameFiles();
		// Both older folders hold gof2_save_game_0, and the fmod copy must win.
		assertEquals("fmod slot 0", read(content, "gof2_save_game_0"));
		assertEquals("fmod slot 3", read(content, "gof2_save_game_3"));
		assertEquals("v01 preview 5", read(content, "gof2_save_game_preview_5"));
		// The second call writes the stamps again.
		assertTrue(new File(content, "state_v1045.txt").exists() && new File(content, "state_v1046.txt").exists());
	}

	@Test
	public void contentIsFoundOnExternalThenInternalStorage() throws Exception
	{
		// Without the marker file, neither storage counts as holding content.
		assertNull(handler.checkIfExist());
		write(new File(context.getFilesDir(), CONTENT), "download_update_02.txt", "");
		// Returns the GOF2 folder, not the content folder below it.
		assertEquals(new File(context.getFilesDir(), "GOF2"), handler.checkIfExist());

		write(new File(external, CONTENT), "download_update_02.txt", "");
		// The external copy is ignored while external storage is not mounted.
		assertEquals(new File(context.getFilesDir(), "GOF2"), handler.checkIfExist());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Once external storage is mounted, it is preferred.
		assertEquals(new File(external, "GOF2"), handler.checkIfExist());
	}

	@Test
	public void directoryIsChosenByFreeSpace()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File externalDir = context.getExternalFilesDir("GOF2");
		File internalDir = new File(context.getFilesDir(), "GOF2");
		ShadowStatFs.registerStats(externalDir, 1000, 500, 500);	// 500 blocks of 4 KB free
		ShadowStatFs.registerStats(internalDir, 1000, 1000, 1000);
		// External storage is tried first. Its 500 free blocks × 4 = 2000 fits a request of 2000
		// but not 2001. A request of 2001 falls to internal storage, which has 1000 × 4 = 4000. A
		// request of 4001 fits neither and gives null.
		assertEquals(externalDir, handler.GetDirectory(2000));
		assertEquals(internalDir, handler.GetDirectory(2001));
		assertNull(handler.GetDirectory(4001));
	}

	@Test
	public void markerChecksNeedMountedExternalStorage() throws Exception
	{
		File folder = new File(context.getFilesDir(), "download");
		write(folder, "download_update_02.txt", "");
		write(folder, "content.zip", "");
		// The files exist, yet both checks fail while external storage is not mounted, even for an
		// internal folder.
		assertFalse(handler.checkIfDownloadFileExists(folder.getPath()));
		assertFalse(handler.checkIfZipFileExists(folder.getPath(), "content.zip"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(handler.checkIfDownloadFileExists(folder.getPath()));
		assertTrue(handler.checkIfZipFileExists(folder.getPath(), "content.zip"));
		// Only the named zip counts.
		assertFalse(handler.checkIfZipFileExists(folder.getPath(), "other.zip"));
	}
}
