/*
 * Drives MusicService through the player screen's controls and through raw action intents, then
 * checks MusicService.mState, mPlayer and the screen lines. With three songs and every source
 * lasting 180000 ms, positions and wraparound can be counted exactly. Some tests collect
 * AsyncTasks in a list instead of running them. This lets them send requests while the service is
 * still Retrieving and then release the retriever by hand.
 */
package com.pelvolio.shakemusicplayerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.pelvolio.shakemusicplayerfree.service.MusicService;
import com.pelvolio.shakemusicplayerfree.service.MusicService.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;

public class PlaybackTest extends AppTest {
	/**
	 * Only performs the click; the caller must deliver the ACTION_SELECTED intent it sends.
	 */
	void tap(MainActivity a, int position) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void playButtonPlaysAndPausesAndShowsTheSong() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		assertEquals(State.Playing, MusicService.mState);
		assertTrue(MusicService.mPlayer.isPlaying());
		assertTrue(((ToggleButton) a.findViewById(R.id.btnPlay)).isChecked());
		// The length 03:00 comes from Alpha's duration column in the list.
		assertEquals("Alpha|Ann - First|03:00", shown(a));

		click(a, R.id.btnPlay);
		assertEquals(State.Paused, MusicService.mState);
		assertFalse(MusicService.mPlayer.isPlaying());
		assertFalse(((ToggleButton) a.findViewById(R.id.btnPlay)).isChecked());
	}

	@Test
	public void nextAndPreviousWrapAroundTheList() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		click(a, R.id.btnNext);
		assertEquals("Bravo", text(a, R.id.tvTtitulo));
		// With three songs, two more steps after Bravo pass Charlie and wrap to Alpha, and
		// previous from Alpha wraps to Charlie.
		click(a, R.id.btnNext);
		click(a, R.id.btnNext);
		assertEquals("Alpha", text(a, R.id.tvTtitulo));
		click(a, R.id.btnPrev);
		assertEquals("Charlie", text(a, R.id.tvTtitulo));
		click(a, R.id.btnPrev);
		assertEquals("Bravo", text(a, R.id.tvTtitulo));
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void tappedSongPlays() {
		MainActivity a = start();
		tap(a, 2);
		deliver();
		assertEquals(2, MusicService.songIndex);
		assertEquals("Charlie|Bob - Second|02:30", shown(a));
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void requestWhileRetrievingRunsOncePrepared() {
		List<Runnable> retrieving = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(retrieving::add);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The request is held while the service is Retrieving, so no player exists until the
		// collected task runs.
		tap(a, 1);
		deliver();
		assertEquals(State.Retrieving, MusicService.mState);
		assertNull(MusicService.mPlayer);
		retrieving.get(0).run();
		deliver();
		assertEquals("Bravo", text(a, R.id.tvTtitulo));
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void pauseWhileRetrievingCancelsThePendingStart() {
		List<Runnable> retrieving = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(retrieving::add);
		Robolectric.buildActivity(MainActivity.class).setup();
		send(MusicService.ACTION_PLAY);
		send(MusicService.ACTION_PAUSE);
		retrieving.get(0).run();
		deliver();
		// A pause sent before preparation ends cancels the pending play, leaving the service
		// Stopped with no player.
		assertEquals(State.Stopped, MusicService.mState);
		assertNull(MusicService.mPlayer);
	}

	@Test
	public void shufflePlaysEachSongOncePerRoundAndPreviousGoesBack() {
		MainActivity a = start();
		click(a, R.id.btnShuffle);
		assertTrue(MusicService.isShuffle);
		Set<String> round = new HashSet<String>();
		click(a, R.id.btnPlay);
		round.add(text(a, R.id.tvTtitulo));
		click(a, R.id.btnNext);
		String second = text(a, R.id.tvTtitulo);
		round.add(second);
		click(a, R.id.btnNext);
		round.add(text(a, R.id.tvTtitulo));
		// A play and two next steps give three different titles, one full round.
		assertEquals(3, round.size());
		click(a, R.id.btnNext);
		// The fourth song opens a new round, so the shuffle map holds only that one entry.
		assertEquals(1, MusicService.PLAYING_RANDOM.size());

		click(a, R.id.btnPrev);
		click(a, R.id.btnPrev);
		// Two previous steps from the fourth song go back through the songs already played to the
		// second one.
		assertEquals(second, text(a, R.id.tvTtitulo));
	}

	@Test
	public void previousInShuffleFromTheSecondSongKeepsNextWorking() {
		MainActivity a = start();
		click(a, R.id.btnShuffle);
		tap(a, 0);
		click(a, R.id.btnNext);
		tap(a, 1);
		click(a, R.id.btnPrev);
		// After taps on Alpha and Bravo, previous returns to Alpha, and next must still start a
		// song.
		assertEquals("Alpha", text(a, R.id.tvTtitulo));
		click(a, R.id.btnNext);
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void aSongThatFailsMovesOnToTheNextAndAllFailingStops() {
		MainActivity a = start();
		tap(a, 1);
		deliver();
		shadowOf(MusicService.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idle();
		assertEquals("Charlie", text(a, R.id.tvTtitulo));
		assertTrue(MusicService.mPlayer.isPlaying());

		// A preparation delay of -1 keeps every later song from finishing preparation, so one
		// error for each of the three songs ends in Stopped with no player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(180000, -1));
		click(a, R.id.btnNext);
		for (int i = 0; i < 3; i++) {
			shadowOf(MusicService.mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		assertEquals(State.Stopped, MusicService.mState);
		assertNull(MusicService.mPlayer);
	}

	@Test
	public void playWithAnEmptyListStops() {
		MainActivity a = start();
		// The list is emptied after the service is ready, so play has nothing to start, and the
		// service stops itself, leaving service null.
		MainActivity.arreglo.clear();
		click(a, R.id.btnPlay);
		assertEquals(State.Stopped, MusicService.mState);
		assertNull(service);
	}

	@Test
	public void seekBarAndTimeFollowThePlayerAndMovingTheBarSeeks() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
		assertEquals("0:18", text(a, R.id.songCurrentDurationLabel));
		SeekBar bar = (SeekBar) a.findViewById(R.id.seekBar1);
		// 18 s of a 180000 ms song is 10 percent, and the label reads 0:18.
		assertEquals(10, bar.getProgress());

		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		idle();
		// Releasing the bar at 50 seeks to half of 180000 ms.
		assertEquals(90000, MusicService.mPlayer.getCurrentPosition());
	}

	@Test
	public void stopReleasesThePlayerAndEffectsAndPlayStartsAgain() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		click(a, R.id.btnNext);
		// The equalizer exists once a song has played, and stop must release it together with the
		// player.
		assertTrue(MusicService.eq != null);
		send(MusicService.ACTION_STOP);
		assertNull(MusicService.mPlayer);
		assertNull(MusicService.eq);
		assertNull(service);

		click(a, R.id.btnPlay);
		// Play after stop starts again from the first song, Alpha.
		assertEquals("Alpha", text(a, R.id.tvTtitulo));
		assertTrue(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void storedListAndTogglesComeBackAtTheNextStart() {
		MainActivity a = start();
		click(a, R.id.btnShuffle);
		click(a, R.id.btnShake);
		song(4, "Delta", "Dan", "Third", 3, 100000);
		// Delta is added and the flags are cleared in memory after the first start, so the second
		// start must take three songs from lastMusics and both flags from the shake table.
		MusicService.isShuffle = MusicService.isShake = false;

		MainActivity again = start();
		assertEquals(3, MainActivity.arreglo.size());
		assertTrue(MusicService.isShuffle && MusicService.isShake);
		assertTrue(((ToggleButton) again.findViewById(R.id.btnShake)).isChecked());
		// Turning shuffle back off makes the tap play exactly row 2.
		click(again, R.id.btnShuffle);
		tap(again, 2);
		deliver();
		assertEquals("Charlie|Bob - Second|02:30", shown(again));
	}

	@Test
	public void exitStopsTheServiceAndCloses() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		shadowOf(a).clickMenuItem(R.id.exit);
		assertTrue(a.isFinishing());
		assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
