/*
 * Binds a list of string maps to list rows, one map per row, by filling the item layout's three
 * text lines and an optional image. Text comes from the keys "linea1", "linea2" and "linea3",
 * colored from SkinManager's color strings, and art is loaded by ImageLoader from the row's
 * "songPath". The inflater is static and reset by each constructor, so all instances share the
 * most recent one.
 */
package com.pelvolio.shakemusicplayerfree.lista.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    private Activity activity;
    
    /**
     * The array is not read, and data is set only by the other constructor.
     */
    public LazyAdapter(Activity host,String[] array) {
        activity = host;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }
    
    
    public LazyAdapter(Activity host, ArrayList<HashMap<String, String>> arreglo) {
        activity = host;
        data=arreglo;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    /**
     * The list is held by reference, so the row count follows later changes made to that same
     * list.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the row's map, so callers read row data from their own list by
     * index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as is, so every field below must be set again on each bind.
        if(convertView==null)
            vi = inflater.inflate(R.layout.item, null);

        TextView linea1 = (TextView)vi.findViewById(R.id.linea1);
        ImageView image = (ImageView)vi.findViewById(R.id.image);
        TextView linea2 = (TextView)vi.findViewById(R.id.linea2);
        TextView linea3 = (TextView)vi.findViewById(R.id.linea3);
        
        // Colors are reapplied on each bind; Color.parseColor throws IllegalArgumentException if a
        // skin color string cannot be parsed.
        linea1.setTextColor(Color.parseColor(SkinManager.ITEM_COLOR_LINEA_1));
        linea2.setTextColor(Color.parseColor(SkinManager.ITEM_COLOR_LINEA_2));
        linea3.setTextColor(Color.parseColor(SkinManager.ITEM_COLOR_LINEA_3));
        
        // Setting all values in listview
        linea1.setText(data.get(position).get("linea1"));
        linea2.setText(data.get(position).get("linea2"));
        linea3.setText(data.get(position).get("linea3"));
        String songpath = data.get(position).get("songPath");
        
        // Art is loaded, by song path, only when "art" is present and does not contain "NO"; a
        // recycled row hidden for another song is shown again.
        if (data.get(position).get("art") != null && (!data.get(position).get("art").contains("NO")) ){
            image.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(songpath, image);
        } else { 
        	image.setVisibility(View.GONE);
        	imageLoader.DisplayImage("", image); // Para que pase de largo y no cargue nada en la imagen
        }
        return vi;
    }
}
