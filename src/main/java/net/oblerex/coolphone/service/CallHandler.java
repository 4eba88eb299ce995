package net.oblerex.coolphone.service;

import android.os.Handler;
import android.os.Message;

import net.oblerex.coolphone.util.CallResponder;

/**
 * Receives the slide bar's messages: 1 answers the call, 2 declines it; either way the screen goes.
 */
class CallHandler extends Handler {
	private final CoolPhoneService srv;

	CallHandler(CoolPhoneService srv) {
		this.srv = srv;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 || msg.what == 2) {
			CallResponder.respond(srv, msg.what - 1);
			srv.dismissCallView();
		}
	}
}
