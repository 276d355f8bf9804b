/*
 * Applies a skin taken from another installed package to this app's screens. It opens that
 * package's assets through a package context and sets the PNG images found there as view
 * backgrounds and button state lists. Each image helper builds the path drawable-<ico>/<name>.png
 * and catches its own exceptions, so a missing image leaves only that view unchanged. The
 * configurarLayout* methods look up fixed view ids in an Activity or Dialog and pass each view to
 * those helpers. Text colours come from static fields that returnStringValue fills from the
 * package's strings.xml.
 */
package com.pelvolio.shakemusicplayerfree.skins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvolio.shakemusicplayerfree.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SkinManager {
	/**
	 * Static, so it is shared by every instance and by the static methods; the context from the
	 * most recent constructor call is the one used.
	 */
	static Context context;
	/**
	 * These five colour strings are passed to Color.parseColor, so each must be in a form it
	 * accepts, such as "#000000". They start black and are replaced only by returnStringValue.
	 */
	public static String ITEM_COLOR_LINEA_1="#000000";
	public static String ITEM_COLOR_LINEA_2="#000000";
	public static String ITEM_COLOR_LINEA_3="#000000";
	public static String FILTER_COLOR="#000000";
	public static String MAIN_COLOR="#000000";

	
	
	/**
	 * Stores the context statically, so getDrawable, verificarPaquete and returnStringValue work
	 * only after some SkinManager has been constructed.
	 */
	public SkinManager(Context cont){

		context=cont;
	}
	
	
	/**
	 * Gives the button a normal image and a pressed image. For example, imagen "boton_adel" with
	 * ico "hdpi" loads drawable-hdpi/boton_adel.png and drawable-hdpi/boton_adel_activado.png.
	 * Returns false, after printing the trace, when the package, either file or the background
	 * call fails.
	 */
	public boolean setButton(Button b,String paquete,String imagen,String ico){
		boolean devuelve=true;
		try {
			// createPackageContext throws NameNotFoundException when paquete is not installed,
			// which lands in the catch below.
			Context remoteContext = context.createPackageContext(paquete, 0);
			AssetManager assets = remoteContext.getAssets();
	        InputStream ims = assets.open("drawable-"+ico+"/"+imagen+".png");
			Drawable d1 = Drawable.createFromStream(ims, null );
			ims.close();
			ims = assets.open("drawable-"+ico+"/"+imagen+"_activado.png");
			Drawable d2 = Drawable.createFromStream(ims, null );
			ims.close();
			StateListDrawable states = new StateListDrawable();
			// The pressed entry must be added before the empty state set. A StateListDrawable uses
			// the first entry that matches, and the empty set matches every state, so the reversed
			// order would never show the pressed image.
			states.addState(new int[] {android.R.attr.state_pressed},
								    d2);
			states.addState(new int[] { },
					    			d1);
	        // setBackground exists from API 16, and older releases only have
	        // setBackgroundDrawable. Build.VERSION.SDK holds the level as a string, hence the
	        // parse.
	        if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
	        	b.setBackground(states);
	        	} else {
	        		b.setBackgroundDrawable(states);
	        	}
	       
		}
		catch (Exception e) {e.printStackTrace();
							// devuelve starts true, so only a thrown exception makes the result
							// false.
							devuelve=false;
		}
		return devuelve;
	}
	
	/**
	 * Loads a single skin image with the same path rule as setButton. It returns null on any
	 * failure instead of throwing.
	 */
	public static Drawable getDrawable(String paquete,String imagen,String ico){
		Drawable devuelve=null;
		try {
			Context remoteContext = context.createPackageContext(paquete, 0);
			AssetManager assets = remoteContext.getAssets();
	        InputStream ims = assets.open("drawable-"+ico+"/"+imagen+".png");
			devuelve = Drawable.createFromStream(ims, null );
			ims.close();
			
		}
		catch (Exception e) {e.printStackTrace();
							
		}
		return devuelve;
	}
	/**
	 * Maps the checked state to imagen2, and both the unchecked state and any other state to
	 * imagen1. The button therefore shows imagen2 only while it reports itself checked.
	 */
	public boolean setToggleButton(Button b,String paquete,String imagen1,String imagen2,String ico){
		try {
			Context remoteContext = context.createPackageContext(paquete, 0);
			AssetManager assets = remoteContext.getAssets();
	        InputStream ims = assets.open("drawable-"+ico+"/"+imagen1+".png");
			Drawable u1 = Drawable.createFromStream(ims, null );
			ims.close();
			ims = assets.open("drawable-"+ico+"/"+imagen2+".png");
			Drawable u2 = Drawable.createFromStream(ims, null );
			ims.close();
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_checked},
								    u2);
			states.addState(new int[] { -android.R.attr.state_checked },
								u1);
			// The empty set goes last as a catch-all, for the same first-match reason as in
			// setButton.
			states.addState(new int[] { },
							u1);
						
			if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
	        	b.setBackground(states);
	        	} else {
	        		b.setBackgroundDrawable(states);
	        	}
	       
		}
		catch (Exception e) {e.printStackTrace();
							return false;
		}
		return true;
	}
	/**
	 * Sets one image as the background of any view. devuelve becomes true only after the
	 * background call returns, so false means the image was not applied.
	 */
	public boolean setView(View b,String paquete,String imagen,String ico){
		boolean devuelve=false;
		try {
			Context remoteContext = context.createPackageContext(paquete, 0);
			AssetManager assets = remoteContext.getAssets();
	        InputStream ims = assets.open("drawable-"+ico+"/"+imagen+".png");
			Drawable d1 = Drawable.createFromStream(ims, null );
			ims.close();
			if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
	        	b.setBackground(d1);
	        	} else {
	        		b.setBackgroundDrawable(d1);
	        	}
			devuelve=true;
		}
		catch (Exception e) {e.printStackTrace();
		}
		return devuelve;
	}
	
	/**
	 * Sets the bar's progress drawable from the skin package. Returns true only if everything in
	 * the try block completes without an exception.
	 */
	public boolean setSeekBar(SeekBar b,String paquete,String imagen1,
			String imagen2,String ico){
		boolean devuelve=false;
		try {
			Context remoteContext = context.createPackageContext(paquete, 0);
			AssetManager assets = remoteContext.getAssets();
	        InputStream ims = assets.open("drawable-"+ico+"/"+imagen1+".png");
			Drawable pgrDrawable = Drawable.createFromStream(ims, null );
			ims.close();
			ims = assets.open("drawable-"+ico+"/"+imagen2+".png");
			Drawable progDrawable = Drawable.createFromStream(ims, null );
			ims.close();
			if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
	        	b.setProgressDrawable(progDrawable);
	        	} else {
	        		b.setProgressDrawable(progDrawable);
	        	}
			devuelve=true;
		}
		catch (Exception e) {e.printStackTrace();
		}
		
		return devuelve;
	}
	
	/**
	 * Skins the playlist screen: header logo, header bar and background. A null nombre leaves the
	 * screen untouched, and each setView catches its own failure, so one missing image does not
	 * stop the rest.
	 */
	public void configurarLayoutPL(Activity mact,String nombre,String ico){
		if(nombre!=null){
		ImageView fimv = (ImageView)mact.findViewById(R.id.imv_EncabezadoEq);
		setView(fimv, nombre,"logo_1", ico);
		LinearLayout fvl = (LinearLayout)mact.findViewById(R.id.ll_ContEncabezadoEq);
		setView(fvl, nombre,"encabezado", ico);
		RelativeLayout rvl=(RelativeLayout)mact.findViewById(R.id.idl_pl);			
		setView(rvl,nombre,"fondo_2",ico);
		}
	}
	/**
	 * Skins the filter screen. The four labels take FILTER_COLOR as it stands, because this method
	 * does not reload it, so it holds whatever the last returnStringValue call set, or the black
	 * default.
	 */
	public void configurarLayoutFiltro(Activity mact,String nombre,String ico){
		if(nombre!=null){
		ImageView fimv = (ImageView)mact.findViewById(R.id.imv_EncabezadoEq);
		setView(fimv, nombre,"logo_1", ico);
		TextView tv=(TextView)mact.findViewById(R.id.textView1);
		tv.setTextColor(Color.parseColor(FILTER_COLOR));
		tv=(TextView)mact.findViewById(R.id.textView2);
		tv.setTextColor(Color.parseColor(FILTER_COLOR));
		tv=(TextView)mact.findViewById(R.id.textView3);
		tv.setTextColor(Color.parseColor(FILTER_COLOR));
		tv=(TextView)mact.findViewById(R.id.textView4);
		tv.setTextColor(Color.parseColor(FILTER_COLOR));
		LinearLayout fvl = (LinearLayout)mact.findViewById(R.id.ll_ContEncabezadoEq);		
		setView(fvl,nombre,"encabezado",ico);
		RelativeLayout frl = (RelativeLayout)mact.findViewById(R.id.rl_configure);		
		setView(frl,nombre,"fondo_2", ico);
		Button fb = (Button)mact.findViewById(R.id.filtroBtArtista);			
		setButton(fb, nombre,"boton_artista",ico);
		fb = (Button)mact.findViewById(R.id.filtroBtAlbum);			
		setButton(fb, nombre,"boton_albumes",ico);
		fb = (Button)mact.findViewById(R.id.filtroBtGenero);	
		setButton(fb, nombre,"boton_genero",ico);
		fb = (Button)mact.findViewById(R.id.filtroBtCanciones);	
		setButton(fb, nombre,"boton_anho",ico);
		
		}
	}
	/**
	 * Skins the main player screen, including its text colours, transport buttons, toggles,
	 * containers and header.
	 */
	public void configurarLayoutMain(Activity mact,String nombre,String ico){
		if(nombre!=null){
		// Must run before the setTextColor calls below so that MAIN_COLOR comes from this skin. It
		// also refreshes the other colour fields that configurarLayoutFiltro later reads.
		returnStringValue(nombre);
		TextView tv=(TextView)mact.findViewById(R.id.tvTtitulo);
		tv.setTextColor(Color.parseColor(MAIN_COLOR));
		tv=(TextView)mact.findViewById(R.id.tvArtist);
		tv.setTextColor(Color.parseColor(MAIN_COLOR));
		tv=(TextView)mact.findViewById(R.id.songCurrentDurationLabel);
		tv.setTextColor(Color.parseColor(MAIN_COLOR));
		Button b= (Button)mact.findViewById(R.id.btnPlay);
		// Play shows boton_play when unchecked and boton_pause_activado when checked; the shuffle
		// and shake buttons below follow the same pattern.
		setToggleButton(b, nombre, "boton_play","boton_pause_activado" ,ico);
		b = (Button)mact.findViewById(R.id.btnPrev);
		setButton(b, nombre,"boton_retroc",ico);
		b= (Button)mact.findViewById(R.id.btnNext);
		setButton(b, nombre,"boton_adel",ico);
		b= (Button)mact.findViewById(R.id.btnPL);
		setButton(b, nombre,"boton_opcion",ico);
		b= (Button)mact.findViewById(R.id.btnConf);
		setButton(b, nombre,"boton_ecual",ico);
		b= (Button)mact.findViewById(R.id.btnShuffle);
		setToggleButton(b, nombre, "boton_alea_1","boton_alea_2_activado" ,ico);
		b= (Button)mact.findViewById(R.id.btnShake);
		setToggleButton(b, nombre, "boton_shake","boton_shake_activado" ,ico);		
		LinearLayout vl = (LinearLayout)mact.findViewById(R.id.ll_ContEncabezadoEq);
		setView(vl, nombre,"encabezado", ico);		
		vl = (LinearLayout)mact.findViewById(R.id.main_id);
		setView(vl, nombre,"fondo_1", ico);
		vl = (LinearLayout)mact.findViewById(R.id.ll_contenedorBotones);
		setView(vl, nombre,"contenedor_botones", ico);
		vl = (LinearLayout)mact.findViewById(R.id.ll_contenedorBotonesPequeno);
		setView(vl, nombre,"contenedor_botones", ico);
		ImageView imv=(ImageView)mact.findViewById(R.id.imv_EncabezadoEq);
		setView(imv, nombre, "logo_1",ico);
		
		}
	}
	/**
	 * Works like configurarLayoutEq except for the ids of the background and button bar. Both take
	 * a Dialog, whose findViewById searches the dialog's own content view.
	 */
	public void configurarLayoutConfigure(Dialog mact,String nombre,String ico){
		if(nombre!=null){
		ImageView fimv = (ImageView)mact.findViewById(R.id.imv_EncabezadoEq);
		setView(fimv, nombre,"logo_1", ico);
		LinearLayout fvl = (LinearLayout)mact.findViewById(R.id.ll_ContEncabezadoEq);		
		setView(fvl,nombre,"encabezado", ico);		
		fvl = (LinearLayout)mact.findViewById(R.id.idl_configure);			
		setView(fvl,nombre,"fondo_1",ico);
		
		fvl = (LinearLayout)mact.findViewById(R.id.confllbotonera);			
		setView(fvl,nombre,"contenedor_botones",ico);

		Button b= (Button)mact.findViewById(R.id.btn_guardar);
		setButton(b, nombre,"boton_guradar",ico);
		b= (Button)mact.findViewById(R.id.btn_reset);
		setButton(b, nombre,"boton_restaurar",ico);
		}
	}
	/**
	 * Skins the equalizer dialog: header logo and bar, background, button bar, and the save and
	 * reset buttons.
	 */
	public void configurarLayoutEq(Dialog mact,String nombre,String ico){
		if(nombre!=null){
		ImageView fimv = (ImageView)mact.findViewById(R.id.imv_EncabezadoEq);
		setView(fimv, nombre,"logo_1", ico);
		LinearLayout fvl = (LinearLayout)mact.findViewById(R.id.ll_ContEncabezadoEq);		
		setView(fvl,nombre,"encabezado", ico);		
		fvl = (LinearLayout)mact.findViewById(R.id.idl_Eq);		
		
		
		setView(fvl,nombre,"fondo_1",ico);
		
		fvl = (LinearLayout)mact.findViewById(R.id.eqllbotonera);			
		setView(fvl,nombre,"contenedor_botones",ico);

		Button b= (Button)mact.findViewById(R.id.btn_guardar);
		setButton(b, nombre,"boton_guradar",ico);
		b= (Button)mact.findViewById(R.id.btn_reset);
		setButton(b, nombre,"boton_restaurar",ico);
		}
	}
	
	/**
	 * Reports whether paquete can be opened as a package context. Any exception, including a
	 * missing package or an unset static context, yields false.
	 */
	public static boolean verificarPaquete(String paquete){
		boolean devuelve=false;
		Context remoteContext = null;
		try {
			remoteContext = context.createPackageContext(paquete, 0);
			if(remoteContext!=null){
				devuelve=true;
			}
		}
		catch (Exception e) {
		}
		return devuelve;
		}
	/**
	 * Copies the first item's colours from strings.xml at the asset root. A missing package,
	 * parser and I/O errors are logged, and the previous colours stay.
	 */
	public static void returnStringValue(String paquete){
		Context remoteContext = null;
		 try{try {
			remoteContext = context.createPackageContext(paquete, 0);
		} catch (PackageManager.NameNotFoundException e1) {
			
			e1.printStackTrace();
			return;
		}
		 AssetManager assetManager = remoteContext.getAssets();
         // AssetManager.open throws FileNotFoundException, an IOException, when the package has no
         // such file; the last catch logs it.
         InputStream inputStream = assetManager.open("strings.xml");
		 SAXParserFactory spf = SAXParserFactory.newInstance();
		 // ValuesHandler matches localName, which only a namespace-aware parser always fills in.
		 spf.setNamespaceAware(true);
         SAXParser sp = spf.newSAXParser();
         XMLReader xr = sp.getXMLReader();
         // external entities from the skin package are never loaded
         xr.setEntityResolver(new EntityResolver() {
             @Override
             public InputSource resolveEntity(String publicId, String systemId) {
                 return new InputSource(new StringReader(""));
             }
         });
         // The handler collects one Colores per item element, in document order.
         ValuesHandler dataHandler = new ValuesHandler();
         xr.setContentHandler(dataHandler);
         try {
             xr.parse(new InputSource(inputStream));
         } finally {
             // The stream is closed even when parsing throws, before the outer catch logs the
             // error.
             inputStream.close();
         }
         
         
         List<Colores> items = dataHandler.getItemsList();
         if(items!=null){
        	 
         // Only the first item is used: with two item elements, the second is parsed but ignored.
         // These static fields are what the configurarLayout* methods read.
         ITEM_COLOR_LINEA_1=items.get(0).linea1;
         ITEM_COLOR_LINEA_2=items.get(0).linea2;
         ITEM_COLOR_LINEA_3=items.get(0).linea3;
         FILTER_COLOR=items.get(0).filtro;
         MAIN_COLOR=items.get(0).main;
         	}
     	 }
		 catch (ParserConfigurationException pce)  { Log.e("SAX XML", "sax parse error", pce);
		 } catch (SAXException se)                 { Log.e("SAX XML", "sax error", se);
		 } catch (IOException ioe)                 { Log.e("SAX XML", "sax parse io error", ioe); }
	
}	
}
