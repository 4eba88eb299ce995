package net.oblerex.coolphone.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Shows the callee's screen while an outgoing call is up, and takes it down when the call ends.
 */
class OutgoingCallListener extends PhoneStateListener {
	private final CoolPhoneService srv;

	OutgoingCallListener(CoolPhoneService srv) {
		this.srv = srv;
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
			if (!srv.inCallActive) {
				CoolPhoneService.showCallView(srv);
			}
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			srv.dismissCallView();
		}
	}
}
