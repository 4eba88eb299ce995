package net.oblerex.coolphone.service;

import android.view.View;

import net.oblerex.coolphone.util.CallResponder;
import net.oblerex.glowpadview.GlowPadView;

/**
 * Answers or declines the call when the glow pad's handle reaches that target, and takes the
 * screen down.
 */
class GlowPadTriggerListener implements GlowPadView.OnTriggerListener {
	private final CoolPhoneService srv;
	private final GlowPadView glowPad;

	GlowPadTriggerListener(CoolPhoneService srv, GlowPadView glowPad) {
		this.srv = srv;
		this.glowPad = glowPad;
	}

	public void onTrigger(View v, int target) {
		CallResponder.respond(srv, target == GlowPadView.TARGET_ANSWER ? 0 : 1);
		glowPad.resetState();
		srv.dismissCallView();
	}
}
