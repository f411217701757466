package gpc.myweb.hinet.net.PopupVideo;

import android.os.Message;

import com.jalretra.info.CacheKeyHelper;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.util.List;

/**
 * Resolves the playable URL off the main thread and posts it to the handler as message 66.
 */
final class PopupUrlFetchThread extends Thread {
	PopupUrlFetchThread(PopupPlayerService popupPlayerService, String videoId, String pageUrl) {
		this.service = popupPlayerService;
		youtubeId = videoId;
		this.pageUrl = pageUrl;
	}

	@Override
	public final void run() {
		Message m = service.handler.obtainMessage(66);
		try {
			// Index 0 is the stream, 1 the display name and 2 the page. A stream found plays
			// directly; without one the window's WebView opens the page.
			String info[] = CacheKeyHelper.getVideoInfo(youtubeId, service.mYTHTML5);
			service.youtubeLoading = info[0] != null;
			m.obj = service.youtubeLoading ? info[0] : info[2]; // 影片實際網址
			service.title = info[1] != null ? info[1] : pageUrl; // 影片名稱
			List<String> savedUrl = MediaFileUtils.loadUrlList();
			// Drops the placeholder entry named by its URL, then adds the resolved name paired with
			// the same URL.
			String key = pageUrl + "\r" + pageUrl;
			String key2 = service.title + "\r" + pageUrl;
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
	private final String pageUrl;
	private final String youtubeId;
}
