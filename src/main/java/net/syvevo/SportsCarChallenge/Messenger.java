package net.syvevo.SportsCarChallenge;

import android.util.Log;

/**
 * Log output that is written only while MessengerSwitcher's switch is on.
 */
public class Messenger
{
	private static final String TAG = "SCC";

	public void printInformation(String message)
	{
		if (MessengerSwitcher.getSwitch())
			Log.i(TAG, message);
	}

	public void printWarning(String message)
	{
		if (MessengerSwitcher.getSwitch())
			Log.w(TAG, message);
	}
}
