/*
 * Suspends a video view, and registers or unregisters MediaButtonIntentReceiver with the audio
 * service as the media button target. Register and unregister build equal component names, so
 * unregistering matches an earlier registration.
 */
package gpc.myweb.hinet.net.TaskManager;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.widget.VideoView;

import gpc.myweb.hinet.net.PopupVideo.MediaButtonIntentReceiver;

public class API_LV_8 {
	public void VideoViewClose( VideoView videoView )
	{
		if( videoView != null )
		{
			// A null view is ignored.
			videoView.suspend();
		}
	}
	public void registerMediaButtonEventReceiver( Context context )
	{
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(new ComponentName(context, MediaButtonIntentReceiver.class));
	}
	public void unregisterMediaButtonEventReceiver( Context context )
	{
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(new ComponentName(context, MediaButtonIntentReceiver.class));
	}
}
