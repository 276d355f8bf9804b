/*
 * A SQLite helper for the equalizer settings database "equalizador_conf.db", which holds the
 * single table equalizador_conf. The public column constants give callers the names used in the
 * schema. On first creation, onCreate makes the table and inserts one seed row. onUpgrade drops
 * the table and rebuilds it the same way.
 */
package com.pelvolio.shakemusicplayerfree.eq;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseEq extends SQLiteOpenHelper {
  public static final String TABLE_EQUALIZADOR_CONF = "equalizador_conf";
  
  public static final String COLUMN_ID = "_id"; 
  public static final String COLUMN_60Hz = "eq_60Hz";
  public static final String COLUMN_230Hz = "eq_230Hz";
  public static final String COLUMN_910Hz = "eq_910Hz";
  public static final String COLUMN_3kHz = "eq_3kHz";
  public static final String COLUMN_14kHz = "eq_14kHz";
  public static final String COLUMN_PRESET = "preset";
  public static final String COLUMN_BASSBOOST = "bassboost";
  public static final String COLUMN_VIRTUALIZER = "virtualizer";
  public static final String COLUMN_REVERB = "reverb";
  public static final String COLUMN_DEFAULT = "def";
  
  private static final String DATABASE_NAME = "equalizador_conf.db";
  private static final int DATABASE_VERSION = 1;

  /**
   * All columns are not null; preset and def are text, and the rest are integers.
   */
  private static final String TABLE_EQUALIZADOR_CONF_CREATE =
      "create table " + TABLE_EQUALIZADOR_CONF
		  + "(" + COLUMN_ID
		  + " integer primary key autoincrement, " + COLUMN_60Hz
		  + " integer not null, " + COLUMN_230Hz
		  + " integer not null, " + COLUMN_910Hz
		  + " integer not null, " + COLUMN_3kHz
		  + " integer not null, " + COLUMN_14kHz
		  + " integer not null, " + COLUMN_PRESET
		  + " text not null, " + COLUMN_BASSBOOST
		  + " integer not null, " + COLUMN_VIRTUALIZER
		  + " integer not null, " + COLUMN_REVERB
		  + " integer not null, " + COLUMN_DEFAULT
		  + " text not null " + ");";
  
  /**
   * The quoted '-100' values go into integer columns, where SQLite's integer affinity stores them
   * as -100. Preset keeps the text '-100', def gets 'none', and autoincrement gives this first row
   * _id 1.
   */
  private static final String valDef = "insert into " + TABLE_EQUALIZADOR_CONF 
		  + " (" 
		  + COLUMN_60Hz + ", "
		  + COLUMN_230Hz + ", " 
		  + COLUMN_910Hz + ", " 
		  + COLUMN_3kHz + ", " 
		  + COLUMN_14kHz + ", " 
		  + COLUMN_PRESET + ", " 
		  + COLUMN_BASSBOOST + ", " 
		  + COLUMN_VIRTUALIZER + ", "
		  + COLUMN_REVERB + ", "
		  + COLUMN_DEFAULT + ")  values "
		  + "('-100', '-100', '-100', '-100', '-100', '-100', '-100', '-100', '-100' ,'none');";

  public DatabaseEq(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The table must exist before the seed row can be inserted.
    db.execSQL(TABLE_EQUALIZADOR_CONF_CREATE);
    db.execSQL(valDef);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Runs only when DATABASE_VERSION exceeds the installed version; dropping the table discards
    // all saved settings and leaves just the seed row.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_EQUALIZADOR_CONF);
    onCreate(db);
  }

}
