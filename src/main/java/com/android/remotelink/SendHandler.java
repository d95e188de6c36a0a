package com.android.remotelink;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the send thread: what 1 carries a Packet to transmit.
 */
class SendHandler extends Handler {
	final RemoteHost host;

	SendHandler(RemoteHost remotehost, Looper looper) {
		// Bound to the given looper, so transmit runs on that looper's thread, not the caller's.
		super(looper);
		host = remotehost;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other what values are ignored.
		if (msg.what == 1)
			host.transmit((Packet) msg.obj);
	}
}
