/*
 * Runs one floating video window as an Android service. An intent names a file, a folder, a list
 * marker or a stream, and handleIntent turns it into a first track and a playlist. buildWindow
 * then picks hardware or software decoding, inflates the overlay and creates the PlayerController,
 * and openMedia loads the media and sizes the window through layoutWindow. A timer runs
 * HeartbeatTask, and updateProgress moves the seek bar and shows subtitle cues that parseSubtitle
 * read from SRT, SMI or ASS files. Several windows share static state: windowStack keeps window
 * indices with the top one last, activeWindows marks playing slots, and swDecoderWindows lets only
 * one window hold the software decoder. buildWindow must run before openMedia, since it creates
 * the mpc and the views that every later method uses.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MyVideoView;
import android.widget.MyVideoView2;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalretra.info.CacheKeyHelper;

import gpc.myweb.hinet.net.FFMPEG;
import gpc.myweb.hinet.net.SmartDialTW.SmartDialTW;
import gpc.myweb.hinet.net.TaskManager.API_LV_10;
import gpc.myweb.hinet.net.TaskManager.API_LV_11;
import gpc.myweb.hinet.net.TaskManager.API_LV_7;
import gpc.myweb.hinet.net.TaskManager.API_LV_8;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class PopupPlayerService extends Service {
    /**
     * Set in handleIntent when the upnp_tag extra starts with "upnp_be_control" and cleared in
     * onDestroy; it is static, so every instance of the service shares it.
     */
    public static boolean upnpControlled = false;
    /**
     * One flag per window index, 16 slots. It is set while that window's media is active and
     * cleared by hideWindow, stopPlayback(true) and onDestroy; a windowIndex of 16 or more would
     * throw here.
     */
    public static boolean[] activeWindows = new boolean[16];
    /**
     * Window indices in stacking order, with the top window last. openMedia and moveToTop move an
     * index to the end, and hideWindow and onDestroy remove it and send MOVE_TOP to whichever
     * index is then last.
     */
    public static List windowStack = new ArrayList<>();
    /**
     * Indices of windows whose player uses the software decoder; buildWindow allows at most one
     * entry, so a second window that asks for it falls back to hardware.
     */
    public static List swDecoderWindows = new ArrayList<>();
    /**
     * Handler of the service created most recently, published in onCreate for media button events
     * and set to null in onDestroy.
     */
    public static Handler mediaButtonHandler = null;

    /**
     * Parameter lists that startForegroundCompat uses to look up setForeground, startForeground
     * and stopForeground by reflection.
     */
    private static final Class[] mSetForegroundSignature = {boolean.class};
    private static final Class[] mStartForegroundSignature = {int.class, Notification.class};
    private static final Class[] mStopForegroundSignature = {boolean.class};

    ImageView maskView;
    TextView frameText;
    TextView timingText;
    TextView timingText2;
    TextView subtitleText;
    ImageButton gearButton;
    ImageButton audioBoostButton;
    ImageButton audioModeButton;
    ImageButton scaleButton;
    ImageButton repeatButton;
    ImageButton switchButton;
    ImageButton resizeButton;
    ImageButton srtButton;
    ImageButton captureButton;
    ImageButton minButton;
    ImageButton closeButton;
    ImageButton ffButton;
    ImageButton bbButton;
    ImageButton ffSecButton;
    ImageButton bbSecButton;
    ActivityManager activityManager;
    PowerManager pm;
    LinearLayout popupRoot;
    LinearLayout decorPanel;
    List favoList;
    /**
     * Top-left position of the floating window in pixels. loadSettings(0) loads it per window,
     * updatePosition and layoutWindow clamp it, and saveSettings(1) stores it.
     */
    protected float windowX, windowY;
    boolean showFfBb;
    boolean showCapture;
    boolean showRepeat;
    boolean showChannel;
    boolean showBoost;
    CallStateListener csl;
    String workingPath;
    List playList;
    /**
     * Parsed subtitle entries, sorted with FileEntry's own ordering; null when no subtitle is
     * loaded.
     */
    FileEntry[] srtArray;
    TelephonyManager tm;
    KeyguardManager km;
    KeyguardManager.KeyguardLock kl;
    /**
     * Extension list from the "force_type" preference; buildWindow forces the software video
     * decoder for a file whose extension appears in it.
     */
    String forceSwTypes;
    AudioManager am;
    private boolean swhwDetection;
    private NotificationManager mNM;
    private Timer timer;
    WindowManager wm;
    int sdk;
    /**
     * Map from path or title to the last play position in ms. It is reloaded from MediaFileUtils
     * before each update, so entries written by other windows are kept.
     */
    LinkedHashMap playedPositions;
    RelativeLayout videoFrame;
    MyVideoView videoView;
    MyVideoView2 videoView2;
    /**
     * Player that every playback call goes through; buildWindow replaces it and binds it to
     * whichever video view the decoder choice inflated.
     */
    android.widget.PlayerController mpc;
    SeekBar seekBar;
    SeekBar subtitleSeekBar;
    TextView subtitleDelayText;
    TextView subtitleFileText;
    LinearLayout seekPanel2;
    ListView videoSizeList;
    RelativeLayout titlePanel;
    RelativeLayout controlPanel;
    ImageView changeSizeView;
    ImageView volumeSlideView;
    ImageView seekSlideView;
    ImageView brightnessSlideView;
    ImageView lockIcon;
    LinearLayout lockPanel;
    Service serviceRef = this;
    // true while the external codec library is missing: hardware decoding only
    boolean noCodecLib = true;

    private final int maxSize = 360;

    public WebView webView = null;
    String verify = "0";
    /**
     * Toolbar height in dp; layoutWindow sets it to 48 or 72, and to 4 less when the theme hides
     * the board.
     */
    int mLayoutPx = 40;
    /**
     * Delay in ms before message 2 is delivered after the toolbar is shown, read from
     * "toolbar_timeout".
     */
    int mLayoutTimer = 10000;
    /**
     * Scale mode passed to the player; updateButtons shows skin 30 for 0, skin 31 for 2 and skin
     * 32 for any other value.
     */
    int mVideoSize = 0;
    boolean autoMove = true;
    boolean noFloating = false;
    boolean noLimit = false;
    String mMaskBackground = "0";
    int mSeekBarStyle = R.style.CustomSeekBar;
    boolean mSubtitle = true;
    boolean mSubtitle2 = false;
    boolean stickEdge = false;
    boolean keepPlay = false;
    boolean autoHide = false;
    boolean subtitleOn = false;
    int mSwhw = 0;
    boolean softwareVideo = false;
    boolean softwareAudio = false;
    boolean useSystemBrightness = true;
    boolean bgPlay = false;
    boolean tapToPause = false;
    boolean showPreNext = true;
    boolean showGear = true;
    boolean mYTHTML5 = false;
    boolean autoRotation = false;
    String mPlayUri = null;
    /**
     * Subtitle shift in ms, added to the play position before cues are looked up; the delay seek
     * bar shows it in steps of 500 ms.
     */
    int mSubDelay = 0;
    String mSubCode = "AUTO";
    int mSubSize = 0;
    int mSubColour = -1;
    /**
     * Seek step in ms from "skip_interval_str2", one minute by default.
     */
    int skip = 60000;
    /**
     * Resume rule for openMedia: 2 never resumes, 1 resumes only when isMediaFile(title, false)
     * holds, and any other value always resumes.
     */
    int autoRemember = 1;
    boolean customViewShown = false;
    WebChromeClient chromeClient = new PopupChromeClient(this);
    String decoderMessage = "";
    String user_agent = "Mozilla/5.0 (Linux; U; Android 3.1; en-us; Xoom Build/HMJ25) AppleWebKit/534.13 (KHTML, like Gecko) Version/4.0 Safari/534.13";
    /**
     * Index into srtArray where the next cue search starts; -1 makes the search start from the
     * beginning.
     */
    int subtitleIndex = 0;
    /**
     * Shifted position at the previous progress update; a smaller new value means a backward seek
     * and resets subtitleIndex.
     */
    long lastSubtitlePos = 0L;
    boolean youtubeParseDisabled = false;
    final Handler handler = new PopupMessageHandler(this);
    PowerManager.WakeLock wl = null;
    MediaPlayer clickPlayer = null;
    float playSpeed = 1.0F;
    /**
     * -1 never equals a stream volume, so the first setVolume call always reaches the player.
     */
    private int lastVolume = -1;
    private boolean hiddenMode = false;
    /**
     * Skin bitmaps by fixed slot, loaded in handleIntent. Several groups of slots are picked by
     * adding a mode to a base, for example repeatMode + 8.
     */
    BitmapDrawable[] skin = new BitmapDrawable[50];
    /**
     * List index of the track that advance left, used once by playPrevious in shuffle mode to step
     * back to it.
     */
    int previousIndex = -1;
    /**
     * Window parameters of the overlay, kept across rebuilds. buildWindow, layoutWindow,
     * updatePosition and setBacklight all change it and push it with updateViewLayout.
     */
    WindowManager.LayoutParams param = null;
    float density = 1.0F;
    /**
     * Top margin kept clear for the status bar: 0 above SDK 10 and 25 dp otherwise, set in
     * buildWindow.
     */
    private int statusBarHeight = 25;
    private int lastResize = -1;
    int touchStartX = 0;
    int touchStartY = 0;
    int touchLastX = 0;
    int touchLastY = 0;
    /**
     * Holds half of the last level sent to the player; -10 is never such a half, so the first
     * setBacklight call is always sent.
     */
    private int lastBacklight = -10;
    boolean autoSwitch = true;
    int slideStartPosition = 0;
    float downX = 0.0F;
    float downY = 0.0F;
    boolean dragging = false;
    float touchDistance = 0.0F;
    int startWidth = 0;
    int startHeight = 0;
    int backlight = -1;
    int seekStart = 0;
    int volumeStart = 0;
    int slideSeekRange = 0;
    int slideDeltaX = 0;
    int moveCount = 0;
    int tapCount = 0;
    View.OnTouchListener touchListener = new PopupTouchListener(this);
    int offsetX = 0;
    int offsetY = 0;
    /**
     * layoutWindow resets this to two thirds of the screen width, for example 720 on a screen 1080
     * pixels wide.
     */
    int dragLimit = 320;
    private List fileList = null;
    private MediaFileFilter fileFilter = new MediaFileFilter();
    String upnpID = "";
    /**
     * When true, buildWindow does not attach the overlay and handleIntent starts the Dummy
     * activity instead of playing; clearDeferAttach clears it.
     */
    boolean deferAttach = false;
    boolean screenOff = false;
    boolean homePressed = false;
    boolean playingAtScreenOff = false;
    boolean pausedForCall = false;
    private BroadcastReceiver broadcastReceiver = new PlayerActionReceiver(this);
    boolean locked = false;
    int startPosition = 0;
    boolean audioOnly = false;
    /**
     * Decoder choice from the intent's "decoder" extra: 2 forces hardware, 3 forces software
     * video, 9 gives hardware video with software audio, and 0 leaves the choice to the settings.
     */
    int decoderOverride = 0;
    /**
     * Start position in ms from the "start_position" extra, -1 when absent; in openMedia a value
     * of 0 or more wins over any saved position.
     */
    private Long requestedPosition = 0L;
    /**
     * Requested window size in pixels; -1 by -1 means fullscreen, as setVideoSize sets it.
     */
    int videoWidth = 480;
    int videoHeight = 320;
    /**
     * Size the frame was last laid out at, used for clamping in updatePosition and as the size
     * shown when no resolution is known.
     */
    int frameWidth = 480;
    int frameHeight = 320;
    /**
     * 0 stops at the end, 1 plays the next track, 2 repeats the same track and 3 shuffles;
     * onPlaybackCompleted acts on it.
     */
    int repeatMode = 1;
    boolean fullscreen = false;
    int volumeBoost = 1;
    int audioMode = 0;
    String path = "";
    boolean playbackEnded = false;
    /**
     * Source video size from the media store or a retriever; 0 when unknown.
     */
    Float sourceWidth = 0.0F;
    Float sourceHeight = 0.0F;
    String resolution = "";
    boolean streaming = false;
    String title = "";
    boolean youtubeMode = false;
    boolean youtubeLoading = false;
    private MediaPlayer.OnCompletionListener completionListener = new CompletionHandler(this);
    private io.vov.vitamio.MediaPlayer.OnCompletionListener vitamioCompletionListener = new VitamioCompletionListener(this);
    /**
     * Set before stopPlayback(true) so that onDestroy starts a new player on the same path; it
     * also stops the position from being saved on the way out.
     */
    boolean restartRequested = false;
    private MediaPlayer.OnErrorListener errorListener = new PlaybackErrorListener(this);
    private io.vov.vitamio.MediaPlayer.OnErrorListener vitamioErrorListener = new VitamioErrorListener(this);
    private MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    private io.vov.vitamio.MediaPlayer.OnPreparedListener vitamioPreparedListener = new PopupPreparedListener(this);
    String youtubeUrl = "";
    String subtitlePath = "";
    boolean relaunch = false;
    /**
     * Decoder value that onDestroy passes to the relaunched player.
     */
    int restartDecoder = 3;
    /**
     * Slot of this window, 0 unless setWindowIndex changed it. It is appended to preference keys
     * and broadcast actions and added to the notification id.
     */
    int windowIndex = 0;
    private Notification notification = null;
    private Method setForegroundMethod = null;
    private Method startForegroundMethod = null;
    private Method stopForegroundMethod = null;
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    /**
     * Reads the temporary play list file, one entry per line, and deletes the file whether or not
     * the read worked, so each list is used once; a failed read gives an empty list.
     */
    private static List readTempPlayList() {
        ArrayList list = null;
        try {
            String[] lines = SmartDialTW.fRead(MyApplication.dataDirPath + "/tmp_play_list").split("\n");
            list = new ArrayList<>(Arrays.asList(lines));
        } catch (Exception e1) {}
        ArrayList result = list == null ? new ArrayList<>() : list;
        new File(MyApplication.dataDirPath + "/tmp_play_list").delete();
        return result;
    }

    /**
     * Switches the window to a WebView. The current player is stopped but the service keeps
     * running, the scale button is disabled and shows the web icon, and the service goes
     * foreground with id windowIndex + 3755.
     */
    static void openWebPlayer(PopupPlayerService service, String url) {
        service.stopPlayback(false);
        service.scaleButton.setEnabled(false);
        service.scaleButton.setImageResource(R.drawable.title5s);
        service.startForegroundCompat(service.windowIndex + 3755);
        // An existing web view is destroyed first, so the block below always builds a new one with
        // the current client, settings and touch listener.
        if (service.webView != null) {
            service.destroyWebView();
        }
        if (service.webView == null) {
            service.webView = new WebView(service.getApplicationContext());
            // Settings that depend on the platform version go through the API_LV_* helpers, and
            // only when the SDK level check passes.
            if (MyApplication.sdkVersion >= 11) {
                new API_LV_11().setDisplayZoomControls(service.webView.getSettings(), false);
                new API_LV_11().setLayer(service.webView);
            }
            if (MyApplication.sdkVersion >= 7) {
                new API_LV_7().setLoadWithOverviewMode(service.webView.getSettings(), true);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            service.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            service.webView.getSettings().setPluginsEnabled(true);
            service.webView.getSettings().setJavaScriptEnabled(true);
            service.webView.setWebViewClient(new PopupWebViewClient(service));
            service.webView.setWebChromeClient(service.chromeClient);
            service.webView.getSettings().setAllowFileAccess(true);
            service.webView.getSettings().setSaveFormData(true);
            service.webView.getSettings().setSavePassword(false);
            service.webView.setOnTouchListener(service.touchListener);
            service.webView.setDownloadListener(new PopupDownloadListener(service));
            service.webView.getSettings().setUserAgentString(service.user_agent);
            service.webView.getSettings().setUseWideViewPort(true);
            service.webView.getSettings().setBuiltInZoomControls(true);
            // Filling videoFrame puts the page where the video would be; it stays there until
            // destroyWebView removes it.
            service.videoFrame.addView(service.webView, params);
        }
        Log.i("gpc", "YouTube= " + url);
        service.webView.loadUrl(url);
        // The page was just added on top of the frame's children, so the title, text and gesture
        // strips are raised again to stay above it and keep their touches.
        service.titlePanel.bringToFront();
        service.frameText.bringToFront();
        service.changeSizeView.bringToFront();
        service.volumeSlideView.bringToFront();
        service.brightnessSlideView.bringToFront();
    }

    /**
     * Stops the player, hides the whole overlay and shows a dialog with the play-error text
     * followed by message; the dialog listeners decide what happens next.
     */
    private void showPlayError(String message) {
        try {
            if (mpc != null) {
                mpc.stopPlayback();
            }
            if (popupRoot != null) {
                popupRoot.setVisibility(View.GONE);
            }
            PopupDialogClickListener okListener = new PopupDialogClickListener(this);
            PopupDialogCancelListener cancelListener = new PopupDialogCancelListener(this);
            AlertDialog dialog = (MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(serviceRef)
                    : new AlertDialog.Builder(serviceRef)).setTitle(R.string.popup_video)
                    .setMessage(serviceRef.getString(R.string.popup_video_play_err) + message)
                    .setCancelable(true).setOnCancelListener(cancelListener)
                    .setPositiveButton(R.string.ok, okListener).create();
            // A service has no activity window, so the dialog uses the system-alert window type to
            // show over other apps; every dialog in this class does the same.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Shows a dialog that asks for Flash. It cannot be cancelled, so it only closes through the OK
     * listener.
     */
    static void showFlashRequired(PopupPlayerService service) {
        try {
            FlashHelpClickListener okListener = new FlashHelpClickListener(service);
            AlertDialog dialog = (MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                    : new AlertDialog.Builder(service.serviceRef))
                    .setTitle(R.string.popup_video)
                    .setMessage(R.string.flash_first).setCancelable(false)
                    .setPositiveButton(R.string.ok, okListener).create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts message 582 after 250 ms and drops any pending copy, so a burst of calls leads to one
     * delivery; without loaded cues nothing is posted.
     */
    final void refreshSubtitleSoon() {
        if (subtitleOn && srtArray != null && srtArray.length != 0) {
            handler.removeMessages(582);
            handler.sendEmptyMessageDelayed(582, 250L);
        }
    }

    /**
     * When acquiring, any held lock is released before a new screen-bright lock is taken, and none
     * is taken while screenOff is set. Releasing drops the lock and clears the field either way.
     */
    private void setWakeLock(boolean acquire) {
        if (acquire) {
            if (wl != null) {
                wl.release();
            }
            wl = null;
            if (!screenOff) {
                wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TaskManager_PopupPlayer");
                wl.acquire();
            }
        } else {
            if (wl != null) {
                wl.release();
            }
            wl = null;
        }
    }

    /**
     * Sets button icons from skin slots by adding the current mode to a base: repeatMode 0 to 3
     * gives slots 8 to 11, audioMode 0 to 2 gives 15 to 17, and volumeBoost 0 to 3 gives 35 to 38.
     */
    final void updateButtons() {
        repeatButton.setImageDrawable(skin[repeatMode + 8]);
        if (fullscreen) {
            resizeButton.setImageDrawable(skin[28]);
        } else {
            resizeButton.setImageDrawable(skin[27]);
        }
        audioModeButton.setImageDrawable(skin[audioMode + 15]);
        audioBoostButton.setImageDrawable(skin[volumeBoost + 35]);
        if (webView != null) {
            scaleButton.setImageResource(R.drawable.title5s);
        } else if (mVideoSize == 0) {
            scaleButton.setImageDrawable(skin[30]);
        } else if (mVideoSize == 2) {
            scaleButton.setImageDrawable(skin[31]);
        } else {
            scaleButton.setImageDrawable(skin[32]);
        }
        if (subtitleOn) {
            srtButton.setImageDrawable(skin[21]);
        } else {
            srtButton.setImageDrawable(skin[20]);
        }
        // With two or more windows open the fullscreen button is hidden, which matches the
        // one-fullscreen rule in toggleFullscreen; audio windows keep whatever layoutWindow set.
        if (!audioOnly) {
            if (windowStack.size() > 1) {
                resizeButton.setVisibility(View.GONE);
            } else {
                resizeButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops loading and calls onPause through reflection, ignoring any failure. It then detaches
     * the view from its parent, destroys it and sets webView to null, so updateButtons and
     * openMedia treat the window as a video player again.
     */
    final void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            WebView view = webView;
            if (view != null) {
                try {
                    WebView.class.getMethod("onPause").invoke(view);
                } catch (Exception e1) {}
            }
            webView.clearCache(true);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.clearView();
            webView.destroy();
            webView = null;
            System.gc();
        }
    }

    /**
     * Stops and releases the shutter sound player if there is one; any exception is swallowed, so
     * a capture can always start a new sound.
     */
    final void releaseClickSound() {
        try {
            if (clickPlayer != null) {
                if (clickPlayer.isPlaying()) {
                    clickPlayer.stop();
                }
                clickPlayer.release();
                clickPlayer = null;
            }
        } catch (Exception e1) {}
    }

    /**
     * Saves the frame at the current position as a JPEG when the FFMPEG library is available.
     * FFMPEG.OpenFile fills a bitmap of the source size, and only a non-null result leads to a
     * file being written and announced.
     */
    static void captureFrame(PopupPlayerService service) {
        if (MyApplication.ffmpegAvailable) {
            service.scheduleToolbarHide();
            try {
                int position = service.mpc.getCurrentPosition();
                // When the source size is unknown (0), createBitmap throws and the catch below
                // ends the capture without writing a file.
                Bitmap bitmap = Bitmap.createBitmap(service.sourceWidth.intValue(), service.sourceHeight.intValue(),
                        Bitmap.Config.ARGB_8888);
                service.releaseClickSound();
                service.clickPlayer = MediaPlayer.create(service.serviceRef, R.raw.camera_click);
                service.clickPlayer.setOnCompletionListener(new ClickSoundCompleteListener(service));
                service.clickPlayer.start();
                if (FFMPEG.OpenFile(service.path, position, bitmap) != null) {
                    // The target folder is created on each capture; mkdirs does nothing when it
                    // already exists.
                    new File(service.workingPath + "/" + MyApplication.appDirName).mkdirs();
                    String name = new File(service.path).getName();
                    // The name is the source file name without its last extension, or the current
                    // time in ms when the path is not a local file. For example, clip.mp4 captured
                    // at 61250 ms becomes clip.61250.jpg.
                    if (!new File(service.path).exists()) {
                        name = String.valueOf(System.currentTimeMillis());
                    } else if (name.contains(".")) {
                        name = name.substring(0, name.lastIndexOf("."));
                    }
                    String target = service.workingPath + "/" + MyApplication.appDirName
                            + File.separator + name + "." + position + ".jpg";
                    FileOutputStream stream = new FileOutputStream(target);
                    // JPEG quality is 99 of 100. The stream is flushed and the file announced to
                    // the media scanner only when compress reports success.
                    boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 99, stream);
                    if (compress) {
                        stream.flush();
                    }
                    if (compress) {
                        try {
                            Uri uri = Uri.parse("file://" + target);
                            service.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                        } catch (Exception e1) {}
                        Toast.makeText(service.serviceRef,
                                service.serviceRef.getString(R.string.capture) + "\n" + target, Toast.LENGTH_LONG).show();
                    }
                    stream.close();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Opens the subtitle delay panel. The seek bar has 720 steps, 360 means no delay and each step
     * is 500 ms, so mSubDelay -1500 gives progress 357 and the label reads -1.5.
     */
    static void showSubtitleDelayPanel(PopupPlayerService service) {
        service.seekPanel2.setVisibility(View.VISIBLE);
        service.subtitleSeekBar.setProgress(service.mSubDelay / 500 + 360);
        service.subtitleDelayText.setText(service.serviceRef.getString(R.string.subtitle_txt)
                .replace("%b", String.valueOf(service.mSubDelay / 1000.0F)));
        service.subtitleFileText.setText(" " + service.serviceRef.getString(R.string.subtitle_txt2)
                .replace("%a", new File(service.subtitlePath).getName()));
    }

    /**
     * Builds the gear menu from the gear_option array. The first entry is left out without FFMPEG,
     * and the third unless software video is in use, so with neither the menu shows entries 1, 3
     * and 4. ActionChoiceListener gets both the shown items and the full array, so it can map a
     * choice back.
     */
    static void showGearMenu(PopupPlayerService service) {
        AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                : new AlertDialog.Builder(service.serviceRef);
        String[] options = service.serviceRef.getResources().getStringArray(R.array.gear_option);
        List list = new ArrayList<>();
        if (MyApplication.ffmpegAvailable) {
            list.add(options[0]);
        }
        list.add(options[1]);
        if (service.softwareVideo) {
            list.add(options[2]);
        }
        list.add(options[3]);
        list.add(options[4]);
        String[] items = (String[]) list.toArray(new String[list.size()]);
        ActionChoiceListener menuListener = new ActionChoiceListener(service, items, options);
        ToolbarHideCancelListener cancelListener = new ToolbarHideCancelListener(service);
        AlertDialog dialog = builder.setTitle(service.title).setItems(items, menuListener).setCancelable(true)
                .setOnCancelListener(cancelListener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Preselects 2 when video is decoded in software, 1 when only audio is, and 0 otherwise, so
     * the entries of play_decoder must follow that order.
     */
    static void showDecoderDialog(PopupPlayerService service) {
        AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                : new AlertDialog.Builder(service.serviceRef);
        String[] decoders = service.serviceRef.getResources().getStringArray(R.array.play_decoder);
        int checked = 0;
        if (service.softwareVideo) {
            checked = 2;
        } else if (service.softwareAudio) {
            checked = 1;
        }
        ModeChoiceListener choiceListener = new ModeChoiceListener(service);
        ToolbarHideCancelListener cancelListener = new ToolbarHideCancelListener(service);
        AlertDialog dialog = builder.setTitle(R.string.switch_decoder)
                .setSingleChoiceItems(decoders, checked, choiceListener).setCancelable(true)
                .setOnCancelListener(cancelListener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * The preselected row is audioMode, so the audio_channel_list entries must line up with the
     * mode values.
     */
    static void showAudioChannelDialog(PopupPlayerService service) {
        AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                : new AlertDialog.Builder(service.serviceRef);
        String[] channels = service.serviceRef.getResources().getStringArray(R.array.audio_channel_list);
        AudioChannelSelectListener choiceListener = new AudioChannelSelectListener(service);
        ToolbarHideCancelListener cancelListener = new ToolbarHideCancelListener(service);
        AlertDialog dialog = builder.setTitle(R.string.audio_channel_title)
                .setSingleChoiceItems(channels, service.audioMode, choiceListener).setCancelable(true)
                .setOnCancelListener(cancelListener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Puts hardware or software labels for video and audio in front of the file info dialog; when
     * MediaFileUtils returns null, nothing is shown.
     */
    static void showMediaInfo(PopupPlayerService service) {
        String info = service.serviceRef.getString(R.string.video) + " "
                + (!service.softwareVideo ? service.serviceRef.getString(R.string.hw)
                : service.serviceRef.getString(R.string.sw)) + "\n"
                + service.serviceRef.getString(R.string.audio) + " "
                + (!service.softwareAudio ? service.serviceRef.getString(R.string.hw)
                : service.serviceRef.getString(R.string.sw)) + "\n";
        AlertDialog dialog = MediaFileUtils.buildFileInfoDialog(service.path, service.serviceRef, service.playedPositions, info, null);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    /**
     * Parses each speed_gear label by removing "x", for example "1.5x" gives 1.5, and preselects
     * the last label equal to playSpeed; if none matches, checked stays -1 and no row is selected.
     */
    static void showSpeedDialog(PopupPlayerService service) {
        AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                : new AlertDialog.Builder(service.serviceRef);
        int checked = -1;
        String[] gears = service.serviceRef.getResources().getStringArray(R.array.speed_gear);
        float[] speeds = new float[gears.length];
        for (int i = 0; i < gears.length; i++) {
            speeds[i] = Float.parseFloat(gears[i].replace("x", ""));
            if (speeds[i] == service.playSpeed) {
                checked = i;
            }
        }
        SpeedSelectListener choiceListener = new SpeedSelectListener(service, speeds);
        ToolbarHideCancelListener cancelListener = new ToolbarHideCancelListener(service);
        AlertDialog dialog = builder.setTitle(R.string.speed_gear_title)
                .setSingleChoiceItems(gears, checked, choiceListener).setCancelable(true)
                .setOnCancelListener(cancelListener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Only the first two boost levels are offered unless audio is decoded in software, which adds
     * the third and fourth; the preselected row is volumeBoost.
     */
    static void showVolumeBoostDialog(PopupPlayerService service) {
        AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                : new AlertDialog.Builder(service.serviceRef);
        String[] boosts = service.serviceRef.getResources().getStringArray(R.array.volume_boost_list);
        List list = new ArrayList<>();
        list.add(boosts[0]);
        list.add(boosts[1]);
        if (service.softwareAudio) {
            list.add(boosts[2]);
            list.add(boosts[3]);
        }
        VolumeBoostSelectListener choiceListener = new VolumeBoostSelectListener(service);
        ToolbarHideCancelListener cancelListener = new ToolbarHideCancelListener(service);
        AlertDialog dialog = builder.setTitle(R.string.volume_boost_title)
                .setSingleChoiceItems((CharSequence[]) list.toArray(new String[list.size()]), service.volumeBoost,
                        choiceListener)
                .setCancelable(true).setOnCancelListener(cancelListener).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Lists the subtitle files next to the media that the filter accepts, sorted by name, and
     * shows a chooser only when there are two or more; with one or none nothing happens.
     */
    static void showSubtitleChooser(PopupPlayerService service) {
        List list = new ArrayList<>();
        SubtitleFilenameFilter filter = new SubtitleFilenameFilter(new File(service.path).getName());
        filter.includeAll = service.mSubtitle2;
        File[] files = new File(service.path).getParentFile().listFiles(filter);
        Arrays.sort(files);
        for (File file : files) {
            list.add(file.getName());
        }
        if (list.size() > 1) {
            service.seekPanel2.setVisibility(View.GONE);
            service.scheduleToolbarHide();
            AlertDialog.Builder builder = MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                    : new AlertDialog.Builder(service.serviceRef);
            TrackSelectListener choiceListener = new TrackSelectListener(service);
            AlertDialog dialog = builder.setTitle(R.string.choose_subtitle)
                    .setItems((CharSequence[]) list.toArray(new String[list.size()]), choiceListener)
                    .setCancelable(true).create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    /**
     * Flips subtitle display and refreshes the icons. While playing, the timer is restarted
     * because startTimer uses a 100 ms period with subtitles and 1000 ms without.
     */
    static void toggleSubtitle(PopupPlayerService service) {
        service.scheduleToolbarHide();
        if (service.subtitleOn) {
            service.subtitleOn = false;
            service.subtitleText.setVisibility(View.GONE);
            service.seekPanel2.setVisibility(View.GONE);
        } else {
            service.subtitleOn = true;
            service.subtitleText.setVisibility(View.VISIBLE);
        }
        service.updateButtons();
        if (service.mpc.isPlaying()) {
            service.startTimer();
        }
    }

    static void changeVolume(PopupPlayerService service, int volume) {
        service.setVolume(volume);
    }

    /**
     * The player gets the new volume only when it changed since the last call. The system music
     * stream is set every time.
     */
    private void setVolume(int volume) {
        if (mpc != null && volume != lastVolume) {
            lastVolume = volume;
            mpc.sendMediaControl("volume," + volume);
        }
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * A window hidden as a one-pixel background player is restored by clearing hiddenMode and
     * laying it out again. A hidden web page is only made visible, and any other hidden window is
     * laid out and message 150 is posted after 333 ms.
     */
    final void showWindow() {
        try {
            if (bgPlay && param != null && param.width == 1) {
                hiddenMode = false;
                layoutWindow();
            } else if (popupRoot.getVisibility() != View.VISIBLE) {
                if (webView != null) {
                    videoFrame.setVisibility(View.VISIBLE);
                    popupRoot.setVisibility(View.VISIBLE);
                } else {
                    layoutWindow();
                    handler.sendEmptyMessageDelayed(150, 333L);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    static void minimize(PopupPlayerService service) {
        service.hideWindow(false);
    }

    static void forceMinimize(PopupPlayerService service) {
        service.hideWindow(true);
    }

    /**
     * Minimizes the window: speed returns to 1, an Update broadcast goes out and the lock is
     * cleared. With background play and no force the window shrinks to one pixel and keeps
     * playing; otherwise playback pauses and the window leaves the stack.
     */
    private void hideWindow(boolean force) {
        playSpeed = 1.0F;
        try {
            Intent intent = new Intent("gpc.myweb.hinet.net.PopupPlayer.Update");
            serviceRef.sendBroadcast(intent);
        } catch (Exception e1) {}
        locked = false;
        Dummy.notifyDummyHandler();
        if (bgPlay && !force) {
            // Only a window at full WRAP_CONTENT width is shrunk, so calling this again on an
            // already hidden window does nothing.
            if (param != null && param.width == WindowManager.LayoutParams.WRAP_CONTENT) {
                hiddenMode = true;
                layoutWindow();
            }
        } else {
            if (mpc != null) {
                // The position is kept in startPosition so that a later layout and start can
                // resume from it.
                startPosition = mpc.getCurrentPosition();
                mpc.setVisibility(View.GONE);
                videoFrame.setVisibility(View.GONE);
            }
            setPaused(true);
            activeWindows[windowIndex] = false;
            if (popupRoot != null) {
                popupRoot.setVisibility(View.GONE);
            }
            // The index is removed as an Integer object; remove(int) would treat it as a list
            // position instead.
            windowStack.remove(Integer.valueOf(windowIndex));
            // The new top window is told through a MOVE_TOP action that carries its own index,
            // which only that window registered for in onCreate.
            if (windowStack.size() > 0) {
                int top = (Integer) windowStack.get(windowStack.size() - 1);
                Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.MOVE_TOP" + top);
                serviceRef.sendBroadcast(intent);
            }
        }
    }

    /**
     * With more than one window open, fullscreen is refused with a dialog. Otherwise fullscreen
     * flips, the position is kept, and relayout pauses and redoes the layout.
     */
    static void toggleFullscreen(PopupPlayerService service) {
        service.scheduleToolbarHide();
        service.playSpeed = 1.0F;
        if (windowStack.size() > 1) {
            AlertDialog dialog = (MyApplication.sdkVersion >= 11 ? new API_LV_11().give_me_dialog(service.serviceRef)
                    : new AlertDialog.Builder(service.serviceRef))
                    .setTitle(R.string.popup_video)
                    .setMessage(R.string.popup_video_only_one_full_screen)
                    .setCancelable(true).setPositiveButton(R.string.ok, null).create();
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } else {
            if (service.fullscreen) {
                service.fullscreen = false;
            } else {
                service.fullscreen = true;
            }
            service.locked = false;
            service.startPosition = service.mpc.getCurrentPosition();
            service.relayout();
        }
    }

    /**
     * Pauses and hides the player before the layout changes size, then posts message 151 after 333
     * ms, replacing any pending one, so it acts on the new layout.
     */
    final void relayout() {
        setPaused(true);
        if (mpc != null) {
            mpc.setVisibility(View.GONE);
        }
        layoutWindow();
        handler.removeMessages(151);
        handler.sendEmptyMessageDelayed(151, 333L);
    }

    /**
     * Tears down the current overlay and player, then chooses hardware or software decoding for
     * video and audio. It inflates the matching layout, binds a new PlayerController, connects
     * every control to its listener and prepares param. The overlay is added to the window manager
     * unless deferAttach is set.
     */
    final void buildWindow() {
        try {
            if (mpc != null) {
                mpc.stopPlayback();
                mpc.setVisibility(View.GONE);
                mpc.reset();
            }
        } catch (Exception e1) {}
        // Any earlier overlay is removed first so the rebuilt one does not stack on top of it;
        // failures, such as there being no earlier overlay, are ignored.
        try {
            popupRoot.removeAllViews();
            wm.removeViewImmediate(popupRoot);
        } catch (Exception e1) {}
        System.gc();
        LayoutInflater inflater = LayoutInflater.from(serviceRef);
        // pick software/hardware decoders for video and audio
        boolean swAudio = false;
        try {
            // ext keeps the dot, for example ".mkv", and is matched against forceSwTypes as it
            // stands.
            String ext = "";
            if (path.contains(".")) {
                ext = path.substring(path.lastIndexOf(".")).toLowerCase();
            }
            boolean forced;
            // A force list shorter than two characters, like the default "0", is ignored.
            if (forceSwTypes != null && forceSwTypes.length() > 1 && ext.length() > 0) {
                softwareVideo = forceSwTypes.contains(ext);
                forced = forceSwTypes.contains(ext);
            } else {
                forced = false;
            }
            // The branches run in order and the first match wins: a forced type, then
            // decode_method_str values 9, 1 and 2, then any case that rules out detection, and
            // last of all automatic detection.
            if (forced) {
                swAudio = false;
            } else if (mSwhw == 9) {
                softwareVideo = false;
                swAudio = true;
            } else if (mSwhw == 1) {
                softwareVideo = false;
                swAudio = false;
            } else if (mSwhw == 2) {
                softwareVideo = true;
                swAudio = false;
            } else if (decoderOverride != 0 || mSwhw != 10 && mSwhw != 0 || noCodecLib) {
                swAudio = false;
            } else {
                softwareVideo = false;
                // Detection prepares the file with the platform MediaPlayer. If that throws, video
                // goes to software; otherwise the codec string decides about audio.
                if (swhwDetection && new File(path).exists()) {
                    boolean hardwareOk;
                    try {
                        Log.i("gpc", "video decoder auto detect ...");
                        MediaPlayer player = new MediaPlayer();
                        player.setDataSource(path);
                        player.prepare();
                        player.stop();
                        player.release();
                        System.gc();
                        hardwareOk = true;
                    } catch (Exception e2) {
                        hardwareOk = false;
                    }
                    if (!hardwareOk) {
                        softwareVideo = true;
                        swAudio = false;
                    } else {
                        Log.i("gpc", "audio decoder auto detect ...");
                        // only a library that loaded (see MyApplication) can tell the codecs
                        String codecInfo = MyApplication.ffmpegAvailable ? new FFMPEG().GetFileCodecInfo(path) : null;
                        if (codecInfo != null && codecInfo.length() > 0) {
                            // DTS always gets software audio. AC3 does too, except for one
                            // manufacturer from SDK 14 on, and a failure to read the manufacturer
                            // falls back to software audio.
                            boolean ac3 = codecInfo.contains("ac3");
                            if (codecInfo.contains("dts")) {
                                swAudio = true;
                            } else if (ac3) {
                                try {
                                    String maker = CrashReporter.getManufacturer();
                                    swAudio = !(maker != null && maker.equals("samsung")
                                            && MyApplication.sdkVersion >= 14);
                                } catch (Exception e2) {
                                    swAudio = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            swAudio = false;
        }
        // The intent's decoder override is applied after the settings, so it wins over them.
        if (decoderOverride == 2) {
            softwareVideo = false;
            swAudio = false;
        } else if (decoderOverride == 3) {
            softwareVideo = true;
        } else if (decoderOverride == 9) {
            softwareVideo = false;
            swAudio = true;
        }
        // Without the codec library both streams stay on hardware, whatever was chosen above.
        if (noCodecLib) {
            softwareVideo = false;
            swAudio = false;
        }
        mpc = new android.widget.PlayerController();
        // Software video always counts as software audio as well.
        softwareAudio = softwareVideo || swAudio;
        boolean useSwAudio;
        // Only one window may hold the software decoder. A second one falls back to hardware for
        // both and keeps a message for the error dialog. A window built again gives up its own
        // entry first.
        swDecoderWindows.remove(Integer.valueOf(windowIndex));
        // Example: window 1 already plays in software and window 2 now asks for it. Window 2 gets
        // hardware for both, and decoderMessage explains why in any later error dialog.
        if (swDecoderWindows.size() > 0 && softwareAudio) {
            softwareAudio = false;
            softwareVideo = false;
            decoderMessage = serviceRef.getString(R.string.popup_video_only_one_sw);
            useSwAudio = false;
        } else {
            useSwAudio = swAudio;
        }
        if (softwareAudio) {
            swDecoderWindows.add(Integer.valueOf(windowIndex));
        }
        Log.i("gpc", "[decoder] video=" + (softwareVideo ? "sw" : "hw") + "  audio=" + (softwareAudio ? "sw" : "hw"));
        // The two layouts hold different video view classes under the same id, and bind receives
        // only the one that exists.
        if (softwareVideo) {
            popupRoot = (LinearLayout) inflater.inflate(R.layout.popup_player2, null);
            videoView2 = (MyVideoView2) popupRoot.findViewById(R.id.videoView1);
            mpc.bind(null, videoView2, upnpID, serviceRef, useSwAudio);
        } else {
            popupRoot = (LinearLayout) inflater.inflate(R.layout.popup_player1, null);
            videoView = (MyVideoView) popupRoot.findViewById(R.id.videoView1);
            mpc.bind(videoView, null, upnpID, serviceRef, useSwAudio);
        }
        decorPanel = (LinearLayout) popupRoot.findViewById(R.id.decor_panel);
        controlPanel = (RelativeLayout) popupRoot.findViewById(R.id.control_panel);
        videoFrame = (RelativeLayout) popupRoot.findViewById(R.id.video_panel);
        // The control panel's children are taken by position, child 1 as the seek row and child 2
        // as the button row, so the layout files must keep that order.
        controlPanel.getChildAt(0);
        View seekRow = controlPanel.getChildAt(1);
        View buttonRow = controlPanel.getChildAt(2);
        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) seekRow.getLayoutParams();
        RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonRow.getLayoutParams();
        int layout = MyApplication.currentTheme.toolbarStyle;
        int padding = (int) (12.0F * density);
        seekRow.setPadding(padding, 0, padding, 0);
        // Toolbar style 0 puts the seek row above centred buttons, style 1 puts the buttons above
        // the seek row, and style 2 puts the buttons on the left with the seek row to their right.
        switch (layout) {
            case 0:
                seekParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                seekParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                seekRow.setLayoutParams(seekParams);
                buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonParams.addRule(RelativeLayout.BELOW, 0);
                buttonParams.addRule(RelativeLayout.BELOW, seekRow.getId());
                buttonRow.setLayoutParams(buttonParams);
                break;
            case 1:
                buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonRow.setLayoutParams(buttonParams);
                seekParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                seekParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                seekParams.addRule(RelativeLayout.BELOW, 0);
                seekParams.addRule(RelativeLayout.BELOW, buttonRow.getId());
                seekRow.setLayoutParams(seekParams);
                break;
            case 2:
                buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
                buttonRow.setLayoutParams(buttonParams);
                seekParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                seekParams.addRule(RelativeLayout.CENTER_VERTICAL);
                seekParams.addRule(RelativeLayout.RIGHT_OF, 0);
                seekParams.addRule(RelativeLayout.RIGHT_OF, buttonRow.getId());
                seekRow.setLayoutParams(seekParams);
                break;
            default:
                break;
        }
        seekBar = (SeekBar) popupRoot.findViewById(R.id.seekBar1);
        subtitleSeekBar = (SeekBar) popupRoot.findViewById(R.id.seekBar2);
        seekPanel2 = (LinearLayout) popupRoot.findViewById(R.id.seekBar2_panel);
        subtitleDelayText = (TextView) popupRoot.findViewById(R.id.seekBar2_txt);
        subtitleFileText = (TextView) popupRoot.findViewById(R.id.seekBar2_txt2);
        subtitleSeekBar.setPadding(padding, 0, padding, 0);
        subtitleSeekBar.setProgressDrawable(serviceRef.getResources().getDrawable(R.drawable.custom_seek_bar_empty));
        seekPanel2.setVisibility(View.GONE);
        // 720 steps of 500 ms give a delay range of minus 180 to plus 180 seconds around the
        // middle value 360.
        subtitleSeekBar.setMax(720);
        // Theme colour values 0, 1 and 2 select blue, red or green seek bar drawables; other
        // values keep the layout's own.
        if (MyApplication.currentTheme.bar1Color == 0) {
            seekBar.setProgressDrawable(serviceRef.getResources().getDrawable(R.drawable.custom_seek_bar_blue));
        } else if (MyApplication.currentTheme.bar1Color == 1) {
            seekBar.setProgressDrawable(serviceRef.getResources().getDrawable(R.drawable.custom_seek_bar_red));
        } else if (MyApplication.currentTheme.bar1Color == 2) {
            seekBar.setProgressDrawable(serviceRef.getResources().getDrawable(R.drawable.custom_seek_bar_green));
        }
        if (MyApplication.currentTheme.bar2Color == 0) {
            seekBar.setThumb(serviceRef.getResources().getDrawable(R.drawable.seek_bar_thumb_blue));
            subtitleSeekBar.setThumb(serviceRef.getResources().getDrawable(R.drawable.seek_bar_thumb_green));
        } else if (MyApplication.currentTheme.bar2Color == 1) {
            seekBar.setThumb(serviceRef.getResources().getDrawable(R.drawable.seek_bar_thumb_red));
            subtitleSeekBar.setThumb(serviceRef.getResources().getDrawable(R.drawable.seek_bar_thumb_blue));
        } else if (MyApplication.currentTheme.bar2Color == 2) {
            seekBar.setThumb(serviceRef.getResources().getDrawable(R.drawable.seek_bar_thumb_green));
            subtitleSeekBar.setThumb(serviceRef.getResources().getDrawable(R.drawable.seek_bar_thumb_red));
        }
        videoSizeList = (ListView) popupRoot.findViewById(R.id.video_size_panel);
        titlePanel = (RelativeLayout) popupRoot.findViewById(R.id.title_panel);
        minButton = (ImageButton) popupRoot.findViewById(R.id.player_min);
        closeButton = (ImageButton) popupRoot.findViewById(R.id.player_close);
        srtButton = (ImageButton) popupRoot.findViewById(R.id.player_srt);
        switchButton = (ImageButton) popupRoot.findViewById(R.id.player_switch);
        resizeButton = (ImageButton) popupRoot.findViewById(R.id.video_resize);
        ffButton = (ImageButton) popupRoot.findViewById(R.id.player_ff);
        bbButton = (ImageButton) popupRoot.findViewById(R.id.player_bb);
        repeatButton = (ImageButton) popupRoot.findViewById(R.id.player_repeat);
        scaleButton = (ImageButton) popupRoot.findViewById(R.id.player_screenscale);
        audioModeButton = (ImageButton) popupRoot.findViewById(R.id.player_audiomode);
        audioBoostButton = (ImageButton) popupRoot.findViewById(R.id.player_audioboost);
        gearButton = (ImageButton) popupRoot.findViewById(R.id.player_gear);
        captureButton = (ImageButton) popupRoot.findViewById(R.id.player_capture);
        ffSecButton = (ImageButton) popupRoot.findViewById(R.id.player_ff_sec);
        bbSecButton = (ImageButton) popupRoot.findViewById(R.id.player_bb_sec);
        timingText = (TextView) popupRoot.findViewById(R.id.player_timeing);
        timingText2 = (TextView) popupRoot.findViewById(R.id.player_timeing2);
        // The theme value -123 keeps the layout's own text colours.
        if (MyApplication.currentTheme.fontColor1 != -123) {
            timingText.setTextColor(MyApplication.currentTheme.fontColor1);
            timingText2.setTextColor(MyApplication.currentTheme.fontColor1);
            subtitleDelayText.setTextColor(MyApplication.currentTheme.fontColor1);
            subtitleFileText.setTextColor(MyApplication.currentTheme.fontColor1);
        }
        frameText = (TextView) popupRoot.findViewById(R.id.player_frame);
        subtitleText = (TextView) popupRoot.findViewById(R.id.player_subtitle);
        brightnessSlideView = (ImageView) popupRoot.findViewById(R.id.player_blightlight_slide);
        volumeSlideView = (ImageView) popupRoot.findViewById(R.id.player_volume_slide);
        changeSizeView = (ImageView) popupRoot.findViewById(R.id.player_change_size);
        seekSlideView = (ImageView) popupRoot.findViewById(R.id.player_seek_slide);
        maskView = (ImageView) popupRoot.findViewById(R.id.player_mask);
        lockIcon = (ImageView) popupRoot.findViewById(R.id.player_lock_icon);
        lockPanel = (LinearLayout) popupRoot.findViewById(R.id.player_lock_panel);
        controlPanel.setOnTouchListener(touchListener);
        changeSizeView.setOnTouchListener(touchListener);
        volumeSlideView.setOnTouchListener(touchListener);
        seekSlideView.setOnTouchListener(touchListener);
        brightnessSlideView.setOnTouchListener(touchListener);
        // In non-floating mode the window is always fullscreen, so the resize and minimize buttons
        // are hidden.
        if (noFloating) {
            resizeButton.setVisibility(View.GONE);
            minButton.setVisibility(View.GONE);
        } else {
            resizeButton.setVisibility(View.VISIBLE);
            minButton.setVisibility(View.VISIBLE);
        }
        if (!showGear) {
            gearButton.setVisibility(View.GONE);
        } else {
            gearButton.setVisibility(View.VISIBLE);
        }
        switchButton.setImageDrawable(skin[3]);
        ffSecButton.setImageDrawable(skin[4]);
        bbSecButton.setImageDrawable(skin[5]);
        ffButton.setImageDrawable(skin[6]);
        bbButton.setImageDrawable(skin[7]);
        closeButton.setImageDrawable(skin[25]);
        minButton.setImageDrawable(skin[26]);
        captureButton.setImageDrawable(skin[29]);
        gearButton.setImageDrawable(skin[40]);
        subtitleDelayText.setOnClickListener(new SubtitleDelayClickListener(this));
        subtitleFileText.setOnClickListener(new SubtitleFileClickListener(this));
        seekBar.setOnSeekBarChangeListener(new PopupSeekBarListener(this));
        subtitleSeekBar.setOnSeekBarChangeListener(new SubtitleDelaySeekBarListener(this));
        videoSizeList.setOnItemClickListener(new VideoSizeItemClickListener(this));
        srtButton.setOnLongClickListener(new SubtitleLongClickListener(this));
        resizeButton.setOnLongClickListener(new ScreenSizeLongClickListener(this));
        scaleButton.setOnClickListener(new ScaleClickListener(this));
        captureButton.setOnClickListener(new CaptureClickListener(this));
        repeatButton.setOnClickListener(new RepeatModeClickListener(this));
        srtButton.setOnClickListener(new SubtitleClickListener(this));
        gearButton.setOnClickListener(new GearClickListener(this));
        audioBoostButton.setOnClickListener(new VolumeBoostClickListener(this));
        audioModeButton.setOnClickListener(new AudioChannelClickListener(this));
        resizeButton.setOnClickListener(new FullscreenClickListener(this));
        minButton.setOnClickListener(new MinimizeClickListener(this));
        ffSecButton.setOnClickListener(new SeekForwardClickListener(this));
        bbSecButton.setOnClickListener(new SeekBackClickListener(this));
        ffSecButton.setOnLongClickListener(new SeekForwardLongClickListener(this));
        bbSecButton.setOnLongClickListener(new SeekBackLongClickListener(this));
        ffButton.setOnClickListener(new NextClickListener(this));
        bbButton.setOnClickListener(new PreviousClickListener(this));
        switchButton.setOnClickListener(new PlayToggleClickListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));
        // param is reused across rebuilds, and the fields that follow are reset here each time.
        if (param == null) {
            param = new WindowManager.LayoutParams();
        }
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Because the overlay is not focusable and not touch-modal, key events and touches outside
        // it reach the app below, and the overlay is told about those outside touches.
        param.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.format = PixelFormat.RGBA_8888;
        // The phone-priority window type draws above normal apps, and top-left gravity makes x and
        // y offsets from the screen's top-left corner.
        param.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        param.windowAnimations = 0;
        param.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        param.packageName = serviceRef.getPackageName();
        param.gravity = Gravity.TOP | Gravity.LEFT;
        param.alpha = 1.0F;
        param.x = (int) windowX;
        param.y = (int) windowY;
        // With a saved level and custom brightness, the window brightness is level / 255, so 128
        // gives about 0.5; otherwise the system value is read into backlight.
        int savedBacklight = backlight;
        if (backlight != -1 && !useSystemBrightness) {
            param.screenBrightness = savedBacklight / 255.0F;
        } else {
            backlight = getSystemBrightness();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        if (sdk > 10) {
            statusBarHeight = 0;
        } else {
            statusBarHeight = (int) (metrics.density * 25.0F);
        }
        // From SDK 14 on, and without stickEdge, the window may extend beyond the screen edges.
        if (sdk >= 14 && !stickEdge) {
            param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            param.flags ^= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        if (sdk <= 10) {
            param.flags = param.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }
        // BEHIND follows the orientation of the activity under the overlay, SENSOR rotates with
        // the device, and non-floating mode is always landscape.
        if (!autoRotation) {
            param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        if (noFloating) {
            param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // The video frame stays hidden until layoutWindow sizes it.
        videoFrame.setVisibility(View.GONE);
        popupRoot.setOnTouchListener(touchListener);
        // When attach is deferred, the overlay is built but not attached, and handleIntent starts
        // the Dummy activity instead of playing.
        if (!deferAttach) {
            wm.addView(popupRoot, param);
        }
    }

    /**
     * Writes the position map only for local playback; a window driven over UPnP never writes
     * history.
     */
    final void saveHistory() {
        if (upnpID == null || upnpID.length() == 0) {
            MediaFileUtils.saveDurationMap(playedPositions);
        }
    }

    /**
     * Saves the current position and steps one track back, wrapping from the first track to the
     * last. In shuffle mode it returns once to the track that advance left, and otherwise picks a
     * random track.
     */
    static void playPrevious(PopupPlayerService service) {
        Long position = (long) service.mpc.getCurrentPosition();
        if (service.playList != null && service.playList.contains(service.path)) {
            service.playedPositions = MediaFileUtils.loadDurationMap();
            service.playedPositions.remove(service.path);
            service.playedPositions.put(service.path, position);
            service.saveThumbnail();
            service.saveHistory();
            String previous = service.path;
            int index = service.playList.indexOf(service.path) - 1;
            if (service.repeatMode == 3) {
                if (service.previousIndex != -1) {
                    index = service.previousIndex;
                    service.previousIndex = -1;
                } else {
                    index = (int) (Math.random() * service.playList.size());
                }
            }
            // Example: in a list of five at index 0, index becomes -1 and the target is 4.
            int target = index < 0 ? service.playList.size() - 1 : index;
            service.path = (String) service.playList.get(target);
            // saveSettings(0) stores this window's modes and size before loadSettings(3) resets
            // the decoder choice for the new file.
            service.saveSettings(0);
            // With a single track, or a random pick of the same one, playback restarts from 0
            // instead of rebuilding the window.
            if (service.path.equals(previous)) {
                service.subtitleIndex = -1;
                service.mpc.seekTo(0);
            } else {
                service.loadSettings(3);
                service.buildWindow();
                service.play(service.path, false, true);
            }
        }
    }

    static void nextTrack(PopupPlayerService service) {
        service.playNext(false, false);
    }

    static void shuffleTrack(PopupPlayerService service) {
        service.advance(false, false, true);
    }

    /**
     * Moves to the next track, or to a random one when shuffle is set, and plays it in a rebuilt
     * window. fromStart stores 0 as the new track's position so it does not resume, and skipSave
     * leaves the current track's position unsaved.
     */
    private void advance(boolean fromStart, boolean skipSave, boolean shuffle) {
        // Does nothing when the current path is not in the playlist, for example after a UPnP
        // session cleared the list.
        if (playList != null && playList.contains(path)) {
            playedPositions = MediaFileUtils.loadDurationMap();
            if (!skipSave) {
                Long position = (long) mpc.getCurrentPosition();
                playedPositions.put(path, position);
                saveThumbnail();
            }
            previousIndex = playList.indexOf(path);
            int index = playList.indexOf(path) + 1;
            if (shuffle) {
                // The loop avoids the current track unless it is the only one; with a single entry
                // it takes index 0 at once.
                do {
                    index = (int) (Math.random() * playList.size());
                } while (index == previousIndex && playList.size() > 1);
            }
            // An index past the end wraps to 0, so the last track is followed by the first.
            int target = index >= playList.size() ? 0 : index;
            path = (String) playList.get(target);
            if (fromStart) {
                playedPositions.remove(path);
                playedPositions.put(path, 0L);
            }
            saveHistory();
            saveSettings(0);
            // loadSettings(3) clears decoderOverride and softwareVideo, so buildWindow decides the
            // decoder again for the new file.
            loadSettings(3);
            buildWindow();
            play(path, false, true);
        }
    }

    private void playNext(boolean fromStart, boolean skipSave) {
        hiddenMode = false;
        advance(fromStart, skipSave, false);
    }

    static void setPausedState(PopupPlayerService service, boolean pause) {
        service.setPaused(pause);
    }

    /**
     * Pausing stops the timer, releases the wake lock and hides the subtitle; resuming marks the
     * window active and does the reverse. Player errors are ignored, so the icons change either
     * way.
     */
    private void setPaused(boolean pause) {
        try {
            if (pause) {
                stopTimer();
                setWakeLock(false);
                try {
                    mpc.pause();
                } catch (Exception e1) {}
                switchButton.setImageDrawable(skin[2]);
                subtitleText.setVisibility(View.GONE);
            } else {
                activeWindows[windowIndex] = true;
                startTimer();
                setWakeLock(true);
                try {
                    mpc.start();
                } catch (Exception e1) {}
                switchButton.setImageDrawable(skin[3]);
                frameText.setVisibility(View.GONE);
                changeSizeView.setVisibility(View.VISIBLE);
                if (subtitleOn) {
                    subtitleText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Tapping the notification broadcasts the per-window "Show" action. It is marked ongoing
     * and cannot be cleared. Returns null if building fails.
     */
    private Notification buildNotification() {
        Notification result = null;
        try {
            // The label is the file name for a local path, otherwise the whole path or URL, shown
            // as for example "1: clip.mp4".
            String name = new File(path).exists() ? new File(path).getName() : path;
            Intent intent = new Intent("gpc.myweb.hinet.net.PopupPlayer.Show" + windowIndex);
            PendingIntent broadcast = PendingIntent.getBroadcast(serviceRef, 0, intent, 0);
            result = new Notification(R.drawable.popup_player_s, null, System.currentTimeMillis());
            result.setLatestEventInfo(serviceRef, serviceRef.getString(R.string.popup_video),
                    windowIndex + ": " + name, broadcast);
            result.flags |= Notification.FLAG_ONGOING_EVENT;
            result.flags |= Notification.FLAG_NO_CLEAR;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the system brightness from 0 to 255, 255 when automatic brightness is on, and 1 in
     * place of 0 or a missing setting.
     */
    final int getSystemBrightness() {
        int fallback = 1;
        int brightness = Settings.System.getInt(getContentResolver(), "screen_brightness", 0);
        if (Settings.System.getInt(getContentResolver(), "screen_brightness_mode", 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            brightness = 255;
        }
        return brightness > 0 ? brightness : fallback;
    }

    static void changeBacklight(PopupPlayerService service, int level) {
        service.setBacklight(level);
    }

    /**
     * Sends the level to the player only when level / 2 changes, so 100 followed by 101 (both 50)
     * is sent once. The window brightness is always set to level / 255 and param pushed.
     */
    private void setBacklight(int level) {
        try {
            if (mpc != null && lastBacklight != level / 2) {
                lastBacklight = level / 2;
                mpc.sendMediaControl("backlight," + level);
            }
            param.screenBrightness = level / 255.0F;
            wm.updateViewLayout(popupRoot, param);
        } catch (Exception e1) {}
    }

    /**
     * Acts only when auto switch is on: it applies volume boost and channel to the player,
     * broadcasts MUTE to the windows registered for it, and refreshes the icons.
     */
    final void applyAudioSettings() {
        if (autoSwitch) {
            if (mpc != null) {
                mpc.setVolumeBoost(volumeBoost, audioMode);
                Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.MUTE");
                serviceRef.sendBroadcast(intent);
            }
            updateButtons();
        }
    }

    /**
     * Raises this window when another window is on top. The index moves to the end of windowStack,
     * and the overlay is removed and added again so it draws last; pausing before and seeking
     * after carries the play position across.
     */
    final boolean moveToTop() {
        boolean moved = false;
        if (autoSwitch && popupRoot != null && param != null) {
            int top;
            if (windowStack.size() > 0) {
                top = (Integer) windowStack.get(windowStack.size() - 1);
            } else {
                top = 0;
            }
            // A top index of 0, which an empty stack also gives, counts as nothing to do.
            if (top != windowIndex && top != 0) {
                int position = 0;
                try {
                    windowStack.remove(Integer.valueOf(windowIndex));
                    windowStack.add(Integer.valueOf(windowIndex));
                    playSpeed = 1.0F;
                    if (mpc != null) {
                        position = mpc.getCurrentPosition();
                        setPaused(true);
                    }
                    wm.removeViewImmediate(popupRoot);
                    wm.addView(popupRoot, param);
                    if (mpc != null) {
                        setPaused(false);
                        mpc.seekLocally(position);
                    }
                    applyAudioSettings();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Returns true once the move was tried, even if re-adding the overlay threw.
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Posts message 2 after mLayoutTimer ms and drops any pending one, so each call restarts the
     * countdown.
     */
    final void scheduleToolbarHide() {
        handler.removeMessages(2);
        Message message = handler.obtainMessage(2);
        handler.sendMessageDelayed(message, mLayoutTimer);
    }

    /**
     * Shows a hint in the frame text and posts message 22 after three seconds, replacing any
     * earlier one.
     */
    static void showToolbarHint(PopupPlayerService service) {
        service.frameText.setBackgroundResource(R.drawable.grid_pressed);
        service.frameText.setText(R.string.you_must_disable_toolbar);
        service.frameText.setVisibility(View.VISIBLE);
        service.handler.removeMessages(22);
        Message message = service.handler.obtainMessage(22);
        service.handler.sendMessageDelayed(message, 3000L);
    }

    /**
     * In fullscreen the window sits at 0,0. Otherwise windowX and windowY are clamped so that at
     * least 30% of the width and 50% of the height stay on screen and the top stays below the
     * status bar, and then param is pushed.
     */
    final void updatePosition() {
        if (param != null) {
            if (fullscreen) {
                param.x = 0;
                param.y = 0;
            } else {
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                // Example: a frame 480 pixels wide on a 1080-pixel screen allows x from -336 to
                // 936.
                int minVisibleX = (int) (frameWidth * 0.3);
                int minVisibleY = (int) (frameHeight * 0.5);
                int minX = (int) (frameWidth * -0.7);
                if (windowX < minX) {
                    windowX = minX;
                }
                if (windowX > width - minVisibleX) {
                    windowX = width - minVisibleX;
                }
                // The bottom limit is applied before the top one, so on a screen too short for
                // both, the status bar margin wins.
                if (windowY > height - statusBarHeight - minVisibleY) {
                    windowY = height - statusBarHeight - minVisibleY;
                }
                if (windowY < statusBarHeight) {
                    windowY = statusBarHeight;
                }
                param.x = (int) windowX;
                param.y = (int) windowY;
            }
            try {
                wm.updateViewLayout(popupRoot, param);
                mpc.refreshLayout();
            } catch (Exception e1) {}
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The system restarts the service after killing it.
        return START_STICKY;
    }

    /**
     * onStartCommand above handles the intent without calling super, so the platform does not
     * reach this method through it; it covers platforms that call onStart directly.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
        super.onStart(intent, startId);
    }

    /**
     * Adds the media files of a folder that fileFilter accepts, sorted by name, skipping
     * subfolders and paths already in fileList.
     */
    private void addFolderFiles(String folder) {
        File[] files = new File(folder).listFiles(fileFilter);
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                String absolutePath = file.getAbsolutePath();
                if (!fileList.contains(absolutePath)) {
                    fileList.add(absolutePath);
                }
            }
        }
    }

    /**
     * Starts or replaces playback for an incoming intent. It saves the old track's position, reads
     * the UPnP tag, decoder and start position extras, resolves list markers in the path to a
     * first track, loads skins, builds the window and plays; any failure stops the service.
     */
    private void handleIntent(Intent intent) {
        try {
            hiddenMode = false;
            upnpID = intent.getStringExtra("upnp_tag");
            upnpControlled = upnpID != null && upnpID.startsWith("upnp_be_control");
            // The position is saved before anything is torn down, while mpc still reports the old
            // track's position.
            if (path != null && path.length() > 0 && mpc != null) {
                playedPositions = MediaFileUtils.loadDurationMap();
                Long position = (long) mpc.getCurrentPosition();
                playedPositions.remove(path);
                playedPositions.put(path, position);
                saveThumbnail();
                saveHistory();
            }
            startPosition = 0;
            decoderOverride = intent.getIntExtra("decoder", 0);
            requestedPosition = intent.getLongExtra("start_position", -1L);
            try {
                if (popupRoot != null) {
                    // The old player is stopped without quitting and its overlay removed, because
                    // buildWindow makes a new one.
                    stopPlayback(false);
                    wm.removeViewImmediate(popupRoot);
                }
            } catch (Exception e1) {}
            // The lists of an earlier intent would stay the playlist of this one (openMedia).
            fileList = null;
            favoList = null;
            path = intent.getStringExtra("path");
            String target = path;
            // The literal path "null" replays the path saved as "playing", when there is one.
            if (path.equals("null") && mPlayUri != null && mPlayUri.length() > 0) {
                intent.putExtra("path", mPlayUri);
                path = mPlayUri;
                target = mPlayUri;
            } else if (path.startsWith("!@#$%/DIR/")) {
                String folder = path.replace("!@#$%/DIR/", "");
                fileList = new ArrayList<>();
                addFolderFiles(folder);
                if (fileList.size() == 0) {
                    stopSelf();
                    return;
                }
                int indexOf = fileList.indexOf(mPlayUri);
                int index = indexOf >= 0 ? indexOf : 0;
                target = (String) fileList.get(index);
                path = target;
            } else if (path.equals("!@#$%/TEMP")) {
                fileList = readTempPlayList();
                if (fileList.size() == 0) {
                    stopSelf();
                    return;
                }
                int indexOf = fileList.indexOf(mPlayUri);
                int index = indexOf >= 0 ? indexOf : 0;
                target = (String) fileList.get(index);
                path = target;
            } else if (path.equals("!@#$%/FAVOR")) {
                try {
                    String[] lines = SmartDialTW.fRead(MyApplication.dataDirPath + "/favor").split("\n");
                    favoList = new ArrayList<>(Arrays.asList(lines));
                } catch (Exception e1) {
                    favoList = null;
                }
                if (favoList == null) {
                    favoList = new ArrayList<>();
                }
                if (favoList == null || favoList.size() == 0) {
                    stopSelf();
                    return;
                }
                int indexOf = favoList.indexOf(mPlayUri);
                int index = indexOf >= 0 ? indexOf : 0;
                target = (String) favoList.get(index);
                path = target;
            } else if (path.equals("!@#$%/PLAYED")) {
                fileList = new ArrayList<>();
                // The played list takes the history keys that still exist as files, in the map's
                // order.
                if (playedPositions != null && playedPositions.size() != 0) {
                    for (String played : (Set<String>) playedPositions.keySet()) {
                        if (new File(played).exists()) {
                            fileList.add(played);
                        }
                    }
                }
                if (fileList.size() == 0) {
                    stopSelf();
                    return;
                }
                int indexOf = fileList.indexOf(mPlayUri);
                int index = indexOf < 0 ? 0 : indexOf;
                target = (String) fileList.get(index);
                path = target;
            }
            audioOnly = MediaFileUtils.isAudioFile(path);
            if (audioOnly) {
                fullscreen = false;
            }
            // Fullscreen is turned off for audio and whenever another window is already open.
            if (windowStack.size() > 0) {
                fullscreen = false;
            }
            String skinDir = MyApplication.uiDirPath;
            skin[0] = MediaFileUtils.loadScaledBitmap(skinDir + "title_bar.png", videoWidth, videoHeight);
            // At density 1 or lower the bottom bar bitmap is scaled to 12 by 12; otherwise both
            // bars are scaled to the requested video size.
            if (density <= 1.0F) {
                skin[1] = MediaFileUtils.loadScaledBitmap(skinDir + "bottom_bar.png", 12, 12);
            } else {
                skin[1] = MediaFileUtils.loadScaledBitmap(skinDir + "bottom_bar.png", videoWidth, videoHeight);
            }
            skin[2] = MediaFileUtils.loadBitmap(skinDir + "video_play.png");
            skin[3] = MediaFileUtils.loadBitmap(skinDir + "video_pause.png");
            skin[4] = MediaFileUtils.loadBitmap(skinDir + "video_ff.png");
            skin[5] = MediaFileUtils.loadBitmap(skinDir + "video_bb.png");
            skin[6] = MediaFileUtils.loadBitmap(skinDir + "video_ff2.png");
            skin[7] = MediaFileUtils.loadBitmap(skinDir + "video_bb2.png");
            skin[8] = MediaFileUtils.loadBitmap(skinDir + "repeat0.png");
            skin[9] = MediaFileUtils.loadBitmap(skinDir + "repeat1.png");
            skin[10] = MediaFileUtils.loadBitmap(skinDir + "repeat2.png");
            skin[11] = MediaFileUtils.loadBitmap(skinDir + "repeat3.png");
            skin[15] = MediaFileUtils.loadBitmap(skinDir + "audio0.png");
            skin[16] = MediaFileUtils.loadBitmap(skinDir + "audio1.png");
            skin[17] = MediaFileUtils.loadBitmap(skinDir + "audio2.png");
            skin[20] = MediaFileUtils.loadBitmap(skinDir + "play_subtitle1.png");
            skin[21] = MediaFileUtils.loadBitmap(skinDir + "play_subtitle2.png");
            skin[25] = MediaFileUtils.loadBitmap(skinDir + "play_close.png");
            skin[26] = MediaFileUtils.loadBitmap(skinDir + "play_min.png");
            skin[27] = MediaFileUtils.loadBitmap(skinDir + "play_fullscreen.png");
            skin[28] = MediaFileUtils.loadBitmap(skinDir + "play_fullscreen2.png");
            skin[29] = MediaFileUtils.loadBitmap(skinDir + "ic_menu_camera.png");
            skin[30] = MediaFileUtils.loadBitmap(skinDir + "video_player_ratio_keepaspect_press.png");
            skin[31] = MediaFileUtils.loadBitmap(skinDir + "video_player_ratio_normal_press.png");
            skin[32] = MediaFileUtils.loadBitmap(skinDir + "video_player_ratio_overlookaspect_press.png");
            skin[35] = MediaFileUtils.loadBitmap(skinDir + "volume_boost_0.png");
            skin[36] = MediaFileUtils.loadBitmap(skinDir + "volume_boost_1.png");
            skin[37] = MediaFileUtils.loadBitmap(skinDir + "volume_boost_2.png");
            skin[38] = MediaFileUtils.loadBitmap(skinDir + "volume_boost_3.png");
            skin[40] = MediaFileUtils.loadBitmap(skinDir + "gear.png");
            // Fullscreen and non-floating modes do not play yet while Dummy is not showing. They
            // attach later through the Dummy activity, and openMedia waits for it the same way.
            deferAttach = (noFloating || fullscreen) && !Dummy.isResumed;
            buildWindow();
            if (!deferAttach) {
                play(target, false, true);
            } else {
                syncDummy();
            }
            // Fullscreen, non-floating and non-auto-hide cases return here, so only a floating
            // window with auto hide reaches the Hide broadcast below.
            if (noFloating || fullscreen) {
                return;
            }
            if (!autoHide) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            stopSelf();
            return;
        }
        try {
            Intent hide = new Intent("gpc.myweb.hinet.net.PopupPlayer.Hide");
            serviceRef.sendBroadcast(hide);
        } catch (Exception e1) {}
    }

    static void clearDeferAttach(PopupPlayerService service) {
        service.deferAttach = false;
    }

    /**
     * Exits the process unless the app is unlocked or the "eula_value" preference is exactly 13.
     * Otherwise it gathers system services, listens for call state and broadcasts, checks the
     * codec library, disables the keyguard and loads settings and history.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (!PopupVideoActivity.unlocked
                && PreferenceManager.getDefaultSharedPreferences(serviceRef).getInt("eula_value", 0) != 13) {
            System.exit(-1);
        } else {
            csl = new CallStateListener(this);
            sdk = Integer.valueOf(Build.VERSION.SDK);
            wm = (WindowManager) getSystemService("window");
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
            pm = (PowerManager) getSystemService("power");
            am = (AudioManager) getSystemService("audio");
            km = (KeyguardManager) getSystemService("keyguard");
            mNM = (NotificationManager) serviceRef.getSystemService("notification");
            activityManager = (ActivityManager) getSystemService("activity");
            tm = (TelephonyManager) getSystemService("phone");
            tm.listen(csl, PhoneStateListener.LISTEN_CALL_STATE);
            try {
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupVideo.UPnP_MediaControl"));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupVideo.UPnP_BeControl"));
                // The Show and MOVE_TOP actions carry windowIndex as it is at this moment, so each
                // window hears only its own.
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupPlayer.Show" + windowIndex));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupPlayer.BackKey"));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupPlayer.MenuKey"));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupPlayer.DummyCreate"));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupVideo.MUTE"));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupVideo.MOVE_TOP" + windowIndex));
                registerReceiver(broadcastReceiver, new IntentFilter("gpc.myweb.hinet.net.PopupPlayer.HOME_PRESS"));
                registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
                registerReceiver(broadcastReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
                registerReceiver(broadcastReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                // Media button events go to this instance's handler until a later instance
                // replaces it.
                mediaButtonHandler = handler;
                if (sdk >= 8) {
                    new API_LV_8().registerMediaButtonEventReceiver(serviceRef);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            File file = new File(MyApplication.ffmpegLibPath);
            // The codec library counts as present only when its file is larger than 1,000,000
            // bytes.
            if (file.exists() && file.length() > 1000000L) {
                noCodecLib = false;
            } else {
                noCodecLib = true;
            }
            setKeyguard(false);
            loadSettings(0);
            playedPositions = MediaFileUtils.loadDurationMap();
        }
    }

    /**
     * restore first disables and then re-enables the keyguard lock before dropping it. Windows
     * playing audio only never take the keyguard, but give back one that was taken.
     */
    private void setKeyguard(boolean restore) {
        if (!audioOnly || kl != null) {
            if (kl == null) {
                kl = km.newKeyguardLock("gpc_super_video");
            }
            if (!restore) {
                kl.disableKeyguard();
            } else {
                kl.disableKeyguard();
                kl.reenableKeyguard();
                kl = null;
            }
        }
    }

    /**
     * Handles text commands from a remote controller: "pause", "play,<ms>", "seek,<ms>", "quit",
     * "minimize", "showup", "backlight,<n>" and "volume,<n>". For example "seek,90000" moves to 90
     * seconds. Commands are ignored in non-floating mode, and a bad number is caught and logged.
     */
    static void handleRemoteCommand(PopupPlayerService service, String command) {
        if (!service.noFloating) {
            try {
                if (command.equals("pause")) {
                    service.setPaused(true);
                } else if (command.startsWith("play")) {
                    int position = Integer.valueOf(command.replace("play,", ""));
                    if (service.mpc != null) {
                        service.mpc.seekLocally(position);
                    }
                    service.setPaused(false);
                } else if (command.startsWith("seek")) {
                    int position = Integer.valueOf(command.replace("seek,", ""));
                    if (service.mpc != null) {
                        service.mpc.seekLocally(position);
                    }
                } else if (command.equals("quit")) {
                    service.stopPlayback(true);
                } else if (command.equals("minimize")) {
                    service.hideWindow(false);
                } else if (command.equals("showup")) {
                    service.showWindow();
                } else if (command.startsWith("backlight")) {
                    service.setBacklight(Integer.valueOf(command.replace("backlight,", "")).intValue());
                } else if (command.startsWith("volume")) {
                    service.setVolume(Integer.valueOf(command.replace("volume,", "")).intValue());
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Unlocks the window, shows the unlock icon and posts message 11 after 1.5 seconds, replacing
     * any pending one.
     */
    static void showUnlockIcon(PopupPlayerService service) {
        service.locked = false;
        service.lockIcon.setBackgroundResource(R.drawable.square2);
        service.lockIcon.setImageResource(R.drawable.unlock);
        service.lockPanel.setVisibility(View.VISIBLE);
        service.handler.removeMessages(11);
        Message message = service.handler.obtainMessage(11);
        service.handler.sendMessageDelayed(message, 1500L);
    }

    /**
     * Writes a cached thumbnail at the current position for local video when file caching is on.
     * It pauses and stops the player, so callers either quit or load media afterwards.
     */
    final void saveThumbnail() {
        if (PreferenceManager.getDefaultSharedPreferences(serviceRef).getBoolean("use_file_cache", true) && !audioOnly
                && webView == null && !streaming) {
            int position = mpc.getCurrentPosition();
            try {
                mpc.pause();
                mpc.stopPlayback();
            } catch (Exception e1) {}
            // Below SDK 10, or when the platform thumbnail call returns false, the FFMPEG route is
            // used if the library is available.
            if ((sdk >= 10 ? !new API_LV_10().generate_cache_thumbnail(serviceRef, path, position) : true)
                    && MyApplication.ffmpegAvailable) {
                new FFMPEG().getVideoInfoByFFMPEG(serviceRef, path, position, sourceWidth.intValue(),
                        sourceHeight.intValue());
            }
        }
    }

    static void quit(PopupPlayerService service) {
        service.stopPlayback(true);
    }

    /**
     * Marking the window not focusable first hands keys back to other apps. With quit,
     * the position is stored under the title if there is one, otherwise under the path, and the
     * service stops. Without quit, only the player is released and the window stays.
     */
    private void stopPlayback(boolean quit) {
        try {
            // The timer is cancelled first, so no progress update runs against a player that is
            // being stopped.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            try {
                param.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                wm.updateViewLayout(popupRoot, param);
            } catch (Exception e1) {}
            // saveSettings(1) stores position, size, scale and modes before the player goes away.
            saveSettings(1);
            if (quit) {
                if (mpc != null) {
                    mpc.sendMediaControl("quit");
                }
                activeWindows[windowIndex] = false;
                // A restart request or a web page skips saving, so the stored position is not
                // overwritten by a failed or unrelated session.
                if (!restartRequested && webView == null) {
                    try {
                        Long position = (long) mpc.getCurrentPosition();
                        playedPositions = MediaFileUtils.loadDurationMap();
                        if (title != null && title.length() > 0) {
                            playedPositions.remove(title);
                            playedPositions.put(title, position);
                        } else {
                            playedPositions.remove(path);
                            playedPositions.put(path, position);
                        }
                        saveThumbnail();
                        saveHistory();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (mpc != null) {
                    if (mpc.isPlaying()) {
                        mpc.pause();
                        mpc.stopPlayback();
                    }
                    mpc.reset();
                    mpc.setVisibility(View.GONE);
                }
                videoSizeList.setVisibility(View.GONE);
                videoFrame.setVisibility(View.GONE);
                stopSelf();
            } else {
                if (mpc.isPlaying()) {
                    mpc.pause();
                    mpc.stopPlayback();
                }
                mpc.reset();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Parses a size label such as "640x360 (label)": text from the first space on is dropped, and
     * the two halves become videoWidth and videoHeight. A label without "x" means fullscreen with
     * -1 sizes, and an empty label or a parse failure gives 480 by 320.
     */
    static void setVideoSize(PopupPlayerService service, String size) {
        try {
            service.fullscreen = false;
            if (size != null && size.length() != 0) {
                if (!size.contains("x")) {
                    service.videoWidth = -1;
                    service.videoHeight = -1;
                    service.fullscreen = true;
                } else {
                    int indexOf = size.indexOf(" ");
                    String[] parts = (indexOf >= 0 ? size.substring(0, indexOf) : size).split("x");
                    int width = Integer.valueOf(parts[0]);
                    int height = Integer.valueOf(parts[1]);
                    service.videoWidth = width;
                    service.videoHeight = height;
                }
            } else {
                service.videoWidth = 480;
                service.videoHeight = 320;
            }
        } catch (Exception e1) {
            service.videoWidth = 480;
            service.videoHeight = 320;
            e1.printStackTrace();
        }
    }

    /**
     * Lays out a visible video window again after rotation and similar changes. A floating window
     * is simply laid out again. A fullscreen window drops out of fullscreen if another app's task
     * is in front, and otherwise runs relayout unless attach is deferred.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        try {
            if (!audioOnly && popupRoot != null && popupRoot.getVisibility() == View.VISIBLE) {
                refreshSubtitleSoon();
                if (!noFloating && !fullscreen && path != null && path.length() > 0) {
                    layoutWindow();
                    mpc.setBackgroundColor(Color.TRANSPARENT);
                    applyScale();
                } else if (!noFloating && fullscreen && path != null && path.length() > 0) {
                    if (mpc.isPlaying()) {
                        startPosition = mpc.getCurrentPosition();
                    }
                    try {
                        // getRunningTasks lists the most recent task first, so entry 0 is the task
                        // in front.
                        if (!activityManager.getRunningTasks(2).get(0).topActivity
                                .getPackageName().equals(serviceRef.getPackageName())) {
                            fullscreen = false;
                            relayout();
                            locked = false;
                        } else if (!deferAttach) {
                            relayout();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    applyScale();
                }
            }
        } catch (Exception e1) {}
    }

    /**
     * Only the software video view takes the scale mode here; layoutWindow hands it to the player
     * through setScaleMode in every case.
     */
    final void applyScale() {
        if (softwareVideo) {
            mpc.setVideoLayout(mVideoSize);
        }
    }

    static void clearYouTubeMode(PopupPlayerService service) {
        service.youtubeMode = false;
    }

    /**
     * A floating window only notifies Dummy and returns false. Fullscreen or non-floating mode
     * starts the Dummy activity as a new task without animation and returns true.
     */
    private boolean syncDummy() {
        boolean started;
        if (!noFloating && !fullscreen) {
            Dummy.notifyDummyHandler();
            started = false;
        } else {
            Intent intent = new Intent(serviceRef, Dummy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            started = true;
        }
        return started;
    }

    /**
     * Sizes and fills the overlay. In hidden mode it shrinks to one pixel at 0,0. Otherwise it
     * applies the mask and skins, works out the frame size from the requested size, the screen and
     * the limits, places the title, control, subtitle and gesture views, sets which buttons show
     * and pushes the position.
     */
    final void layoutWindow() {
        try {
            playSpeed = 1.0F;
            if (hiddenMode) {
                ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                videoFrame.setLayoutParams(layoutParams);
                videoFrame.setBackgroundColor(Color.TRANSPARENT);
                param.x = 0;
                param.y = 0;
                param.width = 1;
                param.height = 1;
                wm.updateViewLayout(popupRoot, param);
            } else {
                popupRoot.setVisibility(View.VISIBLE);
                // Mask "1" is a light tint, "2" a dark one at alpha 104 of 255, and any other
                // value hides the mask.
                int lightMask = Color.argb(24, 128, 128, 48);
                int darkMask = Color.argb(104, 0, 0, 0);
                if (mMaskBackground.equals("1")) {
                    maskView.setBackgroundColor(lightMask);
                    maskView.setVisibility(View.VISIBLE);
                } else if (mMaskBackground.equals("2")) {
                    maskView.setBackgroundColor(darkMask);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    maskView.setVisibility(View.GONE);
                }
                if (!MyApplication.currentTheme.hideBoard) {
                    videoFrame.setBackgroundResource(R.drawable.frame_background);
                }
                videoFrame.setBackgroundColor(Color.BLACK);
                subtitleText.setVisibility(View.GONE);
                videoSizeList.setVisibility(View.GONE);
                videoFrame.setVisibility(View.VISIBLE);
                titlePanel.setBackgroundDrawable(skin[0]);
                controlPanel.setBackgroundDrawable(skin[1]);
                int screenWidth = wm.getDefaultDisplay().getWidth();
                int screenHeight = wm.getDefaultDisplay().getHeight();
                dragLimit = screenWidth * 2 / 3;
                // The no-limits flag set here is cleared again below for a floating window when
                // the SDK is below 14 or stickEdge is on, and always for a fullscreen window.
                param.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                ViewGroup.LayoutParams layoutParams = videoFrame.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                videoFrame.setLayoutParams(layoutParams);
                param.width = WindowManager.LayoutParams.WRAP_CONTENT;
                param.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Dummy is synced before the window takes its new size.
                syncDummy();
                wm.updateViewLayout(popupRoot, param);
                int frameW = videoWidth;
                int frameH = videoHeight;
                // A floating window with a set size is clamped; a requested size of exactly 1 by 1
                // skips the clamping.
                if (videoWidth != -1 && !fullscreen) {
                    if (sdk < 14 || stickEdge) {
                        param.flags ^= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    }
                    if (frameW != 1 || frameH != 1) {
                        int maxHeight = screenHeight - statusBarHeight;
                        if (frameH >= maxHeight) {
                            frameH = maxHeight;
                        }
                        // With noLimit the minimum is 90 by 60 pixels, otherwise 250 by 160 dp,
                        // which is 500 by 320 pixels at density 2.
                        if (noLimit) {
                            if (frameH < 60) {
                                frameH = 60;
                            }
                            if (frameW < 90) {
                                frameW = 90;
                            }
                        } else {
                            if (frameH < 160.0F * density) {
                                frameH = (int) (160.0F * density);
                            }
                            if (frameW < 250.0F * density) {
                                frameW = (int) (250.0F * density);
                            }
                        }
                        if (frameW >= screenWidth) {
                            frameW = screenWidth;
                        }
                        // A window that would run off the right or bottom edge jumps back to 0 on
                        // that axis rather than sliding in.
                        if (windowX + frameW > screenWidth) {
                            windowX = 0.0F;
                        }
                        if (windowY + frameH > screenHeight) {
                            windowY = 0.0F;
                        }
                        if (windowY < statusBarHeight) {
                            windowY = statusBarHeight;
                        }
                    }
                } else {
                    param.flags ^= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                    frameH = screenHeight;
                    frameW = screenWidth;
                }
                if (MyApplication.currentTheme.toolbarStyle == 2) {
                    mLayoutPx = 48;
                } else {
                    mLayoutPx = 72;
                }
                if (MyApplication.currentTheme.hideBoard) {
                    mLayoutPx -= 4;
                }
                // Example at density 2 with the default toolbar: controlHeight is 144 pixels and
                // titleHeight 80.
                int controlHeight = (int) (mLayoutPx * density);
                int titleHeight = (int) (40.0F * density);
                // An audio window is only the title and the controls, 250 dp wide or the screen
                // width if that is smaller, with the scale button collapsed to 1 dp.
                if (audioOnly) {
                    frameH = controlHeight + titleHeight;
                    int audioWidth = (int) (250.0F * density);
                    frameW = audioWidth <= screenWidth ? audioWidth : screenWidth;
                    RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) scaleButton.getLayoutParams();
                    scaleParams.width = (int) (1.0F * density);
                    scaleButton.setLayoutParams(scaleParams);
                    resizeButton.setVisibility(View.GONE);
                    scaleButton.setVisibility(View.INVISIBLE);
                }
                frameWidth = frameW;
                frameHeight = frameH;
                LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(frameW, frameH);
                videoFrame.setLayoutParams(frameParams);
                videoFrame.invalidate();
                RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameText.setLayoutParams(fillParams);
                videoSizeList.setLayoutParams(fillParams);
                RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                mpc.setLayoutParams(videoParams);
                mpc.setScaleMode(mVideoSize, sourceWidth, sourceHeight);
                mpc.setLayoutSize(frameW, frameH);
                // When 160 pixels or fewer would be left for the picture, the controls shrink to
                // the title height; a frame 320 high at density 2 leaves 96, so controlHeight
                // becomes 80.
                if (frameH - controlHeight - titleHeight <= 160) {
                    controlHeight = titleHeight;
                }
                // Side gesture strips are an eighth of the frame width, at most 80 dp; 1080 pixels
                // at density 2 gives 135.
                int sideWidth = frameW / 8;
                if (sideWidth > 80.0F * density) {
                    sideWidth = (int) (80.0F * density);
                }
                RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(sideWidth, controlHeight);
                sizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                sizeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                changeSizeView.setLayoutParams(sizeParams);
                changeSizeView.invalidate();
                RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                controlPanel.setLayoutParams(controlParams);
                RelativeLayout.LayoutParams seekParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, controlHeight);
                seekParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                seekParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                seekParams.addRule(RelativeLayout.LEFT_OF, changeSizeView.getId());
                seekSlideView.setLayoutParams(seekParams);
                RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                titlePanel.setLayoutParams(titleParams);
                RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams(
                        sideWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                volumeParams.addRule(RelativeLayout.ABOVE, changeSizeView.getId());
                volumeParams.addRule(RelativeLayout.BELOW, titlePanel.getId());
                volumeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                volumeSlideView.setLayoutParams(volumeParams);
                RelativeLayout.LayoutParams subtitleParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                subtitleParams.addRule(RelativeLayout.ABOVE, controlPanel.getId());
                subtitleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                subtitleText.setGravity(Gravity.BOTTOM);
                subtitleText.setLayoutParams(subtitleParams);
                // Volume runs down the right side and brightness down the left, both between the
                // title panel and the size handle.
                RelativeLayout.LayoutParams brightnessParams = new RelativeLayout.LayoutParams(
                        sideWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                brightnessParams.addRule(RelativeLayout.ABOVE, changeSizeView.getId());
                brightnessParams.addRule(RelativeLayout.BELOW, titlePanel.getId());
                brightnessParams.addRule(RelativeLayout.ALIGN_LEFT);
                brightnessSlideView.setLayoutParams(brightnessParams);
                changeSizeView.setVisibility(View.VISIBLE);
                volumeSlideView.setVisibility(View.VISIBLE);
                brightnessSlideView.setVisibility(View.VISIBLE);
                seekSlideView.setVisibility(View.VISIBLE);
                mpc.setVisibility(View.VISIBLE);
                frameText.setVisibility(View.GONE);
                if (subtitleOn) {
                    subtitleText.setTextColor(mSubColour);
                    // The shadow is the inverse grey of the text colour's mean, so white text (-1)
                    // gets a black shadow.
                    int shadow = 255 - (Color.red(mSubColour) + Color.green(mSubColour) + Color.blue(mSubColour)) / 3;
                    subtitleText.setShadowLayer(1.3F, 3.0F, 3.0F, Color.rgb(shadow, shadow, shadow));
                    // The automatic subtitle size grows with the frame: 480 pixels wide gives 12
                    // dp and 1080 gives 22.
                    int textSize = mSubSize == 0 ? frameW / 60 + 4 : mSubSize;
                    subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    subtitleText.setTypeface(Typeface.DEFAULT_BOLD);
                    subtitleText.setVisibility(View.VISIBLE);
                } else {
                    subtitleText.setVisibility(View.GONE);
                }
                frameText.setTextSize(frameW / 60 + 4);
                frameText.setShadowLayer(1.3F, 3.0F, 3.0F, Color.BLACK);
                if (!showChannel) {
                    audioModeButton.setVisibility(View.GONE);
                } else {
                    audioModeButton.setVisibility(View.VISIBLE);
                }
                if (!showBoost) {
                    audioBoostButton.setVisibility(View.GONE);
                } else {
                    audioBoostButton.setVisibility(View.VISIBLE);
                }
                // The capture button needs FFMPEG, the capture setting, video content and a local
                // file.
                if (MyApplication.ffmpegAvailable && showCapture && !audioOnly && !streaming) {
                    captureButton.setVisibility(View.VISIBLE);
                } else {
                    captureButton.setVisibility(View.GONE);
                }
                // Previous and next buttons need a non-empty playlist and the show_pre_next
                // setting.
                if (playList != null && playList.size() != 0 && showPreNext) {
                    ffButton.setVisibility(View.VISIBLE);
                    bbButton.setVisibility(View.VISIBLE);
                } else {
                    ffButton.setVisibility(View.GONE);
                    bbButton.setVisibility(View.GONE);
                }
                if (showFfBb) {
                    ffSecButton.setVisibility(View.VISIBLE);
                    bbSecButton.setVisibility(View.VISIBLE);
                } else {
                    ffSecButton.setVisibility(View.GONE);
                    bbSecButton.setVisibility(View.GONE);
                }
                if (showRepeat) {
                    repeatButton.setVisibility(View.VISIBLE);
                } else {
                    repeatButton.setVisibility(View.GONE);
                }
                updateButtons();
                updatePosition();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Resets the finished track's saved position to 0, stops the player without quitting and then
     * follows repeatMode. 0 stops and marks the end, 1 plays the next track from the start, 2
     * replays the same file and 3 shuffles; the last three first raise this window.
     */
    static void onPlaybackCompleted(PopupPlayerService service) {
        service.subtitleIndex = -1;
        service.setPaused(true);
        service.stopPlayback(false);
        service.seekBar.setProgress(0);
        service.playedPositions = MediaFileUtils.loadDurationMap();
        service.playedPositions.remove(service.path);
        service.playedPositions.put(service.path, 0L);
        service.startPosition = 0;
        service.saveHistory();
        if (service.repeatMode == 0) {
            service.locked = false;
            service.playbackEnded = true;
        } else if (service.repeatMode == 1) {
            service.moveToTop();
            service.playNext(true, true);
        } else if (service.repeatMode == 2) {
            service.moveToTop();
            service.play(service.path, true, false);
        } else if (service.repeatMode == 3) {
            service.moveToTop();
            service.advance(true, true, true);
        }
    }

    /**
     * Shows the error dialog when the decoder was chosen explicitly, software was already in use
     * or the codec library is missing. Otherwise it stops playback, and a hardware attempt made
     * under automatic settings is retried with software video.
     */
    static void onPlaybackError(PopupPlayerService service, int what, int extra) {
        service.locked = false;
        if (!service.youtubeMode
                && (service.softwareVideo || service.mSwhw == 1 || service.noCodecLib || service.decoderOverride == 2
                || service.decoderOverride == 3 || service.decoderOverride == 9)) {
            service.showPlayError("  [" + what + ":" + extra + "]\n" + service.decoderMessage + "\n\n" + service.path);
        } else {
            service.setPaused(true);
            service.playbackEnded = true;
            service.stopPlayback(false);
            // The retry quits the service with restartRequested set, so onDestroy starts a new
            // player on the same path with restartDecoder.
            if (!service.youtubeMode && !service.softwareVideo && service.mSwhw == 0 && !service.noCodecLib
                    && (service.decoderOverride == 0 || service.decoderOverride == 10)) {
                // hardware decoding failed: restart with the software decoder
                service.softwareVideo = true;
                service.decoderOverride = 3;
                service.restartRequested = true;
                service.stopPlayback(true);
            }
        }
    }

    /**
     * Runs once the player is ready. It goes foreground, applies channel and brightness, and saves
     * the path as "playing" so the next list start can find it. It then sizes the seek bar to the
     * duration, seeds both progress values with startPosition, and starts the timer and the
     * toolbar countdown.
     */
    static void onPlaybackPrepared(PopupPlayerService service) {
        try {
            service.startForegroundCompat(service.windowIndex + 3755);
            service.mpc.setAudioChannel(service.audioMode);
            service.switchButton.setImageDrawable(service.skin[3]);
            service.mpc.setVisibility(View.VISIBLE);
            if (!service.useSystemBrightness) {
                service.setBacklight(service.backlight);
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(service.serviceRef).edit();
            editor.putString("playing", service.path);
            editor.commit();
            service.mpc.setOnInfoListener(new PlayerInfoListener(service));
            service.seekBar.setMax(service.mpc.getDuration());
            service.seekBar.setSecondaryProgress(service.startPosition);
            service.seekBar.setProgress(service.startPosition);
            service.updateProgress(true);
            service.startTimer();
            Message message = service.handler.obtainMessage(2);
            service.handler.sendMessageDelayed(message, service.mLayoutTimer);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    static void playPath(PopupPlayerService service, String source, boolean keepList, boolean reloadInfo) {
        service.play(source, keepList, reloadInfo);
    }

    private void play(String source, boolean keepList, boolean reloadInfo) {
        openMedia(source, keepList, reloadInfo, false);
    }

    static void playWebPath(PopupPlayerService service, String source) {
        service.openMedia(source, false, false, true);
    }

    /**
     * Loads source into the player. It raises the window, normalises the URL, marks streams and
     * YouTube links and checks that a local file exists. Unless keepList is set it rebuilds the
     * playlist and start position, and with reloadInfo it refreshes size and subtitles. Then it
     * starts playback or stays paused; a null player or source stops the service.
     */
    final void openMedia(String source, boolean keepList, boolean reloadInfo, boolean webOnly) {
        if (mpc != null && source != null) {
            mpc.setBackgroundColor(Color.BLACK);
            // The window moves to the top of the stack, and MUTE goes out to every registered
            // window, before anything is loaded.
            windowStack.remove(Integer.valueOf(windowIndex));
            windowStack.add(Integer.valueOf(windowIndex));
            Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.MUTE");
            serviceRef.sendBroadcast(intent);
            if (windowStack.size() > 1) {
                fullscreen = false;
            }
            streaming = false;
            youtubeMode = false;
            String url;
            // A redirect link is unwrapped by URL-decoding the part after its prefix.
            if (source != null && source.startsWith("http://m.facebook.com/l.php?u=")) {
                Log.i("gpc", "path=" + source);
                url = URLDecoder.decode(source.replace("http://m.facebook.com/l.php?u=", ""));
            } else {
                url = source;
            }
            if (url != null && (url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("http")
                    || url.toLowerCase().startsWith("mms") || url.toLowerCase().startsWith("rtsp"))) {
                String scheme = url.substring(0, 5).toLowerCase();
                url = scheme + url.substring(5);
                streaming = true;
                // A web-only request without a web view leaves title and YouTube state untouched.
                if (!webOnly || webView != null) {
                    if (!keepList) {
                        title = url;
                    }
                    // Watch links with v=, /v/ links and short links count as YouTube. Unless
                    // parsing is disabled, PopupUrlFetchThread is started with the extracted id
                    // and the original link, and the player is not given the URI below.
                    if (url.contains("youtube") && url.contains("watch?") && url.contains("v=")
                            || url.contains("youtube") && url.contains("/v/") || url.contains("youtu.be/")) {
                        try {
                            youtubeUrl = url;
                            youtubeMode = true;
                            if (!youtubeParseDisabled) {
                                String parsed = CacheKeyHelper.extractVideoId(url);
                                timingText.setText(title);
                                timingText2.setText(R.string.plz);
                                new PopupUrlFetchThread(this, parsed, url).start();
                            }
                        } catch (Exception e1) {}
                    }
                }
            } else {
                youtubeUrl = "";
                title = url;
            }
            // A local path must exist as a file, otherwise the error dialog shows it; streams skip
            // this check.
            if (!new File(url).exists() && !streaming) {
                showPlayError("\n\n" + url);
            } else {
                Uri uri = Uri.parse(url);
                try {
                    setWakeLock(false);
                    if (mpc.isPlaying()) {
                        mpc.pause();
                        mpc.stopPlayback();
                    }
                    mpc.reset();
                    // keepList, used when repeating the same track, keeps the playlist and
                    // startPosition as they are.
                    if (!keepList) {
                        playedPositions = MediaFileUtils.loadDurationMap();
                        playList = null;
                        // The playlist comes from the first source that applies: the folder,
                        // temporary or played list, then favourites, then the media files of the
                        // same kind next to a local file.
                        if (fileList != null && fileList.size() > 0) {
                            playList = fileList;
                        } else if (favoList != null && favoList.size() > 0) {
                            playList = favoList;
                        } else if (new File(url).exists()) {
                            File[] files = new File(url).getParentFile().listFiles();
                            if (files != null) {
                                Arrays.sort(files);
                                playList = new ArrayList<>();
                                for (File file : files) {
                                    if (file.isFile()) {
                                        String absolutePath = file.getAbsolutePath();
                                        if (MediaFileUtils.isMediaFile(absolutePath, audioOnly)) {
                                            playList.add(absolutePath);
                                        }
                                    }
                                }
                            }
                        }
                        startPosition = 0;
                        loadSettings(1);
                        // Saved positions are keyed by title, which for a local file is its path.
                        Long saved = (Long) playedPositions.get(title);
                        if (saved == null) {
                            saved = 0L;
                        }
                        // UPnP sessions always start at 0 and have no playlist.
                        if (upnpID != null && upnpID.length() > 0) {
                            saved = 0L;
                            if (playList != null) {
                                playList.clear();
                            }
                        }
                        boolean isVideo = MediaFileUtils.isMediaFile(title, false);
                        // Example: with autoRemember 1, a saved 120000 ms is dropped to 0 when
                        // isMediaFile(title, false) is false, while an explicit start_position of
                        // 30000 gives 30000 whatever the rule.
                        if (requestedPosition >= 0L) {
                            startPosition = requestedPosition.intValue();
                        } else {
                            if (autoRemember == 2) {
                                saved = 0L;
                            } else if (autoRemember == 1 && !isVideo) {
                                saved = 0L;
                            }
                            startPosition = saved.intValue();
                        }
                    }
                    if (reloadInfo) {
                        resolution = "";
                        // A media store resolution such as "1920x1080" gives the source size;
                        // without one, SDK 10 and above reads the size from the file.
                        Cursor cursor = serviceRef.getContentResolver()
                                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"resolution"},
                                        "_data = ? ", new String[]{url}, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            resolution = cursor.getString(0);
                            if (resolution != null && resolution.contains("x")) {
                                String[] parts = resolution.split("x");
                                if (parts != null && parts.length == 2) {
                                    try {
                                        sourceWidth = Float.valueOf(parts[0]);
                                        sourceHeight = Float.valueOf(parts[1]);
                                    } catch (Exception e1) {}
                                }
                            } else if (sdk >= 10) {
                                int[] videoSize = new API_LV_10().getVideoSize(url);
                                if (videoSize[0] != 0) {
                                    sourceWidth = (float) videoSize[0];
                                    sourceHeight = (float) videoSize[1];
                                    resolution = videoSize[0] + "x" + videoSize[1];
                                }
                            }
                            // A trailing space is added so the progress line can put the times
                            // right after it.
                            if (resolution != null && resolution.length() > 0) {
                                resolution = resolution + " ";
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        try {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(serviceRef);
                            mSubCode = prefs.getString("subtitle_encoding", "AUTO");
                            mSubColour = prefs.getInt("subtitle_txtcolor", -1);
                            mSubtitle = prefs.getBoolean("enable_subtitle", true);
                            mSubSize = Integer.valueOf(prefs.getString("subtitle_txtsize_word", "0"));
                        } catch (Exception e1) {}
                        srtButton.setVisibility(View.GONE);
                        findSubtitle(url, -1);
                    }
                    // Hardware and software players report through different listener types, so
                    // each path gets its own set.
                    if (!softwareVideo) {
                        mpc.setOnPreparedListener(preparedListener);
                        mpc.setOnErrorListener(errorListener);
                        mpc.setOnCompletionListener(completionListener);
                    } else {
                        mpc.setOnPreparedListener(vitamioPreparedListener);
                        mpc.setOnErrorListener(vitamioErrorListener);
                        mpc.setOnCompletionListener(vitamioCompletionListener);
                    }
                    layoutWindow();
                    activeWindows[windowIndex] = true;
                    path = url;
                    subtitleIndex = -1;
                    // A fullscreen window waits while Dummy is not resumed, and a YouTube link
                    // waits for its fetch; both cases stay paused.
                    boolean waitForDummy = !Dummy.isResumed && fullscreen;
                    if (!youtubeMode && !waitForDummy) {
                        mpc.setVideoURI(uri);
                        mpc.seekTo(startPosition);
                        mpc.requestFocus();
                        // Only the hardware path is started here; the software path is not.
                        if (!softwareVideo) {
                            mpc.start();
                            mpc.refreshLayout();
                        }
                        setWakeLock(true);
                        updatePosition();
                    } else {
                        setPaused(true);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    playList = null;
                    stopPlayback(false);
                }
            }
        } else {
            stopSelf();
        }
    }

    /**
     * A subtitle chosen from the list shows at once, as the subtitle button turns it on, and the
     * delay panel names it.
     */
    static void loadSubtitleFor(PopupPlayerService service, String media, int index) {
        service.findSubtitle(media, index);
        if (service.subtitleOn) {
            service.subtitleText.setVisibility(View.VISIBLE);
            service.updateButtons();
            if (service.mpc.isPlaying()) {
                service.startTimer();
            }
            showSubtitleDelayPanel(service);
        }
    }

    /**
     * Clears the current cues, then, for a local file with subtitles enabled, picks a subtitle
     * file next to the media and parses it. Index -1 selects the first file, in sorted order,
     * whose name contains the media name without extension, or the first file if none does.
     */
    private void findSubtitle(String media, int index) {
        subtitleOn = false;
        srtArray = null;
        subtitleIndex = -1;
        System.gc();
        if (!streaming && mSubtitle) {
            String name = new File(media).getName();
            SubtitleFilenameFilter filter = new SubtitleFilenameFilter(name);
            filter.includeAll = mSubtitle2;
            File[] files = new File(media).getParentFile().listFiles(filter);
            if (files != null && files.length > 0) {
                Arrays.sort(files);
                if (index == -1) {
                    String baseName = name.toLowerCase();
                    // Example: for "Movie.MKV" the base is "movie", so between "a.srt" and
                    // "movie.srt" index 1 is chosen.
                    if (baseName.contains(".")) {
                        baseName = baseName.substring(0, baseName.lastIndexOf("."));
                    }
                    index = 0;
                    while (true) {
                        if (index >= files.length) {
                            index = 0;
                            break;
                        }
                        if (files[index].getName().toLowerCase().contains(baseName)) {
                            break;
                        }
                        index++;
                    }
                }
                subtitlePath = files[index].getAbsolutePath();
                parseSubtitle(subtitlePath);
            }
            if (subtitleOn) {
                srtButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the whole file, decodes it, splits it into lines and builds start and end entry pairs
     * according to the extension: srt, smi or ass. subtitleOn becomes true only with at least two
     * entries; otherwise a toast reports the failure.
     */
    private void parseSubtitle(String file) {
        ArrayList list = new ArrayList<>();
        try {
            FileInputStream stream = new FileInputStream(file);
            byte[] data = new byte[stream.available()];
            stream.read(data);
            stream.close();
            String[] lines;
            // In automatic mode the charset is detected for files over 10 bytes; WINDOWS-1252, or
            // an empty or missing result, is read as BIG5.
            if (mSubCode.equals("AUTO")) {
                int length = data.length;
                String charset = null;
                if (data.length > 10) {
                    charset = SmartDialTW.getCharset(data, 0, length);
                    if (charset.equals("WINDOWS-1252")) {
                        charset = "BIG5";
                    }
                }
                String encoding = charset == null || charset.length() == 0 ? "BIG5" : charset;
                lines = new String(data, encoding).split("\n");
            } else {
                lines = new String(data, mSubCode).split("\n");
            }
            System.gc();
            // Extensions are compared case-sensitively.
            if (file.endsWith("srt")) {
                if (lines != null && lines.length > 1) {
                    int count = lines.length;
                    long endTime = 0L;
                    long startTime = 0L;
                    String text = "";
                    boolean inCue = false;
                    for (int i = 0; i < count; i++) {
                        String line = lines[i];
                        if (line != null && line.contains("-->")) {
                            // Example: "00:01:02,500 --> 00:01:04,000" loses its spaces, and the
                            // fields are taken by fixed position, giving a start of 62500 ms and
                            // an end of 64000 ms.
                            String[] times = line.split("-->");
                            if (times != null && times.length == 2) {
                                String from = times[0].replaceAll(" ", "");
                                String to = times[1].replaceAll(" ", "");
                                int fromHour = Integer.valueOf(from.substring(0, 2));
                                int fromMinute = Integer.valueOf(from.substring(3, 5));
                                int fromSecond = Integer.valueOf(from.substring(6, 8));
                                int fromMillis = Integer.valueOf(from.substring(9, 12));
                                int toHour = Integer.valueOf(to.substring(0, 2));
                                int toMinute = Integer.valueOf(to.substring(3, 5));
                                int toSecond = Integer.valueOf(to.substring(6, 8));
                                int toMillis = Integer.valueOf(to.substring(9, 12));
                                startTime = fromMillis + (fromHour * 3600 + fromMinute * 60 + fromSecond) * 1000;
                                endTime = (toHour * 3600 + toMinute * 60 + toSecond) * 1000 + toMillis;
                                inCue = true;
                                text = "";
                            }
                        } else if (inCue && line != null) {
                            // A line of at most one character, blank or a lone CR, ends the cue:
                            // the text becomes a start entry, and an end entry with "\r" blanks
                            // the display.
                            if (line.length() <= 1 && text.length() > 0) {
                                inCue = false;
                                // Drops the line end of the collected cue: the added newline,
                                // and the CR before it in CRLF files.
                                text = text.substring(0, text.length() - (text.endsWith("\r\n") ? 2 : 1));
                                FileEntry start = new FileEntry(text, startTime);
                                FileEntry end = new FileEntry("\r", endTime);
                                list.add(start);
                                list.add(end);
                            } else {
                                text = text + line + "\n";
                            }
                        }
                    }
                    // A cue still open at the end of the file is closed the same way.
                    if (inCue && text.length() > 0) {
                        String lastText = text.substring(0, text.length() - (text.endsWith("\r\n") ? 2 : 1));
                        FileEntry start = new FileEntry(lastText, startTime);
                        FileEntry end = new FileEntry("\r", endTime);
                        list.add(start);
                        list.add(end);
                    }
                    srtArray = (FileEntry[]) list.toArray(new FileEntry[list.size()]);
                    Arrays.sort(srtArray);
                }
            } else if (!file.endsWith("ass")) {
                if (file.endsWith("smi")) {
                    long startTime = -1L;
                    long endTime = -1L;
                    String text = "";
                    int count = lines.length;
                    for (int i = 0; i < count; i++) {
                        String line = lines[i];
                        // "<SYNC Start=" is 12 characters long, so the time starts at index 12;
                        // "<SYNC Start=1500>" gives 1500.
                        if (line != null && line.startsWith("<SYNC Start=")) {
                            if (line.contains("&nbsp;")) {
                                String clearTime = line.substring(12, line.indexOf(">"));
                                list.add(new FileEntry("\r", Long.parseLong(clearTime)));
                            } else if (!line.contains("End=")) {
                                if (startTime != -1L && text.length() > 0) {
                                    list.add(new FileEntry(text, startTime));
                                }
                                if (endTime != -1L) {
                                    list.add(new FileEntry("\r", endTime));
                                }
                                endTime = -1L;
                                // SMI "<SYNC Start=n>" starts a cue at n ms. A sync line with
                                // &nbsp; only clears the line, and a line with End= carries both
                                // times.
                                startTime = Long.parseLong(line.substring(12, line.indexOf(">")));
                                text = "";
                            } else if (line.contains("End=")) {
                                if (startTime != -1L && text.length() > 0) {
                                    list.add(new FileEntry(text, startTime));
                                }
                                if (endTime != -1L) {
                                    list.add(new FileEntry("\r", endTime));
                                }
                                // Example: "<SYNC Start=1500 End=3000>" gives start 1500, read up
                                // to the space, and end 3000, read between "End=" and ">".
                                startTime = Long.parseLong(line.substring(12, line.indexOf(" ", 12)));
                                endTime = Long.parseLong(line.substring(line.indexOf("End=", 12) + 4, line.indexOf(">")));
                                text = "";
                            }
                        } else {
                            // Text lines are joined with no separator; markup inside them is
                            // rendered later by Html.fromHtml.
                            text = text + line;
                        }
                    }
                    if (startTime != -1L && text.length() > 0) {
                        list.add(new FileEntry(text, startTime));
                    }
                    if (endTime != -1L) {
                        list.add(new FileEntry("\r", endTime));
                    }
                    srtArray = (FileEntry[]) list.toArray(new FileEntry[list.size()]);
                    Arrays.sort(srtArray);
                }
            } else {
                // Only "Dialogue: 0" lines without a position override are read. The fields after
                // the first comma hold times at fixed places, with hundredths of a second.
                int count = lines.length;
                for (int i = 0; i < count; i++) {
                    String line = lines[i];
                    if (line != null && line.startsWith("Dialogue: 0") && line.contains(",") && !line.contains("{\\an")) {
                        String fields = line.substring(line.indexOf(",") + 1);
                        int fromHour = Integer.valueOf(fields.substring(0, 1));
                        int fromMinute = Integer.valueOf(fields.substring(2, 4));
                        int fromSecond = Integer.valueOf(fields.substring(5, 7));
                        // Example: "0:00:01.50,0:00:03.20,..." gives a start of 1500 ms and an end
                        // of 3200 ms.
                        int fromMillis = Integer.valueOf(fields.substring(8, 10)).intValue() * 10;
                        int toHour = Integer.valueOf(fields.substring(11, 12));
                        int toMinute = Integer.valueOf(fields.substring(13, 15));
                        int toSecond = Integer.valueOf(fields.substring(16, 18));
                        int toMillis = Integer.valueOf(fields.substring(19, 21)).intValue() * 10;
                        long startTime = (fromHour * 3600 + fromMinute * 60 + fromSecond) * 1000 + fromMillis;
                        long endTime = (toHour * 3600 + toMinute * 60 + toSecond) * 1000 + toMillis;
                        int textStart = 0;
                        // The text starts after the last "&}", else after the last "}", else after
                        // the last comma, so a plain line takes everything after its final comma.
                        if (fields.contains("&}")) {
                            textStart = fields.lastIndexOf("&}") + 2;
                        } else if (fields.contains("}")) {
                            textStart = fields.lastIndexOf("}") + 1;
                        } else if (fields.contains(",")) {
                            textStart = fields.lastIndexOf(",") + 1;
                        }
                        String text = fields.substring(textStart);
                        FileEntry start = new FileEntry(text, startTime);
                        FileEntry end = new FileEntry("\r", endTime);
                        list.add(start);
                        list.add(end);
                    }
                }
                srtArray = (FileEntry[]) list.toArray(new FileEntry[list.size()]);
                Arrays.sort(srtArray);
            }
            // A file of any other type ends here with subtitleOn false and the failure toast.
            subtitleOn = srtArray.length > 1;
        } catch (Exception e1) {
            subtitleOn = false;
            Log.e("gpc", "load ERROR");
            e1.printStackTrace();
        }
        if (!subtitleOn) {
            Toast.makeText(serviceRef, R.string.load_srt_fail, Toast.LENGTH_SHORT).show();
            Log.w("gpc", "FAIL to load srt =" + file);
        }
    }

    static void refreshProgress(PopupPlayerService service) {
        service.updateProgress(false);
    }

    /**
     * refreshProgress calls this without force, and onPlaybackPrepared once with force. While
     * playing, it finds the cue for the shifted position and moves the seek bar; when the controls
     * are shown or force is set, it writes the title and time lines.
     */
    final void updateProgress(boolean force) {
        long position = mpc.getCurrentPosition();
        if (mpc.isPlaying()) {
            if (subtitleOn && srtArray != null && srtArray.length != 0) {
                // Example: position 10000 with mSubDelay -500 looks up cues at 9500.
                long shifted = position + mSubDelay;
                if (shifted < lastSubtitlePos) {
                    subtitleIndex = -1;
                }
                lastSubtitlePos = shifted;
                if (subtitleIndex < 0) {
                    subtitleIndex = 0;
                } else if (subtitleIndex > srtArray.length - 1) {
                    subtitleIndex = 0;
                }
                int index = subtitleIndex;
                boolean found;
                // Scans forward from subtitleIndex to the first entry whose size exceeds the
                // shifted position, and takes the entry before it. Example: entries at 1000, 3000
                // and 5000 with a position of 2000 stop at 3000 and show the entry at 1000.
                while (true) {
                    if (index >= srtArray.length) {
                        found = false;
                        index = 0;
                        break;
                    }
                    if (srtArray[index].size > shifted) {
                        index--;
                        found = true;
                        break;
                    }
                    index++;
                }
                // When no later entry exists, or the position lies before the first entry, "\r" is
                // shown, which blanks the line.
                if (found && index >= 0) {
                    String text = srtArray[index].name;
                    subtitleIndex = index;
                    if (text != null && text.length() > 0) {
                        String shown;
                        try {
                            shown = "";
                            // Example: "{\i1}Hello{\i0} world" keeps "Hello" and " world" and
                            // shows "Hello world".
                            if (text.contains("{\\")) {
                                // keep only the text between style override blocks
                                int from = 0;
                                while (true) {
                                    int close = text.indexOf("}", from);
                                    if (close == -1) {
                                        break;
                                    }
                                    from = text.indexOf("{", close);
                                    if (from <= 0) {
                                        shown = shown + text.substring(close + 1);
                                        break;
                                    }
                                    shown = shown + text.substring(close + 1, from);
                                }
                            } else {
                                shown = text;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            shown = text;
                        }
                        // Newlines become <br/> and "\N" markers are removed before HTML
                        // rendering.
                        String html = shown.replaceAll("\n", "<br/>").replace("\\N", "");
                        subtitleText.setText(Html.fromHtml(html));
                    }
                } else {
                    subtitleText.setText("\r");
                }
            }
            seekBar.setProgress((int) position);
        }
        if (controlPanel.getVisibility() == View.VISIBLE || force) {
            if (streaming) {
                try {
                    // Buffered part of a stream: a 600000 ms bar at 25% buffered gives 150000.
                    int buffered = seekBar.getMax() * mpc.getBufferPercentage() / 100;
                    seekBar.setSecondaryProgress(buffered);
                } catch (Exception e1) {}
            }
            String current = MediaFileUtils.formatDuration(position);
            String total = MediaFileUtils.formatDuration((long) seekBar.getMax());
            File file = new File(path);
            String name = title;
            String fileInfo = "";
            // For a local file the name is shown with its date and its size in KB; 2048000 bytes
            // gives 2000KB.
            if (file.isFile() && file.length() > 0L) {
                name = file.getName();
                Calendar instance = Calendar.getInstance();
                instance.setTimeInMillis(file.lastModified());
                fileInfo = instance.getTime().toLocaleString() + " " + file.length() / 1024L + "KB";
            }
            // The known resolution is shown; otherwise the frame size, such as "480 x 320".
            String info = resolution != null && resolution.length() > 0 && !resolution.equals("0x0")
                    ? resolution + "  " + current + " / " + total + "    " + fileInfo
                    : frameWidth + " x " + frameHeight + "  " + current + " / " + total + "    " + fileInfo;
            // A changed speed is appended, for example " (1.5x)".
            String speed = playSpeed != 1.0F ? " (" + playSpeed + "x)" : "";
            timingText.setText(name + speed);
            if (webView == null) {
                timingText2.setText(info);
            }
        }
    }

    final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Replaces any running timer with a daemon timer that runs HeartbeatTask at once and then
     * every 100 ms with subtitles, so cues change on time, or every second without.
     */
    final void startTimer() {
        stopTimer();
        timer = new Timer(true);
        if (subtitleOn) {
            timer.schedule(new HeartbeatTask(this), 0L, 100L);
        } else {
            timer.schedule(new HeartbeatTask(this), 0L, 1000L);
        }
    }

    /**
     * Recycles every loaded skin bitmap, after which the skin drawables cannot be drawn; only
     * onDestroy calls it.
     */
    private void recycleSkin() {
        for (BitmapDrawable drawable : skin) {
            if (drawable != null) {
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Releases what the service holds in this order: sound, web view, keyguard, foreground state,
     * shared static entries, receivers, wake lock, timer, player, call listener and overlay. Last,
     * a restart or relaunch request starts a new player on the same path.
     */
    @Override
    public void onDestroy() {
        upnpControlled = false;
        releaseClickSound();
        destroyWebView();
        setKeyguard(true);
        Dummy.notifyDummyHandler();
        activeWindows[windowIndex] = false;
        mediaButtonHandler = null;
        // Example: window 2 uses notification id 3757, the same id that startForegroundCompat
        // posted.
        int notificationId = windowIndex + 3755;
        if (stopForegroundMethod != null) {
            stopForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(stopForegroundMethod, stopForegroundArgs);
        } else {
            mNM.cancel(notificationId);
            setForegroundArgs[0] = Boolean.FALSE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
        }
        try {
            swDecoderWindows.remove(Integer.valueOf(windowIndex));
            windowStack.remove(Integer.valueOf(windowIndex));
            // The next window on the stack is raised through MOVE_TOP; when none is left, an
            // Update broadcast goes out.
            if (windowStack.size() > 0) {
                int top = (Integer) windowStack.get(windowStack.size() - 1);
                Intent intent = new Intent("gpc.myweb.hinet.net.PopupVideo.MOVE_TOP" + top);
                serviceRef.sendBroadcast(intent);
            } else {
                Intent intent = new Intent("gpc.myweb.hinet.net.PopupPlayer.Update");
                serviceRef.sendBroadcast(intent);
            }
            if (sdk >= 8) {
                new API_LV_8().unregisterMediaButtonEventReceiver(serviceRef);
            }
        } catch (Exception e1) {}
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
            }
            setWakeLock(false);
            stopTimer();
            if (mpc != null) {
                if (mpc.isPlaying()) {
                    mpc.pause();
                }
                mpc.stopPlayback();
            }
            if (tm != null && csl != null) {
                tm.listen(csl, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            if (popupRoot != null) {
                popupRoot.setVisibility(View.GONE);
                popupRoot.removeAllViews();
                wm.removeViewImmediate(popupRoot);
            }
        } catch (Exception e1) {}
        recycleSkin();
        System.gc();
        super.onDestroy();
        if (restartRequested || relaunch) {
            MediaFileUtils.startPopupPlayerFull(serviceRef, path, restartDecoder, upnpID, requestedPosition);
        }
    }

    static void requestRestart(PopupPlayerService service) {
        service.relaunch = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Parses the slot from text; a value that is not a number throws NumberFormatException.
     */
    public final void setWindowIndex(String index) {
        windowIndex = Integer.valueOf(index);
    }

    /**
     * Mode 0 reads every setting at creation. Mode 1 rereads this window's repeat mode, backlight
     * and size before a new file. Mode 3 clears the decoder override and rereads decode_method_str
     * before a rebuild. Per-window keys end with windowIndex, for example "repeat_mode2".
     */
    private void loadSettings(int mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (mode == 0) {
            String skipInterval = prefs.getString("skip_interval_str2", "60000");
            mPlayUri = prefs.getString("playing", "");
            autoSwitch = prefs.getBoolean("enable_auto_switch", true);
            useSystemBrightness = prefs.getBoolean("use_system_brightness", true);
            bgPlay = prefs.getBoolean("enable_bg_play", false);
            tapToPause = prefs.getBoolean("Tap_to_Pause", false);
            showFfBb = prefs.getBoolean("show_ff_bb2", true);
            showRepeat = prefs.getBoolean("show_repeat2", true);
            showCapture = prefs.getBoolean("show_capture3", true);
            showBoost = prefs.getBoolean("show_boost3", false);
            showChannel = prefs.getBoolean("show_channel3", false);
            showPreNext = prefs.getBoolean("show_pre_next", true);
            showGear = prefs.getBoolean("show_gear", true);
            mYTHTML5 = prefs.getBoolean("youtube_html5", false);
            swhwDetection = prefs.getBoolean("enable_swhw_detection", true);
            autoRotation = prefs.getBoolean("auto_roation_in_floating", false);
            autoHide = prefs.getBoolean("auto_hide", false);
            keepPlay = prefs.getBoolean("keep_play", false);
            stickEdge = prefs.getBoolean("stick_edge", false);
            mSubtitle2 = prefs.getBoolean("all_subtitle", false);
            noLimit = prefs.getBoolean("no_limt", false);
            autoMove = prefs.getBoolean("auto_move", true);
            noFloating = prefs.getBoolean("no_floating", false);
            mMaskBackground = prefs.getString("enable_mask", "0");
            verify = prefs.getString("verify", "0");
            windowX = prefs.getFloat("video_positon_x" + windowIndex, 40.0F);
            windowY = prefs.getFloat("video_positon_y" + windowIndex, 200.0F);
            String toolbarTimeout = prefs.getString("toolbar_timeout", "10000");
            mVideoSize = prefs.getInt("fix_scale_new" + windowIndex, 0);
            repeatMode = prefs.getInt("repeat_mode" + windowIndex, 1);
            backlight = prefs.getInt("original_backlight", -1);
            forceSwTypes = prefs.getString("force_type", "0");
            workingPath = prefs.getString("working_path", "/sdcard");
            workingPath = workingPath.replaceAll("\n", "").replaceAll("\r", "");
            // Fullscreen defaults to true for a window with no saved value, and non-floating mode
            // always forces it.
            fullscreen = prefs.getBoolean("fullscreen_mode2" + windowIndex, true);
            if (noFloating) {
                fullscreen = true;
            }
            String decodeMethod = prefs.getString("decode_method_str", "0");
            // A value that is not a number leaves the field as it was.
            try {
                mSwhw = Integer.valueOf(decodeMethod);
            } catch (Exception e1) {}
            String remember = prefs.getString("auto_remember", "1");
            try {
                autoRemember = Integer.valueOf(remember);
            } catch (Exception e1) {}
            try {
                skip = Integer.valueOf(skipInterval);
            } catch (Exception e1) {}
            try {
                mLayoutTimer = Integer.valueOf(toolbarTimeout);
            } catch (Exception e1) {}
        } else if (mode == 1) {
            repeatMode = prefs.getInt("repeat_mode" + windowIndex, 1);
            backlight = prefs.getInt("original_backlight", -1);
            videoWidth = prefs.getInt("video_size_x" + windowIndex, 480);
            videoHeight = prefs.getInt("video_size_y" + windowIndex, 320);
        } else if (mode == 3) {
            decoderOverride = 0;
            softwareVideo = false;
            String decodeMethod = prefs.getString("decode_method_str", "0");
            try {
                mSwhw = Integer.valueOf(decodeMethod);
            } catch (Exception e1) {}
        }
    }

    /**
     * Mode 0 saves modes and size when switching tracks. Mode 1 also saves backlight, scale and
     * position when playback stops. Fullscreen is saved only for floating video windows, because
     * non-floating mode and audio set it themselves.
     */
    private void saveSettings(int mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(serviceRef).edit();
        if (mode == 0) {
            editor.putInt("audio_mode", audioMode);
            editor.putInt("repeat_mode" + windowIndex, repeatMode);
            editor.putInt("video_size_x" + windowIndex, videoWidth);
            editor.putInt("video_size_y" + windowIndex, videoHeight);
            if (!noFloating && !audioOnly) {
                editor.putBoolean("fullscreen_mode2" + windowIndex, fullscreen);
            }
        } else if (mode == 1) {
            editor.putInt("repeat_mode" + windowIndex, repeatMode);
            editor.putInt("original_backlight", backlight);
            editor.putInt("fix_scale_new" + windowIndex, mVideoSize);
            editor.putFloat("video_positon_x" + windowIndex, windowX);
            editor.putFloat("video_positon_y" + windowIndex, windowY);
            editor.putInt("video_size_x" + windowIndex, videoWidth);
            editor.putInt("video_size_y" + windowIndex, videoHeight);
            if (!noFloating && !audioOnly) {
                editor.putBoolean("fullscreen_mode2" + windowIndex, fullscreen);
            }
        }
        editor.commit();
    }

    /**
     * Invokes a foreground method found by reflection on this service; a null method does nothing
     * and failures are logged.
     */
    private void invokeMethod(Method method, Object[] args) {
        if (method != null) {
            try {
                method.invoke(this, args);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    // startForeground/stopForeground via reflection, setForeground on old platforms
    private void startForegroundCompat(int id) {
        // The lookups run on every call. When startForeground is missing, both newer methods are
        // set to null and setForeground is looked up instead.
        try {
            startForegroundMethod = getClass().getMethod("startForeground", mStartForegroundSignature);
            stopForegroundMethod = getClass().getMethod("stopForeground", mStopForegroundSignature);
        } catch (Exception e1) {
            stopForegroundMethod = null;
            startForegroundMethod = null;
            try {
                setForegroundMethod = getClass().getMethod("setForeground", mSetForegroundSignature);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        notification = buildNotification();
        // With startForeground, the notification is posted only if it was built; the older route
        // sets foreground and posts the notification directly.
        if (startForegroundMethod != null) {
            startForegroundArgs[0] = id;
            startForegroundArgs[1] = notification;
            if (notification != null) {
                invokeMethod(startForegroundMethod, startForegroundArgs);
            }
        } else {
            setForegroundArgs[0] = Boolean.TRUE;
            invokeMethod(setForegroundMethod, setForegroundArgs);
            mNM.notify(id, notification);
        }
    }

    /**
     * When the app's task is removed from recents, a DummyActivity is started as a new task.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        Intent dummy = new Intent(this, DummyActivity.class);
        dummy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dummy);
    }
}
