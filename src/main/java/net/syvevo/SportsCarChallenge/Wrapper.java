/*
 * Declares the static native entry points of the engine. Calls in one direction carry setup,
 * per-frame rendering, pause and resume, the country code and input. In the other direction the
 * engine exposes int flags that are read with a get method and cleared with the matching reset
 * method. getExitFlag has no reset method.
 */
package net.syvevo.SportsCarChallenge;

/**
 * The JNI bridge to the native engine (libscc, loaded by SCC). The engine raises its requests as
 * flags that the renderer reads and resets each frame.
 */
public class Wrapper
{
	/**
	 * Both methods take the surface size in pixels. SCCTest expects the first surface change after
	 * onSurfaceCreated to call both, and later changes to call only resize.
	 */
	public static native void initialize(int width, int height);
	public static native void resize(int width, int height);
	/**
	 * SCCTest counts one engine frame for each onDrawFrame.
	 */
	public static native void renderstep(long time);

	public static native void sendPauseSignalToGame();
	public static native void sendResumeSignalToGame();
	/**
	 * SCCTest ties the code to the locale: 0 for most locales, and 1 to 4 for Taiwan, mainland
	 * China, Hong Kong and Singapore Chinese.
	 */
	public static native void setCountryCodeOfDevice(int countryCode);

	/**
	 * action is the masked MotionEvent action. TouchHandler makes one call per pointer, with that
	 * pointer's id and coordinates.
	 */
	public static native void touchEvent(int action, int pointerId, float x, float y);
	public static native void accelerometerEvent(float x, float y, float z);
	public static native void shakeEvent(float force);

	/**
	 * SCCTest expects a raised flag to read 0 again right after the frame that handled it.
	 */
	public static native int getExitFlag();
	public static native int getShareScreenshotFlag();
	public static native void resetShareScreenshotFlag();
	public static native int getScreenshotFlag();
	public static native void resetScreenshotFlag();

	public static native int getShowWebsiteAudi();
	public static native void resetShowWebsiteAudi();
	public static native int getShowWebsiteBentley();
	public static native void resetShowWebsiteBentley();
	public static native int getShowWebsiteBugatti();
	public static native void resetShowWebsiteBugatti();
	public static native int getShowWebsiteLamborghini();
	public static native void resetShowWebsiteLamborghini();
	public static native int getShowWebsitePorsche();
	public static native void resetShowWebsitePorsche();
	public static native int getShowWebsiteVW();
	public static native void resetShowWebsiteVW();

	public static native int getShowDealerAudi();
	public static native void resetShowDealerAudi();
	public static native int getShowDealerBentley();
	public static native void resetShowDealerBentley();
	public static native int getShowDealerBugatti();
	public static native void resetShowDealerBugatti();
	public static native int getShowDealerLamborghini();
	public static native void resetShowDealerLamborghini();
	public static native int getShowDealerPorsche();
	public static native void resetShowDealerPorsche();
	public static native int getShowDealerVW();
	public static native void resetShowDealerVW();

	public static native int getShowOpenFeint();
	public static native void resetShowOpenFeint();
	public static native int getUploadScoreBraking();
	public static native void resetUploadScoreBraking();
	public static native int getUploadScoreSlalom();
	public static native void resetUploadScoreSlalom();
	public static native int getUploadScoreTimeTrial();
	public static native void resetUploadScoreTimeTrial();
}
