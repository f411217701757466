package gpc.myweb.hinet.net.PopupVideo;

public final class PlayerSettings {
	public String
		sourceUrl		= "",
		title			= "",

		language		= "",
		fontName		= "",
		fontPath		= "";
	/**
	 * defaultDisplayMode is 1 above SDK level 10 and 0 otherwise. The window fields start at the
	 * same -123 value used for unset colours below.
	 */
	public int
		defaultDisplayMode = MyApplication.sdkVersion > 10 ? 1 : 0,
		displayMode		= 1,
		windowX			= -123,
		windowY			= -123,
		windowWidth		= -123,
		windowHeight	= -123,
		windowAlpha		= -123,

		audioTrack		= 0,
		subtitleTrack	= 0,

		volume			= 0,
		scaleMode		= 1,

		brightness		= 0;
	public boolean
		fullscreen		= false,
		keepScreenOn		= false,
		repeat			= false;		// true for repeat mode

	// the theme (skin) that MediaFileUtils.parseSkinConfig reads from version.ini
	public String
		firstLine		= "",
		secondLine		= "",
		thirdLine		= "",
		backgroundFile	= "",
		actionBarFile	= "";
	public int
		backgroundMode	= 0,	// BG=0 dark, 1 light, 2 wallpaper
		fontColor1		= -123,	// -123: not set
		fontColor2		= -123,
		fontColor3		= -123,
		fontColor4		= -123,
		divideColor		= -123,
		bar1Color		= 0,	// 0 blue, 1 red, 2 green
		bar2Color		= 0,
		version			= 0,
		toolbarStyle	= 0,
		divideHeight	= -123,
		simpleMode		= 0;
	public boolean
		valid			= false,
		showTimeLabel	= false,
		hideBoard		= false;
	/**
	 * o must be a non-null PlayerSettings, and every String field must be non-null. Of the theme
	 * fields, only firstLine, secondLine and version are compared, so settings that differ only in
	 * colours or files are equal.
	 */
	@Override
	public boolean equals(Object o) {
		PlayerSettings other = (PlayerSettings)o;
		return firstLine.equals(other.firstLine) &&
				secondLine.equals(other.secondLine) &&
				version == other.version &&
				sourceUrl.equals(other.sourceUrl) &&
				title.equals(other.title) &&

				language.equals(other.language) &&
				fontName.equals(other.fontName) &&
				fontPath.equals(other.fontPath) &&

				audioTrack == other.audioTrack &&
				subtitleTrack == other.subtitleTrack &&

				defaultDisplayMode == other.defaultDisplayMode &&
				volume == other.volume &&
				fullscreen == other.fullscreen &&
				keepScreenOn == other.keepScreenOn &&
				brightness == other.brightness &&

				windowX == other.windowX &&
				windowY == other.windowY &&
				windowWidth == other.windowWidth &&
				windowHeight == other.windowHeight &&
				windowAlpha == other.windowAlpha &&
				scaleMode == other.scaleMode &&
				displayMode == other.displayMode &&
				repeat == other.repeat;
	}
}
