package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {
	/**
	 * captureFrame is static, so the listener holds the service it captures for.
	 */
	CaptureClickListener(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void onClick(View v) {
		// The capture button: all behavior lives in captureFrame.
		PopupPlayerService.captureFrame(service);
	}

	final PopupPlayerService service;
}
