/*
 * Shows the splash_mobile_market layout for three seconds, then opens Splashscreen_the_nine,
 * forwarding the DataDirectory string it received, and finishes itself. A background thread does
 * the wait and calls startNextActivity, and onPause finishes the activity as soon as it leaves the
 * foreground.
 */
package net.syvevo.SportsCarChallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splashscreen_mobile_market extends Activity {

	private static final String extraName = "DataDirectory";
	
	private static Intent next_intent = null;
	private static Intent received_intent = null;
	
	private static String received_data_path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_mobile_market);
		
		received_intent = getIntent();
		next_intent = new Intent(this,Splashscreen_the_nine.class);
		
		received_data_path = received_intent.getStringExtra(extraName);
		
		next_intent.putExtra(extraName, received_data_path);
		
		Thread timer = new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					startNextActivity();
				}
			}

		};
		timer.start();
	}
	
	public void startNextActivity()
	{
		if(next_intent!=null)
			startActivity(next_intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}
}
