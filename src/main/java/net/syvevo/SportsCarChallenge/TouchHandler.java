package net.syvevo.SportsCarChallenge;

import android.view.MotionEvent;

/**
 * Hands each pointer of a touch event to the engine.
 */
public class TouchHandler
{
	public boolean process(MotionEvent e)
	{
		int action = e.getActionMasked();
		for (int i = 0; i < e.getPointerCount(); i++)
			Wrapper.touchEvent(action, e.getPointerId(i), e.getX(i), e.getY(i));
		return true;
	}
}
