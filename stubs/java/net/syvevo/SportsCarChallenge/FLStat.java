/*
 * Stand-in for FLStat, the client of a statistics service that cannot be had here: it logs the
 * start and end of a session and sends nothing.
 */
package net.syvevo.SportsCarChallenge;

import android.content.Context;
import android.util.Log;

public class FLStat
{
	private static final String TAG = "FLStat";
	private static String session = null;

	public static void start(Context context, String key, String path)
	{
		session = key;
		Log.i(TAG, "session started: " + key + " data " + path);
	}

	public static void end()
	{
		if (session != null)
			Log.i(TAG, "session ended: " + session);
		session = null;
	}
}
