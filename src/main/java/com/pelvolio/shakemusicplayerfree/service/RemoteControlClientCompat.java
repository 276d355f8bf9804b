/*
 * Wraps a RemoteControlClient only on SDK 14 and above; on older versions the field stays null and
 * every method does nothing, so callers need no version checks. editMetadata always returns a
 * MetadataEditorCompat, holding a real editor or null, whose put methods return the same object so
 * calls can chain up to apply.
 */
package com.pelvolio.shakemusicplayerfree.service;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.Build;

/**
 * RemoteControlClient en SDK 14 o mayores; en los anteriores no hace nada.
 */
public class RemoteControlClientCompat {
	/**
	 * Package-visible so that RemoteControlHelper can register the real client only when it
	 * exists.
	 */
	RemoteControlClient mActualRemoteControlClient;

	public RemoteControlClientCompat(PendingIntent pendingIntent) {
		if (Build.VERSION.SDK_INT >= 14) {
			mActualRemoteControlClient = new RemoteControlClient(pendingIntent);
		}
	}

	public void setPlaybackState(int state) {
		if (mActualRemoteControlClient != null) mActualRemoteControlClient.setPlaybackState(state);
	}

	public void setTransportControlFlags(int transportControlFlags) {
		if (mActualRemoteControlClient != null) mActualRemoteControlClient.setTransportControlFlags(transportControlFlags);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		return new MetadataEditorCompat(mActualRemoteControlClient == null ? null
				: mActualRemoteControlClient.editMetadata(startEmpty));
	}

	public class MetadataEditorCompat {
		RemoteControlClient.MetadataEditor mActualMetadataEditor;

		/**
		 * Null on older SDKs, and every method below then skips the call.
		 */
		MetadataEditorCompat(RemoteControlClient.MetadataEditor actualMetadataEditor) {
			mActualMetadataEditor = actualMetadataEditor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			if (mActualMetadataEditor != null) mActualMetadataEditor.putString(key, value);
			return this;
		}

		public MetadataEditorCompat putLong(int key, long value) {
			if (mActualMetadataEditor != null) mActualMetadataEditor.putLong(key, value);
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			if (mActualMetadataEditor != null) mActualMetadataEditor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			if (mActualMetadataEditor != null) mActualMetadataEditor.apply();
		}
	}
}
