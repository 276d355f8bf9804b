package com.pelvolio.shakemusicplayerfree.listamusicas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.lista.core.LazyAdapter;
import com.pelvolio.shakemusicplayerfree.service.MusicRetriever;
import com.pelvolio.shakemusicplayerfree.service.MusicService;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One screen serves every level, chosen by "tipo": ARTISTAS opens ALBUMS for that artist, ALBUMS
 * opens CANCIONES for that album and artist, GENEROS opens GENFILTRO for that genre id, and song
 * levels hand their list to MainActivity.
 */
public class PlayListActivity extends ListActivity {
	public static HashMap<String, String> tipos;
	SongsManager sm ;
	AdView adView;
    /* Your ad unit id. Replace with your actual ad unit id. */
    String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	/**
	 * Static, so each onCreate replaces the list every instance reads through arreglo.
	 */
	public static ArrayList<HashMap<String, String>> arreglo;
	String tipo = null;
	String tipo2 = null;
	String query = null;
	String filtro = null;
	LazyAdapter adapter;
	ListView list;
	Context context;
	Activity activity;
	static int contActivity=1;
	public AdapterView.OnItemClickListener listlistener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			contActivity++;
			TextView linea1 = (TextView)v.findViewById(R.id.linea1);
        	TextView linea2 = (TextView)v.findViewById(R.id.linea2);
			// The tipo checks are separate ifs; tipo matches at most one value, so only one branch
			// runs.
			if (tipo.contentEquals("ALBUMS")) {
				Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
				/*
				 * Este comando hace que se borre la tarea anterior si existe y toma esta como 
				 * tarea principal.
				 */
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("tipo", "CANCIONES");
				i.putExtra("query", "album like ? and artist like ? ");
				// onCreate splits filtro on ";", so the values must follow the placeholder order
				// in query: album, then artist.
				i.putExtra("filtro", linea1.getText()+";"+linea2.getText());
				startActivityForResult(i, 100);
			}
			if (tipo.contentEquals("ARTISTAS")) {
				Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
				/*
				 * Este comando hace que se borre la tarea anterior si existe y toma esta como 
				 * tarea principal.
				 */
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("tipo", "ALBUMS");
				i.putExtra("tipo2", linea1.getText());
				i.putExtra("query", "artist like ?");
				i.putExtra("filtro", linea1.getText());
				startActivityForResult(i, 100);
			}
			if (tipo.contentEquals("GENEROS")) {
				Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
				/*
				 * Este comando hace que se borre la tarea anterior si existe y toma esta como 
				 * tarea principal.
				 */
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("tipo", "GENFILTRO");
				// Genres are filtered by the row's "id" instead of its visible text.
				i.putExtra("filtro", arreglo.get(position).get("id")); 
				startActivityForResult(i, 100);
			}
			if (tipo.contentEquals("CANCIONES")|| tipo.contentEquals("GENFILTRO")) {
				// The old playlist object is emptied before the reference is swapped; afterwards
				// MainActivity.arreglo and this class's arreglo are the same list object.
				MainActivity.arreglo.clear();
				MusicService.PLAYING_RANDOM = new HashMap<Integer, String>();
				MainActivity.arreglo = arreglo;
				// Runs after the new list is assigned.
				MusicRetriever.prepare();
		        MainActivity.adapter=new LazyAdapter(PlayListActivity.this, arreglo);
		        MainActivity.list.setAdapter(MainActivity.adapter);
		        
		  		finish();
			}
		}
	};
	public AdapterView.OnItemLongClickListener longlistener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			int cantidad_items = 0;
			// Only CANCIONES gets the third option, share; GENFILTRO gets two.
			if (tipo.contentEquals("CANCIONES")) {
				cantidad_items =3; // agregar, borrar y compartir en el caso de las canciones
			}else{
				cantidad_items = 2; // agregar, borrar solamente
			}
			final String[] items = new String[cantidad_items];
			if (cantidad_items == 2) {
				items[0]= getResources().getString(R.string.borrar_agregar);
				items[1]= getResources().getString(R.string.en_cola);
			}else{
				if(cantidad_items == 3){
					items[0]=getResources().getString(R.string.borrar_agregar);
					items[1]=getResources().getString(R.string.en_cola);
					items[2]=getResources().getString(R.string.compartir);
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.seleccion));
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	switch (item) {
			    	case 0: // Delete/Add
			    		MainActivity.arreglo.clear();
			    		MusicService.PLAYING_RANDOM = new HashMap<Integer, String>();
			    		// Sin break: despues de borrar tambien se agrega
			    	case 1: // Add to queue
							if (tipo.contentEquals("CANCIONES") || tipo.contentEquals("GENFILTRO")) {
								// Si la lista que se esta viendo es la de canciones, agregar la cancion
								MainActivity.arreglo.add(arreglo.get(position));
							}else{
								if(tipo.contentEquals("ALBUMS")){
									// The album name and its artist are the arguments; arreglo now
									// holds the loaded songs, and the screen closes at
									// activity.finish() below.
									sm.load("CANCIONES", "album like ? and artist like ?", new String[] { arreglo.get(position).get("linea1"), arreglo.get(position).get("linea2") }, "title");
									arreglo=sm.getSongsList();
									for (int i = 0; i < arreglo.size(); i++){
										MainActivity.arreglo.add( arreglo.get(i));
									}
								}else{
									if(tipo.contentEquals("GENEROS")){
										sm.load("GENFILTRO", null, arreglo.get(position).get("id").split(";"), null);
										arreglo=sm.getSongsList();
										for (int i = 0; i < arreglo.size(); i++){
											MainActivity.arreglo.add( arreglo.get(i));
										}
									}else{
										if(tipo.contentEquals("ARTISTAS")){
											/*
											 * En este caso, la linea uno se obtuvo de la consulta de artistas,
											 * por lo tanto usare la linea uno para buscar todos los
											 * albumes de dicho artista.
											 */
											sm.load("ALBUMS", "artist like ?", new String[] { arreglo.get(position).get("linea1") }, "artist");
											/* Recupero los albumes del artista */
											arreglo=sm.getSongsList();
											/* Por cada album, hago una nueva consulta para cargar todas sus canciones */
											for (int j = 0; j < arreglo.size(); j++){
												// One query per album of the artist, by album and artist;
												// songs are added album by album, each album ordered by
												// title.
												sm.load("CANCIONES", "album like ? and artist like ?", new String[] { arreglo.get(j).get("linea1"), arreglo.get(j).get("linea2") }, "title");
												ArrayList<HashMap<String, String>> auxarreglo = sm.getSongsList();
												for (int i = 0; i < auxarreglo.size(); i++){
													MainActivity.arreglo.add( auxarreglo.get(i));
												}
											}
										}
									}
								}
							}
		        	// se agrega la nueva lista al adaptador para ser actualizada en la vista.
			        MainActivity.adapter=new LazyAdapter(PlayListActivity.this, MainActivity.arreglo);
			        MainActivity.list.setAdapter(MainActivity.adapter);
			        break;
			        
			    case 2: // Share
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("audio/mp3");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(Uri.parse("content://media/external/audio/media"), ""+arreglo.get(position).get("id")));
					startActivity(intent);
					break;
		    	}
		        // Every option, share included, closes this screen.
		        activity.finish();
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
		// The long press is consumed, so no item click follows it.
		return true;
		}
	};
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        // Create the AdView, add it to the banner layout and load a request.
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
        LinearLayout layout = (LinearLayout) findViewById(R.id.listaBanner);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
        
        context = this;
        activity = this;
        
        // The launching intent must carry extras with "tipo"; a value outside the five known ones
        // skips every load below.
        tipo = getIntent().getExtras().getString("tipo");
        tipo2 = getIntent().getExtras().getString("tipo2");
        query = getIntent().getExtras().getString("query");
        filtro = getIntent().getExtras().getString("filtro");
        
        sm = new SongsManager(this);
        // Exect. query
		if (tipo.contentEquals("ALBUMS")) {
			// Sort column depends on the level: album, artist or title; genre levels pass none,
			// and GENFILTRO ignores the query extra.
			if(filtro != null)
				sm.load(tipo, query, filtro.split(";"),"album");
			else
				sm.load(tipo, query, null,"album");
		}
    	else{
    		if (tipo.contentEquals("ARTISTAS")) {
    			if(filtro != null)
    				sm.load(tipo, query, filtro.split(";"),"artist");
    			else
    				sm.load(tipo, query, null,"artist");
    		}else{
    			if (tipo.contentEquals("GENEROS")) {
    				if(filtro != null)
    					sm.load(tipo, query, filtro.split(";"),null);
    				else
    					sm.load(tipo, query, null,null);
    			}else{
    				if (tipo.contentEquals("CANCIONES")) {
    					if(filtro != null)
    						sm.load(tipo, query, filtro.split(";"),"title");
    					else
    						sm.load(tipo, query, null,"title");
    				}else{
    					if (tipo.contentEquals("GENFILTRO")) {
    						if(filtro != null)
    							sm.load(tipo, null, filtro.split(";"),null);
    						else
    							sm.load(tipo, null, null,null);
    					}
    				}
    			}
    		}
    	}
		arreglo = sm.getSongsList();
        // listing in LazyAdapter
        list = (ListView) findViewById(android.R.id.list);
        adapter =new LazyAdapter(this, arreglo);
        list.setAdapter(adapter);
        list.setOnItemClickListener(listlistener);
        list.setOnItemLongClickListener(longlistener);

        String paquete = BaseDatos.getSkinPackageName();
        // This local SkinManager hides the SongsManager field for the rest of onCreate.
        SkinManager sm = new SkinManager(this);
        sm.configurarLayoutPL(this, paquete, MainActivity.resolution);
    }
    /**
     * Called when the activity is ending.
     */
    @Override
    public void onDestroy() {
    	// The list's adapter is detached before the ad view is released.
    	list.setAdapter(null);
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed(){
    	// Back always returns to the filter menu, whatever the listing depth.
    	Intent i = new Intent(getApplicationContext(), FilterMusic.class);
    	/*
		 * Este comando hace que se borre la tarea anterior si existe y toma
		 * esta como tarea principal.
		 */
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivityForResult(i, 100);
    	finish();
    }
}
