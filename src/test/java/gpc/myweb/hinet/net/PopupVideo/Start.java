package gpc.myweb.hinet.net.PopupVideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start command: runs the program with Robolectric as its host, as Android would.
 *
 * <pre>
 * mvn -q test -Dtest=Start [-Dstart="INTENT"] [-Dsteps="STEP; STEP"] [-Dseconds=3] [-Dduration=60000]
 * </pre>
 *
 * INTENT, as `am` takes it: {@code start|startservice|broadcast [-a ACTION] [-n .Class] [-d URI]
 * [--es k v] [--ei k v] [--el k v] [--ez k v]}. Without it the launcher activity starts.
 * STEPs are a user's actions: {@code wait S}, {@code click ID|TEXT}, {@code longclick ID|TEXT},
 * {@code item N}, {@code longitem N}, {@code key BACK|MENU|...}, {@code menu TITLE},
 * {@code type ID TEXT}, {@code drag ID DX DY}, {@code touch ID X Y [DX DY]} (a finger on the window,
 * at X,Y from view ID), {@code call IDLE|RINGING|OFFHOOK}, {@code button MEDIA_...} (a headset's
 * media button), {@code download URL [MIME]} (a download link in
 * the WebView on screen), {@code crash} (the program fails), {@code shot}, or another INTENT.
 * -Dmedia.folder=DIR is the folder whose videos the media provider lists.
 * The run follows the activities and services that the program starts, prints its log and saves
 * a PNG of every window under target/start/. The app's data is kept in target/start-data between runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.Device.class)
public class Start {
	/** The app's data stays on the device between runs, as on a phone (delete target/start-data to begin anew). */
	private static final File SAVED = new File(System.getProperty("start.data", "target/start-data"));

	public static class Device extends MyApplication {
		@Override
		public void onCreate() {
			// The previous run's app data is put back before the app's own onCreate reads its
			// preferences and files.
			copy(SAVED, getFilesDir().getParentFile());
			super.onCreate();
		}
	}

