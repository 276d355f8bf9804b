/*
 * Runs a dialog that edits the music service's shared equalizer, bass boost, virtualizer and
 * reverb effects, and saves their settings in the SQLite table equalizador_conf. onCreate takes
 * the four effect objects from MusicService's static fields and scales the sliders to the
 * equalizer's level range. It then calls cargarConfig to restore the row whose def column is
 * 'none', and only after that attaches listeners that push each change straight into the effects.
 * The save and reset buttons write the current state back to that same row. Band sliders hold
 * offsets from minEQLevel rather than absolute levels.
 */
package com.pelvolio.shakemusicplayerfree.eq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.service.MusicService;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

import java.util.ArrayList;

/**
 * Most stored values are static, so the last loaded or saved settings are shared by every instance
 * of the dialog. The effect objects are copied from MusicService each time onCreate runs.
 */
public class Equalizador extends Dialog {

		private static DatabaseEq dbHelper = null;
		private static SQLiteDatabase database = null;
		static Cursor cursor = null;
		/**
		 * These fields are refreshed from MusicService in onCreate; if any of the four is null
		 * there, no control is wired.
		 */
		public static Equalizer eq = null;
		public static BassBoost bb = null;
		public static Virtualizer vi = null;
		public static PresetReverb pr = null;
		VerticalSeekBar eq60, eq230, eq910, eq3k, eq14k;
		SeekBar bassboost, virtualizer;
		/**
		 * minEQLevel is the base that turns slider progress into a band level. It is set in
		 * onCreate before any slider is used.
		 */
		short bands, minEQLevel, maxEQLevel;
		/**
		 * The band values hold slider offsets (level minus minEQLevel), not millibel levels. Both
		 * cargarConfig and the save handler use these units.
		 */
		static short veq60, veq230, veq910, veq3k, veq14k, vBassBoost, vVirtualizer;
		static int vPreset,vReverb;
		Spinner reverb;
		Spinner preset;
		Button reset, guardar;
		public Context context;
		ArrayList<String> arrayPresets = new ArrayList<String>();
		String default_config = "";

		/** The view to show the ad. */
		private AdView adView;

		/* Ad unit id. Replace with the actual ad unit id. */
		String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

