/*
 * Walks the library from the player screen. btnPL opens FilterMusic, whose buttons open
 * PlayListActivity for artists, albums, genres or all songs, and tapping a row opens the next
 * level. Robolectric records started activities without launching them, so next builds each screen
 * from the intent the previous one left. Tests check row text and art, length formatting, what
 * tapped or long-pressed rows do to MainActivity.arreglo and lastMusics, sharing, and going back.
 */
package com.pelvolio.shakemusicplayerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.listamusicas.FilterMusic;
import com.pelvolio.shakemusicplayerfree.listamusicas.PlayListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class BrowseTest extends AppTest {
	/**
	 * Null in each new test instance; browse opens the player once and reuses it for later browse
	 * calls in the same test.
	 */
	MainActivity player;

	/** The player screen (opened once), then its btnPL and the filter menu's button. */
	PlayListActivity browse(int button) {
		if (player == null) player = start();
		player.findViewById(R.id.btnPL).performClick();
		Activity filter = Robolectric.buildActivity(FilterMusic.class, shadowOf(player).getNextStartedActivity()).setup().get();
		filter.findViewById(button).performClick();
		assertTrue(filter.isFinishing());
		return next(filter);
	}

	PlayListActivity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(PlayListActivity.class, i).setup().get();
	}

	View row(Activity a, int position) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// A null convertView builds a fresh row on every call, so any position can be read, even
		// one off screen.
		return list.getAdapter().getView(position, null, list);
	}

	List<String> rows(Activity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each entry joins linea1 and linea2 with a slash, for example Ann/1 albums.
			out.add(((TextView) row(a, i).findViewById(R.id.linea1)).getText() + "/"
					+ ((TextView) row(a, i).findViewById(R.id.linea2)).getText());
		}
		return out;
	}

	PlayListActivity tap(PlayListActivity a, int position) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		list.performItemClick(row(a, position), position, position);
		return a;
	}

	/** A finger held on a row and lifted, then the dialog's option. */
	void longPress(PlayListActivity a, int position, int option) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// getChildAt needs a laid-out row, counted from the first visible one, so unlike row this
		// only reaches rows on screen.
		View r = list.getChildAt(position);
		float y = r.getTop() + r.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// One second of looper time outlasts the long-press timeout, so the long press fires
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// As the tests use it, option 0 replaces the playing list, option 1 appends to it, and
		// option 2 shares the song.
		d.getListView().performItemClick(null, option, option);
	}

	List<String> playing() {
		List<String> out = new ArrayList<String>();
		// Reads the static list of the latest player screen, so it shows the list now playing.
		for (int i = 0; i < MainActivity.list.getAdapter().getCount(); i++) {
			out.add(((TextView) MainActivity.list.getAdapter().getView(i, null, MainActivity.list).findViewById(R.id.linea1)).getText().toString());
		}
		return out;
	}

	@Test
	public void artistsOpenTheirAlbumsAndAnAlbumItsSongs() {
		PlayListActivity artists = browse(R.id.filtroBtArtista);
		assertEquals("[Ann/1 albums, Bob/1 albums]", rows(artists).toString());
		assertEquals(View.GONE, row(artists, 0).findViewById(R.id.image).getVisibility());
		PlayListActivity albums = next(tap(artists, 1));
		assertEquals("[Second/Bob]", rows(albums).toString());
		assertEquals("[Charlie/Bob - Second]", rows(next(tap(albums, 0))).toString());
	}

	@Test
	public void albumsShowArtistAndArtAndOpenTheirSongs() {
		PlayListActivity albums = browse(R.id.filtroBtAlbum);
		assertEquals("[First/Ann, Second/Bob]", rows(albums).toString());
		assertTrue(((ListView) albums.findViewById(android.R.id.list)).getChildAt(0).getHeight() > 0);
		ImageView art = (ImageView) row(albums, 0).findViewById(R.id.image);
		assertEquals(View.VISIBLE, art.getVisibility());
		assertNotNull(art.getDrawable());
		// Second has no album_art, so ImageLoader leaves its image empty.
		assertNull(((ImageView) row(albums, 1).findViewById(R.id.image)).getDrawable());
		assertEquals("[Alpha/Ann - First, Bravo/Ann - First]", rows(next(tap(albums, 0))).toString());
	}

	@Test
	public void genresOpenTheirSongs() {
		PlayListActivity genres = browse(R.id.filtroBtGenero);
		assertEquals("[Rock/, Pop/]", rows(genres).toString());
		assertEquals("[Alpha/Ann - First, Charlie/Bob - Second]", rows(next(tap(genres, 0))).toString());
	}

	@Test
	public void pickingASongHandsTheWholeListToThePlayerAndStoresIt() {
		// Delta joins Pop, which then holds Bravo (2) and Delta (4); Pop is genre row 1 in the
		// Rock, Pop order checked above.
		song(4, "Delta", "Dan", "Third", 3, 100000);
		insert("genres/2/members", "audio_id", 4);
		PlayListActivity songs = next(tap(browse(R.id.filtroBtGenero), 1));
		tap(songs, 0);
		assertTrue(songs.isFinishing());
		assertEquals("[Bravo, Delta]", playing().toString());
		assertEquals(2, MainActivity.arreglo.size());
		Cursor c = new BaseDatos(app, "shake_player", null, 1).getReadableDatabase()
				.rawQuery("SELECT linea1, idSong FROM lastMusics ORDER BY id", null);
		// Two rows, with Delta and idSong 4 last, show that the stored list was replaced rather
		// than appended to.
		c.moveToLast();
		assertEquals(2, c.getCount());
		assertEquals("Delta 4", c.getString(0) + " " + c.getString(1));
	}

	@Test
	public void allSongsByTitleWithTheirLengthsInAnyTimeZone() {
		// 3900000 ms is 65 minutes, shown as 1:05:00, while 180000 ms shows 03:00; the half-hour
		// offset of Asia/Kolkata would spoil a length formatted as a local clock time, and finally
		// restores the zone for later tests.
		song(4, "Delta", "Dan", "Third", 3, 3900000);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			PlayListActivity songs = browse(R.id.filtroBtCanciones);
			assertEquals("[Alpha/Ann - First, Bravo/Ann - First, Charlie/Bob - Second, Delta/Dan - Third]",
					rows(songs).toString());
			assertEquals("03:00", ((TextView) row(songs, 0).findViewById(R.id.linea3)).getText());
			assertEquals("1:05:00", ((TextView) row(songs, 3).findViewById(R.id.linea3)).getText());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void longPressReplacesOrQueuesTheRowsSongs() {
		// Delta by Bob sits on album 3, also named First, so albums must be told apart by id:
		// queuing row 0, Ann's First, adds only Alpha and Bravo.
		song(4, "Delta", "Bob", "First", 3, 100000);
		insert("albums", "_id", 3, "album", "First", "artist", "Bob");
		longPress(browse(R.id.filtroBtCanciones), 2, 0);
		assertEquals("[Charlie]", playing().toString());
		longPress(browse(R.id.filtroBtAlbum), 0, 1);
		assertEquals("[Charlie, Alpha, Bravo]", playing().toString());
		PlayListActivity genres = browse(R.id.filtroBtGenero);
		// Pop holds only Bravo here, and replacing the list from the genres screen finishes that
		// screen.
		longPress(genres, 1, 0);
		assertTrue(genres.isFinishing());
		assertEquals("[Bravo]", playing().toString());
		longPress(browse(R.id.filtroBtArtista), 0, 1);
		assertEquals("[Bravo, Alpha, Bravo]", playing().toString());
	}

	@Test
	public void shareSendsTheSongsContentUri() {
		PlayListActivity songs = browse(R.id.filtroBtCanciones);
		longPress(songs, 1, 2);
		Intent send = shadowOf(songs).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("content://media/external/audio/media/2"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backReturnsToTheFilterMenu() {
		PlayListActivity albums = browse(R.id.filtroBtAlbum);
		albums.onBackPressed();
		assertTrue(albums.isFinishing());
		assertEquals(FilterMusic.class.getName(), shadowOf(albums).getNextStartedActivity().getComponent().getClassName());
	}
}
