package net.oblerex.coolphone.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Shows the caller's screen while the phone rings, and takes it down once the call is answered
 * elsewhere or ends.
 */
class IncomingCallListener extends PhoneStateListener {
	private final CoolPhoneService srv;

	IncomingCallListener(CoolPhoneService srv) {
		this.srv = srv;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			if (!srv.inCallActive) {
				CoolPhoneService.showCallView(srv);
			}
		} else {
			CoolPhoneService.clearInCallActive(srv);
			srv.removeCallViews();
			CoolPhoneService.clearCallView(srv);
		}
	}
}
