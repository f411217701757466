package gpc.myweb.hinet.net.PopupVideo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Caches a row's child views so each lookup by id runs once per inflated row.
 */
final class RowViewHolder {
	final PopupVideoAdapter owner;
	
	/**
	 * Views missing from the layout are stored as null, so callers must allow for that.
	 */
	public RowViewHolder(PopupVideoAdapter o, View view) {
		owner=o;
		
		rt = (ViewGroup) view.findViewById(R.id.right_panel);
		ll2 = (LinearLayout) view.findViewById(R.id.panel2);
		t1 = (TextView) view.findViewById(R.id.tv1);
		t1d = (TextView) view.findViewById(R.id.tv1d);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		b1 = (ImageView) view.findViewById(R.id.Button1);
		j1 = (ImageView) view.findViewById(R.id.favor);
		bt2 = (ImageView) view.findViewById(R.id.share);
		bt3 = (ImageView) view.findViewById(R.id.privacy);
		bt4 = (ImageView) view.findViewById(R.id.selected);		
		img_flag = (ImageView) view.findViewById(R.id.image_flag);		
		progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar1);
	}
	
	ViewGroup rt;
	LinearLayout ll2;
	TextView t1, t1d, tv_time;
	ImageView b1,j1,bt2,bt3, bt4, img_flag ;
	ProgressBar progressBar;
	
}
