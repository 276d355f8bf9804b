package com.pelvolio.shakemusicplayerfree.service;

import android.media.AudioManager;

/**
 * Registra el RemoteControlClientCompat en el AudioManager cuando el SDK lo tiene (14 o mayores).
 */
public class RemoteControlHelper {
	public static void registerRemoteControlClient(AudioManager audioManager,
			RemoteControlClientCompat remoteControlClient) {
		if (remoteControlClient.mActualRemoteControlClient != null) {
			audioManager.registerRemoteControlClient(remoteControlClient.mActualRemoteControlClient);
		}
	}
}
