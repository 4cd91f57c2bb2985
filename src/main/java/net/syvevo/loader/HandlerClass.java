/*
 * Finds, sizes and prepares the app's game data folder under a "GOF2" directory. It prefers
 * external app storage when that is mounted and falls back to internal app storage. The
 * constructor stores the Context in a static field that every instance method reads, so an
 * instance must be created before any call, and the Context from the most recent construction is
 * the one all instances use. Save-game migration copies slot files from two older data folders
 * into the current data folder, and a marker file guards each pass so it runs once. Other methods
 * report whether the folder, its update marker file or a named zip file are present.
 */
package net.syvevo.loader;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class HandlerClass {

	/**
	 * Name of the current data folder inside GOF2; every path here that targets the data folder
	 * appends this name.
	 */
	private static final String _zipFolderName = "GalaxyonFire2Valkyrie20111114";
	private static final int DOWNLOAD = 0;
	/**
	 * Shared by all instances and overwritten each time the constructor runs.
	 */
	private static Context CONTEXT;


	
	/**
	 * Copies srcFile byte for byte into destFile in 4096-byte chunks, truncating any existing
	 * destFile and leaving the source in place. Any exception while opening or copying is caught
	 * here, so the method returns false rather than throwing, and callers' IOException handlers
	 * never see copy errors.
	 */
	private static boolean moveFileToDestLoc(File srcFile, File destFile) throws IOException {
		System.out.println("TestCode---MoveFile Started");
		FileInputStream in = null;
		FileOutputStream out = null;
		boolean result = true;

		try {
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(destFile);

			// Transfer bytes from in to out
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (Exception ex) {
			System.out.println("Exception While moving file to Destination" + ex);
			ex.printStackTrace();
			result = false;
		}

		finally {
			// Each stream is closed on its own and close errors are swallowed, so a failure
			// closing the input still lets the output close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
				}
			}
		}
		System.out.println("TestCode---MoveFile Sucessful");
		return result;
	}
	
	public HandlerClass(Context inputContext){
		CONTEXT = inputContext;
	}

	/**
	 * Migrates save slots from gof2data_v01 into the data folder, but only when the data folder
	 * already exists. The state_v1045.txt marker records that this pass is done. It is created
	 * even when the source folder is missing or single copies fail, so later calls skip the pass
	 * entirely.
	 */
	private void checkSaveGameFiles1043() {
		File srcFile = null;
		File destFile = null;
		boolean srcExists = false;
		boolean destExists = false;

		File extDir = CONTEXT.getExternalFilesDir(null);
		File downloadSrcDir = new File(extDir, "GOF2/gof2data_v01");
		srcExists = downloadSrcDir.exists();

		File downloadDestDir = new File(extDir, "GOF2/" + _zipFolderName);
		destExists = downloadDestDir.exists();
		
		if (destExists) {
			File confirmFile = new File(downloadDestDir, "state_v1045.txt");
			if (confirmFile.exists() == false && srcExists == true) {
				// Six slots, 0 through 5 inclusive, each with a save and a preview file, give up
				// to 12 copies. Missing source files are skipped and existing destinations are
				// overwritten.
				for (int i = 0; i <= 5; i++) {

					String fileName = "gof2_save_game_" + String.valueOf(i);
					// java.io.File treats the leading "/" in the child name as relative, so the
					// path still lands inside the source folder.
					srcFile = new File(downloadSrcDir, "/" + fileName);

					destFile = new File(downloadDestDir, "/" + fileName);

					srcExists = srcFile.exists();
					destExists = destFile.exists();

					if (srcFile.exists())
						try {
							HandlerClass.moveFileToDestLoc(srcFile, destFile);

						} catch (IOException ex) {
							ex.printStackTrace();
						}

					fileName = "gof2_save_game_preview_" + String.valueOf(i);
					srcFile = new File(downloadSrcDir, "/" + fileName);

					destFile = new File(downloadDestDir, "/" + fileName);

					srcExists = srcFile.exists();
					destExists = destFile.exists();

					if (srcFile.exists())
						try {
							HandlerClass.moveFileToDestLoc(srcFile, destFile);

						} catch (IOException ex) {
							ex.printStackTrace();
						}
				}
				try {
					confirmFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (confirmFile.exists() == false) {
				try {
					confirmFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Same pass as checkSaveGameFiles1043, but it reads gof2data_fmod and is guarded by
	 * state_v1046.txt, so each marker controls its own pass.
	 */
	private void checkSaveGameFiles1045() {
		File srcFile = null;
		File destFile = null;
		boolean srcExists = false;
		boolean destExists = false;

		File extDir = CONTEXT.getExternalFilesDir(null);
		File downloadSrcDir = new File(extDir, "GOF2/gof2data_fmod");
		srcExists = downloadSrcDir.exists();

		File downloadDestDir = new File(extDir, "GOF2/" + _zipFolderName);
		destExists = downloadDestDir.exists();
		
		if (destExists) {
			File confirmFile = new File(downloadDestDir, "state_v1046.txt");
			if (confirmFile.exists() == false && srcExists == true) {
				for (int i = 0; i <= 5; i++) {

					String fileName = "gof2_save_game_" + String.valueOf(i);
					srcFile = new File(downloadSrcDir, "/" + fileName);

					destFile = new File(downloadDestDir, "/" + fileName);

					srcExists = srcFile.exists();
					destExists = destFile.exists();

					if (srcFile.exists())
						try {
							HandlerClass.moveFileToDestLoc(srcFile, destFile);

						} catch (IOException ex) {
							ex.printStackTrace();
						}

					fileName = "gof2_save_game_preview_" + String.valueOf(i);
					srcFile = new File(downloadSrcDir, "/" + fileName);

					destFile = new File(downloadDestDir, "/" + fileName);

					srcExists = srcFile.exists();
					destExists = destFile.exists();

					if (srcFile.exists())
						try {
							HandlerClass.moveFileToDestLoc(srcFile, destFile);

						} catch (IOException ex) {
							ex.printStackTrace();
						}
				}
				try {
					confirmFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
			else if (confirmFile.exists() == false) {
				try {
					confirmFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}

	/**
	 * Order matters. On a first run with neither marker present, if both old folders hold
	 * gof2_save_game_2, the gof2data_fmod pass runs second, so its copy is the one left in the
	 * data folder.
	 */
	public void handleCheckSaveGameFiles() {
		checkSaveGameFiles1043();
		checkSaveGameFiles1045();
	}

	public File checkIfExist() {
		return CheckFileExists();
	}

	/**
	 * Returns the GOF2 parent folder, not the data folder itself, when the data folder and its
	 * download_update_02.txt marker both exist. External storage is tried first, and only if it is
	 * mounted; internal storage is tried next. A null result means neither location is complete.
	 */
	private File CheckFileExists() {
		File returningDirectory;
		boolean directoryExists, txtFileExists;

		// check all directories. If they are available - return their path
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File checkDir = CONTEXT.getExternalFilesDir(null);
			File checkAllDir = new File(checkDir, "GOF2/" + _zipFolderName);
			File checkTxtFile = new File(checkDir, "GOF2/"
					+ _zipFolderName + "/" + "download_update_02.txt");

			directoryExists = checkAllDir.exists();
			txtFileExists = checkTxtFile.exists();

			if (directoryExists && txtFileExists) {
				returningDirectory = new File(checkDir + "/" + "GOF2");
				return returningDirectory;
			}
		}
		File checkDir = CONTEXT.getFilesDir();

		File checkAllDir = new File(checkDir, "GOF2/" + _zipFolderName);
		File checkTxtFile = new File(checkDir, "GOF2/" + _zipFolderName + "/"
				+ "download_update_02.txt");

		directoryExists = checkAllDir.exists();
		txtFileExists = checkTxtFile.exists();

		if (directoryExists && txtFileExists) {
			returningDirectory = new File(checkDir + "/" + "GOF2");
			return returningDirectory;
		}

		return null;
	}

	/**
	 * Picks where to store content of size fileSize. fileSize is compared against free space in
	 * KB, so it must be given in KB. External GOF2 is preferred when it is mounted and has room;
	 * otherwise internal GOF2 is used if it has room, and null is returned when neither fits. Each
	 * directory that is checked is created if absent, even when it is not returned.
	 */
	public File GetDirectory(long fileSize) {
		File returningDirectory;
		boolean directoryExists;
		long externalDirectorySpace, internalDirSpace;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File extDir = CONTEXT.getExternalFilesDir("GOF2");
			directoryExists = extDir.exists();
			if (!directoryExists) {
				extDir.mkdir();
			}

			StatFs stat = new StatFs(extDir.getPath());
			// For example, 4096-byte blocks with 1000 available give 4096 / 1024 * 1000 = 4000 KB.
			// free space in KB
			externalDirectorySpace = stat.getBlockSize() / 1024 * stat.getAvailableBlocks();
			// For example, a fileSize of 5000 against the 4000 KB above fails here, and control
			// falls through to internal storage.
			if (externalDirectorySpace >= fileSize) {
				return extDir;
			}

		}
		// check internal directory space
		File filesDir = CONTEXT.getFilesDir();
		returningDirectory = new File(filesDir, "GOF2");
		directoryExists = returningDirectory.exists();
		if (!directoryExists) {
			returningDirectory.mkdirs();
		}
		StatFs iStat = new StatFs(returningDirectory.getPath());
		internalDirSpace = iStat.getBlockSize() / 1024 * iStat.getAvailableBlocks();
		if (internalDirSpace >= fileSize) {
			return returningDirectory;
		}
		return null;
	}

	
	private boolean createDownloadFile(String downloadFolderString) {
	
		
		return false;
	}

	/**
	 * True only when external storage is mounted and download_update_02.txt exists in the given
	 * directory, so an internal directory reports false while external storage is unmounted.
	 */
	public boolean checkIfDownloadFileExists(String downloadContentDirectory) {
	
		File checkTxtFile = new File(downloadContentDirectory, File.separator + "download_update_02.txt");
	
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkTxtFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Applies the same mounted-storage condition as checkIfDownloadFileExists to nameOfZipFile in
	 * the given directory.
	 */
	public boolean checkIfZipFileExists(String downloadContentDirectory, String nameOfZipFile) {

		File checkNoMediaFile = new File(downloadContentDirectory + File.separator, nameOfZipFile);

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && checkNoMediaFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
}