	/** The device's decoder: every file's first frame is a colour of its own. */
	private static void frames(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) {
					frames(f);
					continue;
				}
				Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
				// The & 0xffff keeps the hash non-negative, and % 360 gives a hue from 0 to 359.
				// For example, a hash of 0x12345 becomes 0x2345 = 9029, and 9029 % 360 = 29.
				frame.eraseColor(android.graphics.Color.HSVToColor(new float[] {(f.getName().hashCode() & 0xffff) % 360, 0.6f, 0.8f}));
				org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(f.getPath(), 0, frame);
			}
	}

	/** The decoder's frames at the times of the chapter grid (16 or 18 cells over the duration the media store gives). */
	private void chapterFrames() {
		android.database.Cursor c = app.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {"_data", "duration"}, null, null, null);
		while (c != null && c.moveToNext())
			for (int n : new int[] {16, 18})
				for (int i = 1; i < n; i++) {
					Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
					frame.eraseColor(android.graphics.Color.HSVToColor(new float[] {
							(new File(c.getString(0)).getName().hashCode() & 0xffff) % 360, 0.6f, 0.3f + 0.7f * i / n}));
					// The time is in microseconds: the duration in ms is divided by n first, then
					// multiplied by i and by 1000. With 60000 ms and n = 16, cell 2 is at 2 × 3750
					// × 1000 = 7,500,000 µs. Cell 0 uses the time-0 frame from frames().
					org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(c.getString(0), 1000L * i * (c.getLong(1) / n), frame);
				}
		if (c != null)
			c.close();
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				delete(f);
		file.delete();
	}

	private static void copy(File from, File to) {
		File[] files = from.listFiles();
		if (files == null)
			return;
		to.mkdirs();
		for (File f : files) {
			File t = new File(to, f.getName());
			if (f.isDirectory())
				copy(f, t);
			else
				try {
					java.nio.file.Files.copy(f.toPath(), t.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				} catch (java.io.IOException e) {
					throw new RuntimeException(e);
				}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
	private final Map<ActivityController<? extends Activity>, Intent> startIntents = new HashMap<>();
	/** who started an activity for a result */
	private final Map<ActivityController<? extends Activity>, ActivityController<? extends Activity>> callers = new HashMap<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int shots = 0;

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		final int duration = Integer.parseInt(System.getProperty("duration", "60000"));
		// the decoder is the device's part: every source plays for the given time
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration, 0));
		// the device's storage is mounted, and its media provider scans the folder -Dmedia.folder
		// (else the external storage)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(com.android.providers.media.MediaProvider.class).create("media");
		frames(new File(System.getProperty("media.folder", android.os.Environment.getExternalStorageDirectory().getPath())));
		chapterFrames();
		String start = System.getProperty("start", "").trim();
		if (start.isEmpty())
			startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
		else
			send(start);
		try {
			follow();
		} catch (RuntimeException e) {
			uncaught(e);
		}
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0) {
				System.out.println("== step: " + step.trim());
				try {
					step(step.trim());
					follow();
				} catch (RuntimeException e) {
					uncaught(e);
				}
			}
		}
		run(Double.parseDouble(System.getProperty("seconds", "3")));
		shot();
		// The old copy is deleted first, so files the program removed during this run do not come
		// back in the next one.
		delete(SAVED);
		copy(app.getFilesDir().getParentFile(), SAVED);
	}

	private void step(String step) throws Exception {
		// Only the first word is split off, so the TEXT of "type ID TEXT" keeps its spaces.
		String[] w = step.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		switch (w[0]) {
		case "wait": run(Double.parseDouble(arg)); break;
		case "click": find(arg).performClick(); break;
		case "longclick": find(arg).performLongClick(); break;
		case "item": item(Integer.parseInt(arg), false); break;
		case "longitem": item(Integer.parseInt(arg), true); break;
		case "key": key(arg); break;
		case "menu": menu(arg); break;
		case "type": {
			String[] a = arg.split("\\s+", 2);
			((TextView) find(a[0])).setText(a.length > 1 ? a[1] : "");
			break;
		}
		case "drag": {
			String[] a = arg.split("\\s+");
			View v = find(a[0]);
			touch(v, v, v.getWidth() / 2f, v.getHeight() / 2f, Float.parseFloat(a[1]), Float.parseFloat(a[2]), true);
			break;
		}
		case "touch": {
			String[] a = arg.split("\\s+");
			View v = find(a[0]);
			boolean move = a.length > 3;
			touch(v.getRootView(), v, Float.parseFloat(a[1]), Float.parseFloat(a[2]),
					move ? Float.parseFloat(a[3]) : 0, move ? Float.parseFloat(a[4]) : 0, move);
			break;
		}
		case "call":
			shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setCallState(
					android.telephony.TelephonyManager.class.getField("CALL_STATE_" + arg).getInt(null));
			break;
		case "button":
			// a media button on a headset: pressed and let go
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
				app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(action, KeyEvent.keyCodeFromString("KEYCODE_" + arg))));
			break;
		case "shot": shot(); break;
		case "crash": throw new RuntimeException("crash step: the program fails on the main thread");
		case "download": {
			// a link that the WebView on screen finds to be a download
			String[] a = arg.split("\\s+");
			android.webkit.WebView web = (android.webkit.WebView) find(android.webkit.WebView.class);
			shadowOf(web).getDownloadListener().onDownloadStart(a[0], "Start", null, a.length > 1 ? a[1] : "application/zip", -1);
			break;
		}
		// Any step that is not one of the words above is read as an am-style intent.
		default: send(step);
		}
	}

	/** An am-style intent: start, startservice or broadcast. */
	private void send(String command) {
		List<String> a = tokens(command);
		Intent intent = new Intent();
		for (int i = 1; i < a.size(); i++) {
			String o = a.get(i);
			switch (o) {
			case "-a": intent.setAction(a.get(++i)); break;
			case "-d": intent.setData(Uri.parse(a.get(++i))); break;
			case "-n": {
				String c = a.get(++i);
				// A name starting with "." is relative to the app's package, as with am.
				intent.setComponent(new ComponentName(app.getPackageName(), c.startsWith(".") ? app.getPackageName() + c : c));
				break;
			}
			case "--es": intent.putExtra(a.get(++i), a.get(++i)); break;
			// Java evaluates the arguments left to right: ++i moves to the key, i + 1 is the
			// value, and the i++ after it skips the value. For --es the two ++i take the key and
			// then the value.
			case "--ei": intent.putExtra(a.get(++i), Integer.parseInt(a.get(i + 1))); i++; break;
			case "--el": intent.putExtra(a.get(++i), Long.parseLong(a.get(i + 1))); i++; break;
			case "--ez": intent.putExtra(a.get(++i), Boolean.parseBoolean(a.get(i + 1))); i++; break;
			default: throw new IllegalArgumentException("unknown option " + o);
			}
		}
		switch (a.get(0)) {
		// A start from the application context needs NEW_TASK, and with it startActivity brings
		// back an instance that is already running.
		case "start": intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); app.startActivity(intent); break;
		case "startservice": app.startService(intent); break;
		case "broadcast": app.sendBroadcast(intent); break;
		default: throw new IllegalArgumentException("unknown command " + a.get(0));
		}
	}

	private static List<String> tokens(String s) {
		List<String> out = new ArrayList<>();
		// A quoted token keeps its spaces and loses its quotes, so --es k "two words" gives one
		// value.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(s);
		while (m.find())
			out.add(m.group(1) != null ? m.group(1) : m.group(2));
		return out;
	}

	/** The system's part: runs the looper and starts, resumes and ends what the program asks for. */
	private void follow() throws Exception {
		// Rounds repeat until one changes nothing. A program that keeps starting things is left
		// after 50 rounds.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				ActivityController<? extends Activity> caller = activities.peek();
				ShadowActivity.IntentForResult forResult = caller == null ? null
						: shadowOf(caller.get()).getNextStartedActivityForResult();
				if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0)
					for (ActivityController<? extends Activity> a : activities)
						a.get().finish();
				// The caller is recorded only when its last startActivityForResult matches this
				// intent, so a plain start never returns a result.
				startActivity(next, forResult != null && forResult.intent.filterEquals(next) ? caller : null);
				changed = true;
			}
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				String name = next.getComponent().getClassName();
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					// The first start creates the service; later starts hand their intent to the
					// same instance. Every start passes flags 0 and start id 1.
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
					services.put(name, service);
				} else {
					service.withIntent(next);
				}
				service.startCommand(0, 1);
				changed = true;
			}
			while ((next = shadowOf(app).getNextStoppedService()) != null)
				changed |= destroyService(next.getComponent().getClassName());
			// This loops over a copy, because destroyService removes the entry.
			for (String name : new ArrayList<>(services.keySet()))
				if (shadowOf(services.get(name).get()).isStoppedBySelf())
					changed |= destroyService(name);
			for (ActivityController<? extends Activity> done : new ArrayList<>(activities)) {
				if (!done.get().isFinishing())
					continue;
				// Only the top activity is still resumed; the others were paused and stopped when
				// they were covered.
				boolean top = done == activities.peek();
				activities.remove(done);
				if (top)
					done.pause().stop();
				done.destroy();
				System.out.println("== finished " + done.get().getClass().getSimpleName());
				ActivityController<? extends Activity> caller = callers.remove(done);
				// The result goes back only to a caller that is still on the stack, and the
				// activity under it then comes back to the front.
				if (caller != null && activities.contains(caller))
					shadowOf(caller.get()).receiveResult(startIntents.get(done), shadowOf(done.get()).getResultCode(),
							shadowOf(done.get()).getResultIntent());
				if (top && !activities.isEmpty())
					activities.peek().restart().resume();
				changed = true;
			}
			if (!changed)
				return;
		}
	}

	private void startActivity(Intent intent, ActivityController<? extends Activity> caller) throws Exception {
		android.content.pm.ResolveInfo resolved = intent.getComponent() != null ? null
				: app.getPackageManager().resolveActivity(intent, 0);
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: resolved != null ? resolved.activityInfo.name : "";
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("== not in the build, or outside the program: " + intent);
			return;
		}
		// a running instance comes to the front instead of a new one: reordered, or its task brought back
		boolean reorder = (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
		// With NEW_TASK or REORDER_TO_FRONT, a running instance of the same class is reused; only
		// REORDER_TO_FRONT delivers the intent to it again. If it is already on top, nothing
		// happens.
		if (reorder || (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
			for (ActivityController<? extends Activity> running : activities)
				if (running.get().getClass() == cls && !running.get().isFinishing()) {
					if (running != activities.peek()) {
						activities.peek().pause().stop();
						activities.remove(running);
						activities.push(running);
						if (reorder)
							running.newIntent(intent);
						running.restart().resume();
					}
					return;
				}
		System.out.println("== start " + cls.getSimpleName());
		if (!activities.isEmpty())
			activities.peek().pause().stop();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		// The start intent is kept so it can be handed back with the result in receiveResult.
		startIntents.put(controller, intent);
		if (caller != null)
			callers.put(controller, caller);
		activities.push(controller);
		controller.setup();
	}

	private boolean destroyService(String name) {
		ServiceController<? extends Service> service = services.remove(name);
		if (service == null)
			return false;
		System.out.println("== stop " + name);
		service.destroy();
		return true;
	}

	/** Runs the program for a while: the main looper in step with the clock, worker threads in real time. */
	private void run(double seconds) throws Exception {
		// SystemClock advances only through idleFor, so the loop covers that much program time.
		// The sleep gives worker threads about the same span of real time.
		long end = SystemClock.uptimeMillis() + (long) (seconds * 1000);
		while (SystemClock.uptimeMillis() < end) {
			try {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
				follow();
			} catch (RuntimeException e) {
				uncaught(e);
			}
		}
	}

	/** As on a device: an exception that the program does not catch goes to the process's handler. */
	private static void uncaught(RuntimeException e) {
		// Without a default handler, the exception ends the run.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		if (handler == null)
			throw e;
		handler.uncaughtException(Thread.currentThread(), e);
	}

	/** The windows on screen, the newest last: those of the top activity and those of no activity. */
	private List<View> windows() {
		Activity top = activities.isEmpty() ? null : activities.peek().get();
		List<View> views = new ArrayList<>();
		for (View v : ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews()) {
			android.content.Context c = v.getContext();
			// Dialogs are made with the activity, or a wrapper around it, as their context, so
			// after unwrapping they count as that activity's windows. Windows with no activity,
			// such as overlays, are always kept.
			while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper)
				c = ((android.content.ContextWrapper) c).getBaseContext();
			for (ActivityController<? extends Activity> a : activities)
				if (a.get().getWindow().peekDecorView() == v)
					c = a.get();
			if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && (!(c instanceof Activity) || c == top)
					&& !views.contains(v))
				views.add(v);
		}
		return views;
	}

	/** A view by id name or by its text, the newest window first. */
	private View find(String what) {
		// The name is tried as an id in the app's package, then in android's. Only if neither has
		// it is the name matched as text or a content description.
		int id = app.getResources().getIdentifier(what, "id", app.getPackageName());
		if (id == 0)
			id = app.getResources().getIdentifier(what, "id", "android");
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = id != 0 ? w.get(i).findViewById(id) : byText(w.get(i), what);
			if (v != null)
				return v;
		}
		throw new IllegalArgumentException("no view " + what + " on screen");
	}

	private View find(Class<? extends View> type) {
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			View v = byType(w.get(i), type);
			if (v != null)
				return v;
		}
		throw new IllegalArgumentException("no " + type.getSimpleName() + " on screen");
	}

	/** The first view on screen under v (itself included) that matches. */
	private static View search(View v, java.util.function.Predicate<View> match) {
		// A view that is not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (match.test(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = search(((ViewGroup) v).getChildAt(i), match);
				if (found != null)
					return found;
			}
		return null;
	}

	private static View byType(View v, Class<? extends View> type) {
		return search(v, type::isInstance);
	}

	private static View byText(View v, String text) {
		return search(v, c -> (c instanceof TextView && text.contentEquals(((TextView) c).getText()))
				|| text.contentEquals(String.valueOf(c.getContentDescription())));
	}

	private static AdapterView<?> adapterView(View v) {
		return (AdapterView<?>) search(v, c -> c instanceof AdapterView && ((AdapterView<?>) c).getAdapter() != null);
	}

	/** Taps (or long-presses) row N of the list in the newest window that shows one. */
	private void item(int position, boolean longPress) {
		List<View> w = windows();
		for (int i = w.size() - 1; i >= 0; i--) {
			AdapterView<?> list = adapterView(w.get(i));
			if (list == null)
				continue;
			// Laying the window out first makes the list create its rows. The row is counted from
			// the first visible one and may be off screen.
			layout(w.get(i));
			View row = list.getChildAt(position - list.getFirstVisiblePosition());
			long id = list.getAdapter().getItemId(position);
			if (longPress) {
				// A long press on a list without a long-click listener does nothing.
				AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
				if (l != null)
					l.onItemLongClick(list, row, position, id);
			} else {
				list.performItemClick(row, position, id);
			}
			return;
		}
		throw new IllegalArgumentException("no list on screen");
	}

	private void key(String name) {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		List<View> w = windows();
		Activity top = activities.isEmpty() ? null : activities.peek().get();
		View target = w.isEmpty() ? null : w.get(w.size() - 1);
		// The key goes to the activity only when its window is the newest; otherwise it goes to
		// the newest window, such as a dialog or an overlay.
		if (top != null && (target == null || target == top.getWindow().getDecorView())) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (target != null) {
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	private void menu(String title) {
		Activity top = activities.peek().get();
		// The menu is built afresh for each step, so it shows the state onPrepareOptionsMenu gives
		// it now.
		Menu menu = new RoboMenu(top);
		top.onCreateOptionsMenu(menu);
		top.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				top.onOptionsItemSelected(item);
				return;
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/**
	 * A finger on the screen: down at X,Y from the top-left of view {@code at}, then (with move) five
	 * moves to X+DX,Y+DY, then up; the events go to {@code target} in its coordinates, their raw
	 * coordinates are the screen's, and the window is laid out between the frames of the gesture.
	 */
	private static void touch(View target, View at, float x, float y, float dx, float dy, boolean move) {
		View root = target.getRootView();
		int wx = 0, wy = 0;
		if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
			wx = ((WindowManager.LayoutParams) root.getLayoutParams()).x;
			wy = ((WindowManager.LayoutParams) root.getLayoutParams()).y;
		}
		int[] atInWindow = new int[2], targetInWindow = new int[2];
		at.getLocationInWindow(atInWindow);
		target.getLocationInWindow(targetInWindow);
		// Screen position = window offset + the view's place in the window + X,Y. A window at
		// 100,200, a view at 10,20 and a touch at 5,5 give 115,225.
		float sx = wx + atInWindow[0] + x, sy = wy + atInWindow[1] + y;
		int ox = wx + targetInWindow[0], oy = wy + targetInWindow[1];
		long t = SystemClock.uptimeMillis();
		finger(target, t, t, MotionEvent.ACTION_DOWN, sx, sy, ox, oy);
		int frames = move ? 5 : 0;
		for (int i = 1; i <= frames; i++) {
			// There are five moves, 20 ms apart, each a fifth of the way; with DX = 50 that is 10
			// px per move. Re-laying out after each one shows a window that the drag moves or
			// resizes.
			finger(target, t, t + i * 20, MotionEvent.ACTION_MOVE, sx + dx * i / 5, sy + dy * i / 5, ox, oy);
			layout(root);
		}
		// The finger is lifted 50 ms after the last move. The looper then runs through the
		// gesture's time, so delayed handlers such as long-press timers get their turn.
		finger(target, t, t + frames * 20 + 50, MotionEvent.ACTION_UP, sx + dx, sy + dy, ox, oy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(frames * 20 + 100));
	}

	private static void finger(View target, long down, long time, int action, float sx, float sy, int ox, int oy) {
		MotionEvent event = MotionEvent.obtain(down, time, action, sx, sy, 0);
		// This shifts getX and getY into the target's coordinates, while the raw coordinates stay
		// on the screen.
		event.offsetLocation(-ox, -oy);
		target.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Lays a window out as its window manager would, to the size its parameters ask for. */
	private static void layout(View root) {
		android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
		ViewGroup.LayoutParams p = root.getLayoutParams();
		root.measure(spec(p == null ? ViewGroup.LayoutParams.MATCH_PARENT : p.width, dm.widthPixels),
				spec(p == null ? ViewGroup.LayoutParams.MATCH_PARENT : p.height, dm.heightPixels));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
	}

	private static int spec(int size, int screen) {
		// A size of 0 or more is exact pixels, MATCH_PARENT fills the screen, and WRAP_CONTENT may
		// take at most the screen.
		if (size >= 0)
			return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
		return View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT
				? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
	}

	/** Saves a PNG of every window on screen under target/start/. */
	private void shot() throws Exception {
		File dir = new File(System.getProperty("start.out", "target/start"));
		// The first shot of a run empties the folder, so pictures from earlier runs do not mix in.
		if (shots == 0)
			delete(dir);
		dir.mkdirs();
		shots++;
		int n = 0;
		for (View v : windows()) {
			layout(v);
			// A window of zero size cannot give a bitmap and is skipped.
			if (v.getWidth() == 0 || v.getHeight() == 0)
				continue;
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(bitmap));
			CharSequence title = v.getLayoutParams() instanceof WindowManager.LayoutParams
					? ((WindowManager.LayoutParams) v.getLayoutParams()).getTitle() : "";
			String name = (title == null || title.length() == 0 ? v.getClass().getSimpleName() : title.toString())
					.replaceAll("[^A-Za-z0-9_.-]", "_");
			File file = new File(dir, "shot" + shots + "-window" + (++n) + "-" + name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			int x = 0, y = 0;
			if (v.getLayoutParams() instanceof WindowManager.LayoutParams) {
				x = ((WindowManager.LayoutParams) v.getLayoutParams()).x;
				y = ((WindowManager.LayoutParams) v.getLayoutParams()).y;
			}
			System.out.println("== screenshot " + file.getPath() + " at " + x + "," + y + " " + v.getWidth() + "x" + v.getHeight());
		}
	}
}
