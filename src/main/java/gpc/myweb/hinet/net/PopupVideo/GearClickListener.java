package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;

/**
 * The gear button: opens the service's options menu.
 */
final class GearClickListener implements View.OnClickListener
{
	final PopupPlayerService service;

	GearClickListener(PopupPlayerService service)
	{
		this.service = service;
	}

	@Override
	public final void onClick(View view)
	{
		// showGearMenu is static and takes the service whose menu it opens.
		PopupPlayerService.showGearMenu(service);
	}
}
