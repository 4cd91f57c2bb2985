/*
 * Shows a dashboard layout with four tappable panels and opens a fixed web address for each one in
 * whatever app handles a VIEW intent. onCreate looks up the four panels after setContentView, then
 * attaches one shared listener that tells them apart by view id.
 */
package net.syvevo.social_network_communicator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.syvevo.SportsCarChallenge.R;

public class Social_Network_Communicator extends Activity {

	private ViewGroup feature_1;
	private ViewGroup feature_2;
	private ViewGroup feature_3;
	private ViewGroup feature_4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snc_dashboard);
		// findViewById finds these panels only after setContentView has inflated the layout. A
		// missing id returns null, and the setOnClickListener calls below would then throw.
		feature_1 = (ViewGroup) findViewById(R.id.feature_1);
		feature_2 = (ViewGroup) findViewById(R.id.feature_2);
		feature_3 = (ViewGroup) findViewById(R.id.feature_3);
		feature_4 = (ViewGroup) findViewById(R.id.feature_4);
		// add listener to the each ViewGroup
		View.OnClickListener listener = new DashboardClickListener();
		feature_1.setOnClickListener(listener);
		feature_2.setOnClickListener(listener);
		feature_3.setOnClickListener(listener);
		feature_4.setOnClickListener(listener);
	}

	/**
	 * Each case builds a VIEW intent for one fixed address and starts it. Ids other than the four
	 * panels match no case and do nothing.
	 */
	private class DashboardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feature_1:
			      Intent browserIntent_weibo = new Intent("android.intent.action.VIEW",
			                Uri.parse("http://m.weibo.cn/"));
			      startActivity(browserIntent_weibo);		
			      break;
			case R.id.feature_2:
			      Intent browserIntent_qq = new Intent("android.intent.action.VIEW",
			                Uri.parse("http://pt.3g.qq.com/"));
			      startActivity(browserIntent_qq);		
			      break;
			case R.id.feature_3:
			      Intent browserIntent_kaixin = new Intent("android.intent.action.VIEW",
			                Uri.parse("http://3g.kaixin001.com/"));
			      startActivity(browserIntent_kaixin);		
			      break;
			case R.id.feature_4:
			      Intent browserIntent_renren = new Intent("android.intent.action.VIEW",
			                Uri.parse("http://3g.renren.com/"));
			      startActivity(browserIntent_renren);		
			      break;
			}

		}
	}	 
}
