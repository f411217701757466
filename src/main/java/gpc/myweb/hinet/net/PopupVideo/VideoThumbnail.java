package gpc.myweb.hinet.net.PopupVideo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import gpc.myweb.hinet.net.FFMPEG;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

/**
 * Wraps MediaStore video thumbnails, looked up by reflection so the class still loads where that
 * API is missing; "available" says whether the lookup succeeded.
 */
public final class VideoThumbnail {

  public static boolean available;
  private static Method thumbnailMethod;
  private static int miniKind = -1;

  static {
    boolean ok = true;
    Method m = null;
    Class videoThumbnailClass = null;
    int kind = -1;
    try {
      // Any failed lookup below clears ok, and then all three static fields fall back to the
      // unavailable state together.
      videoThumbnailClass = Class.forName("android.provider.MediaStore$Video$Thumbnails");
      kind = (Integer) videoThumbnailClass.getField("MINI_KIND").get(null);
      m = videoThumbnailClass.getMethod("getThumbnail", ContentResolver.class, long.class, int.class, BitmapFactory.Options.class);
    } catch (ClassNotFoundException cnfe) {
      ok = false;
    } catch (IllegalArgumentException iae) {
      ok = false;
    } catch (SecurityException se) {
      ok = false;
    } catch (IllegalAccessException ia) {
      ok = false;
    } catch (NoSuchFieldException ns) {
      ok = false;
    } catch (NoSuchMethodException nm) {
      ok = false;
    }
    if (ok) {
      available = true;
      thumbnailMethod = m;
      miniKind = kind;
    } else {
      available = false;
      thumbnailMethod = null;
      miniKind = -1;
    }
  }

  /**
  * Returns a thumbnail from the file cache, the MediaStore API or FFMPEG;
  * the result is not stored in the file cache.
  * <p>This is a convenience method for</p>
  * {@link #getThumbnail(Context, long, String, boolean)}
  * @param origId - ID in the database table of the original image, video or media file
  * @return A thumbnail Bitmap or null if it is not available.
  */
  public static Bitmap getThumbnail(Context context, long origId, String filePath) {
    return getThumbnail(context, origId, filePath, false);
  }

  /**
  * Returns a thumbnail from the file cache, the MediaStore API or FFMPEG.
  * @param origId - ID in the database table of the original image, video or media file
  * @param createThumbnails if is true and the file cache is enabled, store the thumbnail in the cache file
  * @return A thumbnail Bitmap or null if it is not available.
  */
  public static Bitmap getThumbnail(Context context, long origId, String filePath, boolean createThumbnails) {

    Bitmap bitmap = null;
    // An id of 0 never gets a thumbnail, not even from the file cache or FFMPEG.
    if (origId == 0) return bitmap;

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    boolean useFileCache = settings.getBoolean("use_file_cache", true);
    int sampleSize = settings.getBoolean("big_sample", false) ? 1 : 2;
    long lastModified = (new File(filePath)).lastModified();
    // The cache name holds the file's modification time, so editing the file changes the name and
    // the stale cache entry is simply never read again.
    String cacheFilename = "" + origId + "." + lastModified;
    String cacheFilePath = MyApplication.dataDirPath + "/" + cacheFilename;
    if (useFileCache && new File(cacheFilePath).exists()) {
      // load from cache
      try {
        BitmapFactory.Options sizeoptions = new BitmapFactory.Options();
        // The first decode reads only the size, so the sample factor can be chosen before any
        // pixels are loaded.
        sizeoptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cacheFilePath, sizeoptions);
        int imageHeight = sizeoptions.outHeight;
        int imageWidth = sizeoptions.outWidth;
        int maxImageSize = imageHeight > imageWidth ? imageHeight : imageWidth;
        // Targets about 560 px on the long side, or 280 with the small sample; e.g. 1120 px with
        // sampleSize 2 gives 1120 / 280 = 4, and anything under the target gives 0, which is
        // raised to 1.
        int sample = maxImageSize / (560 / sampleSize);
        if (sample <= 0)
          sample = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(cacheFilePath, options);
        if (bitmap != null) return bitmap;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // lastModified is 0 when the file can't be found, so MediaStore is skipped for missing files.
    if (available && (lastModified != 0)) {
      BitmapFactory.Options somePicOptions = new BitmapFactory.Options();
      somePicOptions.inSampleSize = sampleSize;
      try {
        // getThumbnail is static, so the first argument to invoke is ignored; any failure leaves
        // bitmap null and falls through to FFMPEG.
        bitmap = (Bitmap) thumbnailMethod.invoke(context, context.getContentResolver(), origId, miniKind, somePicOptions);
      } catch (Exception ignore) {
      }
    }
    if (bitmap != null) {
      // check blank
      int[] pixels = new int[bitmap.getHeight() * bitmap.getWidth()];
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(),
              bitmap.getHeight());
      boolean blank = true;
      for (int pixel : pixels) {
        // A thumbnail made only of opaque black counts as empty, so FFMPEG gets a chance to make a
        // better one.
        if (pixel != Color.BLACK) {
          blank = false;
          break;
        }
      }
      if (blank) {
        // all black
        if (!bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
      }
      System.gc();
    } // if (bitmap!=null)

    if (bitmap == null && MyApplication.ffmpegAvailable &&
          filePath != null && filePath.length() > 0 && (new File(filePath)).exists()) {
      // The first call only reads stream info, e.g. "640x480,..."; the size before the first comma
      // sizes the target bitmap for the second call, which draws a frame into it.
      String info = FFMPEG.OpenFile(filePath, 0, null);
      if ((info != null) && (info.contains("x")) && (info.contains(","))) {
        String[] temp = info.split(",")[0].split("x");
        int video_width = Integer.valueOf(temp[0]);
        int video_height = Integer.valueOf(temp[1]);
        try {
          bitmap = Bitmap.createBitmap(video_width, video_height, Bitmap.Config.ARGB_8888);
          FFMPEG.OpenFile(filePath, 96000, bitmap);
        } catch (Exception e) {
          Log.e("PopupVideo", "FFMPEG=" + info + "\n" + filePath);
          e.printStackTrace();
          // an unpainted bitmap is no thumbnail
          if (bitmap != null) bitmap.recycle();
          bitmap = null;
        }
      } //if
    }

    // Only newly made bitmaps reach this write; a cache hit returns earlier.
    if (bitmap != null && createThumbnails && useFileCache) {
      if (bitmap != null) {
        try (FileOutputStream fout = new FileOutputStream(cacheFilePath)) {
          if (bitmap.compress(Bitmap.CompressFormat.JPEG, 98, fout)) {
            fout.flush();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return bitmap;
  }

}
