package com.pelvolio.shakemusicplayerfree.service;

import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Build;

/**
 * Vincula los botones multimedia con el receptor dado (SDK 8 o mayores).
 */
public class MediaButtonHelper {
	public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager,
			ComponentName receiver) {
		if (Build.VERSION.SDK_INT >= 8) {
			audioManager.registerMediaButtonEventReceiver(receiver);
		}
	}
}
