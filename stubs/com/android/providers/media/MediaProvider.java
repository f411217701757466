package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the device's media provider (authority "media"), which the host lacks. Before each
 * query it scans the video files under one folder as a device's media scanner does (title, size,
 * date, and the duration and picture size from an MP4/3GP/MOV file's header), keeps what it found
 * in an SQL table, and answers the media store's video queries with SQL over that table, with the
 * columns, selection and sort order asked for. The folder is the system property media.folder, else
 * the device's external storage. A thumbnail is the first frame that the device's video decoder
 * (MediaMetadataRetriever) gives, as JPEG; with no decoder there is none.
 */
public class MediaProvider extends ContentProvider {
	private static final String VIDEO = ".mp4.m4v.3gp.3gpp.mov.mkv.avi.webm.mpg.mpeg.wmv.flv.ts.rmvb.";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT, _display_name TEXT,"
				+ " _size INTEGER, date_modified INTEGER, duration INTEGER, width INTEGER, height INTEGER, resolution TEXT, mime_type TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		scan();
		// Every URI is answered from the video table, including a single item's URI and audio or
		// image URIs, whereas the platform provider answers each URI by its own table and id.
		return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** The scanner: a row for each new or changed video file, none for a file that has gone. */
	private synchronized void scan() {
		Cursor rows = db.query("video", new String[] {"_data", "date_modified"}, null, null, null, null, null);
		while (rows.moveToNext())
			if (new File(rows.getString(0)).lastModified() / 1000 != rows.getLong(1))
				db.delete("video", "_data=?", new String[] {rows.getString(0)});
		rows.close();
		scan(new File(System.getProperty("media.folder", Environment.getExternalStorageDirectory().getPath())));
	}

	private void scan(File folder) {
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			String name = file.getName(), extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
			if (name.startsWith("."))
				continue;
			if (file.isDirectory())
				scan(file);
			else if (extension.length() > 0 && VIDEO.contains("." + extension + ".")) {
				long[] info = readHeader(file);
				ContentValues values = new ContentValues();
				values.put("_data", file.getPath());
				values.put("title", name.substring(0, name.lastIndexOf('.')));
				values.put("_display_name", name);
				values.put("_size", file.length());
				values.put("date_modified", file.lastModified() / 1000);
				values.put("duration", info[0]);
				values.put("width", info[1]);
				values.put("height", info[2]);
				values.put("resolution", info[1] > 0 ? info[1] + "x" + info[2] : null);
				values.put("mime_type", "video/" + extension);
				db.insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/** Duration in ms, width and height from the moov box of an ISO media file; zeros for other files. */
	static long[] readHeader(File file) {
		long[] info = new long[3];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			readBoxes(in, 0, in.length(), info);
		} catch (IOException e) {
		}
		return info;
	}

	private static void readBoxes(RandomAccessFile in, long start, long end, long[] info) throws IOException {
		for (long position = start, size; position + 8 <= end; position += size) {
			in.seek(position);
			size = in.readInt() & 0xffffffffL;
			byte[] type = new byte[4];
			in.readFully(type);
			String box = new String(type, "ISO-8859-1");
			int header = 8;
			if (size == 1) {
				size = in.readLong();
				header = 16;
			} else if (size == 0)
				size = end - position;
			if (size < header)
				return;
			int version = box.equals("mvhd") || box.equals("tkhd") ? in.readInt() >>> 24 : 0;
			if (box.equals("moov") || box.equals("trak"))
				readBoxes(in, position + header, position + size, info);
			else if (box.equals("mvhd")) {
				in.skipBytes(version == 1 ? 16 : 8);
				long scale = in.readInt() & 0xffffffffL, duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
				info[0] = scale > 0 ? duration * 1000 / scale : 0;
			} else if (box.equals("tkhd") && info[1] == 0) {
				in.skipBytes((version == 1 ? 32 : 20) + 52);
				info[1] = in.readInt() >>> 16;
				info[2] = in.readInt() >>> 16;
			}
		}
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		Cursor row = db.query("video", new String[] {"_data"}, "_id=?", new String[] {String.valueOf(ContentUris.parseId(uri))}, null, null, null);
		String path = row.moveToFirst() ? row.getString(0) : null;
		row.close();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap frame = null;
		try {
			retriever.setDataSource(path);
			frame = retriever.getFrameAtTime(0);
			retriever.release();
		} catch (Exception e) {
		}
		if (frame == null)
			throw new FileNotFoundException("no frame of " + uri);
		File jpeg = new File(getContext().getCacheDir(), "thumb" + ContentUris.parseId(uri) + ".jpg");
		try (FileOutputStream out = new FileOutputStream(jpeg)) {
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		}
		return new AssetFileDescriptor(ParcelFileDescriptor.open(jpeg, ParcelFileDescriptor.MODE_READ_ONLY), 0, jpeg.length());
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the directory type here, whereas the platform gives an item type for a
		// single video's URI.
		return "vnd.android.cursor.dir/video";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Nothing is stored and null is returned, whereas the platform provider adds the row and
		// returns its URI.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
