/*
 * Player screen that passes each playback request to MusicService and lets the service update it
 * through static members. onCreate picks the skin image density and opens the welcome screen on
 * top. It copies the shake sensitivities and the shake and shuffle toggles from the shake table
 * into MusicService's static fields, and registers newly installed skin packages. It then rebuilds
 * arreglo from lastMusics. The playback buttons and list taps only send action intents. The
 * service answers through setData, cambiarBotonPlay and updateProgressBar, which act on the views
 * of whichever instance ran onCreate last.
 */
package com.pelvolio.shakemusicplayerfree;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.config.Configure;
import com.pelvolio.shakemusicplayerfree.eq.Equalizador;
import com.pelvolio.shakemusicplayerfree.lista.core.LazyAdapter;
import com.pelvolio.shakemusicplayerfree.lista.core.Utilities;
import com.pelvolio.shakemusicplayerfree.listamusicas.FilterMusic;
import com.pelvolio.shakemusicplayerfree.listamusicas.SongsManager;
import com.pelvolio.shakemusicplayerfree.service.MusicService;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pantalla del reproductor: la canción actual, los botones que mandan las acciones a
 * MusicService y la lista de canciones. Sus miembros estáticos los usa el servicio.
 */
public class MainActivity extends Activity {
	/** Sufijo de la carpeta de imágenes de los skins (drawable-<resolution>). */
	public static String resolution = "mdpi";
	public static LazyAdapter adapter;
	/**
	 * Set in onCreate and never cleared here; MusicRetriever.prepare returns at once while it is
	 * null, so the list can only be stored after a screen has been created.
	 */
	public static Activity activity;
	/** La lista que se reproduce y el historial de canciones ya reproducidas. */
	public static ArrayList<HashMap<String, String>> arreglo = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> backMusic = new ArrayList<HashMap<String, String>>();
	public static ListView list;
	public static Handler mHandler = new Handler();
	/**
	 * Every onCreate overwrites these views, so the static methods below update the most recently
	 * created screen, and they throw NullPointerException if called before any onCreate.
	 */
	static TextView tvTitulo, tvArtist, tvMinutos, songCurrentDurationLabel;
	static ToggleButton btnPlay;
	static SeekBar seekBar;
	static Utilities utils = new Utilities();

