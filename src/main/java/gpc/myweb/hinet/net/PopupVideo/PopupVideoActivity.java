/*
 * Builds the main screen from a theme chosen before inflation, three AdapterViews (grid, list and
 * coverflow) that share one set of click listeners, six tab buttons and two broadcast
 * registrations, and then loads the current tab. Each load runs on a worker thread that reloadList
 * picks by tab and open folder; it waits while the loading flag is set, and results come back
 * through the main-thread MessageHandler. The favourite, shared and private path lists are read
 * from files in the data directory when the activity is constructed, and each change writes the
 * whole file again. Thumbnail loading, LAN share discovery through SsdpManager and billing are
 * coordinated through fields that this class shares with its helper listeners and threads.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GalleryFlow;
import android.widget.MyGridView;
import android.widget.RefreshListener;
import android.widget.RefreshableListView2;
import android.widget.TextView;
import android.widget.Toast;

import gpc.myweb.hinet.net.PopupVideo.Billing.BillingObserver;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;
import gpc.myweb.hinet.net.discovery.ServerMode;
import gpc.myweb.hinet.net.discovery.ShareInfo;
import gpc.myweb.hinet.net.discovery.SsdpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The main screen: a video browser that starts the popup player.
 */
public class PopupVideoActivity extends Activity implements RefreshListener {
	/** licence, purchase and edition state, read by the player, the settings and the helpers */
	public static boolean licensed = false;
	public static boolean unlocked = false;
	public static boolean app1Purchased = false;
	public static boolean licenseActivated = false;
	public static boolean popupEdition = false;
	public static boolean proEdition = false;
	public static boolean ffmpegEnabled = false;
	public static boolean limitedMode = false;
	public static boolean developerMode = false;
	/** the order of every list: MediaItem.compareTo and sortOrders number it alike */
	static int sortMode = 0;

