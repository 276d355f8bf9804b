/*
 * Keeps app data in a SQLite database named "shake_player" at version 1, with a seeded shake
 * table, a lastMusics table and a skins table. Static helpers read and change skins. Each builds a
 * new helper from the static context saved by the latest constructor call, so an instance must be
 * constructed first. Each opens the database, runs one query or update and closes it in finally.
 * Getters print any SQLException and return null.
 */
package com.pelvolio.shakemusicplayerfree.bd;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BaseDatos extends SQLiteOpenHelper {
	/**
	 * Shared by every static helper and overwritten by each constructor call.
	 */
	static Context context;

	String sqlCreate2 = "CREATE TABLE shake (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,x NUMBER NOT NULL, y NUMBER NOT NULL, z NUMBER NOT NULL,estado TEXT NOT NULL,shuffle TEXT NOT NULL)";


	String sqlCreate3 = "CREATE TABLE lastMusics (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,linea1 TEXT,linea2 TEXT,linea3 TEXT,linea4 TEXT,linea5 TEXT, idSong TEXT, linea6 TEXT, songPath TEXT, art TEXT)";

	String sqlCreate4 = "CREATE TABLE skins (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, skinpackage TEXT, nombre TEXT, seleccionado INTEGER )";

	public BaseDatos(Context contexto, String nombre,
			CursorFactory factory, int version) {

		super(contexto, nombre, factory, version);
		
		context = contexto;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sqlCreate2);
		db.execSQL(sqlCreate3);
		db.execSQL(sqlCreate4);
		// Only a fresh database gets this row; onUpgrade recreates the shake table empty.
		String sqlInsert2 = "INSERT INTO shake (x,y,z,estado,shuffle) VALUES(10,10,10,'IN','IN')";
		db.execSQL(sqlInsert2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Se elimina la versión anterior de la tabla
		db.execSQL("DROP TABLE IF EXISTS shake");
		db.execSQL("DROP TABLE IF EXISTS lastMusics");
		db.execSQL("DROP TABLE IF EXISTS skins");
		// Se crea la nueva versión de la tabla
		db.execSQL(sqlCreate2);
		db.execSQL(sqlCreate3);
		db.execSQL(sqlCreate4);
	}
	
	
	public static String getSkinPackageName(){
		SQLiteDatabase db = null;
		Cursor c;
		String paquete = null;
		try 
		{
			// The same name and version as the other helpers, so all of them open one database
			// file.
			BaseDatos usdbh = new BaseDatos(context,
			"shake_player", null, 1);
			db = usdbh.getReadableDatabase();
			if(db!=null)
			{
					String[] whereargs={};
					// Coalesce turns a null seleccionado into 0, so unmarked rows never match. If
					// several rows are marked, the loop keeps the last one read; if none are, the
					// result stays null.
					c = db.rawQuery("SELECT skinpackage from skins where coalesce(seleccionado,0) = 1 ", whereargs);
				  while (c.moveToNext())
				  {
					 paquete = c.getString(0);
				  }
				  c.close();
				
			}
		} 
		catch(SQLException ex)
		{
			ex.printStackTrace();
			paquete = null;
		}
		finally 
		{
			if(db!=null) 
				db.close();
		}
		return paquete;
	}
	
	public static String getSkinPackageName(String nombre){
		SQLiteDatabase db = null;
		Cursor c;
		String paquete = null;
		try 
		{
			BaseDatos usdbh = new BaseDatos(context,
			"shake_player", null, 1);
			db = usdbh.getReadableDatabase();
			if(db!=null)
			{
					String[] whereargs={String.valueOf(nombre)};
					// If several skins share the name, the last row read wins; no match returns
					// null.
					c = db.rawQuery("SELECT skinpackage from skins where nombre = ?", whereargs);
				  while (c.moveToNext())
				  {
					 paquete = c.getString(0);
				  }
				  c.close();
				  db.close();
			}
		} 
		catch(SQLException ex)
		{
			ex.printStackTrace();
			paquete = null;
		}
		finally 
		{
			if(db!=null) 
				db.close();
		}
		return paquete;
	}
	
	
	public static List<String> getSkins(){
		SQLiteDatabase db = null;
		Cursor c;
		List<String> lista = null;
		try 
		{
			BaseDatos usdbh = new BaseDatos(context,
			"shake_player", null, 1);
			db = usdbh.getReadableDatabase();
			// The list is made before querying, so an empty table yields an empty list, while a
			// SQLException yields null.
			lista = new ArrayList<String>();
			if(db!=null)
			{
					String[] whereargs={};
					c = db.rawQuery("SELECT nombre, skinpackage from skins ", whereargs);
				  while (c.moveToNext())
				  {
					  // Each entry is "nombre;skinpackage". For example, the row ("Blue",
					  // "pkg.blue") gives "Blue;pkg.blue". A null column shows as "null" through
					  // string concatenation.
					  lista.add(c.getString(0)+";"+c.getString(1));
				  }
				  c.close();
				  db.close();
			}
		} 
		catch(SQLException ex)
		{
			ex.printStackTrace();
			lista = null;
		}
		finally 
		{
			if(db!=null) 
				db.close();
		}
		return lista;
	}
	
	
	public static void setSkinPackageName(String paquete){
		BaseDatos usdbh = new BaseDatos(context,"shake_player", null, 1);
		// This is opened before the try, so a failure here reaches the caller instead of being
		// printed.
		SQLiteDatabase db = usdbh.getWritableDatabase();
		try 
		{
			// Every selection is cleared first, so at most the given package stays selected;
			// null leaves none.
			db.execSQL("UPDATE skins SET seleccionado=0");
			if(paquete!=null){
				db.execSQL("UPDATE skins SET seleccionado=1 WHERE skinpackage= ?", new Object[]{paquete});
			}
		} 
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			if(db!=null) 
				db.close();
		}
	}
	
	public static void deleteSkin(String paquete){
		BaseDatos usdbh = new BaseDatos(context,
		"shake_player", null, 1);
		SQLiteDatabase db = usdbh.getWritableDatabase();
		try 
		{
			String cad = "delete from skins WHERE skinpackage= ?";
			// String.valueOf turns a null argument into the text "null", so only a package stored
			// under that literal name would be deleted.
			db.execSQL(cad, new Object[]{String.valueOf(paquete)});
			db.close();
		} 
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}
		finally 
		{
			if(db!=null) 
				db.close();
		}
	}
}