	/** Mueve la barra y la etiqueta de tiempo según la canción que suena. */
	public static Runnable mUpdateTimeTask = new Runnable() {
		// Reposts itself every 100 ms whether or not a song is loaded, so once started it keeps
		// polling and simply leaves the labels alone while playerReady is false; for example,
		// 18000 ms into a 180000 ms song the label reads 0:18 and the bar 10.
		public void run() {
			if (playerReady()) {
				long total = MusicService.mPlayer.getDuration();
				long current = MusicService.mPlayer.getCurrentPosition();
				songCurrentDurationLabel.setText(utils.milliSecondsToTimer(current));
				seekBar.setProgress(utils.getProgressPercentage(current, total));
			}
			mHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		int dpi = getResources().getDisplayMetrics().densityDpi;
		// Uses the platform thresholds of 120, 160 and 240 dpi: a 213 dpi screen gets hdpi, and
		// anything above 240, such as 320 or 480, gets xhdpi.
		resolution = dpi <= DisplayMetrics.DENSITY_LOW ? "ldpi" : dpi <= DisplayMetrics.DENSITY_MEDIUM ? "mdpi"
				: dpi <= DisplayMetrics.DENSITY_HIGH ? "hdpi" : "xhdpi";
		// startActivity returns at once, so the rest of onCreate still builds this screen
		// underneath the welcome screen.
		startActivity(new Intent(this, WelcomeActivity.class));

		tvTitulo = (TextView) findViewById(R.id.tvTtitulo);
		tvArtist = (TextView) findViewById(R.id.tvArtist);
		tvMinutos = (TextView) findViewById(R.id.tvminutos);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		seekBar = (SeekBar) findViewById(R.id.seekBar1);
		btnPlay = (ToggleButton) findViewById(R.id.btnPlay);
		final ToggleButton btnShuffle = (ToggleButton) findViewById(R.id.btnShuffle);
		final ToggleButton btnShake = (ToggleButton) findViewById(R.id.btnShake);
		list = (ListView) findViewById(android.R.id.list);

		BaseDatos usdbh = new BaseDatos(this, "shake_player", null, 1);
		SQLiteDatabase db = usdbh.getWritableDatabase();
		Cursor c = db.rawQuery("SELECT x, y, z, estado, shuffle FROM shake WHERE id=1", null);
		if (c.moveToFirst()) {
			// Sensitivities below 3 are raised to 3: a stored 0 becomes 3, and a stored 5 stays 5.
			MusicService.sensX = Math.max(3, c.getInt(0));
			MusicService.sensY = Math.max(3, c.getInt(1));
			MusicService.sensZ = Math.max(3, c.getInt(2));
			// Any value but IN, including a null column, turns the feature on; guardarEstado
			// writes AC or IN.
			MusicService.isShake = !"IN".equals(c.getString(3));
			MusicService.isShuffle = !"IN".equals(c.getString(4));
		}
		c.close();
		btnShake.setChecked(MusicService.isShake);
		btnShuffle.setChecked(MusicService.isShuffle);

		// Registra los skins instalados que aún no están en la tabla.
		for (PackageInfo pi : getPackageManager().getInstalledPackages(0)) {
			if (!pi.packageName.startsWith("com.pelvolio.shakemusicplayerfree.skin")) continue;
			String nombre = getPackageManager().getApplicationLabel(pi.applicationInfo).toString();
			// Skins are matched by their label, so a package with the same label as a stored skin
			// is not inserted again.
			if (BaseDatos.getSkinPackageName(nombre) == null) {
				ContentValues v = new ContentValues();
				v.put("skinpackage", pi.packageName);
				v.put("nombre", nombre);
				v.put("seleccionado", 0);
				db.insert("skins", null, v);
			}
		}

		// La última lista guardada por MusicRetriever.prepare(); sin ella, todas las canciones.
		arreglo = new ArrayList<HashMap<String, String>>();
		c = db.rawQuery("SELECT linea1, linea2, linea3, linea4, linea5, idSong, linea6, songPath, art FROM lastMusics ORDER BY id", null);
		while (c.moveToNext()) {
			HashMap<String, String> song = new HashMap<String, String>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every key is the column name except idSong at index 5, which becomes id, the key
				// MusicRetriever.prepare reads back; for example, column 6 goes in as linea6, and
				// an idSong of 4 goes in as id=4, while ORDER BY id restores the order prepare
				// inserted.
				song.put(i == 5 ? "id" : c.getColumnName(i), c.getString(i));
			}
			arreglo.add(song);
		}
		c.close();
		db.close();
		SongsManager sm = new SongsManager(this);
		SongsManager.findAllImageAlbum();
		// The copy keeps later edits to arreglo out of SongsManager's own list.
		if (arreglo.isEmpty()) {
			sm.load("CANCIONES", null, null, "title");
			arreglo = new ArrayList<HashMap<String, String>>(SongsManager.getSongsList());
		}
		adapter = new LazyAdapter(this, arreglo);
		list.setAdapter(adapter);
		new SkinManager(this).configurarLayoutMain(this, BaseDatos.getSkinPackageName(), resolution);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes arreglo and must be in songIndex before the intent is sent,
				// because the service reads it from there.
				MusicService.songIndex = position;
				send(MusicService.ACTION_SELECTED);
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MusicService.ACTION_TOGGLE_PLAYBACK);
			}
		});
		findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MusicService.ACTION_REWIND);
			}
		});
		findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send(MusicService.ACTION_SKIP);
			}
		});
		btnShuffle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MusicService.isShuffle = btnShuffle.isChecked();
				guardarEstado("shuffle", MusicService.isShuffle);
			}
		});
		btnShake.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MusicService.isShake = btnShake.isChecked();
				guardarEstado("estado", MusicService.isShake);
			}
		});
		findViewById(R.id.btnPL).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, FilterMusic.class));
			}
		});
		findViewById(R.id.btnConf).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Equalizador(MainActivity.this).show();
			}
		});
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {}
			public void onStartTrackingTouch(SeekBar sb) {}
			// Only releasing the bar seeks, since onProgressChanged is empty; for example,
			// progress 50 on a 180000 ms song seeks to 90000 ms.
			public void onStopTrackingTouch(SeekBar sb) {
				if (playerReady()) {
					MusicService.mPlayer.seekTo(utils.progressToTimer(sb.getProgress(), MusicService.mPlayer.getDuration()));
				}
			}
		});

		// Arranca el servicio para que prepare su MusicRetriever antes del primer pedido.
		send(MusicService.ACTION_STATE_CHANGED);
	}

	void send(String action) {
		startService(new Intent(action, null, this, MusicService.class));
	}

	/** Guarda un interruptor en la tabla shake: 'IN' es apagado. */
	void guardarEstado(String columna, boolean activo) {
		// columna is pasted into the SQL text, so it must name a column of the shake table; the
		// two callers pass estado and shuffle, while the value itself is bound as a parameter.
		SQLiteDatabase db = new BaseDatos(this, "shake_player", null, 1).getWritableDatabase();
		db.execSQL("UPDATE shake SET " + columna + "=? WHERE id=1", new Object[] { activo ? "AC" : "IN" });
		db.close();
	}

	/** The player has a song loaded: playing or paused. */
	static boolean playerReady() {
		return MusicService.mPlayer != null && (MusicService.mState == MusicService.State.Playing
				|| MusicService.mState == MusicService.State.Paused);
	}

	public static void updateProgressBar() {
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	public static void setData(int index, String linea1, String linea2, String linea3) {
		tvTitulo.setText(linea1);
		tvArtist.setText(linea2);
		tvMinutos.setText(linea3);
		list.setSelection(index);
	}

	public static void cambiarBotonPlay(boolean playing) {
		// setChecked does not fire the click listener, so this never sends another toggle action
		// to the service.
		btnPlay.setChecked(playing);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			new Configure(this).show();
		} else if (item.getItemId() == R.id.exit) {
			// The service is stopped before the screen finishes; every menu item, handled or not,
			// returns true.
			stopService(new Intent(this, MusicService.class));
			finish();
		}
		return true;
	}
}
