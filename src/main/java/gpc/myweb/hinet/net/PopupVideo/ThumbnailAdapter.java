/*
 * Supplies gallery thumbnails for either a media cursor or a list of MediaItem. getView builds
 * each thumbnail on demand with a mirrored, faded reflection underneath and caches it with a text
 * description per position. Only bitmaps inside a window around the requested position are kept;
 * others are recycled on each call to limit memory. Arrays are sized from the cursor at
 * construction, or by resetCaches for the item list, so resetCaches must run after items is
 * filled; release frees everything at the end.
 */
package gpc.myweb.hinet.net.PopupVideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import gpc.myweb.hinet.net.TaskManager.MediaFileUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public final class ThumbnailAdapter extends BaseAdapter {

  private Context context;
  /**
   * Per-position thumbnail cache whose length is the adapter's count; null entries are built on
   * demand.
   */
  private Bitmap[] bitmaps;
  /**
   * Maps a file path to a Long shown as the first, total duration in the description; paths with
   * no entry show 0.
   */
  private HashMap durationMap;
  /**
   * Maps a file path to a "resolution,duration" string, used when the cursor lacks these values
   * and FFMPEG is available.
   */
  private HashMap infoMap;
  private int screenWidth = 0;

  int orientation = Configuration.ORIENTATION_PORTRAIT;

  public Cursor cursor;
  private boolean scaleThumbnails = false;

  public List<MediaItem> items = null;
  public String currentPath = "";
  /**
   * Number of positions around the current one whose bitmaps survive each getView; both
   * constructors raise it to 32 above SDK 10.
   */
  private int windowSpan = 16;
  private Calendar calendar = Calendar.getInstance();
  /**
   * Per-position text parallel to bitmaps; an entry is built once and kept even after its bitmap
   * is recycled.
   */
  public String[] descriptions;
  private int windowStart = 0;
  private int windowEnd = 8;
  public String label = "";

  public ThumbnailAdapter(Context context, int width, HashMap durationMap, HashMap infoMap) {
    items = new ArrayList();
    this.context = context;
    this.durationMap = durationMap;
    this.infoMap = infoMap;
    screenWidth = width;
    // A width of 0 falls back to 480, so the view size computed in getView is never zero.
    if (screenWidth == 0) screenWidth = 480;
    if (Integer.valueOf(Build.VERSION.SDK) > 10) {
      windowSpan = 32;
    }
    orientation = this.context.getResources().getConfiguration().orientation;
    loadPreferences();
  }

  public ThumbnailAdapter(Context c, Cursor cur, int width, HashMap durationMap, HashMap infoMap) {
    context = c;
    this.durationMap = durationMap;
    this.infoMap = infoMap;
    cursor = cur;
    screenWidth = width;
    if (screenWidth == 0) screenWidth = 480;
    // The cursor's row count fixes the array sizes here; the list constructor leaves them null
    // until resetCaches runs.
    bitmaps = new Bitmap[cursor.getCount()];
    descriptions = new String[cursor.getCount()];
    if (Integer.valueOf(Build.VERSION.SDK) > 10) {
      windowSpan = 32;
    }
    orientation = this.context.getResources().getConfiguration().orientation;
    loadPreferences();
  }

  private void loadPreferences() {
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    scaleThumbnails = settings.getBoolean("scale_thumbnail", false);
  }

  /**
   * Drops cached thumbnails and descriptions by allocating fresh arrays sized to items; when items
   * is null the arrays stay as they were.
   */
  public final void resetCaches() {
    if (items != null) {
      bitmaps = new Bitmap[items.size()];
      descriptions = new String[items.size()];
    }
  }


  /**
   * Converts bytes to megabytes with one decimal: 5,767,168 bytes gives "5.5M". The pattern allows
   * no leading digit, so 524,288 bytes gives ".5M".
   */
  private static String formatSize(long fileSize) {
    DecimalFormat os = new DecimalFormat("##.0");
    String filesize_mb = os.format((fileSize / 1024.0 / 1024.0));
    return "" + filesize_mb + "M";
  }

  public final int getCount() {
    return bitmaps.length;
  }

  /**
   * The position itself serves as both item and id; callers look up data by index.
   */
  public final Object getItem(int position) {
    return position;
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent) {
    // Window example: with a span of 16 at position 20, indexes 12 to 28 are kept; at position 3
    // the start clamps to 0 and the end stays 11.
    windowStart = position - (windowSpan / 2);
    windowEnd = (windowSpan / 2) + position;

    if (windowStart < 0)
      windowStart = 0;
    if (windowStart > bitmaps.length - 1)
      windowStart = bitmaps.length - 1;

    try {
      if (cursor != null || items != null) {
        // free bitmaps outside the visible window
        if (bitmaps != null) {
          for (int i = 0; i < bitmaps.length; i++) {
            // Recycled slots are set to null so the check below rebuilds them when they scroll
            // back into the window.
            if ((i < windowStart || i > windowEnd) && bitmaps[i] != null && !bitmaps[i].isRecycled()) {
              bitmaps[i].recycle();
              bitmaps[i] = null;
            }
          }
          System.gc();
        }

        if (bitmaps[position] == null) {
          //create new
          long origId = 0;
          String filePath = null;
          if (cursor != null) {
            cursor.moveToPosition(position);
            // Cursor columns are read by index: 0 id, 2 duration, 4 format, 5 path, 6
            // resolution; the query must keep this order.
            origId = cursor.getLong(0); // Video._ID
            filePath = cursor.getString(5);
            if (descriptions[position] == null) {
              String resolution = cursor.getString(6);
              String format = cursor.getString(4);
              long duration = cursor.getLong(2);
              // Missing values are filled from infoMap: "640x480,95000" gives resolution 640x480
              // and duration 95000. On a parse failure, anything assigned before the failure is
              // kept.
              if (MyApplication.ffmpegAvailable
                      && (duration == 0 || resolution == null || resolution.length() == 0)) {
                String info = null;
                if (infoMap != null) info = (String) infoMap.get(filePath);
                if (info != null) {
                  try {
                    String[] splits = info.split(",");
                    resolution = splits[0];
                    duration = Long.valueOf(splits[1]);
                  } catch (Exception ignore) {
                  }
                }
              }

              calendar.setTimeInMillis((new File(filePath)).lastModified());
              String date = calendar.getTime().toLocaleString();
              // The value 0x0 marks an unknown resolution and is shown blank.
              resolution = (resolution != null && !resolution.equals("0x0")) ? resolution : "";
              Long total = (Long) durationMap.get(filePath);
              if (total == null)
                total = 0l;
              String totalDuration = MediaFileUtils.formatDuration(total);
              String fileDuration = MediaFileUtils.formatDuration(duration);
              String fileSize = formatSize((new File(filePath)).length());
              // Layout: file name, then parent folder, then size, format, resolution and date,
              // then "total duration / file duration" on the last line.
              String meta = "" +
                      (new File(filePath)).getName() + "\n" +
                      (new File(filePath)).getParent() + "\n" +
                      fileSize +
                      ' ' + format + ' ' + resolution + ' ' + date + "\r\n" + totalDuration + " / " + fileDuration;
              descriptions[position] = meta;
            }

          } else {
            MediaItem mi = items.get(position);
            origId = mi.id;
            filePath = mi.path;
            if (descriptions[position] == null) {
              String resolution = mi.resolution;
              String format = mi.type;

              calendar.setTimeInMillis((new File(filePath)).lastModified());
              String date = calendar.getTime().toLocaleString();
              resolution = (resolution != null && !resolution.equals("0x0")) ? resolution : "";
              Long total = (Long) durationMap.get(filePath);
              if (total == null)
                total = 0l;
              String totalDuration = MediaFileUtils.formatDuration(total);
              String fileDuration = MediaFileUtils.formatDuration(mi.duration);
              String fileSize = formatSize((new File(filePath)).length());
              // The item's own length is preferred, formatted by MediaFileUtils; otherwise the
              // on-disk size is used.
              String fileLength = (mi.length > 0) ? MediaFileUtils.formatFileSize(mi.length) : fileSize;
              String meta = "" +
                      (new File(filePath)).getName() + "\n" +
                      (new File(filePath)).getParent() + "\n" +
                      fileLength +
                      ' ' + format + ' ' + resolution + ' ' + date + "\r\n" + totalDuration + " / " + fileDuration;
              // Directories get only name, parent and date, replacing the media layout built
              // above.
              if (mi.type.equals("DIR")) meta = "" +
                      (new File(filePath)).getName() + "\n" +
                      (new File(filePath)).getParent() + "\n" +
                      date + "\r\n";
              descriptions[position] = meta;
            }
          }
          // The last argument is true only in list mode, so only list items have their thumbnails
          // written to the file cache.
          Bitmap thumbnail = VideoThumbnail.getThumbnail(context, origId, filePath, cursor == null);
          if (thumbnail != null) {
            int width = thumbnail.getWidth();
            int height = thumbnail.getHeight();
            // Builds a bitmap 1.5 times the thumbnail height. The image goes on top, its lower
            // half is flipped 4 px below it, and a DST_IN gradient then fades that reflection to
            // transparent. For example, a 160x120 thumbnail yields 160x180 with the reflection
            // starting at y=124.
            int reflectionGap = 4;
            Matrix matrix = new Matrix();
            matrix.preScale(1, -1);
            Bitmap reflectionImage = Bitmap.createBitmap(thumbnail, 0, height / 2, width, height / 2, matrix, false);
            Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapWithReflection);
            canvas.drawBitmap(thumbnail, 0, 0, null);
            Paint defaultPaint = new Paint();
            defaultPaint.setAntiAlias(false);
            canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            LinearGradient shader = new LinearGradient(0, thumbnail.getHeight(), 0,
                    bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff,
                    Shader.TileMode.MIRROR);
            paint.setShader(shader);
            // Set the Transfer mode to be porter duff and destination in
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Draw a rectangle using the paint with our linear gradient
            canvas.drawRect(0, height, width,
                    bitmapWithReflection.getHeight() + reflectionGap, paint);
            bitmaps[position] = bitmapWithReflection;
            // Only the composed bitmap is kept; the source and the flipped half are recycled at
            // once to free memory.
            reflectionImage.recycle();
            thumbnail.recycle();
          }
        }
      } //if cursor
    } catch (Exception e) {
      e.printStackTrace();
    }

    ImageView imageView = new ImageView(context);
    int viewWidth;
    int thumbnailHeight = 0;
    // Portrait shows two thumbnails across the width and landscape four.
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      viewWidth = screenWidth / 2;
      // Ratios give the view height: with a 480 screen width, portrait is 240 wide by 226 high and
      // landscape is 120 wide by 101 high.
      thumbnailHeight = (int) (viewWidth * 0.94375);
    } else { // LANDSCAPE
      viewWidth = screenWidth / 4;
      thumbnailHeight = (int) (viewWidth * 0.84375);
    }
    imageView.setLayoutParams(new Gallery.LayoutParams(viewWidth, thumbnailHeight));
    // Without a thumbnail a placeholder icon is shown: archive for directories, music for audio
    // items, image otherwise. Cursor mode has no items, so it always gets the image icon.
    if (bitmaps[position] == null) {
      try {
        boolean isAudio = false;
        if (items != null) {
          isAudio = MediaFileUtils.isMediaFile(items.get(position).path, true);
        }
        boolean isDir = false;
        if (items != null && items.get(position).type.equals("DIR"))
          isDir = true;

        if (isDir) {
          imageView.setImageResource(R.drawable.ic_menu_archive);
        } else {
          if (isAudio) {
            imageView.setImageResource(R.drawable.music);
          } else {
            imageView.setImageResource(R.drawable.ic_menu_report_image);
          }
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      imageView.setImageBitmap(bitmaps[position]);
      // The scale_thumbnail preference chooses cropping to fill the view over fitting the whole
      // image.
      if (scaleThumbnails == false) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      } else {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
    }
    return imageView;

  }

  /**
   * Recycles every cached bitmap, drops the list and closes the cursor; with bitmaps null, the
   * adapter can't serve getCount or getView afterwards.
   */
  public final void release() {
    try {
      if (bitmaps != null) {
        for (Bitmap b : bitmaps) {
          if (b != null && !b.isRecycled())
            b.recycle();
        }
        bitmaps = null;
      }
      items = null;
      System.gc();
      if (cursor != null && !cursor.isClosed())
        cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    cursor = null;
  }
}
