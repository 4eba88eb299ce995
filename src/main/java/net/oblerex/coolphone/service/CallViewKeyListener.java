package net.oblerex.coolphone.service;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back on the call screen takes the screen down; the call goes on.
 */
class CallViewKeyListener implements View.OnKeyListener {
	private final CoolPhoneService srv;

	CallViewKeyListener(CoolPhoneService srv) {
		this.srv = srv;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			srv.dismissCallView();
			return true;
		}
		return false;
	}
}