		public Equalizador(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// The window is sized to a fixed 1024 by 1024 pixels, whatever the screen density.
			getWindow().setLayout(1024, 1024);
			setContentView(R.layout.equalizer);

			// Create the adView
			adView = new AdView((Activity) context, AdSize.SMART_BANNER,
					MY_AD_UNIT_ID);

			// Look up the banner container
			LinearLayout layout = (LinearLayout) findViewById(R.id.eqBanner);

			// Add the adView to it
			layout.addView(adView);

			// Initiate a generic request to load it with an ad
			adView.loadAd(new AdRequest());

			String paquete = BaseDatos.getSkinPackageName();
			SkinManager sm = new SkinManager(context);
			// The skin layout is applied before the buttons and sliders are looked up below.
			sm.configurarLayoutEq(Equalizador.this, paquete,
					MainActivity.resolution);
			guardar = (Button) findViewById(R.id.btn_guardar);
			reset = (Button) findViewById(R.id.btn_reset);
			guardar.setOnClickListener(btguardar);
			reset.setOnClickListener(btreset);
			eq = MusicService.eq;
			bb = MusicService.bb;
			vi = MusicService.vi;
			pr = MusicService.pr;
			// If the service has not created all four effects, the dialog shows its layout with no
			// sliders wired and does not call cargarConfig.
			if (eq != null && bb != null && vi != null && pr != null) {
				eq60 = (VerticalSeekBar) findViewById(R.id.eq60);
				eq230 = (VerticalSeekBar) findViewById(R.id.eq1k);
				eq910 = (VerticalSeekBar) findViewById(R.id.eq2k);
				eq3k = (VerticalSeekBar) findViewById(R.id.eq3k);
				eq14k = (VerticalSeekBar) findViewById(R.id.eq4k);
				bassboost = (SeekBar) findViewById(R.id.bassboss);
				virtualizer = (SeekBar) findViewById(R.id.virtualizer);
				reset = (Button) findViewById(R.id.btn_reset);
				guardar = (Button) findViewById(R.id.btn_guardar);
				reverb = (Spinner) findViewById(R.id.spinner_reverb);
				preset = (Spinner) findViewById(R.id.spinner_presets);

				ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(getContext(), R.array.lista,
								android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				reverb.setAdapter(adapter);

				// Band levels are in millibels. With a range of -1500 to 1500, each band slider
				// gets a max of 3000, and progress 1500 means a flat 0 mB.
				bands = eq.getNumberOfBands();
				minEQLevel = eq.getBandLevelRange()[0];
				maxEQLevel = eq.getBandLevelRange()[1];
 
				vVirtualizer = vi.getRoundedStrength();
				vBassBoost = bb.getRoundedStrength();

				// Bands are addressed by the fixed indices 0 to 4, so the equalizer must report at
				// least five bands.
				eq60.setMax(maxEQLevel - minEQLevel);
				eq230.setMax(maxEQLevel - minEQLevel);
				eq910.setMax(maxEQLevel - minEQLevel);
				eq3k.setMax(maxEQLevel - minEQLevel);
				eq14k.setMax(maxEQLevel - minEQLevel);

				// BassBoost and Virtualizer strengths run from 0 to 1000, so slider progress can
				// be passed on as the strength with no scaling.
				bassboost.setMax(1000);
				virtualizer.setMax(1000);

				bassboost.setProgress(vBassBoost);
				virtualizer.setProgress(vVirtualizer);

				// This must run after setMax, so that restored offsets fall within range. It also
				// runs before the listeners below exist, so restoring slider positions does not
				// itself call setBandLevel.
				cargarConfig();

				reverb.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedItemView,
							int posicion, long id) {
						// The spinner position is used directly as the PresetReverb preset number.
						// The order of R.array.lista must therefore follow that numbering, where 0
						// means no reverb.
						pr.setPreset((short) posicion);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

				preset.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View selectedItemView,
							int posicion, long id) {
						// Positions past the built-in presets belong to the extra personal entry
						// that cargarConfig appends. Choosing it leaves the current band levels
						// untouched instead of calling usePreset.
						if (posicion < eq.getNumberOfPresets()) {
							eq.usePreset((short) posicion);
							// After a preset is applied, the sliders are moved to match the levels
							// it set.
							setBandsValues();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

				eq60.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Progress is turned back into a level by adding minEQLevel. With a
						// minimum of -1500, progress 2000 sets band 0 to 500 mB.
						MusicService
								.getEq()
								.setBandLevel((short) 0,
										(short) (minEQLevel + progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// When a drag ends, the spinner switches to the personal entry, which sits
						// at index getNumberOfPresets(). With 10 presets it is index 10, so the
						// guard in the preset listener skips usePreset.
						preset.setSelection(eq.getNumberOfPresets());

					}
				});

				eq230.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						MusicService
								.getEq()
								.setBandLevel((short) 1,
										(short) (minEQLevel + progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						preset.setSelection(eq.getNumberOfPresets());
					}
				});

				eq910.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						MusicService
								.getEq()
								.setBandLevel((short) 2,
										(short) (minEQLevel + progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						preset.setSelection(eq.getNumberOfPresets());
					}
				});

				eq3k.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						MusicService
								.getEq()
								.setBandLevel((short) 3,
										(short) (minEQLevel + progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						preset.setSelection(eq.getNumberOfPresets());
					}
				});

