/*
 * Base for the Robolectric tests. Before each test it registers MediaLibraryProvider under the
 * authority media and fills it with three songs: Alpha and Bravo by Ann on First, and Charlie by
 * Bob on Second. Rock holds songs 1 and 3 and Pop holds song 2, and only First gets album art, a 4
 * by 4 PNG in the cache. Helpers open the player screen and run every intent sent to MusicService
 * through one ServiceController, as the system delivers them, then drain the main looper.
 */
package com.pelvolio.shakemusicplayerfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.pelvolio.shakemusicplayerfree.service.MusicService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import stubs.MediaLibraryProvider;

/**
 * Shared setup: the media library stand-in with three songs on two albums, two artists and two
 * genres; a MediaInfo for every song; the app's static state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected ContentResolver cr;
	protected ServiceController<MusicService> service;
	protected String artPath;

	@Before
	public void setUpLibrary() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
		Robolectric.setupContentProvider(MediaLibraryProvider.class, "media");
		File art = new File(app.getCacheDir(), "cover.png");
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(art));
		artPath = art.getAbsolutePath();
		insert("albums", "_id", 1, "album", "First", "artist", "Ann", "album_art", artPath);
		insert("albums", "_id", 2, "album", "Second", "artist", "Bob");
		insert("artists", "_id", 1, "artist", "Ann", "number_of_albums", 1);
		insert("artists", "_id", 2, "artist", "Bob", "number_of_albums", 1);
		song(1, "Alpha", "Ann", "First", 1, 180000);
		song(2, "Bravo", "Ann", "First", 1, 200000);
		song(3, "Charlie", "Bob", "Second", 2, 150000);
		insert("genres", "_id", 1, "name", "Rock");
		insert("genres", "_id", 2, "name", "Pop");
		insert("genres/1/members", "audio_id", 1);
		insert("genres/1/members", "audio_id", 3);
		insert("genres/2/members", "audio_id", 2);
		// Every data source reports 180000 ms and prepares with no delay, whatever the song's
		// duration column says.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		// AsyncTasks run on the submitting thread at once, so background work such as
		// PrepareMusicRetrieverTask finishes inside the call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// These static fields outlive a single test in the shared sandbox, so each one the tests
		// depend on is reset here.
		MusicService.mState = MusicService.State.Retrieving;
		MusicService.mPlayer = null;
		MusicService.songIndex = 0;
		MusicService.isShuffle = MusicService.isShake = false;
		MusicService.PLAYING_RANDOM = new HashMap<Integer, String>();
		MusicService.itemSelected = null;
		MusicService.eq = null;
		MusicService.bb = null;
		MusicService.vi = null;
		MusicService.pr = null;
		MainActivity.backMusic.clear();
		service = null;
	}

	void song(int id, String title, String artist, String album, int albumId, int duration) {
		insert("media", "_id", id, "title", title, "artist", artist, "album", album, "album_id", albumId,
				"duration", duration, "_data", "/sdcard/" + title + ".mp3");
	}

	protected void insert(String path, Object... kv) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
		cr.insert(Uri.parse("content://media/external/audio/" + path), v);
	}

	/** Opens the player screen and hands what it starts to the service. */
	protected MainActivity start() {
		// setup runs onCreate through onResume; the startup intent that onCreate sends is only
		// recorded until deliver runs it.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		deliver();
		return a;
	}

	/** Runs each intent sent to MusicService, as the system would, then the main looper. */
	protected void deliver() {
		Intent i;
		// Loops until no intent is left, because handling one can send more; a service that
		// stopped itself is destroyed and the next intent creates a fresh one, so a null service
		// after delivery means it stopped.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) service = Robolectric.buildService(MusicService.class).create();
			service.withIntent(i).startCommand(0, 0);
			if (shadowOf(service.get()).isStoppedBySelf()) {
				service.destroy();
				service = null;
			}
		}
		// Runs work posted to the main looper, such as AsyncTask results and screen updates.
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's title, artist and length lines. */
	protected String shown(MainActivity a) {
		return text(a, R.id.tvTtitulo) + "|" + text(a, R.id.tvArtist) + "|" + text(a, R.id.tvminutos);
	}

	protected String text(android.app.Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** An action sent to the service as the receiver and the notification send it. */
	protected void send(String action) {
		// An action-only intent limited to this package, rather than one naming MusicService.
		app.startService(new Intent(action).setPackage(app.getPackageName()));
		deliver();
	}

	protected void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		deliver();
	}
}
