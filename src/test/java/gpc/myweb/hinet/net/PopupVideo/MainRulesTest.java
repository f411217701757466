/*
 * Tests the rules that the main screen's lists depend on. It covers MediaItem's eight sort orders
 * chosen by the static sortMode, row recycling, the favourite, pinned and excluded lists and the
 * files that keep them, the loaders' filtering for each tab, and which list view is shown for each
 * tab and display mode. Each test starts from a settled activity built after
 * MainScreenTest.device(). The tests then change the activity's fields directly, call reloadList
 * or presentActiveSeries, and settle again before checking the adapter, title or view visibility.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static gpc.myweb.hinet.net.PopupVideo.MainScreenTest.path;
import static gpc.myweb.hinet.net.PopupVideo.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the main screen's jobs rest on: orders, list toggles and their files, the loaders' filters, and how message 8 picks the view. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {
	PopupVideoActivity activity;

	@Before
	public void setUp() throws Exception {
		MainScreenTest.device();
		activity = Robolectric.buildActivity(PopupVideoActivity.class).setup().get();
		settle(activity);
	}

	/**
	 * Only the fields that the comparisons read are set on the item.
	 */
	static MediaItem item(String name, long date, long duration, String resolution) {
		MediaItem item = new MediaItem();
		item.name = name;
		item.lastModified = date;
		item.duration = duration;
		item.resolution = resolution;
		return item;
	}

	@Test
	public void mediaItemsSortInTheEightOrders() {
		List<MediaItem> items = Arrays.asList(item("b", 2, 30, "1280x720"), item("A", 3, 10, "640x360"), item("c", 1, 20, "1920x1080"));
		// Take b(date 2, duration 30, 1280x720), A(3, 10, 640x360) and c(1, 20, 1920x1080). Mode 5
		// sorts by duration 10, 20, 30, giving "Acb". Mode 3 sorts by date 1, 2, 3, giving "cbA".
		// Mode 7 puts the widest first, giving "cbA". Mode 1 puts "A" before "b", so name order
		// ignores case.
		String[] expected = {"cAb", "Abc", "cbA", "cbA", "Abc", "Acb", "bcA", "cbA"};
		for (int mode = 0; mode < expected.length; mode++) {
			// sortMode is static and compareTo reads it, so it must be set before each sort.
			PopupVideoActivity.sortMode = mode;
			List<MediaItem> sorted = new ArrayList<MediaItem>(items);
			Collections.sort(sorted);
			assertEquals("mode " + mode, expected[mode], sorted.get(0).name + sorted.get(1).name + sorted.get(2).name);
		}
		// by resolution, one without a resolution is the narrowest whichever way it is compared
		PopupVideoActivity.sortMode = 7;
		MediaItem wide = item("z", 1, 1, "1920x1080"), none = item("m", 1, 1, null), narrow = item("a", 1, 1, "640x360");
		// A negative result puts the receiver first, so in mode 7 the wider item always sorts
		// ahead.
		assertEquals(-1, wide.compareTo(narrow));
		assertEquals(-1, narrow.compareTo(none));
		assertEquals(-1, wide.compareTo(none));
	}

	@Test
	public void aRecycledRowDropsTheHdBadgeOfTheVideoItShowedBefore() throws Exception {
		// A 16-byte file gives the scanner no video size, so the row for this file has no
		// resolution.
		java.nio.file.Files.write(new File(path("Movies/unknown.mp4")).toPath(), new byte[16]); // no size the scanner can read
		activity.reloadList();
		settle(activity);
		int hd = -1, unknown = -1;
		for (int i = 0; i < activity.listAdapter.getCount(); i++) {
			activity.listAdapter.cursor.moveToPosition(i);
			String video = activity.listAdapter.cursor.getString(5);
			if (video.endsWith("holiday.mp4"))
				hd = i;
			else if (video.endsWith("unknown.mp4"))
				unknown = i;
		}
		View row = activity.listAdapter.getView(hd, null, activity.fullListView);
		// The row built for holiday.mp4 is passed back in as the recycled view for unknown.mp4.
		row = activity.listAdapter.getView(unknown, row, activity.fullListView);
		ColorDrawable badge = (ColorDrawable) ((RowViewHolder) row.getTag()).flagIcon.getBackground();
		// The reused row must reset the badge to transparent instead of keeping the HD colour from
		// holiday.mp4.
		assertEquals(Color.TRANSPARENT, badge.getColor());
	}

	@Test
	public void listTogglesAddThenRemoveAndKeepTheirFiles() throws Exception {
		String clip = path("Movies/clip.mp4");
		activity.toggleListEntry(clip, activity.favoritePaths);
		activity.toggleListEntry(clip, activity.pinnedPaths);
		activity.toggleListEntry(clip, activity.excludedPaths);
		// Toggling favourites a second time removes the entry. Pinned and excluded are toggled
		// once each and keep it.
		activity.toggleListEntry(clip, activity.favoritePaths);
		settle(activity);
		// A new activity reads the three lists back from their files, so this checks what was
		// saved, not what is in memory.
		PopupVideoActivity again = Robolectric.buildActivity(PopupVideoActivity.class).setup().get();
		assertEquals(Collections.emptyList(), again.favoritePaths);
		assertEquals(Arrays.asList(clip), again.pinnedPaths);
		assertEquals(Arrays.asList(clip), again.excludedPaths);
	}

	@Test
	public void loadersLeaveOutPrivateMissingHiddenAndUnmatchedFiles() throws Exception {
		new File(path("Movies/notes.txt")).createNewFile();
		MainScreenTest.video("Movies/.hidden.mp4", 1000, 320, 240);
		activity.currentTab = 1;
		activity.presentActiveSeries(path("Movies"));
		settle(activity);
		// Tab 1 lists the Movies folder. notes.txt does not match and .hidden.mp4 is hidden, so
		// only 2 rows remain.
		assertEquals(2, activity.listAdapter.getCount());
		activity.toggleListEntry(path("Movies/clip.mp4"), activity.excludedPaths);
		// An excluded folder hides every video under it, and an excluded file hides only itself,
		// leaving "Videos [1]".
		activity.toggleListEntry(path("Camera"), activity.excludedPaths);
		activity.currentTab = 0;
		activity.reloadList();
		settle(activity);
		assertEquals("Videos [1]", activity.getTitle().toString());
		// Of the two pinned paths, gone.mp4 does not exist, so tab 2 with category 2 lists only
		// holiday.mp4.
		activity.pinnedPaths.addAll(Arrays.asList(path("Movies/gone.mp4"), path("Movies/holiday.mp4")));
		activity.currentTab = 2;
		activity.categoryIndex = 2;
		activity.reloadList();
		settle(activity);
		assertEquals(1, activity.listAdapter.getCount());
		activity.durationMap.put(path("Camera/birthday.mp4"), 0L);
		activity.durationMap.put(path("Movies/holiday.mp4"), 0L);
		// On tab 3 the entries come from durationMap. The filter "HOLI" still matches holiday.mp4,
		// so matching ignores case.
		activity.filterText = "HOLI";
		activity.currentTab = 3;
		activity.reloadList();
		settle(activity);
		assertEquals(path("Movies/holiday.mp4"), activity.listAdapter.remoteEntries.get(0).path);
		assertEquals(1, activity.listAdapter.getCount());
	}

	@Test
	public void message8ShowsTheGalleryOnlyForVideoListsInCoverflow() throws Exception {
		// Display mode 2 on the video list shows the browser list view.
		activity.displayMode = 2;
		activity.reloadList();
		settle(activity);
		assertEquals(View.VISIBLE, activity.browserListView.getVisibility());
		activity.tabButton1.performClick();
		settle(activity);
		// Tab 1 hides the browser list and shows the compact list instead.
		assertEquals(View.GONE, activity.browserListView.getVisibility());
		assertEquals(View.VISIBLE, activity.compactListView.getVisibility());
		activity.urlList.add("http://example.com/a.mp4\rhttp://example.com/a.mp4");
		activity.tabButton4.performClick();
		settle(activity);
		// The URL tab also uses the compact list even though displayMode is still 2.
		assertEquals(View.VISIBLE, activity.compactListView.getVisibility());
		activity.displayMode = 0;
		activity.tabButton0.performClick();
		settle(activity);
		activity.filterText = "nothing like it";
		activity.reloadList();
		settle(activity);
		// A filter that matches nothing shows the empty view, and the title count falls to 0.
		assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
		assertEquals("Videos [0]", activity.getTitle().toString());
	}
}
