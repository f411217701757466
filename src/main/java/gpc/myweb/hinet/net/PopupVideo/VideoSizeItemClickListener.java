/*
 * Applies the scale mode picked from the size list. It restores the gesture areas, hides the list,
 * makes the popup window non-focusable again and leaves fullscreen. On sdk 4 or lower the video
 * reloads from one second past the current position; otherwise the window is laid out and rescaled
 * in place and playback resumes.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

// 縮放模式清單
final class VideoSizeItemClickListener implements AdapterView.OnItemClickListener {
	VideoSizeItemClickListener(PopupPlayerService ser) {
		this.service = ser;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		service.brightnessSlideView.setVisibility(View.VISIBLE);
		service.volumeSlideView.setVisibility(View.VISIBLE);
		service.seekSlideView.setVisibility(View.VISIBLE);
		service.changeSizeView.setVisibility(View.VISIBLE);
		service.videoSizeList.setVisibility(View.GONE);
		// Stops the overlay from taking key focus; the change only applies after updateViewLayout.
		service.param.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		service.wm.updateViewLayout(service.popupRoot, service.param);
		String scaleString = (String) parent.getItemAtPosition(position);
		PopupPlayerService.setVideoSize(service, scaleString);
		service.fullscreen = false;
		if (service.sdk <= 4) {
			// Example: at 30000 ms, playback restarts from 31000 after the reload.
			service.startPosition = service.mpc.getCurrentPosition() + 1000;
			service.mpc.setVisibility(View.GONE);
			service.popupRoot.setVisibility(View.GONE);
			PopupPlayerService.playPath(service, service.path, true, false);
		} else {
			service.layoutWindow();
			service.applyScale();
			PopupPlayerService.setPausedState(service, false);
		}
	}

	final PopupPlayerService service;
}
