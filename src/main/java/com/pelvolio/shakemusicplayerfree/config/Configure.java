/*
 * A dialog where the user picks a skin and sets three shake sensitivities (X, Y, Z). onCreate
 * inflates the layout, adds an ad banner, applies the current skin and fills the skin spinner from
 * BaseDatos, deleting stored skins whose package fails verification. Each seek bar writes its
 * value straight to a static MusicService field and to row id=1 of the shake table as it moves.
 * Save applies or clears the chosen skin and reset restores midpoint sensitivities. The context
 * must be an Activity, and saving a non-default skin requires it to be MainActivity.
 */
package com.pelvolio.shakemusicplayerfree.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.lista.core.LazyAdapter;
import com.pelvolio.shakemusicplayerfree.service.MusicService;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class Configure extends Dialog{
	Context context;
	/**
	 * Holds this dialog so that clickGuardar can dismiss it.
	 */
	Dialog d;
	AdView adView;
	ArrayList<String> arraySkins =  new ArrayList<String>();
	Spinner skins;
	SeekBar x,y,z;
	Button guardar,reset;
	/**
	 * Spinner index recorded by onItemSelected; 0 is the built-in "Original Retro" entry, which
	 * has no package.
	 */
	int skinPosition = 0;
	String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	public Configure(Context context) {
		super(context);
		this.context = context;
		d = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.configure);
		// Throws ClassCastException if the dialog was built with a context that is not an
		// Activity.
		adView = new AdView((Activity)context, AdSize.SMART_BANNER, MY_AD_UNIT_ID);
	    LinearLayout layout = (LinearLayout)findViewById(R.id.confBanner);
	    layout.addView(adView);
	    AdRequest adRequest = new AdRequest();
	    adView.loadAd(adRequest);
	    final String paquete = BaseDatos.getSkinPackageName();
	    SkinManager sm = new SkinManager(context);
		sm.configurarLayoutConfigure(this,paquete, MainActivity.resolution);
		// Read before the bars are set up and narrowed to short to match setValuesSens.
		final short x1 = (short) MusicService.sensX;
		final short y1 = (short) MusicService.sensY;
		final short z1 = (short) MusicService.sensZ;
		this.skins = (Spinner)findViewById(R.id.spinner_skins);
		this.x = (SeekBar)findViewById(R.id.seekBarX);
		this.y = (SeekBar)findViewById(R.id.seekBarY);
		this.z = (SeekBar)findViewById(R.id.seekBarZ);
		this.guardar = (Button)findViewById(R.id.btn_guardar);
		this.reset = (Button)findViewById(R.id.btn_reset);
		
		int indiceSkin = 0;
		// Position 0 always holds the built-in skin, so clickGuardar treats position 0 as clearing
		// the skin package.
		arraySkins.add("Original Retro");
		List<String> listaSkins = BaseDatos.getSkins();
		// Each entry is "name;package"
		for(int i=0; i < listaSkins.size(); i++){
			// Splitting at the last ';' keeps any ';' inside the name: "Dark;com.a.b" gives name
			// "Dark" and package "com.a.b". An entry without ';' makes substring(0, -1) throw.
			String skNombre = listaSkins.get(i).substring(0,listaSkins.get(i).lastIndexOf(";"));
			String skPaquete = listaSkins.get(i).substring(listaSkins.get(i).lastIndexOf(";")+1);
			
			// Packages that fail verification are removed from storage and left out of the
			// spinner.
			if(SkinManager.verificarPaquete(skPaquete)){
				arraySkins.add(skNombre);
				// Matches with contains rather than equals, and the last matching skin wins; if
				// nothing matches, indiceSkin stays 0.
				if(paquete != null && paquete.contains(skPaquete)){
					indiceSkin = arraySkins.size()-1;
				}
			}else{
				BaseDatos.deleteSkin(skPaquete);
			}
		}		
		
		ArrayAdapter<String> ad = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, arraySkins);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		skins.setAdapter(ad);
		skins.setSelection(indiceSkin);
		// These run before any listener is attached, so setting the initial values writes nothing
		// to the database.
		setValuesSens(x, x1);
		setValuesSens(y, y1);
		setValuesSens(z, z1);
		
		x.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				// The service never gets less than 3, but the database receives the raw progress:
				// progress 1 sets sensX to 3 and stores x=1.
				if(progress >= 3){
					MusicService.sensX = progress;
				}else{
					MusicService.sensX = 3;
				}
				
				// Opens a fresh helper and writable connection for each change and closes it after
				// the single update; fromUser is ignored, so changes made from code are written
				// too.
				BaseDatos usdbh = new BaseDatos(getContext(), "shake_player", null, 1);
				SQLiteDatabase db = usdbh.getWritableDatabase();
				db.execSQL("UPDATE shake SET x=" + progress + " WHERE id=1");
				db.close();
			}
		});
		
		// Same handling as the X bar, for sensY and column y.
		y.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(progress >= 3){
					MusicService.sensY = progress;
				}else{
					MusicService.sensY = 3;
				}
				
				BaseDatos usdbh = new BaseDatos(getContext(), "shake_player", null, 1);
				SQLiteDatabase db = usdbh.getWritableDatabase();
				db.execSQL("UPDATE shake SET y=" + progress + " WHERE id=1");
				db.close();
			}
		});
		
		// Same handling as the X bar, for sensZ and column z.
		z.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if(progress >= 3){
					MusicService.sensZ = progress;
				}else{
					MusicService.sensZ = 3;
				}
				
				BaseDatos usdbh = new BaseDatos(getContext(), "shake_player", null, 1);
				SQLiteDatabase db = usdbh.getWritableDatabase();
				db.execSQL("UPDATE shake SET z=" + progress + " WHERE id=1");
				db.close();
			}
		});
		
		skins.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
				// The stored index decides in clickGuardar whether the built-in skin was chosen.
				skinPosition = position;
			}
		});	
		
		guardar.setOnClickListener(clickGuardar);
		reset.setOnClickListener(clickReset);
	}
	
	public View.OnClickListener clickReset = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The skin package is cleared at once, without waiting for save. Each bar goes to
			// max/2, which is 15 for the max of 30 set in setValuesSens.
			BaseDatos usdbh = new BaseDatos(getContext(), "shake_player", null, 1);
			SQLiteDatabase db = usdbh.getWritableDatabase();
			
			BaseDatos.setSkinPackageName(null);
			
			// setProgress also fires that bar's listener, which writes the same value again
			// through its own connection.
			z.setProgress(z.getMax()/2);
			MusicService.sensZ = z.getMax()/2;
			db.execSQL("UPDATE shake SET z=" + z.getProgress() + " WHERE id=1");
			
			y.setProgress(y.getMax()/2);
			MusicService.sensY = y.getMax()/2;
			db.execSQL("UPDATE shake SET y=" + y.getProgress() + " WHERE id=1");
			
			x.setProgress(x.getMax()/2);
			MusicService.sensX = x.getMax()/2;
			db.execSQL("UPDATE shake SET x=" + x.getProgress() + " WHERE id=1");
			
			// Returns the spinner to the built-in entry, so a later save keeps the package
			// cleared.
			skins.setSelection(0);
			
			db.close();
		}
	};
	
	public View.OnClickListener clickGuardar = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The displayed name is the key used to look up the skin's package.
			String name = skins.getSelectedItem().toString();
			
			// Choosing the built-in skin only clears the package and shows the restart message;
			// the main layout is not re-skinned here.
			if(skinPosition == 0) {
				BaseDatos.setSkinPackageName(null);
				Toast.makeText(context.getApplicationContext(),
						context.getResources().getString(R.string.restart_app) , Toast.LENGTH_SHORT).show();
			} else {
				String paquete = BaseDatos.getSkinPackageName(name);
				BaseDatos.setSkinPackageName(paquete);
				// This branch needs the dialog's context to be MainActivity.
				MainActivity mact = (MainActivity)context;
				SkinManager sm = new SkinManager(mact);
				sm.configurarLayoutMain(mact, paquete, MainActivity.resolution);
				// After re-skinning the main layout, the list adapter is rebuilt from
				// MainActivity.arreglo and set on the list.
				MainActivity.adapter = new LazyAdapter(MainActivity.activity, MainActivity.arreglo);
				MainActivity.list.setAdapter(MainActivity.adapter);
			}
			// Both exit paths, save and back, destroy the banner.
			if(adView!=null) {
				adView.destroy();
			}
			d.dismiss();
		}
	};
	
	/**
	 * Max is set before progress, so the progress is clamped to 0..30 rather than the default
	 * range.
	 */
	public void setValuesSens(SeekBar vsb, short v){
		vsb.setMax(30);
		vsb.setProgress(v);
	}
	
	@Override
	public void onBackPressed() {
		// Leaving with back does not apply a skin, but sensitivity changes were already saved
		// while the bars moved.
		dismiss();
		if(adView!=null) {
			adView.destroy();
		}
	}
}
