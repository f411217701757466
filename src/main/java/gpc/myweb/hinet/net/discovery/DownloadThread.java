/*
 * Downloads one file from a peer: it connects to the device's host, sends an encrypted GET for the
 * path, reads a GET_LENGTH reply, picks a resume offset from the saved and temporary files, then
 * sends an encrypted OK with the password and offset. Received bytes are appended to a .tmp file,
 * which is renamed to the final name when the byte count matches the announced size. Progress goes
 * to manager.listener as onDownloadState codes: 1 with the size, 2 with counts, 4 when the final
 * count differs, and -1 on failure. The loop watches manager.stopped and manager.cancelled, and
 * both the normal and the exception paths clear the manager's download and request running flags.
 */
package gpc.myweb.hinet.net.discovery;

import gpc.myweb.hinet.net.PopupVideo.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Fetches one file over TCP port 6512 from the host in the device's id and resumes from a partial
 * download where possible.
 */
final class DownloadThread extends Thread {
    final SsdpManager manager;
    private String host = "";
    private String path = "";
    private String password = "";
    private String tag = "";
    private ShareInfo device;

    /**
     * Only copies state; host comes from device.id and becomes the socket address in run, and
     * inPath is sent verbatim after "GET ".
     */
    public DownloadThread(final SsdpManager manager, final ShareInfo device, final String inPath, final String inTag) {
        super();
        this.manager = manager;
        this.device = device;
        host = device.id;
        password = "";
        // Only a password-protected device gets the share password in the OK reply.
        if (device.passwordProtected) {
            password = manager.sharePassword;
        }
        this.path = inPath;
        this.tag = inTag;
    }

    @Override
    public final void run() {
        Socket socket = new Socket();
        InetSocketAddress remoteAddr = new InetSocketAddress(host, 6512);
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        FileOutputStream fos = null;
        try {
            // Connect and read timeouts are both 5 seconds; a peer silent that long makes a read
            // throw, which leads to the catch block and a -1 report.
            socket.connect(remoteAddr, 5 * 1000);
            socket.setSoTimeout(5 * 1000);

            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());

            byte[] data = ("GET " + path).getBytes();
            // Requests and replies are encrypted with the local address text plus the device name
            // as the key.
            out.write(AesUtil.encrypt(data, manager.localAddressText + device.name));
            out.flush();
            byte[] buffer = new byte[16384];
            // One read is taken as the whole reply; if the peer closes at once, read returns -1,
            // the String constructor throws and the catch path runs.
            int length = in.read(buffer);
            String result = new String(buffer, 0, length);
            if (result.startsWith("GET_LENGTH=")) {
                // After the prefix is removed, the rest must parse as a long, or Long.valueOf
                // throws and the catch path reports -1.
                long size = Long.valueOf(result.replace("GET_LENGTH=", ""));
                // Only the last component of the remote path is kept, so every download lands
                // directly in appDirName under workingPath.
                String fileName = new File(path).getName();
                new File(manager.workingPath + "/" + MyApplication.appDirName).mkdirs();
                String savePath = manager.workingPath + "/" + MyApplication.appDirName + "/" + fileName;
                String saveTemp = savePath + ".tmp";

                // File.length gives 0 for a missing file, so absent files count as empty.
                long localSize = new File(savePath).length();
                long pos = new File(saveTemp).length();

                if (localSize > size) {
                    new File(savePath).delete();
                    localSize = 0;
                }
                // Example with size 1000: saved 1000 gives pos 1000 and no transfer; saved 0 with
                // tmp 400 resumes at 400; tmp 1200 is deleted and restarts at 0.
                if (localSize != size) {
                    new File(savePath).delete();
                    // resume from the temporary file unless it is larger than the remote file
                    if (pos > size) {
                        new File(saveTemp).delete();
                        pos = 0;
                     }
                } else {
                    pos = localSize;
                }

                result = "OK" + password + "\r\n" + pos + "\r\n";
                out.write(AesUtil.encrypt(result.getBytes(), manager.localAddressText + device.name));
                out.flush();

                if (manager.listener != null) {
                    manager.listener.onDownloadState(1, size, savePath, 0);
                }
                if (pos > size) {
                    new File(savePath).delete();
                    pos = 0;
                }
                // The transfer is skipped only when the full saved file exists, that is, in the
                // branch where pos was set to localSize.
                if (!(new File(savePath).exists() && (pos == size))) {
                    // Append mode puts the new bytes after those already in the temporary file,
                    // matching the offset sent to the peer.
                    fos = new FileOutputStream(saveTemp, true);
                    // bytesum starts at pos, so it counts the whole file, while bytesum - pos
                    // below is what this session received.
                    int bytesum = (int) pos;
                    int byteread = 0;
                    int count = 0;
                    if (manager.listener != null) {
                        manager.listener.onDownloadState(2, 0, savePath, 0);
                    }
                    // The loop ends at end of stream, on stop or cancel, or once bytesum passes
                    // size; a read timeout throws instead.
                    while ((byteread = in.read(buffer)) > 0
                            && !manager.stopped
                            && bytesum <= size
                            && !manager.cancelled) {
                        bytesum += byteread;
                        fos.write(buffer, 0, byteread);
                        fos.flush();
                        // Progress is reported every 16 reads, so at most 16 × 16384 = 262144
                        // bytes apart.
                        if (++count % 16 == 0) {
                            if (manager.listener != null) {
                                manager.listener.onDownloadState(2, bytesum, savePath, bytesum - pos);
                            }
                        }
                    }
                    fos.close();

                    if (manager.listener != null) {
                        manager.listener.onDownloadState(2, bytesum, savePath, 0);
                    }
                    // The temporary file is renamed only when the count matches exactly, with or
                    // without a listener; otherwise state 4 is reported and the temporary file is
                    // kept for a later resume.
                    if (bytesum == size) {
                        // The delete that follows removes the temporary file if the rename left it
                        // in place.
                        new File(saveTemp).renameTo(new File(savePath));
                        new File(saveTemp).delete();
                        if (manager.listener != null) {
                            manager.listener.onDownloadComplete(bytesum, savePath, tag);
                        }
                    } else if (manager.listener != null) {
                        manager.listener.onDownloadState(4, bytesum, savePath, 0);
                    }
                } else {
                    if (manager.listener != null) {
                        // Reports the announced size without opening any output stream.
                        manager.listener.onDownloadComplete(size, savePath, tag);
                    }
                }

            } else {
                if (manager.listener != null) {
                    // A reply without the GET_LENGTH= prefix reports -1 with a null path, and the
                    // connection is then closed normally.
                    manager.listener.onDownloadState(-1, 0, null, 0);
                }
            }
            in.close();
            out.close();
            socket.close();
            in = null;
            out = null;
            socket = null;
            manager.clearDownloadRunning();
            manager.clearRequestRunning();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // the socket first: the streams are null when the connection failed
                socket.close();
                in.close();
                out.close();
            } catch (Exception exception) {
            }
            manager.clearRequestRunning();
            manager.clearDownloadRunning();
            if (manager.listener != null) {
                manager.listener.onDownloadState(-1, 0, null, 0);
            }
        } finally {
            try {
                // Runs after both paths; fos is null when no transfer started, and that exception,
                // like any from closing again, is swallowed.
                fos.close();
            } catch (Exception exception) {
            }
            try {
                socket.close();
                in.close();
                out.close();
            } catch (Exception exception) {
            }
        }
    }
}
