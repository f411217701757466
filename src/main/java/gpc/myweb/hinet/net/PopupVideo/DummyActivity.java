/*
 * An activity that finishes as soon as it is created; GMSService.onTaskRemoved launches it.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        finish();//close immediately
    }
}
