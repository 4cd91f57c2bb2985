/*
 * Logs each phone call state change that Android telephony reports: ringing with the caller's
 * number, then off-hook and idle, all under one tag. It keeps no state.
 */
package com.syvevo.dealer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class EndCallListener extends PhoneStateListener {
	private static final String LOG_TAG = "EndCallListener";
	@Override
	  public void onCallStateChanged(int state,String incomingNumber){
	      // The three checks are independent, so a state that matches none of the constants logs
	      // nothing.
	      if(TelephonyManager.CALL_STATE_RINGING == state){
	          Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
	      }
	      if(TelephonyManager.CALL_STATE_OFFHOOK == state){
	          Log.i(LOG_TAG, "OFFHOOK");
	      }
	      if(TelephonyManager.CALL_STATE_IDLE == state){
	          Log.i(LOG_TAG, "IDLE");
	      }
	  }
}
