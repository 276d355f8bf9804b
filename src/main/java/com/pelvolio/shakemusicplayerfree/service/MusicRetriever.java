package com.pelvolio.shakemusicplayerfree.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;

import java.util.HashMap;

/**
 * Guarda la lista que se reproduce (MainActivity.arreglo) en la tabla lastMusics, para que la
 * pantalla la muestre otra vez al volver a abrirse.
 */
public class MusicRetriever {
	static final String[] COLUMNAS = { "linea1", "linea2", "linea3", "linea4", "linea5", "linea6", "songPath", "art" };
	ContentResolver mContentResolver;

	public MusicRetriever(ContentResolver cr) {
		mContentResolver = cr;
	}

	/** Reemplaza las filas de lastMusics por las canciones de MainActivity.arreglo. */
	public static synchronized void prepare() {
		// sin la pantalla del reproductor no hay lista que guardar
		if (MainActivity.activity == null) return;
		SQLiteDatabase db = new BaseDatos(MainActivity.activity, "shake_player", null, 1).getWritableDatabase();
		db.delete("lastMusics", null, null);
		for (HashMap<String, String> song : MainActivity.arreglo) {
			ContentValues v = new ContentValues();
			for (String col : COLUMNAS) v.put(col, song.get(col));
			v.put("idSong", song.get("id"));
			db.insert("lastMusics", null, v);
		}
		db.close();
	}
}
