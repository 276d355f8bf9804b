package com.pelvolio.shakemusicplayerfree.listamusicas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

/**
 * Menu that opens PlayListActivity at one listing level; each button sends a different "tipo"
 * value.
 */
public class FilterMusic extends Activity {
	private AdView adView;
    /* Your ad unit id. Replace with your actual ad unit id. */
    String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filtro);
		
		String paquete = BaseDatos.getSkinPackageName();
		SkinManager sm = new SkinManager(this);
		sm.configurarLayoutFiltro(this, paquete, MainActivity.resolution);
		
        // Create the AdView, add it to the banner layout and load a request.
        adView = new AdView(this, AdSize.SMART_BANNER, MY_AD_UNIT_ID);
        // filtroBanner in R.layout.filtro must be a LinearLayout or this cast throws.
        LinearLayout layout = (LinearLayout) findViewById(R.id.filtroBanner);
        layout.addView(adView);
        adView.loadAd(new AdRequest());
	}
	/** Listener para el boton Album */
	public void listaAlbum(View v){
		Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
		i.putExtra("tipo", "ALBUMS");
		// finish runs right after the start, so this menu leaves the back stack and never receives
		// the result for request code 100.
		startActivityForResult(i, 100);
        finish();
	}
	/** Listener para el boton Artistas */
	public void listaArtista(View v){
		Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
		i.putExtra("tipo", "ARTISTAS");
		startActivityForResult(i, 100);
        finish();
	}
	/** Listener para el boton Genero */
	public void listaGenero(View v){
		Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
		i.putExtra("tipo", "GENEROS");
		startActivityForResult(i, 100);
        finish();
	}
	/** Listener para el boton Cancion */
	public void listaCancion(View v){
		Intent i = new Intent(getApplicationContext(), PlayListActivity.class);
		i.putExtra("tipo", "CANCIONES");
		startActivityForResult(i, 100);
        finish();
	}
    /**
     * Called when leaving the activity
     */
    @Override
    public void onDestroy() {
        // The ad view is released before super.onDestroy.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
