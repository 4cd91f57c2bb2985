/*
 * Callbacks for three-axis acceleration readings and for shakes with their force.
 */
package net.syvevo.SportsCarChallenge;

public interface AccelerometerListener {

	public void onAccelerationChanged(float x, float y, float z);

	public void onShake(float force);
}
