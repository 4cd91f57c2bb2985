/*
 * Control of the engine stand-in (stubs/engine/scc_engine.c), for tests and the start only:
 * nothing in the app calls it.
 */
package net.syvevo.SportsCarChallenge;

public class EngineStub
{
	static
	{
		System.loadLibrary("scc");
	}

	/**
	 * Raises one of the engine's requests by name (exit, share_screenshot, screenshot,
	 * website_audi ... website_vw, dealer_audi ... dealer_vw, openfeint, score_braking,
	 * score_slalom, score_timetrial); it stays raised until the app resets it. False for an
	 * unknown name.
	 */
	public static native boolean raise(String request);

	/** Ends a request that the app never resets (exit), as a new process would. */
	public static native void lower(String request);

	/**
	 * What the engine received, as text: apk, dir, country, init, size, pause, frames, touch,
	 * tilt, shake, or a request's name for its flag.
	 */
	public static native String received(String key);
}
