/*
 * Exercises the two widget providers, VideoWidget and VideoWidgetFavor, under Robolectric. setUp
 * creates two empty video files and stores the preferences the tests rely on. Each test writes its
 * list file with SmartDialTW.fWrite under MyApplication.dataDirPath before creating the widget,
 * then reads the widget's TextViews and clicks its buttons. A click only queues work, so the main
 * looper is idled before any text is checked, and startedPath reads the service intent that the
 * click started.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The two home-screen widgets: what they show, and their buttons starting the player. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private File a, b;

	@Before
	public void setUp() throws Exception {
		// Real files in the app's files directory, created empty.
		a = new File(app.getFilesDir(), "a.mp4");
		b = new File(app.getFilesDir(), "b.mp4");
		a.createNewFile();
		b.createNewFile();
		// the help shown before the first window is already seen
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("drag_help6", true)
				.putString("playing", b.getPath()).commit();
	}

	/**
	 * Creates a widget of the given provider on the 4x2 layout. The raw Class cast satisfies
	 * createWidget's AppWidgetProvider-bounded parameter. The view returned is the one later
	 * updates change, which is why the text checks after a click see new values.
	 */
	private View widget(Class<?> provider) {
		ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
		int id = manager.createWidget((Class) provider, R.layout.widget_4x2);
		return manager.getViewFor(id);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedService consumes the intent, so consecutive calls return successive starts.
	 * The result reads like ".PopupPlayerService1 /…/b.mp4".
	 */
	private String startedPath() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		return started.getComponent().getShortClassName() + " " + started.getStringExtra("path");
	}

	@Test
	public void recentWidgetShowsLastPlayedAndItsButtonsStartThePlayer() {
		// Each line holds a path, a carriage return and a duration in milliseconds: b's 5000 shows
		// as 00:05 below, and a's 61000 as 01:01.
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/duration", a.getPath() + "\r61000\n" + b.getPath() + "\r5000\n", 0);
		app.sendBroadcast(new Intent("gpc.myweb.hinet.net.PopupPlayer.Update"));
		View view = widget(VideoWidget.class);
		// b is the playing preference set in setUp and the second of the two listed files, hence
		// (2/2).
		assertEquals("b.mp4", text(view, R.id.TextView01));
		assertEquals("(2/2) 00:05", text(view, R.id.TextView02));
		view.findViewById(R.id.ImageButton01).performClick();
		assertEquals(".PopupPlayerService1 " + b.getPath(), startedPath());
		// next wraps round to the first file
		view.findViewById(R.id.player_ff).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(1/2) 01:01", text(view, R.id.TextView02));
		view.findViewById(R.id.ImageButton01).performClick();
		assertEquals(".PopupPlayerService1 " + a.getPath(), startedPath());
	}

	@Test
	public void favouritesWidgetStepsThroughTheFavourites() {
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor", a.getPath() + "\n" + b.getPath() + "\n", 0);
		View view = widget(VideoWidgetFavor.class);
		view.findViewById(R.id.player_bb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("b.mp4", text(view, R.id.TextView01));
		// Only the five-character position prefix is checked.
		assertEquals("(2/2)", text(view, R.id.TextView02).substring(0, 5));
		view.findViewById(R.id.ImageButton01).performClick();
		assertEquals(".PopupPlayerService1 " + b.getPath(), startedPath());
	}

	@Test
	public void emptyFavouritesShowNothingPlayed() {
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor", "", 0);
		View view = widget(VideoWidgetFavor.class);
		// An empty list falls back to the no_playing string.
		assertEquals(app.getString(R.string.no_playing), text(view, R.id.TextView01));
	}
}
