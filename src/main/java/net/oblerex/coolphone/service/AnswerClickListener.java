package net.oblerex.coolphone.service;

import android.view.View;

import net.oblerex.coolphone.util.CallResponder;

/**
 * The answer button: answers the call and takes the screen down.
 */
class AnswerClickListener implements View.OnClickListener {
	private final CoolPhoneService srv;

	AnswerClickListener(CoolPhoneService srv) {
		this.srv = srv;
	}

	public void onClick(View v) {
		CallResponder.respond(srv, 0);
		srv.dismissCallView();
	}
}
