/*
 * Asks a remote page for this device's number, parses the reply by its leading marker, stores the
 * number in the default shared preferences under "have_number", and can end the process when the
 * reply marks the number wrong. checkDeviceNumber first calls fetchUrlContent, which does blocking
 * network I/O and returns null when no network is connected or the request fails. A static flag
 * turns away a second check started while one is running. Call it off the main thread.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DeviceNumberChecker {

	// 檢查一機一碼, 判定為錯誤號碼且 autoQuit 時會自動結束程式, 抓取網路資料時不可以用主執行緒
	public static String checkDeviceNumber(Context appContext, boolean autoQuit) {
		if (checking) {
			return "0"; // 防止重複執行
		} else {
			checking = true;
		}
		String newNumber = "0";
		boolean write_number = true;

		String strContent = fetchUrlContent(appContext, SmartDialTW.getString2(15), "BIG5");

		try {
			boolean error_number = false;
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			// No reply: nothing is written and "0" is returned, so a missing network leaves the
			// stored number as it was.
			if (strContent == null) {
				error_number = false;
				write_number = false;
			} else if (strContent.indexOf("I am a header") >= 0) { // 取得的網頁開頭
				int pm = 0;
				if (strContent.indexOf(deviceId) >= 0) { // 一機一碼
					String tmp = strContent.substring(strContent.indexOf(deviceId)); // 只要後段有自己序號的內容
					// Example: with device id ABC and a reply part "ABC,12345<br>...", pm is the
					// comma index 3, the <br> becomes \r\n, and the substring from 4 up to the
					// character before \n gives "12345" without the \r.
					pm = tmp.indexOf(",");
					tmp = tmp.replace("<br>", "\r\n");
					newNumber = tmp.substring(pm + 1, tmp.indexOf("\n") - 1);
				} else { // 沒找到自己的序號
					error_number = true;
				}
			} else if (strContent.startsWith("X")) {
				// An "X" reply marks the number wrong and forces autoQuit, so the process ends
				// even when the caller passed false.
				error_number = true;
				autoQuit = true;
			} else if (strContent.startsWith("Z")) {
				// A "Z" reply also stores "0", but the process ends only when the caller passed
				// autoQuit.
				error_number = true;
			} else if (strContent.startsWith("Y")) { // 號碼資料放到newNumber
				// The number follows the first character, e.g. "Y12345" gives "12345".
				newNumber = strContent.substring(1);
				error_number = false;
			} else {
				error_number = false; // 有網, 但回應的內容不符合
				write_number = false;
			}
			if (error_number && autoQuit) { // 判定為錯誤號碼
				newNumber = "0"; // 顯示錯誤號碼
			}

			// Written before the kill below, with commit so the value is saved before the process
			// can end.
			if (write_number) {
				// 寫入到這個程式在手機上的存取空間
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("have_number", newNumber);
				prefsEditor.commit();
			}
			if (error_number && autoQuit) { // 判定為錯誤號碼
				// Ends the app's own process, so the flag reset and return below are not reached.
				Process.killProcess(Process.myPid());
			}
		} catch (Exception e) {
			// Any failure, e.g. a reply with no newline after the number, still resets the flag
			// and returns whatever newNumber held.
			e.printStackTrace();
		}
		checking = false;
		return newNumber;
	}

	/**
	 * Static, so it is shared by every caller in the process.
	 */
	private static boolean checking = false; // 是否正在執行一機一碼檢查

	// 開始搜尋網頁, 不可以在主執行緒裡面執行
	private static String fetchUrlContent(Context appContext, String newsurl, String encoding) {
		// Stays null when there is no network, the request fails or no stream is returned.
		String result = null;
		ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks = connectivity != null ? connectivity.getAllNetworkInfo() : null;
		boolean hasNet = false;
		if (networks != null) {
			for (int i = 0; i < networks.length; i++) {
				// Any connected network counts, not only the active one.
				if (networks[i].isConnected()) { // WIFI 或者 4G, 只要有一個連結則為真
					hasNet = true;
				}
			}
		}
		if (hasNet) {
			try {
				// 有網路, 但未必是wifi(可以用的網路)
				ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				// When no network is active or the active one is not reported as WIFI, the mobile
				// default proxy is written into JVM-wide system properties, which also affect
				// later HttpURLConnections in the process.
				if (cm != null && (cm.getActiveNetworkInfo() == null || cm.getActiveNetworkInfo().getTypeName() == null || !cm.getActiveNetworkInfo().getTypeName().equals("WIFI"))) {
					// 非wifi將嘗試mobile設定的proxy
					String h = Proxy.getDefaultHost(); // 代理伺服器的主機
					int p = Proxy.getDefaultPort(); // 代理伺服器的Port
					if (h != null && p != -1) {
						System.setProperty("http.proxyHost", h);
						System.setProperty("http.proxyPort", Integer.toString(p));
					}
				}
				URL url = new URL(newsurl);
				HttpURLConnection huc = (HttpURLConnection) url.openConnection();
				huc.setRequestMethod("GET");
				huc.setDoOutput(true);
				huc.setDoInput(true);
				huc.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
				// The encoding argument is only sent in this header; the reply is decoded below
				// with the platform default charset.
				huc.setRequestProperty("Content-type", "text/html; charset=" + encoding);
				huc.setRequestProperty("Accept-Language", "zh-tw");
				huc.setConnectTimeout(5 * 1000);
				huc.setReadTimeout(5 * 1000);
				huc.connect();
				InputStream instr = huc.getInputStream();
				if (instr != null) { // 讀取網路資料
					int bufferSize = 64;
					byte[] buffer = new byte[bufferSize];
					int count = 0;
					int rsz = 0;
					byte[] data = new byte[0];
					// Each read of up to 64 bytes grows data by copying into a new array of the
					// running total, e.g. reads of 64 then 20 bytes give arrays of 64 then 84.
					while ((rsz = instr.read(buffer)) > 0) {
						count += rsz;
						byte[] temp = new byte[count];
						System.arraycopy(data, 0, temp, 0, data.length); // 先把舊的資料複製進去
						System.arraycopy(buffer, 0, temp, data.length, rsz); // 後面跟上新的資料
						data = temp;
					}
					result = new String(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} // end of hasNet
		return result; // 網路有問題不會出錯誤訊息, 直接傳回null
	}
}
