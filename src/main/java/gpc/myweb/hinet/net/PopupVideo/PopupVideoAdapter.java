/*
 * Binds media rows for a list or grid in PopupVideoActivity, taking rows from one of three sources
 * chosen by viewMode: remoteEntries for modes 4 and 5, localEntries for modes 1 to 3, and the
 * Cursor for any other mode. getCount measures the active source and allocates checkedItems the
 * first time the count is non-zero. getView reuses a row through RowViewHolder, applies theme
 * colours and the title layout, then fills the row for its mode: tag spans for new and playing
 * items, watch progress, resolution badges, thumbnails from the thumbnails array, and click
 * listeners bound to the row position. Many activity fields are read on every bind. release
 * recycles the cached bitmaps and closes the cursor, and resetThumbnailCache resizes the bitmap
 * array for mode 4.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.jalretra.info.CacheKeyHelper;
import gpc.myweb.hinet.net.FFMPEG;
import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

final class PopupVideoAdapter extends BaseAdapter {

	final PopupVideoActivity activity;
	LayoutInflater inflater;
	/**
	 * Source for the default mode; getView reads column 2 as the duration, column 5 as the file
	 * path and column 6 as the resolution.
	 */
	Cursor cursor = null;
	/**
	 * Holds plain file paths in modes 1 and 3, and "title\rurl" strings in mode 2.
	 */
	List<String> localEntries;
	List<MediaItem> remoteEntries;
	/**
	 * viewMode picks the data source in both getCount and getView: 4 and 5 read remoteEntries, 1
	 * to 3 read localEntries, and any other value reads the cursor.
	 */
	int selectedPosition = 0, viewMode = 0;

	/**
	 * Starts at Long.MAX_VALUE, so no timestamp can exceed it and no "new" tag is drawn unless the
	 * constructor lowers it.
	 */
	private long newThreshold = Long.MAX_VALUE;
	/**
	 * newTagIcon stays null when newDays is not positive; it is dereferenced only when tagNew is
	 * true, and tagNew needs a timestamp above newThreshold.
	 */
	private Drawable newTagIcon, playTagIcon;

	String searchText = "", folderPath = "";
	/**
	 * A non-null entry marks that position as checked. The array is sized once, by the first
	 * non-zero getCount, and never grows afterwards.
	 */
	String[] checkedItems = null;

	/**
	 * One Calendar is shared by all rows and is set to each row's timestamp just before that row
	 * formats its date.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * thumbHeight is computed on the first grid-mode bind and then reused; 0 means it has not been
	 * computed yet.
	 */
	int thumbHeight = 0, loadedCount = 0;
	/**
	 * Cached thumbnails indexed by row position; a null slot shows a placeholder image.
	 */
	Bitmap thumbnails[];

	public PopupVideoAdapter(final PopupVideoActivity act, Context ctx, Cursor c, int mode) {
		activity = act;
		inflater = LayoutInflater.from(ctx);
		// The activity's init hook runs before this adapter stores the mode, the cursor or the
		// lists.
		activity.onAdapterInit();
		viewMode = mode;
		cursor = c;

		// Without a cursor the array stays null until resetThumbnailCache runs in mode 4, and
		// getView then shows the placeholder for every non-directory row.
		if (cursor != null)
			thumbnails = new Bitmap[cursor.getCount()];
		selectedPosition = 0;

		localEntries = new ArrayList<String>();
		remoteEntries = new ArrayList<MediaItem>();

		//取得最近新增项目的时间门槛
		if (activity.newDays > 0) {
			// Example: newDays = 3 gives now − 259,200,000 ms, so files modified in the last three
			// days get the new tag.
			newThreshold = Calendar.getInstance().getTimeInMillis() - 1000L * 60 * 60 * 24 * activity.newDays;

			newTagIcon = activity.context.getResources().getDrawable(R.drawable.tag_new);
			// An ImageSpan draws its drawable within the drawable's bounds, which start empty, so
			// the bounds are set to the intrinsic size here.
			newTagIcon.setBounds(0, 0, newTagIcon.getIntrinsicWidth(), newTagIcon.getIntrinsicHeight());
		}

		playTagIcon = activity.context.getResources().getDrawable(R.drawable.tag_play);
		playTagIcon.setBounds(0, 0, playTagIcon.getIntrinsicWidth(), playTagIcon.getIntrinsicHeight());

	}

	/**
	 * Acts only in mode 4, where the array is resized to match remoteEntries. The old bitmaps are
	 * dropped without being recycled.
	 */
	public final void resetThumbnailCache() {
		//call this function if need to refresh(fetch new thumbnails)
		if (viewMode == 4)
			thumbnails = new Bitmap[remoteEntries.size()];
	}

	public final void release() {
		try {
			// After release, getCount returns 0 in every mode, because the lists and the cursor
			// are all null.
			localEntries = null;
			remoteEntries = null;
			selectedPosition = 0;

			if (thumbnails != null) {
				// Each bitmap that is still live is recycled before the array is dropped, so its
				// pixel memory is freed now instead of waiting for collection.
				for (Bitmap b : thumbnails) {
					if (b != null && !b.isRecycled()) b.recycle();
				}
				thumbnails = null;
			}

			System.gc();
			if (cursor != null && !cursor.isClosed()) cursor.close();
			cursor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final int getCount() {
		int ret = 0;
		if (viewMode == 4 || viewMode == 5) {
			if (remoteEntries != null) ret = remoteEntries.size();
		} else if (viewMode == 1 || viewMode == 2 || viewMode == 3) {
			if (localEntries != null) ret = localEntries.size();
		} else {
			if (cursor != null) ret = cursor.getCount();
		}
		//allocate checkedItems on the first non-empty count
		if (checkedItems == null && ret > 0) checkedItems = new String[ret];
		return ret;
	}

	@Override
	public final Object getItem(int position) {
		// Returns 0 for every position; callers look up row data by position in this adapter's
		// lists or cursor instead.
		return 0;
	}

	@Override
	public final long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public final View getView(int position, View cv, ViewGroup parent) {

		//cv = convertview 是被重新利用的畫面,若=null則new inflateview
		//日後再from holder取得相關物件

		RowViewHolder holder;
		if (cv == null) {
			// A fresh row gets the grid layout when displayMode is 0 and the list layout
			// otherwise. A recycled row keeps the holder stored in its tag.
			if (activity.displayMode == 0)
				cv = inflater.inflate(R.layout.night_item, null);
			else
				cv = inflater.inflate(R.layout.night_item_list, null);

			holder = new RowViewHolder(this, cv);
			cv.setTag(holder);
		} else {
			holder = (RowViewHolder) cv.getTag();
		}
		int txtColor = Color.WHITE;
		int shadowColor = Color.BLACK;
		// If fontColor1 is anything other than -123, it is used as the text colour, and the shadow
		// becomes a contrasting colour; otherwise a light theme swaps to black on white.
		if (MyApplication.currentTheme.fontColor1 != -123) {
			txtColor = MyApplication.currentTheme.fontColor1;
			shadowColor = MediaFileUtils.contrastTextColor(txtColor);
		} else if (activity.themeMode == 1) {
			//LIGHT THEME , WHITE Background
			txtColor = Color.BLACK;
			shadowColor = Color.WHITE;
		}

		holder.title.setTextColor(txtColor);
		holder.subtitle.setTextColor(txtColor);

		holder.title.setShadowLayer(1.3f, 2.0f, 2.0f, shadowColor);
		holder.subtitle.setShadowLayer(1.3f, 2.0f, 2.0f, shadowColor);

		if (holder.timeLabel != null) holder.timeLabel.setVisibility(View.GONE);

		// In title-only layout the title is centred and multi-line, and the subtitle and right
		// panel are hidden. This applies in every mode except 5, when titleMode is 1 or 3 and
		// detailLayout is off.
		if (viewMode != 5 && (activity.titleMode == 1 || activity.titleMode == 3) && !activity.detailLayout) {
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			// Every rule is set explicitly, to TRUE (on) or 0 (off). A row recycled from the other
			// layout would otherwise keep its old rules.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
			params.addRule(RelativeLayout.ALIGN_LEFT, 0);
			holder.title.setLayoutParams(params);
			holder.title.setTypeface(Typeface.DEFAULT);
			if (activity.largeText)
				holder.title.setTextSize(22);
			else
				holder.title.setTextSize(15);

			holder.title.setSingleLine(false);
			if (activity.displayMode != 0) {
				//List view mode
				holder.title.setMinLines(1);
				holder.title.setMaxLines(3);
				holder.title.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
				holder.title.setMinLines(2);
				holder.title.setMaxLines(2);
			}
			holder.subtitle.setVisibility(View.GONE);

			if (holder.rightPanel != null) holder.rightPanel.setVisibility(View.GONE);

		} else {
			// In detail layout the title is left-aligned and kept to one line. In list mode it
			// sits at the top of the row; in grid mode it sits below the thumbnail button.
			android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
			params.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE);
			if (activity.displayMode != 0) {
				holder.title.setGravity(Gravity.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			} else {
				holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.BELOW, holder.button.getId());
			}
			// Large text uses the regular typeface at 22, with a 16 subtitle. Otherwise the title
			// is bold at 14.
			if (activity.largeText) {
				holder.title.setTypeface(Typeface.DEFAULT);
				holder.title.setTextSize(22);
				holder.subtitle.setTextSize(16);
			} else {
				holder.title.setTypeface(Typeface.DEFAULT_BOLD);
				holder.title.setTextSize(14);
				holder.subtitle.setTextSize(14);
			}
			holder.title.setLayoutParams(params);
			holder.title.setSingleLine(true);
			holder.subtitle.setVisibility(View.VISIBLE);

			if (holder.rightPanel != null) holder.rightPanel.setVisibility(View.VISIBLE);
		}

		try {
			//////set layout
			if (activity.displayMode == 0) {
				//仅在night_item模式下调整縮圖\按纽等大小
				if (thumbHeight == 0) {
					if (!activity.largeThumbs)
						thumbHeight = (int) (152 * activity.density);
					else
						thumbHeight = (int) (260 * activity.density);
				}

				if (thumbHeight > 0) {
					int icHeight = thumbHeight;
					// Example: thumbHeight 304 makes the button 171 px high and as wide as the
					// row.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (icHeight * 0.5652)); //固定宽高比
					holder.button.setLayoutParams(params);

					// Example: with thumbHeight 304 and density 2.0, k = 36.48 + 26 → 62 and h =
					// 57.04 → 57, so each corner icon is 62×57 px.
					int k = (int) (icHeight * 0.12 + 13 * activity.density);
					int h = (int) (k * 0.92);

					//right-top 	fav
					params = new RelativeLayout.LayoutParams(k, h);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.favorIcon.setLayoutParams(params);
					holder.favorIcon.setScaleType(ScaleType.FIT_CENTER);

					//right-middle  share
					params = new RelativeLayout.LayoutParams(k, h);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.BELOW, holder.favorIcon.getId());
					holder.shareIcon.setLayoutParams(params);
					holder.shareIcon.setScaleType(ScaleType.FIT_CENTER);

					//right-bottom 	private
					params = new RelativeLayout.LayoutParams(k, h);
					params.addRule(RelativeLayout.BELOW, holder.shareIcon.getId());
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.privacyIcon.setLayoutParams(params);
					holder.privacyIcon.setScaleType(ScaleType.FIT_CENTER);

					//top, left of fav 	check
					params = new RelativeLayout.LayoutParams(k, h);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.LEFT_OF, holder.favorIcon.getId());
					holder.selectedIcon.setLayoutParams(params);
					holder.selectedIcon.setScaleType(ScaleType.FIT_CENTER);

					// RelativeLayout draws its children in order, so these calls lift the overlay
					// icons above the thumbnail button.
					holder.favorIcon.bringToFront();
					holder.shareIcon.bringToFront();
					holder.privacyIcon.bringToFront();
					holder.selectedIcon.bringToFront();

					//left-top 	flag icon
					k = (int) (32 + icHeight * 0.18);
					params = new RelativeLayout.LayoutParams(k, k);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder.flagIcon.setScaleType(ScaleType.FIT_CENTER);
					holder.flagIcon.setLayoutParams(params);
					holder.flagIcon.setVisibility(View.VISIBLE);
				}
			}

			//hide the progress bar left over from a recycled view
			holder.progressBar.setVisibility(View.GONE);

			////////////////////////////////////////////

			if (viewMode == 1 || viewMode == 3) {
				holder.selectedIcon.setVisibility(View.GONE);
				holder.privacyIcon.setVisibility(View.GONE);
				holder.shareIcon.setVisibility(View.GONE);
				if (activity.displayMode != 0) {
					holder.favorIcon.setScaleType(ScaleType.FIT_CENTER);
					holder.favorIcon.setImageResource(R.drawable.ic_menu_enter);
				} else
					holder.favorIcon.setVisibility(View.GONE);

				holder.privacyIcon.setVisibility(View.VISIBLE);
				holder.favorIcon.setVisibility(View.VISIBLE);

				String item = localEntries.get(position);

				boolean checkFav = false, checkPriv = false;
				// Each membership test runs only when its set is non-null and non-empty; otherwise
				// the flag stays false.
				if (activity.favoritePaths != null && activity.favoritePaths.size() != 0) checkFav = activity.favoritePaths.contains(item);
				if (activity.excludedPaths != null && activity.excludedPaths.size() != 0) checkPriv = activity.excludedPaths.contains(item);

				// New listeners carrying this position replace the ones a recycled row held for
				// its previous position.
				OnClickListener l1 = new FavorIconListener(this, position);
				OnClickListener l3 = new PrivacyIconListener(this, position);
				holder.favorIcon.setOnClickListener(l1);
				holder.privacyIcon.setOnClickListener(l3);

				// For low user levels outside list mode, the icons keep their listeners but draw a
				// transparent drawable.
				if (activity.userLevel < 2 && activity.displayMode != 1) {
					ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
					holder.favorIcon.setImageDrawable(color);
					holder.privacyIcon.setImageDrawable(color);
				} else {
					if (checkFav)
						holder.favorIcon.setImageResource(R.drawable.btn_star_on_normal_holo_dark);
					else
						holder.favorIcon.setImageResource(R.drawable.btn_star_off_normal_holo_dark);

					if (checkPriv)
						holder.privacyIcon.setImageResource(R.drawable.private1);
					else
						holder.privacyIcon.setImageResource(R.drawable.private0);
				}

				File f = new File(item);
				calendar.setTimeInMillis(f.lastModified());
				String modifydate = f.getName();
				boolean checkPlaying = activity.playingPath.equals(item);
				boolean tagNew = (f.lastModified() > newThreshold) ? true : false;
				// When a tag applies, the title is prefixed with three spaces: the play icon span
				// covers character 0, the new icon span covers character 1, and the third space
				// separates them from the name. Example: a new file that is not playing gets a
				// blank character 0 and the new icon at character 1.
				String newTag = (checkPlaying || tagNew) ? "   " : "";

				SpannableString ss = new SpannableString(newTag + modifydate);
				if (checkPlaying) ss.setSpan(new ImageSpan(playTagIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (tagNew) ss.setSpan(new ImageSpan(newTagIcon, ImageSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.title.setText(ss);
				// The subtitle shows the full path, then the file's last-modified time formatted
				// for the locale.
				holder.subtitle.setText(item + "\n" + calendar.getTime().toLocaleString());

				int subtitleColor = Color.rgb(225, 225, 225);
				//user select background
				if (activity.themeMode == 1) subtitleColor = Color.rgb(32, 32, 32);
				holder.subtitle.setTextColor(subtitleColor);

				holder.button.setScaleType(ScaleType.FIT_CENTER);
				// The app's own folder inside sharePath gets the share-folder icon; every other
				// folder gets the archive icon.
				if (item.equals(activity.sharePath + "/" + MyApplication.appDirName))
					holder.button.setImageResource(R.drawable.folder_share);
				else
					holder.button.setImageResource(R.drawable.ic_menu_archive);

			} else if (viewMode == 2) {
				try {
					//entries are title + "\r" + url
					String[] d = localEntries.get(position).split("\r");
					// An entry without "\r" makes d[1] throw; the catch below then leaves the row
					// with whatever the earlier steps set.
					String item = d[1];
					// In this mode durationMap is keyed by the title. The other modes key it by
					// path.
					Long watchedTime = activity.durationMap.get(d[0]);
					if (watchedTime == null) watchedTime = (long) 0;

					String subStr = MediaFileUtils.formatDuration(watchedTime);
					// More than one second watched marks the item as started, which gives the
					// title the resume colour.
					if (watchedTime > 1000) {
						//started playing
						if (MyApplication.currentTheme.fontColor2 != -123) {
							holder.title.setTextColor(MyApplication.currentTheme.fontColor2);
						} else if (activity.themeMode == 1) {
							//light background ,dark foreground
							holder.title.setTextColor(Color.rgb(20, 90, 220));
						} else {
							//dark background ,light foreground
							holder.title.setTextColor(Color.rgb(90, 180, 230));
						}
					}

					holder.title.setText(d[0]);
					holder.subtitle.setText(subStr + "\n" + item);

					if (activity.cropThumbs == false)
						holder.button.setScaleType(ScaleType.FIT_CENTER);
					else
						holder.button.setScaleType(ScaleType.CENTER_CROP);

					holder.button.setPadding(8, 8, 8, 8);
					// For YouTube watch URLs, the thumbnail is looked up in a cache file named by
					// CacheKeyHelper.extractVideoId under dataDirPath's "youtube/" folder, and
					// decoded on every bind.
					if (item.contains("youtube") && item.contains("watch?") && item.contains("v=")) {
						String cacheKey = CacheKeyHelper.extractVideoId(item);
						File ckCache = new File(MyApplication.dataDirPath + "youtube/" + cacheKey);

						if (ckCache.exists() && ckCache.length() > 0) {
							WeakReference<Bitmap> bp = new WeakReference<>(BitmapFactory.decodeFile(ckCache.getAbsolutePath()));
							// A decode that returns null falls back to the generic YouTube
							// drawable.
							if (bp.get() != null) {
								holder.button.setImageBitmap(bp.get());
							} else
								holder.button.setImageResource(R.drawable.youtube);

						} else
							holder.button.setImageResource(R.drawable.youtube);
					} else
						holder.button.setImageResource(R.drawable.internet);

					holder.favorIcon.setVisibility(View.VISIBLE);
					// In this mode the favorite icon becomes a delete button, wired to
					// RemoveItemListener for this position.
					holder.favorIcon.setImageResource(R.drawable.del);
					if (holder.panel != null) holder.panel.setVisibility(View.GONE);
					holder.selectedIcon.setVisibility(View.GONE);

					OnClickListener l1 = new RemoveItemListener(this, position);
					holder.favorIcon.setScaleType(ScaleType.CENTER);
					holder.favorIcon.setOnClickListener(l1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (viewMode == 5) {
				try {
					// Mode 5 lists shared items; a tap on the play icon goes to
					// SharedItemPlayListener.
					MediaItem file = remoteEntries.get(position);
					holder.title.setText(file.name);
					// In this mode file.lastModified is a timestamp and file.length a byte
					// count.
					calendar.setTimeInMillis(file.lastModified);
					// Example: with showDates and largeThumbs both false, dateStr is empty and the
					// subtitle holds just the size line and the path.
					String dateStr = !activity.showDates && !activity.largeThumbs ? "" : " " + calendar.getTime().toLocaleString();
					holder.subtitle.setText(MediaFileUtils.formatFileSize(file.length) + dateStr + "\n" + file.path);

					// The local copy is looked up in the app folder under sharePath, using the
					// remote file's name.
					File localFile = new File(activity.sharePath + "/" + MyApplication.appDirName + "/" + file.name);
					// The share icon is hidden when a local copy of exactly file.length bytes
					// exists. A non-empty ".tmp" file gets the resume colour instead.
					if (localFile.exists() && localFile.length() == file.length) {
						holder.shareIcon.setVisibility(View.GONE);
					} else {
						holder.shareIcon.setImageResource(R.drawable.upnp_new);
						holder.shareIcon.setVisibility(View.VISIBLE);
						File tmpFile = new File(activity.sharePath + "/" + MyApplication.appDirName + "/" + file.name + ".tmp");
						if (tmpFile.exists() && tmpFile.length() > 0) {
							//partly downloaded
							if (MyApplication.currentTheme.fontColor2 != -123) {
								holder.title.setTextColor(MyApplication.currentTheme.fontColor2);
							} else if (activity.themeMode == 1) {
								holder.title.setTextColor(Color.rgb(20, 90, 220));
							} else {
								holder.title.setTextColor(Color.rgb(90, 180, 230));
							}
						}
					}

					holder.button.setScaleType(ScaleType.FIT_CENTER);
					if (MediaFileUtils.isAudioFile(file.path))
						holder.button.setImageResource(R.drawable.type_music);
					else
						holder.button.setImageResource(R.drawable.type_video);
					holder.button.setPadding(8, 8, 8, 8);

					holder.favorIcon.setImageResource(R.drawable.play2);
					holder.favorIcon.setVisibility(View.VISIBLE);
					holder.favorIcon.setImageResource(R.drawable.play2);
					holder.selectedIcon.setVisibility(View.GONE);
					holder.privacyIcon.setVisibility(View.GONE);

					OnClickListener l1 = new SharedItemPlayListener(this, position);
					holder.favorIcon.setOnClickListener(l1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				holder.favorIcon.setVisibility(View.VISIBLE);
				holder.shareIcon.setVisibility(View.VISIBLE); //may set to invisible in the following code
				holder.privacyIcon.setVisibility(View.VISIBLE);
				// The check-mark icon appears only for user levels up to 3.
				if (activity.userLevel <= 3)
					holder.selectedIcon.setVisibility(View.VISIBLE);
				else
					holder.selectedIcon.setVisibility(View.GONE);

				boolean isDir = false;
				long duration;
				String item, resolution, fileCountStr;

				if (viewMode == 4) {
					final MediaItem file = remoteEntries.get(position);
					duration = file.duration;
					item = file.path;
					resolution = file.resolution;
					isDir = file.type.equals("DIR");
					// For mode 4 directories, file.length holds the file count; file.lastModified is
					// compared with the new-item threshold.
					fileCountStr = activity.context.getString(R.string.files) + " " + file.length; //file count of a directory
					String fileNametmp = file.name;
					boolean checked = activity.playingPath.equals(item);
					boolean tagNew = (file.lastModified > newThreshold) ? true : false;

					String newTag = (checked || tagNew) ? "   " : "";
					SpannableString ss = new SpannableString(newTag + fileNametmp);

					if (checked) ss.setSpan(new ImageSpan(playTagIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (tagNew) ss.setSpan(new ImageSpan(newTagIcon, ImageSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(ss);
				} else {
					cursor.moveToPosition(position);
					// The duration is treated as milliseconds: it is formatted by formatDuration
					// and divided by 1000 for the progress bar.
					duration = cursor.getLong(2);
					item = cursor.getString(5);
					resolution = cursor.getString(6);
					File file = new File(item);
					String fileNameOnly = MediaFileUtils.stripExtension(file.getName());

					boolean checked = activity.playingPath.equals(item); //true if item=playing
					boolean tagNew = (file.lastModified() > newThreshold) ? true : false;
					String newTag = (checked || tagNew) ? "   " : "";
					SpannableString ss = new SpannableString(newTag + fileNameOnly);

					if (checked) ss.setSpan(new ImageSpan(playTagIcon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (tagNew) ss.setSpan(new ImageSpan(newTagIcon, ImageSpan.ALIGN_BASELINE), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.title.setText(ss);

					fileCountStr = "";
					// Stream info is probed only when FFmpeg is available, probing is enabled, and
					// the cursor gave no duration or no resolution. The cached ffmpegInfoMap is
					// tried before opening the file.
					if (MyApplication.ffmpegAvailable && activity.probeMediaInfo) {
						//取得stream資訊,由緩存或是FFMPEG OPEN FILE 来取
						if (duration == 0L || resolution == null || resolution.length() == 0) {
							String info = null;
							if (activity.ffmpegInfoMap != null) info = activity.ffmpegInfoMap.get(item);

							if (info != null) {
								try {
									// The info string is "resolution,duration". For example
									// "1280x720,90000" yields resolution "1280x720" and duration
									// 90000. If parsing fails, the cursor values are kept.
									String[] d2 = info.split(",");
									resolution = d2[0];
									duration = Long.valueOf(d2[1]);

								} catch (Exception ex) {
								}
							} else {
								// The file is opened synchronously inside getView, so each
								// unprobed row costs one probe on its first bind; the result is
								// then stored in ffmpegInfoMap.
								info = FFMPEG.OpenFile(item, 0, null);
								if (info != null) {
									try {
										String[] d2 = info.split(",");
										resolution = d2[0];
										duration = Long.valueOf(d2[1]);

										//cache the probe result
										activity.ffmpegInfoMap.put(item, info);
									} catch (Exception ex) {
									}
								}
							}
						}
					}
				}

				boolean checkFav = false;
				if (activity.favoritePaths != null && activity.favoritePaths.size() != 0) checkFav = activity.favoritePaths.contains(item);
				String resolutionstr = "";
				// a recycled row drops the flag of the item it showed before
				holder.flagIcon.setBackgroundColor(Color.TRANSPARENT);
				// Example: "1280x720" adds " 1280x720" to the text and picks the 720p badge from
				// height 720. A resolution of "0x0" adds no text and leaves the flag transparent.
				if (resolution != null && resolution.contains("x")) {
					if (!resolution.equals("0x0")) //remote may show 0x0,just ignore it
						resolutionstr = " " + resolution;

					try {
						String[] d3 = resolution.split("x");
						if (d3.length >= 2) {
							int height = Integer.valueOf(d3[1]);
							if (height >= 1080) {
								holder.flagIcon.setBackgroundResource(R.drawable.icon_1080p);
							} else if (height >= 720) {
								holder.flagIcon.setBackgroundResource(R.drawable.icon_720p);
							} else {
								holder.flagIcon.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					} catch (Exception e) {
					}
				}


				// An entry stored as exactly 0 marks an old record, which greys the title. A
				// missing entry counts as 0 watched but is not an old record.
				boolean isOldRecord = false;
				Long watchedTime = activity.durationMap.get(item);
				if (watchedTime != null && watchedTime == 0) isOldRecord = true;
				if (watchedTime == null) watchedTime = (long) 0;
				String watchedStr = MediaFileUtils.formatDuration(watchedTime);
				String durationStr = MediaFileUtils.formatDuration(duration);
				String subStr = "";

				if (isDir) {
					holder.shareIcon.setVisibility(View.GONE);
					holder.selectedIcon.setVisibility(View.GONE);

					// Directories show no duration, so durationStr is emptied before it is used for
					// the time label and the span below.
					durationStr = "";
					subStr = item + " " + durationStr + "\r\n" + fileCountStr;
				} else if (activity.displayMode == 0) {
					// Grid rows show "watched / total" followed by "\r"; list rows add the
					// resolution and the path after it.
					subStr = watchedStr + " / " + durationStr + "\r";
				} else if (activity.displayMode == 1) {
					//List view mode
					subStr = watchedStr + " / " + durationStr + "\r" + resolutionstr + "\n" + item;
				}

				// The overlay time label is shown only when the formatted duration is longer than
				// 3 characters, the theme enables it and detail layout is off.
				if (holder.timeLabel != null && durationStr.length() > 3 && MyApplication.currentTheme.showTimeLabel && !activity.detailLayout) {
					holder.timeLabel.setVisibility(View.VISIBLE);
					holder.timeLabel.setText(durationStr);
				}

				if (watchedTime > 0) {
					// Progress is measured in seconds. Example: duration 5,400,000 ms with
					// 1,800,000 ms watched gives max 5400 and progress 1800.
					holder.progressBar.setMax((int) (duration / 1000));
					holder.progressBar.setProgress((int) (watchedTime / 1000));
					holder.progressBar.setVisibility(View.VISIBLE);
				}


				SpannableString ssSub = new SpannableString(subStr);

				// s points at the space before durationStr and s2 at the first "\r", so only the
				// total duration is greyed. For a directory, durationStr is empty and the span
				// starts at the first space.
				int s = subStr.indexOf(" " + durationStr);
				int s2 = subStr.indexOf("\r");
				ssSub.setSpan(new ForegroundColorSpan(Color.GRAY), s, s2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.subtitle.setText(ssSub);

				// The resume colour takes priority; the old-record grey is used only when at most
				// one second was watched.
				if (watchedTime > 1000) {
					//start playing item & color for paused ("resume")
					if (MyApplication.currentTheme.fontColor2 != -123) {
						holder.title.setTextColor(MyApplication.currentTheme.fontColor2);
					} else if (activity.themeMode == 1) {
						//light background ,dark foreground
						holder.title.setTextColor(Color.rgb(20, 90, 220));
					} else {
						//dark background ,light foreground
						holder.title.setTextColor(Color.rgb(90, 180, 230));
					}

				} else if (isOldRecord) {
					if (MyApplication.currentTheme.fontColor3 != -123)
						holder.title.setTextColor(MyApplication.currentTheme.fontColor3);
					else
						holder.title.setTextColor(Color.GRAY);
				}

				if (isDir) {
					holder.button.setScaleType(ScaleType.FIT_CENTER);
					if (item.equals(activity.sharePath + "/" + MyApplication.appDirName))
						holder.button.setImageResource(R.drawable.folder_share);

					else
						holder.button.setImageResource(R.drawable.ic_menu_archive);

				} else if (thumbnails != null) {
					// When MediaFileUtils.isMediaFile(item, true) returns true, the row shows the
					// music drawable instead of a cached thumbnail.
					if (MediaFileUtils.isMediaFile(item, true)) {
						holder.button.setScaleType(ScaleType.FIT_CENTER);
						holder.button.setImageResource(R.drawable.music);

					} else {
						//cached thumbnail of this position
						Bitmap bt = thumbnails[position];
						if (bt != null) {
							if (activity.cropThumbs == false)
								holder.button.setScaleType(ScaleType.FIT_CENTER);
							else
								holder.button.setScaleType(ScaleType.CENTER_CROP);

							holder.button.setImageBitmap(bt);
						} else {
							holder.button.setScaleType(ScaleType.FIT_CENTER);
							holder.button.setImageResource(R.drawable.ic_menu_report_image);
						}
					}
				} else {
					holder.button.setScaleType(ScaleType.FIT_CENTER);
					holder.button.setImageResource(R.drawable.ic_menu_report_image);
				}


				boolean checkShare = false, checkPrivate = false;
				// pinnedPaths sets the share icon state; excludedPaths sets the private icon
				// state.
				if (activity.pinnedPaths != null && activity.pinnedPaths.size() != 0) checkShare = activity.pinnedPaths.contains(item);
				if (activity.excludedPaths != null && activity.excludedPaths.size() != 0) checkPrivate = activity.excludedPaths.contains(item);


				OnClickListener l1 = new FavorIconListener(this, position);
				OnClickListener l2 = new ShareIconListener(this, position);
				OnClickListener l3 = new PrivacyIconListener(this, position);
				// The mark toggle also receives the item path, and the long-click listener is
				// attached to the same icon.
				OnClickListener l4 = new ToggleMarkListener(this, position, item);
				OnLongClickListener l5 = new LongClickConsumeListener(this);
				holder.favorIcon.setOnClickListener(l1);
				holder.shareIcon.setOnClickListener(l2);
				holder.privacyIcon.setOnClickListener(l3);
				holder.selectedIcon.setOnClickListener(l4);
				holder.selectedIcon.setOnLongClickListener(l5);


				if (activity.userLevel < 2 && activity.displayMode != 1) {
					//just make drawable empty ,rather than invisible
					ColorDrawable color = new ColorDrawable(Color.TRANSPARENT);
					holder.favorIcon.setImageDrawable(color);
					holder.shareIcon.setImageDrawable(color);
					holder.privacyIcon.setImageDrawable(color);
					holder.selectedIcon.setImageDrawable(color);
				} else {
					if (checkFav)
						holder.favorIcon.setImageResource(R.drawable.btn_star_on_normal_holo_dark);
					else
						holder.favorIcon.setImageResource(R.drawable.btn_star_off_normal_holo_dark);

					if (checkShare)
						holder.shareIcon.setImageResource(R.drawable.share1);
					else
						holder.shareIcon.setImageResource(R.drawable.share0);

					if (checkPrivate)
						holder.privacyIcon.setImageResource(R.drawable.private1);
					else
						holder.privacyIcon.setImageResource(R.drawable.private0);

					// The length check covers positions added after checkedItems was sized.
					if (position < checkedItems.length && checkedItems[position] != null)
						holder.selectedIcon.setImageResource(R.drawable.btn_check_on);
					else
						holder.selectedIcon.setImageResource(R.drawable.btn_check_off);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same row view is returned even when a step above threw, so the list still gets a
		// view for this position.
		return cv;
	}

}
