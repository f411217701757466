/*
 * Directory filter that accepts readable, non-empty subtitle files (.srt, .ass or .smi in any
 * case) whose lowercase name contains the video name without its last extension. Setting
 * includeAll accepts every such subtitle whatever its name.
 */
package gpc.myweb.hinet.net.PopupVideo;

import java.io.File;
import java.io.FilenameFilter;

final class SubtitleFilenameFilter implements FilenameFilter {
	public boolean includeAll = false;
	/**
	 * Stays empty for a null or empty name, and every name contains the empty string, so then all
	 * subtitles match.
	 */
	String preFilename = "";
	
	public SubtitleFilenameFilter(String preFilename){
		if(preFilename != null){
			if(preFilename.length() != 0){
				if(preFilename.contains(".")){
					// Cuts at the last dot: "Movie.Part1.MP4" gives "movie.part1", which
					// "movie.part1.en.srt" contains.
					this.preFilename = preFilename.substring(0, preFilename.lastIndexOf("."));
				}else{
					this.preFilename = preFilename;
				}
				this.preFilename = this.preFilename.toLowerCase();
			}
		}
	}
	
	@Override
	public boolean accept(File dir, String filename) {
		boolean isSubtitle = false;
		String fullPath = dir.getAbsolutePath()+"/"+filename;
		File file = new File(fullPath);
		if(file.isFile()){
			if(filename.toLowerCase().endsWith(".srt") || filename.toLowerCase().endsWith(".ass") || filename.toLowerCase().endsWith(".smi")){
				if(fullPath != null){
					if(fullPath.length() != 0){
						if(file.exists() && file.canRead() && file.length() > 0){
							if(filename.toLowerCase().contains(preFilename) || includeAll){
								isSubtitle = true;
							}
						}
					}else{
						isSubtitle = true;
					}
				}else{
					isSubtitle = true;
				}
			}
		}
		return isSubtitle;
	}

}