				eq14k.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						MusicService
								.getEq()
								.setBandLevel((short) 4,
										(short) (minEQLevel + progress));
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						preset.setSelection(eq.getNumberOfPresets());
					}
				});

				bassboost.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						MusicService.getBb().setStrength((short) progress);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

				virtualizer
						.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
								MusicService.getVi().setStrength(
										(short) progress);
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
			}

		}

		/**
		 * Reads the saved row, builds the preset list, and either restores the saved slider and
		 * spinner state or falls back to the first entries. It needs the views found and
		 * minEQLevel set first.
		 */
		public void cargarConfig() {
			String where = "def = 'none'";

			dbHelper = new DatabaseEq(getContext());
			database = dbHelper.getWritableDatabase();

			cursor = database.query("equalizador_conf", null, where, null, null,
					null, null);
			// If no row matches, nothing is restored and the preset spinner is left without an
			// adapter.
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.moveToFirst()) {
					// Columns 1..9: five bands, preset, bass boost, virtualizer, reverb
					do {
						veq60 = cursor.getShort(1);
						veq230 = cursor.getShort(2);
						veq910 = cursor.getShort(3);
						veq3k = cursor.getShort(4);
						veq14k = cursor.getShort(5);
						vPreset = cursor.getInt(6);
						vBassBoost = cursor.getShort(7);
						vVirtualizer = cursor.getShort(8);
						vReverb = cursor.getInt(9);
					} while (cursor.moveToNext());
				}
				// The database is closed here, before the values are applied to the widgets, so
				// nothing below touches the cursor.
				dbHelper.close();
				database.close();
				cursor.close();

				for (int i = 0; i < eq.getNumberOfPresets(); i++)
					arrayPresets.add(eq.getPresetName((short) i));

				// The personal entry always comes last, one index past the device's presets.
				arrayPresets.add(context.getResources().getString(
						R.string.eq_personal));

				ArrayAdapter<String> ad = new ArrayAdapter<String>(getContext(),
						android.R.layout.simple_spinner_item, arrayPresets);
				ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				preset.setAdapter(ad);

				// If any stored field equals -100, the saved row is not applied. Both spinners go
				// to their first entry, and the sliders keep the positions set in onCreate.
				if (veq60 == -100 || veq230 == -100 || veq910 == -100
						|| veq3k == -100 || veq14k == -100 || vPreset == -100
						|| vBassBoost == -100 || vVirtualizer == -100
						|| vReverb == -100) {
					preset.setSelection(0);
					reverb.setSelection(0);
				} else {
					// Stored band values are already slider offsets, so they are set as progress
					// without conversion.
					eq60.setProgress(veq60);
					eq230.setProgress(veq230);
					eq910.setProgress(veq910);
					eq3k.setProgress(veq3k);
					eq14k.setProgress(veq14k);
					virtualizer.setProgress(vVirtualizer);
					bassboost.setProgress(vBassBoost);
					preset.setSelection(vPreset);
					reverb.setSelection(vReverb);
				}
			}
		}

		public void setValuesEq(VerticalSeekBar vsb, short band) {
			// Reads the live band level and subtracts minEQLevel to get the slider position, the
			// reverse of the band listeners.
			vsb.setProgressAndThumb((eq.getBandLevel(band) - minEQLevel));
		}

		public void setValuesVirtualizer(SeekBar sb, short v) {
			sb.setProgress(v);
		}

		public void setValuesBassBoost(SeekBar sb, short v) {
			sb.setProgress(v);
		}

		@Override
		public void onBackPressed() {
			// The ad view is destroyed after the dialog closes, both here and in the save handler.
			dismiss();
			if (adView != null) {
				adView.destroy();
			}

		}

		/**
		 * Moves the five band sliders to the equalizer's current levels. It is used after
		 * usePreset changes them.
		 */
		public void setBandsValues() {
			setValuesEq(eq60, (short) 0);
			setValuesEq(eq230, (short) 1);
			setValuesEq(eq910, (short) 2);
			setValuesEq(eq3k, (short) 3);
			setValuesEq(eq14k, (short) 4);
		}

		/**
		 * Saves the current slider, spinner and effect state into the def = 'none' row, then
		 * closes the dialog.
		 */
		View.OnClickListener btguardar = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicService.getEq() != null) {
					dbHelper = new DatabaseEq(getContext());
					database = dbHelper.getWritableDatabase();
					// Band values come from slider progress, so they are stored as offsets. Bass
					// boost and virtualizer are read from the live effects instead of the sliders.
					veq60 = (short) eq60.getProgress();
					veq230 = (short) eq230.getProgress();
					veq910 = (short) eq910.getProgress();
					veq3k = (short) eq3k.getProgress();
					veq14k = (short) eq14k.getProgress();
					vPreset = preset.getSelectedItemPosition();
					vBassBoost = bb.getRoundedStrength();
					vVirtualizer = vi.getRoundedStrength();
					vReverb = reverb.getSelectedItemPosition();
					try {
						// The SQL is built by joining numbers into a string. Every value is a
						// short or an int taken from a widget or an effect.
						database.execSQL("update equalizador_conf set eq_60Hz = "
								+ veq60
								+ ", eq_230Hz = "
								+ veq230
								+ ", eq_910Hz = "
								+ veq910
								+ ", eq_3kHz = "
								+ veq3k
								+ ", eq_14kHz = "
								+ veq14k
								+ ", bassboost = "
								+ vBassBoost
								+ ", virtualizer = "
								+ vVirtualizer
								+ ", preset = "
								+ vPreset
								+ ", reverb = " + vReverb
								+ " where def= 'none'");
						database.close();
						dbHelper.close();
						// The dialog is dismissed only if the update succeeded. If an exception
						// occurs, the dialog stays open.
						dismiss();
						if (adView != null) {
							adView.destroy();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		};

		/**
		 * Puts every effect back to preset 0 or zero strength, syncs the controls, and stores that
		 * state in the def = 'none' row. The dialog stays open.
		 */
		View.OnClickListener btreset = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MusicService.getEq() != null) {
					// The effects are reset before the sliders are synced, because setBandsValues
					// reads the live band levels.
					eq.usePreset((short) 0);
					bb.setStrength((short) 0);
					vi.setStrength((short) 0);
					pr.setPreset((short) 0);
					setBandsValues();
					reverb.setSelection(0);
					preset.setSelection(0);
					setValuesBassBoost(bassboost, (short) 0);
					setValuesVirtualizer(virtualizer, (short) 0);

					dbHelper = new DatabaseEq(getContext());
					database = dbHelper.getWritableDatabase();
					// Stored as slider offsets from minEQLevel, the units save writes.
					veq60 = (short) (eq.getBandLevel((short) 0) - minEQLevel);
					veq230 = (short) (eq.getBandLevel((short) 1) - minEQLevel);
					veq910 = (short) (eq.getBandLevel((short) 2) - minEQLevel);
					veq3k = (short) (eq.getBandLevel((short) 3) - minEQLevel);
					veq14k = (short) (eq.getBandLevel((short) 4) - minEQLevel);
					// The spinners were just set to 0, so the reset row normally stores 0 for both
					// preset and reverb.
					vPreset = preset.getSelectedItemPosition();
					vBassBoost = bb.getRoundedStrength();
					vVirtualizer = vi.getRoundedStrength();
					vReverb = reverb.getSelectedItemPosition();
					try {
						database.execSQL("update equalizador_conf set eq_60Hz = "
								+ veq60
								+ ", eq_230Hz = "
								+ veq230
								+ ", eq_910Hz = "
								+ veq910
								+ ", eq_3kHz = "
								+ veq3k
								+ ", eq_14kHz = "
								+ veq14k
								+ ", bassboost = "
								+ vBassBoost
								+ ", virtualizer = "
								+ vVirtualizer
								+ ", preset = "
								+ vPreset
								+ ", reverb = " + vReverb
								+ " where def= 'none'");
						database.close();
						dbHelper.close();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		};

	}
