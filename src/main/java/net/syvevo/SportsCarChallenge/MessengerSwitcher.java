/*
 * Exposes a single constant switch, always false, through getSwitch.
 */
package net.syvevo.SportsCarChallenge;

public class MessengerSwitcher
{
	private static final boolean TheOneSwitch = false;
	
	public static boolean getSwitch()
	{
		return TheOneSwitch;
	}
}
