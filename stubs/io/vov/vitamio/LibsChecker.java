// Stand-in for Vitamio's io.vov.vitamio.LibsChecker. Vitamio's codec libraries are installed at run
// time and are not here, so the check always finds them missing.
package io.vov.vitamio;

import android.content.Context;

public final class LibsChecker {
	public static boolean checkVitamioLibs(Context context) {
		return false;
	}
}
