package gpc.myweb.hinet.net.PopupVideo;

public final class PlayerSettings {
	public String
		sourceUrl		= "",
		title			= "",

		language		= "",
		fontName		= "",
		fontPath		= "";
	public int
		defaultDisplayMode = 1 * (MyApplication.sdkVersion > 10 ? 1 : 0),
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
	@Override
	public boolean equals(Object o) {
		PlayerSettings qo = (PlayerSettings)o;
		return sourceUrl.equals(qo.sourceUrl) &&
				title.equals(qo.title) &&

				language.equals(qo.language) &&
				fontName.equals(qo.fontName) &&
				fontPath.equals(qo.fontPath) &&

				audioTrack == qo.audioTrack &&
				subtitleTrack == qo.subtitleTrack &&

				defaultDisplayMode == qo.defaultDisplayMode &&
				volume == qo.volume &&
				fullscreen == qo.fullscreen &&
				brightness == qo.brightness &&

				windowX == qo.windowX &&
				windowY == qo.windowY &&
				windowWidth == qo.windowWidth &&
				windowHeight == qo.windowHeight &&
				windowAlpha == qo.windowAlpha &&
				scaleMode == qo.scaleMode &&
				displayMode == qo.displayMode &&
				repeat == qo.repeat;
	}
}