	/**
	 * Static helpers such as showUpnpError reach the activity's Context through this field.
	 */
	Activity context = this;
	ContentResolver contentResolver;
	/**
	 * Both handlers are built with the activity on the main thread, so messages sent from worker
	 * threads (8 from reloadList, 24 from updateIcons) are handled there.
	 */
	MessageHandler handler = new MessageHandler(this);
	DownloadMessageHandler uiHandler = new DownloadMessageHandler(this);
	PopupVideoAdapter listAdapter;
	ThumbnailAdapter thumbnailAdapter;
	MyGridView fullListView;
	RefreshableListView2 compactListView;
	GalleryFlow browserListView;
	TextView scrollIndexView;
	View emptyView, tabHeader, tabButton0, tabButton1, tabButton2, tabButton3, tabButton4, tabButton5;
	TabClickListener tabClickListener = new TabClickListener(this);
	GestureDetector gestureDetector;
	ListTouchListener gestureTouchListener = new ListTouchListener(this);
	ActivityBroadcastReceiver receiver = new ActivityBroadcastReceiver(this);
	ProgressDialog progressDialog;
	AlertDialog chapterDialog;
	Dialog searchDialog;
	SsdpManager upnpBrowser;
	ShareInfo activeServer;
	/**
	 * The LAN shares found so far. searchMediaServers lists them in this order and
	 * ItemSelectListener indexes the same order, so the two must not drift; onNetworkLost empties
	 * it.
	 */
	List<ShareInfo> mediaServers = new ArrayList<ShareInfo>();
	BillingObserver billingHelper;
	ArrayList<String> billingKeys;
	/** currentTab: 0 videos, 1 folders, 2 my lists, 3 played, 4 web addresses, 5 LAN shares; displayMode: 0 grid, 1 list, 2 coverflow */
	int currentTab, categoryIndex = 1, displayMode, folderIndex, columnCount = 1, firstVisibleItem, visibleItemCount, savedPosition, savedVisibleItemCount,
		pendingAction, searchType, searchSort, titleMode, newDays, userLevel = 2, themeMode, sdkLevel = MyApplication.sdkVersion, screenWidth;
	float density;
	long downloadStartTime;
	/**
	 * reloadList re-posts itself while loading is true. loadingThumbnails, stopRequested and
	 * nextLevelRequested are the handshake with ThumbnailLoaderThread: updateIcons runs one loader
	 * at a time and sets nextLevelRequested instead of starting a second, and onAdapterInit sets
	 * stopRequested only while a loader runs.
	 */
	boolean loading, loadingThumbnails, stopRequested, nextLevelRequested, mediaScanning, tabsLocked, includeAllChoice = true, dialogShowing,
		confirmDialogShowing, confirmRequired = true, busy, serverListVisible, serverSearchPending, openedFromParent,
		hideTabTwo, hideTabThree, hideTabFour, hideTabFive, largeText, largeThumbs, cropThumbs, detailLayout, showDates, probeMediaInfo;
	/**
	 * filterText is handed to MediaFileFilter by scanPath, and loadTabHost empties it for every
	 * new tab.
	 */
	String filterText = "", lastQuery = "", currentUrl = "", folderTitle = "", predefinedPlaylist = "", selectedFileName = "", videoInfoTarget = "",
		playingPath = "", sharePath = "", defaultTitle = "";
	/**
	 * Each list file holds one path per line. toggleListEntry picks the file to write by comparing
	 * list identity with favoritePaths and pinnedPaths, so any other list object is written to
	 * favor_private.
	 */
	List<String> urlList = MediaFileUtils.loadUrlList(), favoritePaths = loadList("favor"), pinnedPaths = loadList("favor_share"),
		excludedPaths = loadList("favor_private"), folderPaths = new ArrayList<String>(), folderList = new ArrayList<String>();
	/**
	 * Read at construction and read again in onActivityResult, after the settings screen may have
	 * changed them.
	 */
	LinkedHashMap<String, Long> durationMap = MediaFileUtils.loadDurationMap();
	HashMap<String, String> ffmpegInfoMap = MediaFileUtils.loadFfmpegDurationMap();
	/**
	 * A raw list of path strings; playSelectedFiles casts its first entry to String.
	 */
	ArrayList playList = new ArrayList();
	/**
	 * ORDER BY clauses for the media store, indexed by sortMode. Entries 0 and 4 are the same
	 * clause, so those two modes sort alike. The CAST makes a resolution such as "1280x720" sort
	 * by its leading 1280.
	 */
	String[] sortOrders = {"date_modified DESC", "title COLLATE NOCASE", "title COLLATE NOCASE DESC", "date_modified", "date_modified DESC",
		"duration", "duration DESC", "CAST(resolution AS INTEGER) DESC"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// the theme's background, as EULA and Preferences set it, before the views inflate
		themeMode = MyApplication.currentTheme.backgroundMode;
		// setTheme only takes effect before super.onCreate and setContentView. Each mode falls
		// back on older SDKs: mode 1 gets Theme_Holo_Light on level 12 and Theme_Black on level
		// 10. A mode other than 0 to 2 keeps the manifest theme.
		if (themeMode == 0)
			setTheme(sdkLevel >= 14 ? android.R.style.Theme_DeviceDefault : sdkLevel >= 11 ? android.R.style.Theme_Holo : android.R.style.Theme_Black);
		else if (themeMode == 1)
			setTheme(sdkLevel >= 14 ? android.R.style.Theme_DeviceDefault_Light : sdkLevel >= 11 ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Black);
		else if (themeMode == 2)
			setTheme(sdkLevel >= 14 ? android.R.style.Theme_DeviceDefault_Wallpaper : sdkLevel >= 11 ? android.R.style.Theme_Holo_Wallpaper
				: sdkLevel >= 5 ? android.R.style.Theme_Wallpaper : android.R.style.Theme_Black);
		super.onCreate(savedInstanceState);
		// Any stored value other than 13, including the default 0 on a first run, opens EULA and
		// finishes before any view is found. onDestroy then sees fullListView null and skips
		// releaseResources.
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt("eula_value", 0) != 13) {
			startActivity(new Intent(this, EULA.class));
			finish();
			return;
		}
		// Must come before setContentView; the spinner it enables is switched by
		// setProgressBarIndeterminateVisibility in reloadList and presentActiveSeries.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.main);
		contentResolver = getContentResolver();
		density = getResources().getDisplayMetrics().density;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		reloadSettings();
		fullListView = (MyGridView) findViewById(R.id.grid);
		compactListView = (RefreshableListView2) findViewById(R.id.list);
		browserListView = (GalleryFlow) findViewById(R.id.gallery);
		scrollIndexView = (TextView) findViewById(R.id.gallery_text);
		emptyView = findViewById(R.id.empty);
		tabHeader = findViewById(R.id.tab_header);
		// The fields are assigned while the array is built. Array order equals tab number, which
		// setTabState relies on when it compares i with currentTab.
		View[] tabs = {tabButton0 = findViewById(R.id.tab0), tabButton1 = findViewById(R.id.tab1), tabButton2 = findViewById(R.id.tab2),
			tabButton3 = findViewById(R.id.tab3), tabButton4 = findViewById(R.id.tab4), tabButton5 = findViewById(R.id.tab5)};
		for (View tab : tabs)
			tab.setOnClickListener(tabClickListener);
		// Each view gets its own click listeners. Only the grid and the list get scroll and
		// refresher listeners, so the coverflow reports no scroll position.
		AdapterView[] views = {fullListView, compactListView, browserListView};
		for (AdapterView view : views) {
			view.setOnItemClickListener(new FileItemClickListener(this));
			view.setOnItemLongClickListener(new ItemLongClickListener(this));
		}
		fullListView.setOnScrollListener(new ScrollPositionListener(this));
		compactListView.setOnScrollListener(new ScrollPositionListener(this));
		fullListView.setListener(new ActivityRefresher(this));
		compactListView.setListener(new ActivityRefresher(this));
		compactListView.refreshListener = this;
		gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
		IntentFilter filter = new IntentFilter("gpc.myweb.hinet.net.PopupVideo.UpdateSharingListBecauseRemoved");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
		filter.addAction("gpc.myweb.hinet.net.PopupPlayer.Update");
		filter.addAction("gpc.myweb.hinet.net.PopupPlayer.Hide");
		registerReceiver(receiver, filter);
		// A filter with a data scheme matches only intents that carry data, so the media-scanner
		// actions with their file URIs get a second registration; the connectivity and app actions
		// carry no data and stay in the first.
		filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		registerReceiver(receiver, filter);
		billingHelper = new BillingEventListener(this, this, handler);
		billingHelper.checkBilling();
		String oldDecoder = MediaFileUtils.findVitamioPackage(this);
		// At most one prompt is shown: the old-decoder removal is offered first, and the
		// companion-app suggestion only when no old decoder is found.
		if (oldDecoder != null)
			new AlertDialog.Builder(this).setTitle(R.string.switch_decoder).setMessage(getString(R.string.main_remove_decoder) + "\n" + oldDecoder)
				.setPositiveButton(R.string.delete2, new UninstallAppListener(this, oldDecoder)).setNegativeButton(R.string.i_know2, new SaveVersionCode2Listener(this)).show();
		else if (!MediaFileUtils.checkCompanionInstalled(this))
			new AlertDialog.Builder(this).setTitle(R.string.more_gpcsoft_app).setMessage(MediaFileUtils.readAssetText("more.txt", "utf-8", this))
				.setPositiveButton(R.string.ok, new MarketLinkListener(this)).setNegativeButton(R.string.i_know2, new SaveVersionCodeListener(this)).show();
		// Highlights tab 0 at first, since currentTab starts at 0, and takes its text as
		// defaultTitle before the first load.
		setTabState();
		reloadList();
	}

	@Override
	protected void onDestroy() {
		if (fullListView != null)
			releaseResources();
		super.onDestroy();
	}

	void releaseResources() {
		// unregisterReceiver throws when the receiver is not registered, and that exception is
		// swallowed.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {}
		if (upnpBrowser != null)
			upnpBrowser.stop();
		// Releases both adapters as well, after the SSDP browser has stopped.
		resetList();
	}

	void reloadSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		largeText = settings.getBoolean("use_big_font", false);
		cropThumbs = settings.getBoolean("scale_thumbnail", false);
		playingPath = settings.getString("playing", "");
		// The default "/sdcard" applies when the key is absent, and surrounding spaces are trimmed
		// either way.
		sharePath = settings.getString("working_path", "/sdcard").trim();
		themeMode = MyApplication.currentTheme.backgroundMode;
	}

	static List<String> loadList(String name) {
		List<String> list = new ArrayList<String>();
		String data = SmartDialTW.fRead(MyApplication.dataDirPath + "/" + name);
		// A file that cannot be read gives an empty list, and blank lines are dropped: "a\n\nb\n"
		// yields [a, b].
		for (String line : data == null ? new String[0] : data.split("\n"))
			if (line.length() > 0)
				list.add(line);
		return list;
	}

	void updateSharingList() {
		pinnedPaths = loadList("favor_share");
	}

	/** Adds the path to the list or takes it out, and saves the list to its file (favor, favor_share, favor_private). */
	void toggleListEntry(String path, List<String> list) {
		// List.remove takes out only the first equal entry and returns false when there is none,
		// so the call toggles membership. The whole list is then written back: toggling b in [a,
		// b] writes "a\n".
		if (!list.remove(path))
			list.add(path);
		String contents = "";
		for (String line : list)
			contents += line + "\n";
		SmartDialTW.fWrite(MyApplication.dataDirPath + (list == favoritePaths ? "/favor" : list == pinnedPaths ? "/favor_share" : "/favor_private"), contents, 0);
		reloadList();
	}

	/** A row icon: toggles the row's path in the given list. */
	void performItemAction(int position, List<String> list) {
		String path;
		// Adapter modes 1 and 3 hold plain path strings, mode 4 holds items with a path, and every
		// other mode reads column 5 of the cursor row at that position.
		if (listAdapter.viewMode == 1 || listAdapter.viewMode == 3)
			path = listAdapter.localEntries.get(position);
		else if (listAdapter.viewMode == 4)
			path = listAdapter.remoteEntries.get(position).path;
		else {
			listAdapter.cursor.moveToPosition(position);
			path = listAdapter.cursor.getString(5);
		}
		toggleListEntry(path, list);
	}

	void setTabState() {
		View[] tabs = {tabButton0, tabButton1, tabButton2, tabButton3, tabButton4, tabButton5};
		// 0 clears the background of every tab but the current one.
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setBackgroundColor(i == currentTab ? 0xff3366aa : 0);
		// Every tab view must be a TextView for this cast to hold.
		defaultTitle = ((TextView) tabs[currentTab]).getText().toString();
	}

	/** A new tab: its list from the top, unfiltered; tab 2 asks for its category and tab 5 looks for shares. */
	void loadTabHost() {
		resetList();
		filterText = "";
		if (currentTab == 2) {
			String[] names = getResources().getStringArray(R.array.my_list_type);
			// The category dialog shows without blocking, so reloadList runs at once with the
			// category already set; DialogChoiceListener handles the choice when it is made.
			new AlertDialog.Builder(this).setTitle(R.string.main_tab_lists).setItems(names, new DialogChoiceListener(this)).show();
			reloadList();
		} else if (currentTab == 5 && upnpBrowser == null && PreferenceManager.getDefaultSharedPreferences(this).getInt("upnp_help", 0) != 13) {
			showChoice(R.string.upnp_help, MediaFileUtils.readAssetText("upnp_help.txt", "utf-8", this), new UpnpHelpDialogListener(this));
		} else if (currentTab == 5 && activeServer == null) {
			// with no share open, a search lists the servers again (after a wrong password too)
			if (upnpBrowser == null) {
				// Built once, client only, and kept until onNetworkLost drops it; later visits to
				// tab 5 only search again.
				upnpBrowser = new SsdpManager(this, false, ServerMode.Client_Only);
				upnpBrowser.setListener(new UpnpDeviceListener(this));
				upnpBrowser.start();
			}
			searchMediaServers();
		} else
			reloadList();
	}

	/** Loads the list of the current tab again, on a worker thread that ends in message 8; asked while a load runs, it waits for it. */
	void reloadList() {
		// Each call made during a load queues its own retry 100 ms later, so several calls can
		// each trigger a reload once loading clears.
		if (loading) {
			handler.postDelayed(new Runnable() {
				public void run() {
					reloadList();
				}
			}, 100);
			return;
		}
		// Copied before the load because resetList, which several callers run first, sets
		// firstVisibleItem to 0.
		savedPosition = firstVisibleItem;
		savedVisibleItemCount = visibleItemCount;
		setProgressBarIndeterminateVisibility(true);
		// Read before the branch so that, in tab 1, a reload keeps the folder that is open rather
		// than going back to the folder list.
		String folder = openFolder();
		if (currentTab == 5 && activeServer != null)
			presentActiveMediaServer(activeServer);
		else if (currentTab == 5)
			handler.sendEmptyMessage(8);
		else
			(currentTab == 1 && folder.length() > 0 ? new PathLoadThread(this, folder) : currentTab == 1 ? new VideoFolderQueryThread(this)
				: currentTab == 2 ? new FilteredLoadThread(this) : currentTab == 3 ? new SharedFileScanner(this)
				: currentTab == 4 ? new ListCopyThread(this) : new VideoQueryThread(this)).start();
	}

	/** The folder open in tab 1, if any: PathLoadThread keeps it in the adapter it fills. */
	String openFolder() {
		// In coverflow mode only the thumbnail adapter counts; otherwise only a list adapter in
		// mode 4 has a folder. With no adapter the result is "", which callers test with length().
		return displayMode == 2 && thumbnailAdapter != null ? thumbnailAdapter.currentPath
			: listAdapter != null && listAdapter.viewMode == 4 ? listAdapter.folderPath : "";
	}

	/** Pulling the list down. */
	public void onRefresh(RefreshableListView2 list) {
		reloadList();
	}

	/** Drops the adapters, off the screen first, and starts at the top. */
	void resetList() {
		// The views let go of the adapters before the adapters release their data.
		fullListView.setAdapter(null);
		compactListView.setAdapter(null);
		browserListView.setVisibility(View.GONE);
		if (listAdapter != null)
			listAdapter.release();
		if (thumbnailAdapter != null)
			thumbnailAdapter.release();
		listAdapter = null;
		thumbnailAdapter = null;
		firstVisibleItem = 0;
	}

	/** Opens a folder in tab 1. */
	void presentActiveSeries(String path) {
		resetList();
		setProgressBarIndeterminateVisibility(true);
		new PathLoadThread(this, path).start();
	}

	/** Back in an open folder: to its parent if it was opened from there, else to the folders. */
	void navigateUp() {
		// The parent of "/sdcard/Movies/Clips" is "/sdcard/Movies", which is loaded in place.
		// Otherwise the folder list is loaded again, and the flag is cleared in both cases.
		if (openedFromParent)
			presentActiveSeries(new File(openFolder()).getParent());
		else {
			resetList();
			reloadList();
		}
		openedFromParent = false;
	}

	/** The long press on a folder: plays all of it. */
	void onPopupActionClick(int position) {
		playList = new ArrayList();
		// The list adapter in mode 4 is asked first, then any list adapter, and only with no list
		// adapter the thumbnail items.
		playList.add(listAdapter != null && listAdapter.viewMode == 4 ? listAdapter.remoteEntries.get(position).path
			: listAdapter != null ? listAdapter.localEntries.get(position) : thumbnailAdapter.items.get(position).path);
		playSelectedFiles();
	}

	void playSelectedFiles() {
		// Writes one path per line to tmp_play_list for the player. playList must hold at least
		// one entry, since get(0) is read.
		String contents = "";
		for (Object path : playList)
			contents += path + "\n";
		SmartDialTW.fWrite(MyApplication.dataDirPath + "/tmp_play_list", contents, 0);
		String only = (String) playList.get(0);
		// A single directory entry starts the player with the directory's own tag; any other list
		// starts it with the temp-list tag.
		MediaFileUtils.startPopupPlayer(this, playList.size() == 1 && new File(only).isDirectory() ? "!@#$%/DIR/" + only : "!@#$%/TEMP");
	}

	void playFileExternally(String path) {
		startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "video/*"));
	}

	/** The file's information; its scan-chapters button opens the screenshot grid. */
	void showFileInfo(String name, final String path) {
		// createFileInfoDialog may return null, and then nothing is shown.
		AlertDialog dialog = MediaFileUtils.createFileInfoDialog(path, this, durationMap, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				genScreenshotThumbnails(path);
			}
		});
		if (dialog != null)
			dialog.show();
	}

	void showFileNotFound() {
		Toast.makeText(this, R.string.main_file_not_found, Toast.LENGTH_SHORT).show();
	}

	/** The resume thumbnail the player keeps for a played file. */
	static void removeRecord(Context context, String path) {
		// delete returns false when there is no thumbnail, and that result is ignored.
		new File(MediaFileUtils.getVideoCachePath(context, path)).delete();
	}

	void removeItem(int position) {
		// position indexes urlList directly. The list is saved before the reload shows it.
		urlList.remove(position);
		MediaFileUtils.saveUrlList(urlList);
		reloadList();
	}

	void clearChecked() {
		listAdapter.checkedItems = null;
	}

	/** Loads the thumbnails around the visible rows (once the new rows are laid out), or asks the running loader to start again from there. */
	void updateIcons() {
		if (listAdapter == null || listAdapter.thumbnails == null)
			return;
		// Rows not yet laid out report zero visible items, so the check is posted again (message
		// 24) 100 ms later for as long as that lasts.
		if (visibleItemCount == 0 && listAdapter.getCount() > 0 && (fullListView.isShown() || compactListView.isShown())) {
			handler.sendEmptyMessageDelayed(24, 100);
			return;
		}
		// Only one loader runs; the flag makes the running loader start again from the new
		// position.
		if (loadingThumbnails) {
			nextLevelRequested = true;
			return;
		}
		loadingThumbnails = true;
		stopRequested = nextLevelRequested = false;
		// Math.max keeps at least one column when the grid reports fewer, such as before it is
		// measured. The list and the coverflow count as one column.
		columnCount = displayMode == 0 ? Math.max(1, fullListView.getNumColumns()) : 1;
		new ThumbnailLoaderThread(this, false).start();
	}

	boolean freeThumbnailsOutside(int first, int last) {
		boolean freed = false;
		// The range is inclusive: with 10 slots, first 3 and last 5, loaded bitmaps in slots 0 to
		// 2 and 6 to 9 are freed. Each slot is emptied before its bitmap is recycled, and
		// loadedCount drops by one per bitmap.
		for (int i = 0; i < listAdapter.thumbnails.length; i++) {
			Bitmap bitmap = listAdapter.thumbnails[i];
			if ((i < first || i > last) && bitmap != null) {
				listAdapter.thumbnails[i] = null;
				bitmap.recycle();
				listAdapter.loadedCount--;
				freed = true;
			}
		}
		return freed;
	}

	/** A new adapter: the thumbnail loader of the old one stops. */
	void onAdapterInit() {
		// Stays false when no loader runs, so a later updateIcons starts one without an early
		// stop.
		stopRequested = loadingThumbnails;
	}

	void redrawItemButtons() {
		fullListView.invalidateViews();
		compactListView.invalidateViews();
	}

	void hidePlayer() {
		// The rows are redrawn so that none still compares equal to the old playing path.
		playingPath = "";
		redrawItemButtons();
	}

	/** Runs on the loaders' threads. */
	boolean isStorageReady() {
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it counts as not ready.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Runs on the loaders' threads: a file's item with its media-store id, duration and resolution; a folder's with its file count. */
	MediaItem createMediaItem(String path) {
		File file = new File(path);
		MediaItem item = new MediaItem();
		item.name = file.getName();
		item.path = path;
		item.lastModified = file.lastModified();
		// A folder's length is its entry count and a file's is its size in bytes.
		item.length = file.isDirectory() ? file.list().length : file.length();
		if (file.isDirectory())
			item.type = "DIR";
		// The media store is matched by exact path. With no row, id, duration and resolution keep
		// their defaults.
		Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {"_id", "duration", "resolution"}, "_data=?", new String[] {path}, null);
		if (cursor != null && cursor.moveToFirst()) {
			item.id = cursor.getLong(0);
			item.duration = cursor.getLong(1);
			item.resolution = cursor.getString(2);
		}
		if (cursor != null)
			cursor.close();
		// The file is checked for existence only after the query, and a missing path yields null.
		return file.exists() ? item : null;
	}

	/** Runs on the loaders' threads: the folder's subfolders (items false) or its media files and subfolders as items, less the private ones. */
	void scanPath(String path, boolean items) {
		// listFiles returns null for a path that is not a readable directory, and that is treated
		// as empty. The filter gets the current filterText.
		File[] files = new File(path).listFiles(new MediaFileFilter(filterText));
		for (File file : files == null ? new File[0] : files)
			if (excludedPaths.contains(file.getPath()))
				continue;
			else if (!items && file.isDirectory())
				listAdapter.localEntries.add(file.getPath());
			else if (items)
				(displayMode == 2 ? thumbnailAdapter.items : listAdapter.remoteEntries).add(createMediaItem(file.getPath()));
	}

	static void stopPlayerService(PopupVideoActivity activity) {
		// stopService on a service that is not running has no effect, so all eight are asked.
		Class[] services = {PopupPlayerService1.class, PopupPlayerService2.class, PopupPlayerService3.class, PopupPlayerService4.class,
			PopupPlayerService5.class, PopupPlayerService6.class, PopupPlayerService7.class, PopupPlayerService8.class};
		for (Class service : services)
			activity.stopService(new Intent(activity, service));
	}

	/** Rebuilds the thumbnail cache of every video, with its progress (messages 84 and 83). */
	void onConfirmed() {
		setProgressMessage(this, getString(R.string.main_scan_thumbnails), "");
		new MediaScanThread(this).start();
	}

	void genScreenshotThumbnails(String path) {
		setProgressMessage(this, getString(R.string.scan_chapter), path);
		new ChapterDialogThread(this, path).start();
	}

	static void setProgressMessage(PopupVideoActivity activity, String message, String path) {
		// Each call replaces the previous dialog in progressDialog, and cancelling it goes to
		// CancelListener.
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity.progressDialog.setMessage(message);
		activity.progressDialog.setOnCancelListener(new CancelListener(activity));
		activity.progressDialog.show();
	}

	/** The list of LAN shares found so far, or a wait until one is found. */
	void searchMediaServers() {
		String[] names = new String[mediaServers.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = mediaServers.get(i).name.split("@-_bS@")[0];
		// Exactly one of the two flags is true. Any earlier dialog is dismissed first, so one
		// dialog stays up.
		serverListVisible = names.length > 0;
		serverSearchPending = names.length == 0;
		if (searchDialog != null)
			searchDialog.dismiss();
		// With no server yet this is an indeterminate, cancellable progress dialog; both kinds
		// report a cancel to DialogCancelListener.
		searchDialog = serverListVisible ? new AlertDialog.Builder(this).setTitle(R.string.group_share).setItems(names, new ItemSelectListener(this)).create()
			: ProgressDialog.show(this, getString(R.string.group_share), getString(R.string.plz), true, true);
		searchDialog.setOnCancelListener(new DialogCancelListener(this));
		searchDialog.show();
	}

	/** A LAN share's error, as a message under the sharing title. */
	static void showUpnpError(PopupVideoActivity activity, int message) {
		MediaFileUtils.showDialogWithResourceMessage(activity.context, R.string.group_share, message);
	}

	static void openShareInfo(PopupVideoActivity activity, ShareInfo share) {
		EditText input = new EditText(activity);
		input.setId(R.id.input);
		// The title shows the share's display name only, cut at the same separator as the server
		// list.
		new AlertDialog.Builder(activity).setTitle(share.name.split("@-_bS@")[0]).setView(input)
			.setPositiveButton(R.string.ok, new InputConfirmListener(activity, input, share)).setNegativeButton(R.string.cancel, new CancelDialogListener(activity)).show();
	}

	void presentActiveMediaServer(ShareInfo share) {
		// Set before loading, so a later reloadList in tab 5 reloads this share instead of
		// searching.
		activeServer = share;
		new PlaylistLoaderThread(this, share).start();
	}

	void cancelPending() {
		pendingAction = 0;
		busy = serverListVisible = false;
		if (searchDialog != null)
			searchDialog.dismiss();
	}

	static void onUpnpHelpAccepted(PopupVideoActivity activity) {
		activity.pendingAction = 0;
	}

	void playPendingItem() {
		loadTabHost();
	}

	void onNetworkLost() {
		// Dropping the browser makes the next visit to tab 5 build and start a new one.
		if (upnpBrowser != null)
			upnpBrowser.stop();
		upnpBrowser = null;
		activeServer = null;
		mediaServers.clear();
		reloadList();
	}

	void onNetworkAvailable() {
		loadTabHost();
	}

	/** The address the user typed is played as it is. */
	void applyUrl() {
		currentUrl = currentUrl.trim();
	}

	/** A web address is played at once, with no video information fetched first. */
	boolean needsVideoInfo() {
		return false;
	}

	void onBillingSupported() {
		MediaFileUtils.showBuyDialog(this, new BuyApp1Listener(this));
	}

	/** The in-app file that MediaFileUtils.checkLicense reads keeps the bought items, each ending in "\r"; one no longer bought leaves it. */
	void onConsumePurchaseStateChanged(String item, boolean purchased) {
		// Re-adding moves the item to the end and removes any copies: with "a\rb\r" and item b,
		// buying writes "a\rb\r" and losing it writes "a\r". The licence is checked again
		// afterwards.
		String data = SmartDialTW.fRead(MyApplication.dataDirPath + "inapp"), contents = "";
		for (String line : data == null ? new String[0] : data.split("\r"))
			if (line.length() > 0 && !line.equals(item))
				contents += line + "\r";
		SmartDialTW.fWrite(MyApplication.dataDirPath + "inapp", purchased ? contents + item + "\r" : contents, 0);
		MediaFileUtils.checkLicense(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes up from an open folder first, and asks before leaving while player windows are
		// open. It returns true whenever it handled the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentTab == 1 && openFolder().length() > 0)
			navigateUp();
		else if (keyCode == KeyEvent.KEYCODE_BACK && !PopupPlayerService.windowStack.isEmpty())
			new AlertDialog.Builder(this).setMessage(R.string.main_stop_playing).setPositiveButton(R.string.ok, new ExitConfirmListener(this, 1))
				.setNegativeButton(R.string.cancel, new ExitConfirmListener(this, 1)).show();
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item id equals its index here, and onOptionsItemSelected branches on those ids.
		int[] titles = {R.string.main_search, R.string.main_sort, R.string.main_grid, R.string.main_list, R.string.main_coverflow, R.string.main_web_address,
			R.string.main_delete_checked, R.string.main_scan_thumbnails, R.string.main_settings, R.string.main_buy};
		for (int i = 0; i < titles.length; i++)
			menu.add(0, i, i, titles[i]);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The dialog and the input field are built for every item, though only the search, sort,
		// address and confirm branches show them.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(item.getTitle());
		EditText input = new EditText(this);
		input.setId(R.id.input);
		if (id == 0) {
			input.setText(lastQuery);
			input.setOnKeyListener(new SearchFieldKeyListener(this, input));
			dialog.setView(input).setPositiveButton(R.string.ok, new TitleInputListener(this, input)).setNegativeButton(R.string.cancel, null).show();
		} else if (id == 1)
			dialog.setSingleChoiceItems(R.array.sort_list, sortMode, new SortChoiceListener(this)).show();
		else if (id <= 4) {
			// Ids 2, 3 and 4 map to display modes 0, 1 and 2, and the list restarts from the top
			// in the new view.
			displayMode = id - 2;
			resetList();
			reloadList();
		} else if (id == 5) {
			input.setText(currentUrl);
			input.setOnKeyListener(new UrlFieldKeyListener(this, input));
			dialog.setView(input).setPositiveButton(R.string.main_add, new UrlAddToListListener(this, input)).setNeutralButton(R.string.play, new UrlInputListener(this, input)).show();
		} else if (id == 6 && listAdapter != null && listAdapter.checkedItems != null) {
			List<String> paths = new ArrayList<String>();
			for (String path : listAdapter.checkedItems)
				if (path != null)
					paths.add(path);
			dialog.setMessage(paths.toString()).setPositiveButton(R.string.delete2, new DeleteFilesListener(this, paths)).setNegativeButton(R.string.cancel, null).show();
		} else if (id == 7 && confirmRequired) {
			confirmDialogShowing = true;
			dialog.setPositiveButton(R.string.ok, new ConfirmDialogListener(this)).setNegativeButton(R.string.cancel, new ConfirmDialogListener(this))
				.setOnCancelListener(new DismissCancelListener(this)).show();
		} else if (id == 7)
			onConfirmed();
		else if (id == 8)
			startActivityForResult(new Intent(this, Preferences.class), 0);
		else if (id == 9)
			MediaFileUtils.showBuyDialog(this, new BuyApp1Listener(this));
		return true;
	}

	/** A question whose listener takes both answers. */
	void showChoice(int title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, listener).setNegativeButton(R.string.cancel, listener).show();
	}

	/** The result codes of Preferences. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 742 empties the pinned list and its file. Code 13 offers removing the decoder and
		// 12 installing it, and 88 shows the licence notice.
		if (resultCode == 742) {
			pinnedPaths.clear();
			SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor_share", "", 0);
		} else if (resultCode == 12 || resultCode == 13)
			showChoice(R.string.switch_decoder, getString(resultCode == 13 ? R.string.main_remove_decoder : R.string.main_install_decoder),
				new VitamioInstallListener(this, resultCode == 13, resultCode == 12));
		else if (resultCode == 88)
			Toast.makeText(this, R.string.license, Toast.LENGTH_LONG).show();
		// Runs for every result, a cancel included, so maps, settings and list always reflect the
		// file state.
		durationMap = MediaFileUtils.loadDurationMap();
		ffmpegInfoMap = MediaFileUtils.loadFfmpegDurationMap();
		reloadSettings();
		reloadList();
	}
}
