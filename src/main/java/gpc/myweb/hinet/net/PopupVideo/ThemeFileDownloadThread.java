/*
 * Downloads one theme file over HTTP into the app folder under the saved working path, off the UI
 * thread. Each chunk written sends message 84 with the running byte total to ThemeDownload's
 * handler; at the end message 85 carries 0 when the saved file is at least the reported length,
 * otherwise 1 and the file is deleted. The progress dialog's maximum is taken from the content
 * length before reading starts.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * 皮膚連結檔案下載執行緒
 */
final class ThemeFileDownloadThread extends Thread {
	final ThemeDownload download;
	private final String fileName, url;
	ThemeFileDownloadThread(ThemeDownload download, String fileName, String url){
		this.download = download;
		this.fileName = fileName;
		this.url = url;
	}

	@Override
	public void run() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(download.context);
		String workingPath = sharedPreferences.getString("working_path", "/sdcard");
		workingPath = workingPath.replaceAll("\n", "");
		workingPath = workingPath.replaceAll("\r", "");
		// Only the last part of fileName is kept, so a name like a/b/theme.zip is saved as
		// theme.zip in the app folder.
		String path = workingPath+"/"+MyApplication.appDirName+"/"+new File(fileName).getName();
		Log.i("PopupVideo", "Grab the theme from "+url+" > "+path);
		// Starts as failed, so any exception before the length check still reports 1 and deletes
		// the file.
		int resultFailed = 1;
		try {
			HttpURLConnection httpURLConnection = (HttpURLConnection)(new URL(url)).openConnection();
			// a plain GET: output would turn the request into a POST
			httpURLConnection.setDoOutput(false);
			httpURLConnection.setDoInput(true);
			httpURLConnection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
			httpURLConnection.setRequestProperty("Accept-Language", "zh-tw");
			// getContentLength is -1 when the server sends no length; then the final size check
			// passes for any file size.
			int contentLength = httpURLConnection.getContentLength();
			download.progressDialog.setMax(contentLength);
			File outputFile = new File(path);
			try (InputStream inputStream = httpURLConnection.getInputStream();
					OutputStream outputStream = new FileOutputStream(outputFile)) {
				byte data[] = new byte[2048];
				int bytesRead = 0, total = 0;
				while ((bytesRead = inputStream.read(data)) != -1) {
					outputStream.write(data, 0, bytesRead);
					outputStream.flush();
					// total counts bytes as written, which matches the dialog maximum when the
					// length is known.
					total = total + bytesRead;
					Message msg = download.handler.obtainMessage(84);
					msg.arg1 = total;
					download.handler.sendMessage(msg);
				}
			} finally {
				// Runs even when reading or writing throws.
				httpURLConnection.disconnect();
			}
			if(outputFile.length()<contentLength){
				resultFailed = 1;
			}else{
				resultFailed = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(resultFailed == 1){
			(new File(path)).delete();
		}
		Message msg = download.handler.obtainMessage(85);
		msg.arg1 = resultFailed;
		download.handler.sendMessage(msg);
	}
}
