/*
 * Sends ACRA crash reports as a form POST over HTTPS, but only when the user has enabled the
 * fc_enable preference and the app is not in limitedMode. send builds a header of package, version
 * code, Android release, manufacturer, model, device ID and current time, then appends the stack
 * trace. It posts that text together with the package name and version code. Reports whose trace
 * never mentions this app's package, or whose text contains bluestacks or amazon in any letter
 * case, are dropped.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public final class CrashReporter implements ReportSender {

	Context context;

	public  CrashReporter(Context context1){
		context=context1;
	}

	@Override
	public final void send(CrashReportData report) {

		SharedPreferences rmc_prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean rmc_report = rmc_prefs.getBoolean("fc_enable", false );

		// fc_enable defaults to false, so nothing is sent until the user turns it on.
		if(PopupVideoActivity.limitedMode || !rmc_report) return;

		final Date now = new Date();

		///////*** INF ***///////
		final StringBuilder errRpStr = new StringBuilder().
				append( "Package: " + report.get(ReportField.PACKAGE_NAME)+"\n").
				append( "Version: " + report.get(ReportField.APP_VERSION_CODE)+"\n").
				append( "Android: " + report.get(ReportField.ANDROID_VERSION)+"\n").
				append( "Manufacturer: " + getManufacturer()+"\n").
				append( "Model: " + report.get(ReportField.PHONE_MODEL)+"\n").
				append( "ID: " + report.get(ReportField.DEVICE_ID)+"\n").
				append( "Date: " + now+"\n").
				append( "\n" );


		///////*** DATA ***///////
		String errorSt = null;
		final String trace = report.get(ReportField.STACK_TRACE);	

		// A trace that lacks this package name leaves errorSt null, and the check below then
		// returns before anything is posted.
		if( trace!=null &&  trace.contains(context .getPackageName() ) ) {
			errorSt = errRpStr.toString()+trace;
		}


		///////*** POST ***///////
		if( errorSt==null ||  errorSt.toLowerCase().contains("bluestacks") ||  errorSt.toLowerCase().contains("amazon") ) return;

		try {
			final DefaultHttpClient hc=new DefaultHttpClient();
			// HTTPS goes through the platform's SSL socket factory: the framework's own
			// org.apache.http.conn.ssl classes stand in front of the client library's.
			hc.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			final HttpPost postMethod=new HttpPost("https://reports.example/crash/crash.php");
			final List<NameValuePair> nvps = new ArrayList <NameValuePair>();
			nvps.add(new BasicNameValuePair("raw",  errorSt));
			nvps.add(new BasicNameValuePair("app",  report.get(ReportField.PACKAGE_NAME)));
			nvps.add(new BasicNameValuePair("version",  report.get(ReportField.APP_VERSION_CODE)));				
			// Fields are sent form-encoded as UTF-8 over HTTPS; any network failure is printed and the
			// report is lost.
			postMethod.setEntity ( new UrlEncodedFormEntity (nvps, HTTP.UTF_8));
			// The request runs synchronously on the calling thread and its response is not read.
			// The log line below runs only if execute did not throw.
			hc.execute(postMethod);

			Log.w("crash",errorSt);
		} catch(Exception e){
			e.printStackTrace();
		}	
	}

	/**
	 * Reads Build.MANUFACTURER by reflection and lowercases it. Any failure leaves the result as
	 * "unknown".
	 */
	public static String getManufacturer() {
		String manufacturer = "unknown";
		try {	
			Build build = new Build();
			manufacturer = Build.class.getField("MANUFACTURER").get(build).toString().toLowerCase();
		} catch (Exception e) { }

		return manufacturer;
	}

}
