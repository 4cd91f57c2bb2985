package net.syvevo.SportsCarChallenge;

/**
 * The languages the loader's exit dialog knows.
 */
public class LocalizationService
{
	public enum Languages
	{
		english,
		german,
		french,
		spanish,
		italian,
		polish,
		russian,
		chinese
	}
}
