/*
 * Looks up a list row's child views once and keeps them in fields, so the adapter can refill a
 * recycled row without calling findViewById again.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

final class RowViewHolder {
	final PopupVideoAdapter owner;
	
	/**
	 * view must be a row that holds these ids. An id it lacks leaves that field null, and a child
	 * of a different widget type throws ClassCastException.
	 */
	public RowViewHolder(PopupVideoAdapter o, View view) {
		owner=o;
		
		rightPanel = (ViewGroup) view.findViewById(R.id.right_panel);
		panel = (LinearLayout) view.findViewById(R.id.panel2);
		title = (TextView) view.findViewById(R.id.tv1);
		subtitle = (TextView) view.findViewById(R.id.tv1d);
		timeLabel = (TextView) view.findViewById(R.id.tv_time);
		button = (ImageView) view.findViewById(R.id.Button1);
		favorIcon = (ImageView) view.findViewById(R.id.favor);
		shareIcon = (ImageView) view.findViewById(R.id.share);
		privacyIcon = (ImageView) view.findViewById(R.id.privacy);
		selectedIcon = (ImageView) view.findViewById(R.id.selected);		
		flagIcon = (ImageView) view.findViewById(R.id.image_flag);		
		progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar1);
	}
	
	ViewGroup rightPanel;
	LinearLayout panel;
	TextView title, subtitle, timeLabel;
	ImageView button, favorIcon, shareIcon, privacyIcon, selectedIcon, flagIcon;
	ProgressBar progressBar;
	
}
