/*
 * Reads the device's MediaStore for albums, artists, genres or music tracks, and turns each cursor
 * row into a map of display strings kept in one static list that all instances share. load picks
 * the table from its `from` text, runs the query, and replaces that list with the rows it gets.
 * For track rows, load looks up album art in a static cache that only findAllImageAlbum fills, so
 * art appears only if findAllImageAlbum has run first. The context is static and set by the
 * constructor, so a SongsManager must be built before any method that queries.
 */
package com.pelvolio.shakemusicplayerfree.listamusicas;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvolio.shakemusicplayerfree.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class SongsManager {
	// SDCard Path
	final String MEDIA_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * load replaces this list only when its query returns at least one row; an empty or failed
	 * query leaves the earlier list in place.
	 */
	private static ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
	/**
	 * Maps album id to album art path, and may hold null paths. Entries are overwritten by id and
	 * never removed.
	 */
	private static HashMap<Long, String> artList = new HashMap<Long, String>();

	/**
	 * Static, so the most recently built instance's context also serves the static
	 * findAllImageAlbum.
	 */
	private static Context context;
	ContentResolver mContentResolver;

	// Constructor
	public SongsManager(Context contexto) {
		context = contexto;
	}

	/**
	 * `from` is tested by substring in a fixed order (ALBUMS, ARTISTAS, GENEROS, CANCIONES,
	 * GENFILTRO, _ID), and the first match wins. If nothing matches, no query runs and the list is
	 * unchanged.
	 */
	public void load(String from, String where, String[] where_arg, String order) {
		ContentResolver mContentResolver = context.getContentResolver();
		Uri uri;
		Cursor mCursor = null;

		if (from.contains("ALBUMS")) {
			uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
			mCursor = mContentResolver.query(uri, null, where, where_arg, order);
		} else if (from.contains("ARTISTAS")) {
			uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
			mCursor = mContentResolver.query(uri, null, where, where_arg, order);
		} else if (from.contains("GENEROS")) {
			uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
			mCursor = mContentResolver.query(uri, null, where, where_arg, order);
		} else if (from.contains("CANCIONES")) {
			String filter;
			// IS_MUSIC is added as a bare condition so only rows flagged as music pass. For
			// example, "artist_id=?" becomes "artist_id=? and is_music".
			if (where != null && where.trim().length() > 0) {
				filter = where + " and " + MediaStore.Audio.AudioColumns.IS_MUSIC;
			} else {
				filter = MediaStore.Audio.AudioColumns.IS_MUSIC;
			}
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			mCursor = mContentResolver.query(uri, null, filter, where_arg, order);
		} else if (from.contains("GENFILTRO")) {
			String filter;
			if (where != null && where.trim().length() > 0) {
				filter = where + " and " + MediaStore.Audio.AudioColumns.IS_MUSIC;
			} else {
				filter = MediaStore.Audio.AudioColumns.IS_MUSIC;
			}
			// Here where_arg[0] is only the genre id that builds the members URI, and it must
			// parse as a long. The query itself gets no selection arguments.
			uri = MediaStore.Audio.Genres.Members.getContentUri("external",
					Long.parseLong(where_arg[0]));
			mCursor = mContentResolver.query(uri, null, filter, null, order);
		} else if (from.contains("_ID")) {
			uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			mCursor = mContentResolver.query(uri, null, where, where_arg, order);
		}

		if (mCursor != null && mCursor.moveToFirst()) {
			// Every table here names its id column "_id", so one index serves every branch.
			int id_coluna = mCursor
					.getColumnIndex(MediaStore.Audio.Artists._ID);
			setSongsList(new ArrayList<HashMap<String, String>>());
			do {
				HashMap<String, String> song = new HashMap<String, String>();

				if (from.contains("ALBUMS")) {
					song.put("linea1", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM)));
					song.put("linea2", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST)));
					// For albums the id is the album id, and songPath carries the art path
					// straight from the row.
					song.put("id", mCursor.getString(id_coluna));
					song.put("songPath", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART)));
					song.put("art", "SI");
				} else if (from.contains("ARTISTAS")) {
					song.put("linea1", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST)));
					// For artists, line two is the album count followed by a localized word, for
					// example "3 " plus that word.
					song.put(
							"linea2",
							mCursor.getString(
									mCursor.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS))
											+ " " + context.getResources().getString(R.string.albumes));
					song.put("id", mCursor.getString(id_coluna));
					song.put("art", "NO");
				} else if (from.contains("GENEROS")) {
					song.put("linea1", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.GenresColumns.NAME)));
					song.put("id", mCursor.getString(id_coluna));
					song.put("art", "NO");
				} else if (from.contains("CANCIONES") || from.contains("GENFILTRO")
						|| from.contains("_ID")) {
					song.put("art", "SI");
					song.put("linea1", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE)));
					song.put("linea2", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST))
							+ " - "
							+ mCursor.getString(mCursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
					long totalDuration = mCursor
							.getLong(mCursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
					// Milliseconds are shown as minutes and seconds, with hours from one hour on.
					// For example, 215000 ms gives "03:35" and 3900000 ms "1:05:00".
					String duration = getDate(totalDuration, totalDuration >= 3600000 ? "H:mm:ss" : "mm:ss");
					song.put("linea3", duration);
					song.put("linea4", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM)));
					song.put("linea5", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST)));
					song.put("id", mCursor.getString(id_coluna));
					song.put("linea6", mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION)));
					song.put("sharePath", mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
					// The art path comes from the cache. A missing id or a stored null both become
					// an empty songPath.
					Long album_id = mCursor.getLong(mCursor
							.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
					String art = artList.get(album_id);
					if (art == null) {
						song.put("songPath", "");
					} else {
						song.put("songPath", art);
					}
				}
				// contains compares the maps by content, so a row whose fields all equal an
				// earlier row's is dropped. This check scans the whole list for every row.
				if (!getSongsList().contains(song)) {
					getSongsList().add(song);
				}
			} while (mCursor.moveToNext());
		}
		// The cursor is closed whether or not it had rows.
		if (mCursor != null) {
			mCursor.close();
		}
	}

	/**
	 * Formats a millisecond value through Calendar with the given SimpleDateFormat pattern, in UTC
	 * so that the device's time zone does not shift it.
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		// H is the hour of the day, so an 86400000 ms duration or longer wraps. For example,
		// 90000000 ms prints "1:00:00".
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	public static ArrayList<HashMap<String, String>> getSongsList() {
		return songsList;
	}

	public static void setSongsList(ArrayList<HashMap<String, String>> songsList) {
		SongsManager.songsList = songsList;
	}

	/**
	 * Returns the first listed file whose lowercased full path contains "jpg" or "jpeg" and one of
	 * "album", "front", "frente" or "cover". Because the whole path is tested, any JPEG inside a
	 * folder named "Album X" matches. It returns null when the path is not a directory, and ""
	 * when nothing matches.
	 */
	public static String findImagePath(String songpath) {
		File file = new File(songpath);
		if (file.isDirectory()) {
			File[] aAux = file.listFiles();
			for (int j = 0; j < aAux.length; j++) {
				if ((aAux[j].getAbsolutePath().toLowerCase().contains("jpg") || aAux[j]
						.getAbsolutePath().toLowerCase().contains("jpeg"))
						&& (aAux[j].getAbsolutePath().toLowerCase().contains("album")
								|| aAux[j].getAbsolutePath().toLowerCase().contains("front")
								|| aAux[j].getAbsolutePath().toLowerCase().contains("frente") || aAux[j]
								.getAbsolutePath().toLowerCase().contains("cover"))) {
					return aAux[j].getAbsolutePath();
				}
			}
		} else {
			return null;
		}
		return "";
	}

	public String findImageAlbum(Long album_id) {
		ContentResolver mContentResolver = context.getContentResolver();
		Uri AlbumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		// The album id is joined straight into the selection text, so a null id gives "_id =
		// null".
		String selection = MediaStore.Audio.Albums._ID + " = " + album_id;
		Cursor mCursor = mContentResolver.query(AlbumUri, new String[] { "album_art" },
				selection, null, null);
		String imgPath = null;
		// Only the first row is read, and the result stays null when no album has that id.
		if (mCursor.moveToNext()) {
			imgPath = mCursor.getString(mCursor
					.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
		}
		mCursor.close();
		return imgPath;
	}

	/**
	 * Fills the art cache from every album row, which is the data load needs for track art.
	 */
	public static void findAllImageAlbum() {
		ContentResolver mContentResolver = context.getContentResolver();
		Uri AlbumUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		Cursor mCursor = mContentResolver.query(AlbumUri, null, null, null, null);
		String imgPath;
		while (mCursor.moveToNext()) {
			// On the albums table this _id is the album id that track rows reference through
			// ALBUM_ID.
			Long id = mCursor.getLong(
					mCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
			imgPath = mCursor.getString(mCursor
					.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
			artList.put(id, imgPath);
		}
		mCursor.close();
	}
}
