/*
 * Runs the static MusicRetriever.prepare on the AsyncTask executor and, once it returns, calls the
 * listener from onPostExecute on the main thread, so the listener must not be null.
 */
package com.pelvolio.shakemusicplayerfree.service;

import android.os.AsyncTask;

/**
 * Prepara el MusicRetriever en segundo plano y avisa al listener cuando termina.
 */
public class PrepareMusicRetrieverTask extends AsyncTask<Void, Void, Void> {
	MusicRetriever mRetriever;
	MusicRetrieverPreparedListener mListener;

	public PrepareMusicRetrieverTask(MusicRetriever retriever, MusicRetrieverPreparedListener listener) {
		mRetriever = retriever;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		MusicRetriever.prepare();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mListener.onMusicRetrieverPrepared();
	}

	public interface MusicRetrieverPreparedListener {
		public void onMusicRetrieverPrepared();
	}
}
