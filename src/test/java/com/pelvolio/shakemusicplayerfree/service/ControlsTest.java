/*
 * Tests the ways playback is controlled from outside the player screen: the notification's
 * buttons, the headphones-unplugged broadcast, media buttons, audio focus changes, the remote
 * control client and shaking the phone. Each test plays through the shared start(), click(),
 * send() and deliver() helpers and checks MusicService's static state or the player title. The
 * notification is looked up by its fixed id and inflated from its RemoteViews, so its buttons can
 * be clicked like ordinary views.
 */
package com.pelvolio.shakemusicplayerfree.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.RemoteControlClient;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolio.shakemusicplayerfree.AppTest;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


public class ControlsTest extends AppTest {
	View notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(12332111);
		// Gives null once the notification has been cancelled, which the stop check relies on.
		return n == null ? null : n.contentView.apply(app, null);
	}

	int imageOf(View v, int id) {
		// Robolectric records the resource each drawable was made from, so the play/pause image is
		// compared by resource id.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notificationShowsTheSongAndItsControlsReachTheService() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		// The posted notification is the same object the service runs in the foreground with.
		assertSame(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12332111),
				shadowOf(service.get()).getLastForegroundNotification());
		View v = notification();
		assertEquals("Ann - Alpha", ((TextView) v.findViewById(R.id.tx_artista)).getText().toString());
		assertEquals(R.drawable.boton_pause_activado, imageOf(v, R.id.imageViewPlay));

		v.findViewById(R.id.btnNext).performClick();
		// The notification buttons only send work to the service, and deliver() has to run before
		// the title can change.
		deliver();
		assertEquals("Bravo", text(a, R.id.tvTtitulo));
		notification().findViewById(R.id.btnPrev).performClick();
		deliver();
		assertEquals("Alpha", text(a, R.id.tvTtitulo));
		notification().findViewById(R.id.imageViewPlay).performClick();
		deliver();
		assertEquals(MusicService.State.Paused, MusicService.mState);
		// While paused, the notification shows the play image; while playing, it shows
		// boton_pause_activado.
		assertEquals(R.drawable.boton_play, imageOf(notification(), R.id.imageViewPlay));

		notification().findViewById(R.id.imageViewPlay).performClick();
		deliver();
		assertTrue(MusicService.mPlayer.isPlaying());
		assertEquals(R.drawable.boton_pause_activado, imageOf(notification(), R.id.imageViewPlay));
		send(MusicService.ACTION_STOP);
		// Stopping removes the notification entirely.
		assertNull(notification());
	}

	@Test
	public void unpluggedHeadphonesPause() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle();
		deliver();
		// Losing the headphones pauses playback and says so in a toast.
		assertEquals("Headphones unplugged", ShadowToast.getTextOfLatestToast());
		assertEquals(MusicService.State.Paused, MusicService.mState);
		assertFalse(MusicService.mPlayer.isPlaying());
	}

	@Test
	public void mediaKeysReachTheServiceAsItsActions() {
		int[] keys = { KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
				KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_NEXT,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS };
		// Matched by index with keys; both play/pause and the headset hook map to toggle.
		String[] actions = { MusicService.ACTION_PLAY, MusicService.ACTION_PAUSE, MusicService.ACTION_TOGGLE_PLAYBACK,
				MusicService.ACTION_TOGGLE_PLAYBACK, MusicService.ACTION_STOP, MusicService.ACTION_SKIP,
				MusicService.ACTION_REWIND };
		for (int i = 0; i < keys.length; i++) {
			app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
			idle();
			Intent sent = shadowOf(app).getNextStartedService();
			assertEquals(actions[i], sent.getAction());
			// The started intent carries only an action, so the package manager is asked which
			// service answers it.
			assertEquals(MusicService.class.getName(),
					app.getPackageManager().resolveService(sent, 0).serviceInfo.name);
		}
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
		idle();
		// A key release starts no service, so each press is handled once.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void audioFocusLossPausesDuckingLowersAndGainPlaysOn() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The listener the service passed when it asked for focus, taken from the last request.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(am).getLastAudioFocusRequest().listener;

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		// Ducking lowers the volume to DUCK_VOLUME but keeps playing.
		assertEquals(MusicService.DUCK_VOLUME, shadowOf(MusicService.mPlayer).getLeftVolume(), 0);
		assertTrue(MusicService.mPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(MusicService.mPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(MusicService.mPlayer.isPlaying());
		// Regaining focus resumes playback at full volume.
		assertEquals(1.0f, shadowOf(MusicService.mPlayer).getLeftVolume(), 0);

		send(MusicService.ACTION_STOP);
		// Stopping gives focus back with the same listener it was requested with.
		assertSame(focus, shadowOf(am).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void remoteControlClientGetsStateAndSong() {
		MainActivity a = start();
		click(a, R.id.btnPlay);
		RemoteControlClient rcc = service.get().mRemoteControlClientCompat.mActualRemoteControlClient;
		// the metadata that the client hands to its media session once registered
		MediaMetadata m = ReflectionHelpers.getField(rcc, "mMediaMetadata");
		assertEquals("Alpha", m.getString(MediaMetadata.METADATA_KEY_TITLE));
		assertEquals("Ann", m.getString(MediaMetadata.METADATA_KEY_ARTIST));
		assertEquals("First", m.getString(MediaMetadata.METADATA_KEY_ALBUM));
		// 180000 ms is the three-minute duration of the first song.
		assertEquals(180000, m.getLong(MediaMetadata.METADATA_KEY_DURATION));
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(rcc, "mPlaybackState"));
		click(a, R.id.btnPlay);
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(rcc, "mPlaybackState"));
	}

	@Test
	public void shakeSkipsAtMostOnceInTwoSecondsAndOnlyWhenOn() throws Exception {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must be registered before the player starts, so that it can be found
		// and listened to.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		MainActivity a = start();
		click(a, R.id.btnPlay);
		shake(sm, accelerometer);
		// Shake is off at start, so a strong reading does not skip the song.
		assertEquals("Alpha", text(a, R.id.tvTtitulo));

		click(a, R.id.btnShake);
		shake(sm, accelerometer);
		assertEquals("Bravo", text(a, R.id.tvTtitulo));
		shake(sm, accelerometer);
		// A second shake right after a skip is ignored.
		assertEquals("Bravo", text(a, R.id.tvTtitulo));
		Thread.sleep(2000); // the service times skips by the wall clock
		shake(sm, accelerometer);
		assertEquals("Charlie", text(a, R.id.tvTtitulo));
	}

	/** At rest, then past the stored sensitivities (10, 10 and 3 x 10). */
	void shake(SensorManager sm, Sensor s) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
				.setValues(new float[] { 0, 0, 0 }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(s)
				.setValues(new float[] { 11, 11, 31 }).build());
		// Runs queued work so that any skip shows in the title before the caller checks it.
		idle();
	}
}
