/*
 * Connects the device accelerometer to one AccelerometerListener, and all of its state is static.
 * startListening stores the listener and registers the shared SensorEventListener at game rate.
 * Each reading then goes to onAccelerationChanged, and a jump in the summed axes may first trigger
 * onShake. stopListening clears the running flag and unregisters. The sensor service is looked up
 * through SCC.getGOFContext() on every call.
 */
package net.syvevo.SportsCarChallenge;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer of SCC's context and hands each reading to the listener; a change
 * of more than SHAKE_THRESHOLD between two readings, at most once per SHAKE_INTERVAL, is a shake.
 */
public class AccelerometerManager
{
	private static final float SHAKE_THRESHOLD = 15.0f;		// m/s^2, summed over the three axes
	private static final long  SHAKE_INTERVAL  = 200;		// ms

	private static AccelerometerListener listener;
	private static boolean running = false;
	private static float lastX, lastY, lastZ;
	private static long lastShake = 0;

	private static SensorEventListener sensorEventListener = new SensorEventListener()
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		public void onSensorChanged(SensorEvent event)
		{
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// The force compares the sum of the axes, not each axis. A reading of (0,0,9.8) after
			// (0,0,-9.8) gives 19.6, which counts as a shake, while equal and opposite changes on
			// two axes cancel out.
			float force = Math.abs(x + y + z - lastX - lastY - lastZ);
			lastX = x;
			lastY = y;
			lastZ = z;

			long now = System.currentTimeMillis();
			// lastShake starts at 0, so the first shake passes the interval check. Later shakes
			// need 200 ms since the last reported one.
			if (force > SHAKE_THRESHOLD && now - lastShake >= SHAKE_INTERVAL)
			{
				lastShake = now;
				listener.onShake(force);
			}
			// On a shaking reading, onShake is called before onAccelerationChanged.
			listener.onAccelerationChanged(x, y, z);
		}
	};

	private static SensorManager getSensorManager()
	{
		return (SensorManager) SCC.getGOFContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static boolean isListening()
	{
		return running;
	}

	public static boolean isSupported()
	{
		return !getSensorManager().getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
	}

	public static void startListening(AccelerometerListener accelerometerListener)
	{
		SensorManager sensorManager = getSensorManager();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The listener is stored before registering, so readings delivered after registration find
		// it set.
		listener = accelerometerListener;
		// running holds whatever registerListener returned, so it stays false if registration
		// fails.
		running = sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening()
	{
		running = false;
		getSensorManager().unregisterListener(sensorEventListener);
	}
}
