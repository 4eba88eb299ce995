package net.oblerex.coolphone.service;

import android.view.View;

import net.oblerex.coolphone.util.CallResponder;

/**
 * The decline button: ends the call and takes the screen down.
 */
class DeclineClickListener implements View.OnClickListener {
	private final CoolPhoneService srv;

	DeclineClickListener(CoolPhoneService srv) {
		this.srv = srv;
	}

	public void onClick(View v) {
		CallResponder.respond(srv, 1);
		srv.dismissCallView();
	}
}
