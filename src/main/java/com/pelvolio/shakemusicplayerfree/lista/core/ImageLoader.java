package com.pelvolio.shakemusicplayerfree.lista.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;

/**
 * Carga en un ImageView la imagen del archivo dado, guardando en memoria las ya leídas.
 */
public class ImageLoader {
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}

	/** Una ruta vacía no carga nada. */
	public void DisplayImage(String path, ImageView imageView) {
		if (path == null || path.length() == 0) return;
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) return;
			cache.put(path, bitmap);
		}
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}
}
