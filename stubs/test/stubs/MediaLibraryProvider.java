// Stand-in for the device's media library (content://media/external/audio/...): media, albums,
// artists, genres and a genre's members, answered from its own SQLite tables with the selection,
// arguments and sort order each query gives. Rows are put there with ContentResolver.insert.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaLibraryProvider extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
				+ " album_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)");
		db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT, album_art TEXT)");
		db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT, number_of_albums INTEGER)");
		db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE members (genre_id INTEGER, audio_id INTEGER)");
		return true;
	}

	/** external/audio/TABLE, or external/audio/genres/ID/members. */
	static boolean isMembers(Uri uri) {
		return uri.getPathSegments().size() == 5;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (!isMembers(uri)) {
			return db.query(uri.getPathSegments().get(2), projection, selection, args, null, null, order);
		}
		List<String> all = new ArrayList<String>();
		all.add(uri.getPathSegments().get(3));
		if (args != null) all.addAll(Arrays.asList(args));
		return db.query("members JOIN media ON audio_id = media._id", projection,
				"genre_id = ?" + (selection == null ? "" : " AND (" + selection + ")"),
				all.toArray(new String[0]), null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (isMembers(uri)) {
			values.put("genre_id", uri.getPathSegments().get(3));
			db.insert("members", null, values);
			return uri;
		}
		return Uri.withAppendedPath(uri, "" + db.insert(uri.getPathSegments().get(2), null, values));
	}

	/**
	 * Delete and update here change no rows and always report 0, unlike the device's media
	 * provider, which removes or changes the rows the selection matches.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
