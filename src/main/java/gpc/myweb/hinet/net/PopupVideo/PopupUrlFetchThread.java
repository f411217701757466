package gpc.myweb.hinet.net.PopupVideo;

import android.os.Message;

import com.jalretra.info.CacheKeyHelper;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.util.List;

/**
 * Resolves the playable URL off the main thread and posts it to the handler as message 66.
 */
final class PopupUrlFetchThread extends Thread {
	PopupUrlFetchThread(PopupPlayerService popupPlayerService, String filename, String urlTitle) {
		this.service = popupPlayerService;
		url = filename;
		title = urlTitle;
	}

	@Override
	public final void run() {
		Message m = service.handler.obtainMessage(66);
		try {
			// Index 0 is the stream, 1 the display name and 2 the page. A stream found plays
			// directly; without one the window's WebView opens the page.
			String p[] = CacheKeyHelper.getVideoInfo(url, service.mYTHTML5);
			service.youtubeLoading = p[0] != null;
			m.obj = service.youtubeLoading ? p[0] : p[2]; // 影片實際網址
			service.title = p[1] != null ? p[1] : title; // 影片名稱
			List<String> savedUrl = MediaFileUtils.loadUrlList();
			// Drops the placeholder entry whose name equals its title, then adds the resolved name
			// paired with the same title.
			String key = title + "\r" + title;
			String key2 = service.title + "\r" + title;
			savedUrl.remove(key);
			if (!savedUrl.contains(key2)) { // 同名就不要再新增
				savedUrl.add(key2); // 新的影片名稱
			}
			MediaFileUtils.saveUrlList(savedUrl);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The page is sent even when the feed cannot be read, and an error here still posts the
			// message, with what was found before it.
			service.handler.sendMessage(m);
		}
	}

	final PopupPlayerService service;
	private final String title;
	private final String url;
}
