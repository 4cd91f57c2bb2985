package net.syvevo.SportsCarChallenge;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The game's surface: GLViewRenderer draws it, and accelerometer readings and shakes go straight
 * to the engine.
 */
public class GLView extends GLSurfaceView implements AccelerometerListener
{
	final GLViewRenderer renderer;

	public GLView(Context context)
	{
		super(context);
		renderer = new GLViewRenderer(context);
		setRenderer(renderer);
	}

	public void onAccelerationChanged(float x, float y, float z)
	{
		Wrapper.accelerometerEvent(x, y, z);
	}

	public void onShake(float force)
	{
		Wrapper.shakeEvent(force);
	}
}
