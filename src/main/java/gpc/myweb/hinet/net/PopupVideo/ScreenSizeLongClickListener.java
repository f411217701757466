/*
 * Long press on the screen-size control pauses playback and swaps the popup's panels for a
 * clickable list of screen-size choices. It does nothing while a web view is open or the list
 * already shows, and it always reports the press as consumed.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

final class ScreenSizeLongClickListener implements View.OnLongClickListener
{
	final PopupPlayerService service;

	ScreenSizeLongClickListener(PopupPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		if (service.webView == null && service.videoSizeList.getVisibility() == View.GONE)
		{
			PopupPlayerService.setPausedState(service, true);
			// XOR flips FLAG_NOT_FOCUSABLE, so a set flag is cleared; updateViewLayout must follow
			// for the window manager to apply the new flags.
			service.param.flags = service.param.flags ^ WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			service.wm.updateViewLayout(service.popupRoot, service.param);
			String arr[] = service.serviceRef.getResources().getStringArray(R.array.popup_video_screen_size);
			ArrayAdapter adapter = new ArrayAdapter(service.serviceRef, android.R.layout.simple_list_item_1, arr);
			service.videoSizeList.setAdapter(adapter);
			service.videoSizeList.setClickable(true);
			service.videoSizeList.setVisibility(View.VISIBLE);
			service.brightnessSlideView.setVisibility(View.GONE);
			service.volumeSlideView.setVisibility(View.GONE);
			service.seekSlideView.setVisibility(View.GONE);
			service.changeSizeView.setVisibility(View.GONE);
			service.controlPanel.setVisibility(View.GONE);
			service.titlePanel.setVisibility(View.GONE);
		}
		return true;
	}
}
