/*
 * Turns a call broadcast into a start request for CoolPhoneService, carrying the number as
 * "phoneNumber" and a "type" of 0 for an outgoing call or 1 for an incoming one.
 */
package net.oblerex.coolphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import net.oblerex.coolphone.service.CoolPhoneService;

public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent srvIntent = new Intent(); 
		String incomingPn = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
		String outcallPn = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		// The outgoing number wins when both extras are present; when neither is non-empty, no
		// service start is sent.
		if(outcallPn!=null && outcallPn.length()>0) { //outgoing
			srvIntent.putExtra("type", 0);
			srvIntent.putExtra("phoneNumber", outcallPn);
			
			srvIntent.setClass(ctx, CoolPhoneService.class); 
			ctx.startService(srvIntent);
		} else if(incomingPn!=null && incomingPn.length()>0) { //incoming
			srvIntent.putExtra("type", 1);
			srvIntent.putExtra("phoneNumber", incomingPn);
			
			srvIntent.setClass(ctx, CoolPhoneService.class); 
			ctx.startService(srvIntent);
		}
	}

}
