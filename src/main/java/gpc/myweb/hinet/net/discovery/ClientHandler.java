/*
 * Serves one accepted connection by reading a single request, decrypting it when possible,
 * reloading the shared list and answering one of three commands. GET streams a shared file from an
 * offset the peer sends back, with an optional progress notification whose cancel action reaches
 * server.cancelledId. LIST returns gzip-compressed file metadata, and MEDIA_CONTROL forwards
 * playback commands to the popup player. The static activeClients counter is raised on entry and
 * lowered on exit.
 */
package gpc.myweb.hinet.net.discovery;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;
import gpc.myweb.hinet.net.PopupVideo.R;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

//thread for client-side socket
public final class ClientHandler implements Runnable {
	final ShareServer server;
	private Socket socket;

	public ClientHandler(ShareServer server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void run() {
		++ShareServer.activeClients;

		int notificationId = 0;
		RandomAccessFile rf = null;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(server.context);
		
		try {
			socket.setSoTimeout(6000);

			BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
			BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
			String req_ip = socket.getInetAddress().toString().replaceAll("/", "");

			// AES key is the peer address plus this device's uid
			String realAesKey = socket.getInetAddress().toString() + server.uid;
			byte[] request_enc = new byte[1024];
			// One read takes whatever has arrived, up to 1024 bytes, so the whole request must
			// arrive in that single read.
			int enc_len = in.read(request_enc);
			// The key keeps the slash that InetAddress.toString() puts before the address, which
			// req_ip strips. A request that fails to decrypt is taken as plain text. If the peer
			// closed at once, enc_len is -1 and that fallback throws, which ends the handler.
			byte[] request_enc_dec = AesUtil.decrypt(request_enc, realAesKey, enc_len);
			String request;
			if (request_enc_dec != null) request = new String(request_enc_dec);
			else request = new String(request_enc, 0, enc_len);

			// reload shared list on every request
			try {
				String fullpath = MyApplication.dataDirPath + "/favor_share";
				String list = SmartDialTW.fRead(fullpath);
				// The file holds one path per line. Entries whose file is missing or empty are
				// then dropped, walking backwards so each removal leaves the unvisited indices in
				// place.
				server.sharedFiles = new ArrayList<String>(Arrays.asList(list.split("\n")));

				for (int i = server.sharedFiles.size()-1; i >= 0; i--) {
					File file = new File((String) server.sharedFiles.get(i));
					if (!file.exists() || file.length() <= 0) server.sharedFiles.remove(i);
				}
			} catch (Exception ex) { server.sharedFiles = null;}
			// A failure while reading the list leaves an empty list, so this request sees no
			// shared files rather than null.
			if (server.sharedFiles == null) server.sharedFiles = new ArrayList<String>();

			if (request.startsWith("GET ")) {
				// The text after the prefix is used as a path and must match a shared-list entry
				// exactly.
				String req_fn = request.replace("GET ", "");
				File file = new File(req_fn);
				
				if (server.sharedFiles != null && server.sharedFiles.contains(req_fn)) {
					if (file.exists() && file.length() > 0) {
						// send available file length
						long read_length = 0;
						String available_len = "GET_LENGTH=" + file.length();
						out.write(available_len.getBytes());
						out.flush();
						
						byte[] fOffset_enc = new byte[1024];
						enc_len = in.read(fOffset_enc);
						byte[] fOffset_enc_dec = AesUtil.decrypt(fOffset_enc, realAesKey, enc_len);
						// A reply that fails to decrypt gives null here, and the handler then ends
						// through the outer catch.
						String fOffset_wk = new String(fOffset_enc_dec, 0, fOffset_enc_dec.length);
						
						// content : OK + token + newline + file offset
						if (fOffset_wk.startsWith("OK" + server.token + "\r\n")) {
							fOffset_wk = fOffset_wk.split("\r\n")[1];
							// An offset past the end restarts from 0, and an offset equal to the
							// length skips the transfer. A reply that is not a number throws and
							// ends the handler.
							long requestedOffset = Long.valueOf(fOffset_wk).longValue();
							if (requestedOffset > file.length()) requestedOffset = 0;
							// nothing to send when the peer already has the whole file
							if (requestedOffset != file.length()) {
								read_length = requestedOffset;
								
								if (prefs.getBoolean("upnp_transfer_notify", true)) {
									// With notifications on, the first client gets 26846 + 1 =
									// 26847. Zero means no notification, and it also exempts the
									// transfer from the cancelledId check.
									notificationId = server.notificationIdBase + ShareServer.activeClients;
								}
								
								byte[] buf = new byte[16384];
								rf = new RandomAccessFile(file, "r");
								rf.seek(requestedOffset);
								int readcount;
								int i = 0;
								
								long shared_size = file.length();
								while (true) {
									readcount = rf.read(buf);
									// The loop stops at end of file, when the server is stopped,
									// or when the confirm dialog has set cancelledId to this
									// transfer's id. Each chunk is flushed as soon as it is
									// written.
									if (readcount > 0 && !server.stopped && (notificationId == 0 || server.cancelledId != notificationId)) {
										out.write(buf, 0, readcount);
										out.flush();
										
										read_length += readcount;
										if (notificationId > 0) {
											// i only counts while notifying, so the notification
											// is refreshed every 16 chunks of 16 KB, that is every
											// 256 KB. read_length starts at the offset, so 524288
											// of 1048576 bytes shows 50% even when half of that
											// came from an earlier session.
											if (i % 16 == 0 && shared_size > 0) {
												long sp = read_length * 100 / shared_size;
												String t = server.context.getString(R.string.upnp_transfer) + " " + 
														file.getName() + "\r\n" + String.valueOf(sp) + "%" + "  ("
							                            + req_ip + ")";

												Notification.Builder builder;
												
												// interrupt notification
												{
													Intent cancelIntent = new Intent("gpc.myweb.hinet.net.PopupVideo.GMSService.Stop");
													// StopReceiver reads c_id to tell
													// ConfirmClickListener which transfer to cancel. The
													// action matches the filter that ShareServer
													// registers.
													cancelIntent.putExtra("c_id", notificationId);
													PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(server.context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
													
													builder = new Notification.Builder(server.context);
							                        builder.setContentText(t);
							                        builder.setContentIntent(cancelPendingIntent);
							                        builder.setSmallIcon(R.drawable.gms_icon);
							                        builder.setWhen(System.currentTimeMillis());
							                        builder.setContentTitle(server.context.getString(R.string.group_share));
							                        builder.setOngoing(true);
							                        builder.setOnlyAlertOnce(true);
												}
						                        
						                        Notification notification = null;
						                        
								                // big text style only from API 16
												@SuppressWarnings("unused")
												boolean useBigTextStyle = MyApplication.sdkVersion >= 16;
												if (useBigTextStyle) {
													Notification.InboxStyle big_text = new Notification.InboxStyle(builder);
													
											        // Each CRLF-separated part becomes one inbox line:
											        // the file line, then the percent-and-address line.
											        String[] t_arrays = t.split("\r\n");
											        if (t_arrays != null) {
														int nCount = t_arrays.length;
												        for (int j = 0; j < nCount; j++) big_text.addLine(t_arrays[j]);
													}
													notification = big_text.build();
												} else notification = builder.build();
												
						                        server.notificationManager.notify(notificationId, notification);
											}
											i++;
										}
										
									} else {
										// only this transfer's own cancel is used up
										if (server.cancelledId == notificationId) server.cancelledId = 0;
										break;
									}
								}
								rf.close();
							
								// read_length equals the size only when the loop reached end of
								// file, so a cancelled or stopped transfer keeps the file shared.
								if (prefs.getBoolean("remove_after_complete", false) && read_length == shared_size) {
									server.sharedFiles.remove(req_fn);
									try {
								        if (server.sharedFiles != null) {
								        	String content = "";
								        	// The list file is rewritten from the remaining
								        	// entries that still exist and are non-empty, one per
								        	// line. The listener and a broadcast then announce the
								        	// change.
								        	Iterator<Object> iter = server.sharedFiles.iterator();
											while (iter.hasNext()) {
												String _temp = (String) iter.next();
												File _tempFile = new File(_temp);
												if (_tempFile.exists() && _tempFile.length() > 0) content += _temp + "\n";
											}
											SmartDialTW.fWrite(MyApplication.dataDirPath + "/favor_share", content, 0);
											
											if (server.changeListener != null) server.changeListener.onSharedListChanged();
											
											Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.UpdateSharingListBecauseRemoved");
								            server.context.sendBroadcast(intent);
								        }
									} catch (Exception ex) {ex.printStackTrace();}
								}
							}
						}
					}
				} else Log.w("gpc", "get file without permission");
			} else if (request.startsWith("LIST ")) {
				String t = "LIST_OK";
				if (request.startsWith("LIST " + server.token + "\r\n")) {
					if (server.sharedFiles.size() == 0) t += "\r\n";
					
					Iterator<Object> iter = server.sharedFiles.iterator();
					while (iter.hasNext()) {
						String _temp = (String) iter.next();
						File _tempFile = new File(_temp);
						
						if (_tempFile.exists() && _tempFile.length() > 0) {
							// push last modified
							String full_path = _tempFile.getAbsolutePath();
							String fs = String.valueOf(_tempFile.length());
							String last_modified = String.valueOf(_tempFile.lastModified());
							String field_delim = "@-_bS@";
							
							// Each entry adds CRLF, the absolute path, the size in bytes and the
							// last-modified time in milliseconds, separated by the field
							// delimiter.
							t += "\r\n" + full_path + field_delim + fs + field_delim + last_modified;
						}
					}
				} else t = "PWD_ERROR";
				
				// LIST replies, including PWD_ERROR, are gzip-compressed; no reply from this
				// handler is encrypted.
				out.write(GzipUtil.compress(t.getBytes()));
				out.flush();
			} else if (request.startsWith("MEDIA_CONTROL ")) {
				// request : MEDIA_CONTROL token +CRLF+ ACTION +CRLF+ MEDIA_TITLE
				if (request.startsWith("MEDIA_CONTROL " + server.token + "\r\n")) {
					String remote_response = "MC_OK";
					out.write(remote_response.getBytes());
					out.flush();
					
					String[] content = request.split("\r\n");
					
					// Index 0 holds the command and token line, so an action and a title need at
					// least three parts.
					if (content != null && content.length >= 3) {
						String cmd = content[1];
						final String title = content[2];
						
						// INIT opens the popup player, other commands go to the running one
						if (prefs.getBoolean("upnp_play_sync", true)) {
							if (cmd != null) {
								if (cmd.equals("INIT"))
									// the player may show its first-use help dialog: that is the main thread's
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										public void run() {
											MediaFileUtils.startPopupPlayerWithTag(server.context, title, "upnp_be_control" + title);
										}
									});
								else {
									Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.UPnP_BeControl");
									intent.putExtra("filename", title);
									intent.putExtra("cmd", cmd);
									server.context.sendBroadcast(intent);
								}
							}
						}
					}
				} else {
					String remote_response = "PWD_ERROR";
					out.write(remote_response.getBytes());
					out.flush();
				}
			}
		} catch (Exception ex) { ex.printStackTrace(); } finally {
			try { socket.close(); } catch (Exception ex1) {}
			// a transfer that a write broke off still has its file open
			try { if (rf != null) rf.close(); } catch (Exception ex1) {}
		}

		// The notification is cleared whether the transfer finished, failed or was cancelled,
		// which removes the ongoing progress entry.
		if (notificationId > 0) server.notificationManager.cancel(notificationId);
		
		--ShareServer.activeClients;
	}
}
