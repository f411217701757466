/*
 * Tests the settings jobs from end to end in Robolectric: preference entries and their dialogs,
 * the theme chooser and installer, theme downloads, the EULA, storage selection, the licence check
 * and ACRA crash reports. The static helpers open an activity, tap an entry, read the latest
 * dialog, and idle the main looper after each action so that posted work has run before the
 * checks. serve starts a local HttpServer, over TLS when given a context, that records the form
 * fields it receives, and reportsCertificate builds that context and sets it as the default for
 * HttpsURLConnection. SettingsRulesTest imports these helpers, so their behaviour is shared by
 * both classes.
 */
package gpc.myweb.hinet.net.PopupVideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5, jobs a-g: settings, themes, theme download, EULA, storage, licence, crash reports. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Preferences open() {
		// setup() runs create, start, post-create, resume and visible, so the preference screen is
		// ready to use.
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/** A tap on the entry, as its list row does. */
	static void click(Preferences p, String key) {
		// performClick takes the screen the entry belongs to, as a tap on its row does; the idle
		// then runs the dialogs and work it posts.
		p.findPreference(key).performClick(p.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void item(AlertDialog d, int position) {
		// The shadow's click goes through the list's item listener, the same path a tap on the row
		// takes.
		shadowOf(d.getListView()).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Waits about ten seconds at most: 200 rounds of 50 ms in real time, idling the main
		// looper each round so results posted from worker threads are delivered. It does not fail
		// on timeout; the caller's asserts report that.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// A final idle delivers what the last round posted, and it runs even when done was already
		// true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A storage folder set as working_path; returns its themes folder. */
	static File storage() throws Exception {
		File root = Files.createTempDirectory("storage").toFile();
		prefs().edit().putString("working_path", root.getPath()).commit();
		// Only the path is returned and nothing is created; callers that need the folder call
		// mkdirs themselves.
		return new File(root, MyApplication.appDirName);
	}

	static byte[] themeZip(String versionIni) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			// The zip holds a single entry, theme/version.ini.
			zip.putNextEntry(new ZipEntry("theme/version.ini"));
			zip.write(versionIni.getBytes("UTF-8"));
		}
		return bytes.toByteArray();
	}

	/** A local web server: /cut/* sends half of the body it announces. */
	static HttpServer serve(int port, byte[] body, Map<String, String> posted) throws Exception {
		return serve(port, body, posted, null);
	}

	/** The same over TLS when a context is given. */
	static HttpServer serve(int port, byte[] body, Map<String, String> posted, SSLContext tls) throws Exception {
		HttpServer server = null;
		// A bind failure is retried every 300 ms, about 100 times in all, so a fixed port such as
		// 443 that an earlier test still holds can free up.
		for (int i = 0; server == null; i++)
			try {
				InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
				server = tls == null ? HttpServer.create(address, 0) : HttpsServer.create(address, 0);
			} catch (java.net.BindException e) {
				if (i > 100)
					throw e;
				Thread.sleep(300);
			}
		server.createContext("/", x -> {
			// Reads the body as URL-encoded form fields; a field without '=' is skipped, and a
			// value keeps any '=' after the first one.
			String form = new String(x.getRequestBody().readAllBytes(), "UTF-8");
			for (String field : form.split("&"))
				if (field.contains("="))
					posted.put(field.split("=")[0], java.net.URLDecoder.decode(field.split("=", 2)[1], "UTF-8"));
			posted.put("path", x.getRequestURI().getPath()); // last: the form is in
			// The Content-Length is always the full body length, so a /cut/ reply ends early and
			// the client sees a short read.
			x.sendResponseHeaders(200, body.length);
			try (OutputStream out = x.getResponseBody()) {
				out.write(body, 0, x.getRequestURI().getPath().startsWith("/cut/") ? body.length / 2 : body.length);
			}
		});
		if (tls != null)
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tls));
		server.start();
		return server;
	}

	/** A certificate for reports.example, which the platform's default SSL socket factory trusts from now on. */
	static SSLContext reportsCertificate() throws Exception {
		File store = new File(Files.createTempDirectory("tls").toFile(), "reports.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "reports",
				"-keyalg", "RSA", "-dname", "CN=reports.example", "-ext", "SAN=dns:reports.example", "-validity", "2",
				"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "password").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (java.io.InputStream in = new java.io.FileInputStream(store)) {
			keys.load(in, "password".toCharArray());
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, "password".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same store serves as key material for the server and as the trust store for clients,
		// so the self-signed certificate is accepted.
		trust.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(managers.getKeyManagers(), trust.getTrustManagers(), null);
		// This changes the default for every HttpsURLConnection in the JVM, not only for this
		// test.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		return tls;
	}

	@Test
	public void a_settingsEntriesStoreShowAndOpen() {
		Preferences p = open();
		String changelog = MediaFileUtils.readAssetText("changelog.txt", "utf-8", p);
		// The entry's summary is the second line of changelog.txt.
		assertEquals(changelog.split("\n")[1], p.findPreference("perf1_1").getSummary());
		click(p, "fc_enable");
		click(p, "orientation_list");
		item(alert(), 2);
		assertTrue(prefs().getBoolean("fc_enable", false));
		assertEquals("2", prefs().getString("orientation_list", ""));
		click(p, "upnp_help");
		assertEquals(MediaFileUtils.readAssetText("upnp_help.txt", "utf-8", p), message(alert()));
		click(p, "perf1_5");
		assertEquals(changelog, message(alert()));
		click(p, "perf3_3");
		// perf3_3 opens the colour picker, an OptionDialog, instead of an AlertDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof OptionDialog);
		click(p, "eula");
		Intent eula = shadowOf(p).getNextStartedActivity();
		assertEquals(EULA.class.getName(), eula.getComponent().getClassName());
		assertTrue(eula.getBooleanExtra("from_settings", false));
		click(p, "default_path");
		assertEquals(StorageSelect.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// the software types: a tick in a cancelled dialog is gone when it opens again, and OK stores the ticks
		click(p, "force_type");
		shadowOf(alert().getListView()).performItemClick(1);
		alert().cancel();
		click(p, "force_type");
		assertFalse(alert().getListView().isItemChecked(1));
		shadowOf(alert().getListView()).performItemClick(2);
		press(alert());
		assertEquals(".rmvb", prefs().getString("force_type", ""));
	}

	@Test
	public void b_themeChooserListsZipsAndInstallsOne() throws Exception {
		File themes = storage();
		Preferences p = open();
		// Files are written only after the bundled themes are copied, and the second click lists
		// all three.
		click(p, "set_theme"); // the bundled themes are copied first
		Files.write(new File(themes, "blue_theme.zip").toPath(), themeZip("Blue\n1.0\nA blue theme\nBG=0\n"));
		click(p, "set_theme");
		AlertDialog chooser = alert();
		ListView list = chooser.getListView();
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.getItemAtPosition(i).toString();
		assertEquals(new HashSet<>(Arrays.asList("White (1.0)", "Black (1.0)", "Blue (1.0)")), new HashSet<>(Arrays.asList(names)));
		// Looked up by name, because the chooser's row order is not fixed.
		item(chooser, Arrays.asList(names).indexOf("Blue (1.0)"));
		assertEquals("A blue theme", message(alert()));
		press(alert());
		assertEquals("Blue", new String(Files.readAllBytes(new File(MyApplication.uiDirPath, "version.ini").toPath())).split("\n")[0]);
		// 741 is the result code after a theme install; SettingsRulesTest expects the same code
		// from clear_all_played.
		assertEquals(741, shadowOf(p).getResultCode());
		// The chooser's positive button leads to ThemeDownload.
		press(chooser);
		assertEquals(ThemeDownload.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts a download in ThemeDownload's WebView and waits until its progress dialog closes. */
	static ThemeDownload download(String url) throws Exception {
		ThemeDownload d = Robolectric.buildActivity(ThemeDownload.class).setup().get();
		// TextView01 is the id of the WebView in ThemeDownload's layout.
		WebView web = d.findViewById(R.id.TextView01);
		// A content length of -1 means the size is not known in advance.
		shadowOf(web).getDownloadListener().onDownloadStart(url, "", null, "application/zip", -1);
		// The dialog has to be showing at once, so that the wait afterwards has something to end.
		assertTrue(d.progressDialog.isShowing());
		waitFor(() -> !d.progressDialog.isShowing());
		return d;
	}

	@Test
	public void c_themeDownloadFetchesIntoTheThemesFolder() throws Exception {
		File themes = storage();
		themes.mkdirs();
		byte[] zip = themeZip("Green\n1.0\nA green theme\n");
		HttpServer server = serve(0, zip, new ConcurrentHashMap<>());
		try {
			ThemeDownload d = download("http://127.0.0.1:" + server.getAddress().getPort() + "/site/green_theme.zip");
			// The file in the themes folder is named after the last part of the URL and holds
			// exactly the bytes served.
			assertArrayEquals(zip, Files.readAllBytes(new File(themes, "green_theme.zip").toPath()));
			assertEquals(d.getString(R.string.download_ok), message(alert()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void d_eulaAcceptsOrAsksToUninstall() {
		EULA e = Robolectric.buildActivity(EULA.class).setup().get();
		assertEquals(MediaFileUtils.readAssetText("eula.html", "utf-8", e), shadowOf(e.webView).getLastLoadDataWithBaseURL().data);
		assertFalse(e.agreeButton.isEnabled());
		e.checkBox.setChecked(true);
		assertTrue(e.agreeButton.isEnabled());
		e.agreeButton.performClick();
		// Agreeing stores 13, the same value PlayerTest presets before it starts the player.
		assertEquals(13, prefs().getInt("eula_value", 0));
		Intent next = shadowOf(e).getNextStartedActivity();
		assertEquals(StorageSelect.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromEULA", false));

		EULA decline = Robolectric.buildActivity(EULA.class).setup().get();
		decline.declineButton.performClick();
		// Declining asks for the app to be uninstalled through ACTION_DELETE and finishes the
		// EULA.
		assertEquals(Intent.ACTION_DELETE, shadowOf(decline).getNextStartedActivity().getAction());
		assertTrue(decline.isFinishing());
	}

	@Test
	public void e_storageSelectStoresPathAndFolderAndCopiesThemes() throws Exception {
		File card = Files.createTempDirectory("card").toFile();
		// Only slot 14 exists, so the storage list has a single row, 0; the second tap picks row 1
		// of the dialog that follows.
		Arrays.fill(MyApplication.sdCardPaths, "/no/such/storage");
		MyApplication.sdCardPaths[14] = card.getPath();
		StorageSelect s = Robolectric.buildActivity(StorageSelect.class, new Intent().putExtra("fromEULA", true)).setup().get();
		item(alert(), 0);
		item(alert(), 1);
		assertEquals(card.getPath(), prefs().getString("working_path", ""));
		assertEquals("SuperVideo", prefs().getString("DIR_NAME", ""));
		// The two bundled themes are copied to the chosen storage and must not be empty.
		assertTrue(new File(card, "SuperVideo/white_theme.zip").length() > 0);
		assertTrue(new File(card, "SuperVideo/black_theme.zip").length() > 0);
		assertEquals(PopupVideoActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void f_licenceChecksStayUnlicensed() throws Exception {
		Preferences p = open();
		assertEquals(p.getString(R.string.perf1_2), p.findPreference("perf1_2").getTitle());
		// While unlicensed, the have_number entry is not on the screen.
		assertNull(p.findPreference("have_number"));
		click(p, "perf1_2");
		assertEquals(Intent.ACTION_VIEW, shadowOf(p).getNextStartedActivity().getAction());
		click(p, "perf1_3");
		// shown while the check runs (it may be over already)
		assertSame(p.progressDialog, ShadowDialog.getLatestDialog());
		// The check runs off the main thread; the activity finishes with result 88 once it ends.
		waitFor(p::isFinishing);
		assertEquals(88, shadowOf(p).getResultCode());
		// have_number stays "0", which means unlicensed.
		assertEquals("0", prefs().getString("have_number", "0"));
	}

	@Test
	public void g_crashReportIsPostedWhenEnabled() throws Exception {
		Map<String, String> posted = new ConcurrentHashMap<>();
		// reports.example is this machine (src/test/resources/hosts); the report goes over HTTPS
		HttpServer server = serve(443, new byte[0], posted, reportsCertificate());
		try {
			// ACRA keeps the first application of the JVM: its settings are the ones its reporter reads
			ACRA.getACRASharedPreferences().edit().putBoolean("fc_enable", true).commit();
			ACRA.getErrorReporter().handleSilentException(new RuntimeException("settings test crash"));
			waitFor(() -> posted.containsKey("path"));
			// The report is posted to /crash/crash.php, with the crash text in the raw field and
			// the package name in the app field.
			assertEquals("/crash/crash.php", posted.get("path"));
			assertTrue(posted.get("raw").startsWith("Package: gpc.myweb.hinet.net.PopupVideo\n"));
			assertTrue(posted.get("raw").contains("settings test crash"));
			assertEquals("gpc.myweb.hinet.net.PopupVideo", posted.get("app"));
		} finally {
			// fc_enable is turned off again so later tests in the same JVM send no reports.
			ACRA.getACRASharedPreferences().edit().putBoolean("fc_enable", false).commit();
			server.stop(0);
		}
	}
}
