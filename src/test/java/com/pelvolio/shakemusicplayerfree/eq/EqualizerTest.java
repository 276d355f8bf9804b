/*
 * Tests the equalizer dialog opened by btnConf against the effects MusicService holds while a song
 * plays. Band sliders run from 0 to the width of the band range, so a slider progress p sets the
 * level p + minimum. The dialog lists the device presets plus a final "Custom" entry, and saved
 * settings reach both the dialog when it opens again and the effects after playback restarts.
 * Without playback the dialog still opens, but its buttons do nothing and its preset list is
 * empty.
 */
package com.pelvolio.shakemusicplayerfree.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.audiofx.PresetReverb;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pelvolio.shakemusicplayerfree.AppTest;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.service.MusicService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The stand-in equalizer's range is -1500..1500 mB; its presets are Normal, Rock and Jazz. */
public class EqualizerTest extends AppTest {
	MainActivity a;

	/** The player's btnConf, with a song playing when asked. */
	Dialog open(boolean play) {
		// Only the first call starts the player, and only then can it press play; later calls
		// reuse the activity and just reopen the dialog, so play matters on the first call alone.
		if (a == null) {
			a = start();
			if (play) click(a, R.id.btnPlay);
		}
		click(a, R.id.btnConf);
		Dialog d = ShadowDialog.getLatestDialog();
		idle();
		return d;
	}

	SeekBar bar(Dialog d, int id) {
		return (SeekBar) d.findViewById(id);
	}

	void choose(Dialog d, int spinner, int position) {
		((Spinner) d.findViewById(spinner)).setSelection(position);
		idle();
	}

	/**
	 * Stops and plays again, so the checks after it read the effects as they are set when playback
	 * restarts.
	 */
	void replay() {
		send(MusicService.ACTION_STOP);
		click(a, R.id.btnPlay);
	}

	@Test
	public void slidersAndReverbListSetTheEffects() {
		Dialog d = open(true);
		bar(d, R.id.eq2k).setProgress(2000);
		// Progress 2000 with a minimum of -1500 gives level 2000 - 1500 = 500 on the third band.
		assertEquals(500, MusicService.eq.getBandLevel((short) 2));
		bar(d, R.id.bassboss).setProgress(600);
		// The bass and virtualizer sliders pass their progress on unchanged as strength.
		assertEquals(600, MusicService.bb.getRoundedStrength());
		bar(d, R.id.virtualizer).setProgress(300);
		assertEquals(300, MusicService.vi.getRoundedStrength());
		choose(d, R.id.spinner_reverb, 4);
		// Reverb spinner position 4 maps to PRESET_MEDIUMHALL.
		assertEquals(PresetReverb.PRESET_MEDIUMHALL, MusicService.pr.getPreset());
	}

	@Test
	public void presetsMoveTheSlidersAndMovingABandSelectsCustom() {
		Dialog d = open(true);
		Spinner presets = (Spinner) d.findViewById(R.id.spinner_presets);
		// Three device presets plus "Custom" at the end.
		assertEquals(4, presets.getCount());
		assertEquals("Rock", presets.getItemAtPosition(1));
		assertEquals("Custom", presets.getItemAtPosition(3));
		choose(d, R.id.spinner_presets, 1);
		assertEquals(500, MusicService.eq.getBandLevel((short) 0));
		// Rock sets band 0 to 500, so its slider moves to 500 + 1500 = 2000.
		assertEquals(2000, bar(d, R.id.eq60).getProgress());

		VerticalSeekBar band = (VerticalSeekBar) d.findViewById(R.id.eq4k);
		long t = SystemClock.uptimeMillis();
		// A touch at y = 0, the top of the vertical bar, selects its maximum, so the band goes to
		// 1500.
		band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
		band.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 0, 0));
		idle();
		assertEquals(1500, MusicService.eq.getBandLevel((short) 4));
		// Moving a band by hand switches the preset spinner to "Custom", index 3.
		assertEquals(3, presets.getSelectedItemPosition());
	}

	@Test
	public void saveStoresClosesAndReachesTheNextPlayer() {
		Dialog d = open(true);
		choose(d, R.id.spinner_presets, 2);
		bar(d, R.id.bassboss).setProgress(700);
		choose(d, R.id.spinner_reverb, 2);
		d.findViewById(R.id.btn_guardar).performClick();
		assertFalse(d.isShowing());

		Dialog again = open(true);
		// Jazz sets band 0 to 400, so the saved slider reads 400 + 1500 = 1900.
		assertEquals(1900, bar(again, R.id.eq60).getProgress());
		assertEquals(700, bar(again, R.id.bassboss).getProgress());
		assertEquals(2, ((Spinner) again.findViewById(R.id.spinner_presets)).getSelectedItemPosition());
		replay();
		assertEquals(400, MusicService.eq.getBandLevel((short) 0));
		assertEquals(-200, MusicService.eq.getBandLevel((short) 2));
		assertEquals(700, MusicService.bb.getRoundedStrength());
		// Reverb spinner position 2 maps to PRESET_MEDIUMROOM.
		assertEquals(PresetReverb.PRESET_MEDIUMROOM, MusicService.pr.getPreset());
	}

	@Test
	public void resetReturnsToPresetZeroAndStoresIt() {
		Dialog d = open(true);
		choose(d, R.id.spinner_presets, 1);
		choose(d, R.id.spinner_reverb, 3);
		bar(d, R.id.virtualizer).setProgress(500);
		d.findViewById(R.id.btn_reset).performClick();
		idle();
		// Reset selects preset 0, Normal, which sets band 0 to 300; the virtualizer and reverb go
		// back to 0.
		assertEquals(300, MusicService.eq.getBandLevel((short) 0));
		assertEquals(0, MusicService.vi.getRoundedStrength());
		assertEquals(0, ((Spinner) d.findViewById(R.id.spinner_reverb)).getSelectedItemPosition());

		// Reset is stored as well as applied, because the reopened dialog shows 300 + 1500 = 1800.
		assertEquals(1800, bar(open(true), R.id.eq60).getProgress());
		replay();
		assertEquals(300, MusicService.eq.getBandLevel((short) 0));
		assertEquals(0, MusicService.eq.getBandLevel((short) 1));
	}

	@Test
	public void withoutEffectsTheDialogOpensWithoutWorkingControls() {
		Dialog d = open(false);
		assertTrue(d.isShowing());
		d.findViewById(R.id.btn_guardar).performClick();
		d.findViewById(R.id.btn_reset).performClick();
		// With no song playing, neither save nor reset closes the dialog.
		assertTrue(d.isShowing());
		assertEquals(0, ((Spinner) d.findViewById(R.id.spinner_presets)).getCount());
	}
}
