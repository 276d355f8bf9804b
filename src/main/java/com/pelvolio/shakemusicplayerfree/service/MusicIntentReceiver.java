/*
 * Turns system broadcasts into commands for this app's own music service, with each command sent
 * as a startService intent limited to this package by setPackage. When audio is about to become
 * noisy, such as when headphones are unplugged, it shows a toast and sends pause. For media-button
 * events it maps the key code to a play, pause, toggle, stop, skip or rewind action string.
 */
package com.pelvolio.shakemusicplayerfree.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.pelvolio.shakemusicplayerfree.R;

public class MusicIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals( android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.auricular_desconectado), Toast.LENGTH_SHORT).show();
			ctx.startService(new Intent("py.com.twisted.shakeplayer.action.PAUSE").setPackage(ctx.getPackageName()));
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			KeyEvent key = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// Acting only on key-down means one press, which arrives as both a down and an up
			// event, sends a single command.
			if (key.getAction() != KeyEvent.ACTION_DOWN) {
				return;
			}
			switch (key.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				ctx.startService(new Intent("py.com.twisted.shakeplayer.action.PLAY").setPackage(ctx.getPackageName()));
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				ctx.startService(new Intent("py.com.twisted.shakeplayer.action.PAUSE").setPackage(ctx.getPackageName()));
				break;
			// The headset hook falls through to share the toggle action with the play/pause key.
			// Key codes not listed send nothing.
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				ctx.startService(new Intent("py.com.twisted.shakeplayer.action.TOGGLE_PLAYBACK").setPackage(ctx.getPackageName()));
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				ctx.startService(new Intent("py.com.twisted.shakeplayer.action.STOP").setPackage(ctx.getPackageName()));
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				ctx.startService(new Intent("py.com.twisted.shakeplayer.action.SKIP").setPackage(ctx.getPackageName()));
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				ctx.startService(new Intent("py.com.twisted.shakeplayer.action.REWIND").setPackage(ctx.getPackageName()));
				break;
			}
		}
	}
}
