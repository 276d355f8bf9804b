package com.pelvolio.shakemusicplayerfree.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RemoteControlClient;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.eq.DatabaseEq;
import com.pelvolio.shakemusicplayerfree.skins.SkinManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * Clase que define el servicio para reproducir la música en segundo
 * plano. El servicio se controla mediante Intents con las acciones ACTION_*,
 * y contiene un MediaPlayer para reproducir el archivo de audio.
 */

public class MusicService extends Service implements OnCompletionListener, OnPreparedListener, OnErrorListener, 
		MusicFocusable, PrepareMusicRetrieverTask.MusicRetrieverPreparedListener, SensorEventListener {
	
	// Acciones que acepta el servicio.
	public static final String ACTION_STATE_CHANGED = "py.com.twisted.shakeplayer.action.ACTION_STATE_CHANGED" ;
	public static final String ACTION_SELECTED = "py.com.twisted.shakeplayer.action.SELECTED";
	public static final String ACTION_TOGGLE_PLAYBACK = "py.com.twisted.shakeplayer.action.TOGGLE_PLAYBACK";
    public static final String ACTION_PLAY = "py.com.twisted.shakeplayer.action.PLAY";
    public static final String ACTION_PAUSE = "py.com.twisted.shakeplayer.action.PAUSE";
    public static final String ACTION_STOP = "py.com.twisted.shakeplayer.action.STOP";
    public static final String ACTION_SKIP = "py.com.twisted.shakeplayer.action.SKIP";
    public static final String ACTION_REWIND = "py.com.twisted.shakeplayer.action.REWIND";
    public static final String ACTION_URL = "py.com.twisted.shakeplayer.action.URL";
    
    public static boolean isFXok = false;
    /**
     * Keys are the songIndex values already played in the current shuffle round; the values are
     * not read here.
     */
    public static HashMap<Integer, String> PLAYING_RANDOM = new HashMap<Integer, String>();
    
    // Constantes adjustable para el comportamiento de AUDIO FOCUS
    public static final float DUCK_VOLUME = 0.1f; //volumen muy bajo, el AudioFocus se ha perdido pero se permite seguir reproduciendo
    
    /**
     * Shared index into MainActivity.arreglo for the current song.
     */
    public static int songIndex = 0;
    public static int sensX = 3, sensY = 3, sensZ = 3;
    public static boolean isShuffle = false, isShake = false;
    
    // Elemento elegido mientras se recupera la música
    public static String itemSelected = null;
    
    /**
     * Time in ms of the last shake skip.
     */
    private long timestamp = 0;

	/**
	 * Accelerometer reading from the previous event, compared against the next one.
	 */
	private float x;
	private float y;
	private float z;
    
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    
    private static DatabaseEq dbHelper;
    private static SQLiteDatabase database;
	static Cursor cursor;

	HashMap<String, String> currentSong = null;
    
    // Efectos de audio aplicados al MediaPlayer
    public static Equalizer eq = null;
    public static BassBoost bb = null;
    public static Virtualizer vi = null;
    public static PresetReverb pr = null;
    
    static short veq60, veq230, veq910, veq3k, veq14k, vBassBoost, 
	vVirtualizer;
	static int vPreset, vReverb;
    
    public static NotificationManager mNotificationManager;
    
    // Estados, es decir, los intervalos en los que el servicio puede estar al
    // responder a las acciones del usuario.
    public static enum State {
    	// The MediaRetriever is retrieving music.
    	Retrieving,
    	// The MediaPlayer is stopped.
    	Stopped,
    	// The MediaPlayer is preparing.
    	Preparing,
    	// Playback active (media player ready!). (but the media player may actually be 
    	// Playing paused if focus losses temporarily).
    	Playing,
    	// Playback paused by user.
    	Paused,
        Selected
    };
    
	
	// Intent used to build the notification
    Intent intent = null;
	
	// Indicates if the media player is paused by user
	PauseReason mPauseReason = PauseReason.UserRequest;
	
	// indicates the state our service : 
	public static State mState = State.Retrieving;
	
	// if in Retrieving mode, this flag indicates whether we should start 
	// playing immediately when we are ready or not.
	boolean mStartPlayingAfterRetrieve = false;
	
	// if mStartPlayingAfterRetrieve is true, this variable indicates the URL that we 
	// should start playing when we are ready.
	Uri mWhatToPlayAfterRetrieve = null;
	
	enum PauseReason {
		UserRequest, // Paused by user request
		FocusLoss, // Paused because of audio focus loss
	};
	
	// do we have audio focus? 
	enum AudioFocus {
		NoFocusNoDuck, // Sin focus, y sin derecho a bajar el volumen
		NoFocusCanDuck, // Sin focus, pero con el derecho a bajar el volumen
		Focused // Con focus audio
	};
    
	// TEnemos el focus audio actual
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	
	// El objeto AudioFocusHelper, para requisar y abandonar Audio Focus
	AudioFocusHelper mAudioFocusHelper = null;
	
	// el objeto que recupera la música en el dispositivo
	public MusicRetriever mRetriever;
    
	// nuestro objeto MediaPlayer, unico Singleton en todo el app.
	public static MediaPlayer mPlayer = null;
	
	// Songs that failed in a row since the last one was prepared.
	int mFailedSongs = 0;

	String mSongTitle = "";
	String mSongArtist = "";
	String mSongDuration = "";
	boolean mIsStreaming = false;

	private static final int PRIORITY = 1;

	// The component name of MusicIntentReceiver, for use with media button and 
	// remote control APIs
	ComponentName mMediaButtonReceiverComponent;
	
	AudioManager mAudioManager;
	
	// our RemoteControlClientCompat object, which will use remote control APIs available in
	// SDK level >= 14, if they're available.
	RemoteControlClientCompat mRemoteControlClientCompat;

	// Dummy album art we will pass to the remote control (if the APIs are available).
	Bitmap mDummyAlbumArt;

	// The ID we use for the notification.
	final int NOTIFICATION_ID = 12332111;
	
	WifiLock mWifiLock; // mantiene encendido el WiFi mientras se utiliza para streaming
    RemoteViews views = null;
    RemoteViews RemoteNotification = null;
    Notification mNotification = null;
    
    void createMediaPlayerIfNeeded() {
    	if (mPlayer == null) {
	        // Effects are bound to this player's audio session id, so setFX runs only when a new
	        // player (and a new session) is created. A reset player keeps its effects.
	        mPlayer = new MediaPlayer();
	
	        // creating Mediaplayer if not already created
	        // Debemos hacer que MediaPlayer se reproduce en segundo plano, incluso cuando el telefono
	        // se pone en standby (PowerManager.PARTIAL_WAKE_LOCK). Sin embargo esto obliga a utilizar
	        // los permisos android.permission.WAKE_LOCK
	        setFX();
	        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
	        mPlayer.setOnPreparedListener(this);
	        mPlayer.setOnCompletionListener(this);
	        mPlayer.setOnErrorListener(this);
    	}else{
	        // reset returns an existing player to the idle state so a new data source can be set.
	        mPlayer.reset();
    	}
    }
	
	@Override
	public void onCreate() {
    	WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// Create the Retriever and start an asynchronous task that will prepare it
		mRetriever = new MusicRetriever(getContentResolver());
		(new PrepareMusicRetrieverTask(mRetriever, this)).execute();
		
		// create the Audio Focus Helper, if the Audio Focus feature is available (SDK 8 or above)
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		}else{
			// Below SDK 8 focus is treated as always held, so configAndStartMediaPlayer never
			// pauses for focus.
			mAudioFocus = AudioFocus.Focused; // no necesitamos Audio Focus, así que ya lo tenemos.
		}
		
		// default album art and the media button receiver component
		mDummyAlbumArt = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_widget); 
		mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    
	    //Para poder usar el acelerometro y que en vez de usar botones se use movimiento
	    //Get and register sensor
	    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	    // The listener stays registered for the service's lifetime and is removed in onDestroy or
	    // onError.
	    mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
  
    
	/**
	 * Called when we receive an Intent. When we receive an intent sent to us via startService(),
	 * this is the method that gets called. So here we react appropriately depending on the 
	 * Intent's action, which specifies what is being requested of us.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start intent must carry an action, otherwise this throws. Unknown actions fall
		// through and do nothing.
		String action = intent.getAction(); 
		
		if(action.equals(ACTION_TOGGLE_PLAYBACK)){
			 processTogglePlaybackRequest();
	    }else if(action.equals(ACTION_PLAY)){
	    	 processPlayRequest();
	    }else if(action.equals(ACTION_PAUSE)){
	    	 processPauseRequest(); 
	    }else if(action.equals(ACTION_SKIP)){
	    	 processSkipRequest();
	    }else if(action.equals(ACTION_STOP)){
	    	 processStopRequest();
	    }else if(action.equals(ACTION_REWIND)){
	    	 processRewindRequest();
	    }else if(action.equals(ACTION_URL)){
	    	 processAddRequest(intent);
	    }else if(action.equals(ACTION_SELECTED)){
	    	 processItemSelected(); 
	    }
		
		// Means we started the service, but don't want it to
	    // restart in case it's killed.
	    return START_NOT_STICKY;
	}

	void processTogglePlaybackRequest() {
		// Every state other than Paused or Stopped counts as playing here. Preparing and
		// Retrieving therefore take the pause path; during retrieval that only clears the pending
		// start flag.
		if (mState == State.Paused || mState == State.Stopped) {
            processPlayRequest();
            MainActivity.cambiarBotonPlay(true);
        } else {
        	processPauseRequest();
        	MainActivity.cambiarBotonPlay(false);
        }
	}

	void processPlayRequest() {
        if (mState == State.Retrieving) {
        	// If we are still retrieving media, just set the flag to start playing when we're
        	// ready
        	mWhatToPlayAfterRetrieve = null;
        	mStartPlayingAfterRetrieve = true;
        	return;
        }
        
        tryToGetAudioFocus();
		
        if (mState == State.Stopped) {
        	// si el reproductor está parado, simplemente dejar que continue a playNextSong
        	playNextSong(null);
        	// This cancels the notification that setUpAsForeground just posted; onPrepared posts
        	// it again through updateNotification once preparation finishes.
        	mNotificationManager.cancelAll();
        }else if (mState == State.Paused) {
        	// If we're paused, just continue playback and restore the 'foreground service'
        	// state.
        	//Iniciar el Player
        	mState = State.Playing;
        	setUpAsForeground(mSongTitle, mSongArtist);
        	configAndStartMediaPlayer();
        }
            
        // Tell any remote controls that our playback state is 'playing'.
        if (mRemoteControlClientCompat != null) {
        	mRemoteControlClientCompat
	            .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        
        if(mNotification!= null && mNotificationManager!= null){
        	
        	// Only the layout built for SDK 11 and above (remote_control) has the play/pause image
        	// with a click handler, so only that layout gets the icon swap.
        	if (Build.VERSION.SDK_INT >= 11){
        		String pack = BaseDatos.getSkinPackageName();
        		new SkinManager(this);
        		String imageName = "boton_pause_activado";
        		
        		// Skin images are loaded from another installed package's assets at
        		// drawable-<resolution>/<name>.png. Any failure is printed, and the image shown
        		// before is kept.
        		if(pack != null && pack.trim().length() > 0){
		    		try {
						Context context=createPackageContext(pack, 0);
					    AssetManager am=context.getAssets();
						Drawable d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
						mNotification.contentView.setImageViewBitmap(R.id.imageViewPlay, ((BitmapDrawable) d1).getBitmap());
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}else{
		    		mNotification.contentView.setImageViewResource(R.id.imageViewPlay, R.drawable.boton_pause_activado);
		    	}
		    	
		    	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		    	updateNotification();
        	}else{
        		updateNotification();
        	}
        }
        
	}
	

	void processPauseRequest() {
        if (mState == State.Retrieving) {
        	// If we are still retrieving media, just clear the flag so playback doesn't start
        	// when we're ready
        	mStartPlayingAfterRetrieve = false;
        	return;
        }
        
        if (mState == State.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            mState = State.Paused;
            // The player is kept while paused. relaxResources(false) only drops foreground state
            // and the WiFi lock.
            mPlayer.pause();
            relaxResources(false); // while paused, we always retain the MediaPlayer
        }

        // Tell any remote controls that our playback state is 'paused'.
        if (mRemoteControlClientCompat != null) {
        	mRemoteControlClientCompat
	            .setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
      	}
		
        if(mNotification!= null && mNotificationManager!= null){
        	
        	if (Build.VERSION.SDK_INT >= 11){
        		String pack = BaseDatos.getSkinPackageName();
        		new SkinManager(this);
        		String imageName = "boton_play";
        		
        		if(pack != null && pack.trim().length() > 0 && mNotification!=null){
		    		try {
						Context context=createPackageContext(pack, 0);
					    AssetManager am=context.getAssets();
						Drawable d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
						mNotification.contentView.setImageViewBitmap(R.id.imageViewPlay, ((BitmapDrawable) d1).getBitmap());
					} catch (Exception e) {
						e.printStackTrace();
					}
		    	}else{
		    		mNotification.contentView.setImageViewResource(R.id.imageViewPlay, R.drawable.boton_play);
		    	}
		    	
		    	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		    	updateNotification();
        	}else{
        		updateNotification();
        	}
        }
	}
	
	/**
	 * Regresar al anterior tema si es que queda en el historial
	 */
	void processRewindRequest() {
		if(MainActivity.arreglo != null){
			if (mState == State.Playing || mState == State.Paused){
				// playNextSong avanza uno, por eso se retrocede dos
				if(songIndex > 0){
					// This steps back two because the playNextSong(null) call below advances one;
					// from index 5 it goes to 3 and then plays 4. From index 1 it goes to -1, and
					// playNextSong advances that to 0.
					songIndex = songIndex - 1 - 1;
				}else{
					// From the first song, playNextSong advances this to the last one.
					songIndex = MainActivity.arreglo.size() - 2;
				}
			}
			
			// In shuffle mode the previous song comes from the backMusic history instead of
			// songIndex. The last entry is played and then dropped from the list.
			if(isShuffle && MainActivity.backMusic.size() > 0){
				HashMap<String, String> itemBack = MainActivity.backMusic.get(MainActivity.backMusic.size()-1);
				playNextSong(itemBack, Integer.valueOf(itemBack.get("id")));
				MainActivity.backMusic.remove(MainActivity.backMusic.get(MainActivity.backMusic.size()-1));
			}else{
				tryToGetAudioFocus();
				playNextSong(null);
				MainActivity.cambiarBotonPlay(true);
				
				String pack = BaseDatos.getSkinPackageName();
				String imageName = "";
				
		        if(mNotification!= null && mNotificationManager!= null){
		        	
		        	if (Build.VERSION.SDK_INT >= 11){
		        		imageName = "boton_pause_activado";
		        		
		        		if(pack != null && pack.trim().length() > 0 && mNotification!=null){
				    		try {
								Context context=createPackageContext(pack, 0);
							    AssetManager am=context.getAssets();
								Drawable d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
								mNotification.contentView.setImageViewBitmap(R.id.imageViewPlay, ((BitmapDrawable) d1).getBitmap());
							} catch (Exception e) {
								e.printStackTrace();
							}
				    	}else{
				    		mNotification.contentView.setImageViewResource(R.id.imageViewPlay, R.drawable.boton_pause_activado);
				    	}
				    	
				    	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		        	}else{
		        		updateNotification();
		        	}
		        }
			}
		}
	}
	
	
	void processSkipRequest() {
		if(MainActivity.arreglo != null){
			if (mState == State.Playing || mState == State.Paused || 
					mState == State.Stopped || mState == State.Preparing) {
				if(MainActivity.arreglo.size() > 0){
					// The current song is pushed onto backMusic before advancing, so a shuffle
					// rewind can return to it. songIndex must be a valid index into arreglo.
					HashMap<String, String> currentItem = MainActivity.arreglo.get(songIndex);
					tryToGetAudioFocus();
					MainActivity.backMusic.add(currentItem);
					playNextSong(null);
					MainActivity.cambiarBotonPlay(true);
				}
			}
			
	        if(mNotification!= null && mNotificationManager!= null){
	        	if (Build.VERSION.SDK_INT >= 11){
	        		String pack = BaseDatos.getSkinPackageName();
					String imageName = "boton_pause_activado";
					
					if(pack != null && pack.trim().length() > 0 && mNotification!=null){
			    		try {
							Context context=createPackageContext(pack, 0);
						    AssetManager am=context.getAssets();
							Drawable d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
							mNotification.contentView.setImageViewBitmap(R.id.imageViewPlay, ((BitmapDrawable) d1).getBitmap());
						} catch (Exception e) {
							e.printStackTrace();
						}
			    	}else{
			    		mNotification.contentView.setImageViewResource(R.id.imageViewPlay, R.drawable.boton_pause_activado);
			    	}
			    	mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	        	}else{
	        		updateNotification();
	        	}
	        }
		}
	}
	
	void processItemSelected(){
		if(mState == State.Playing || mState == State.Paused || mState == State.Stopped){
			tryToGetAudioFocus();
			// A non-null marker means playNextSong plays arreglo.get(songIndex) without advancing.
			// The sender must set songIndex before sending ACTION_SELECTED.
			playNextSong("ItemSelected");
		}else if(mState == State.Retrieving){
			// During retrieval this marker makes onMusicRetrieverPrepared play the selected index
			// instead of advancing.
			itemSelected = "itemSelected";
			processPlayRequest();
		}
	}

	/**
	 * Processes a request to stop the music.
	 */
	void processStopRequest() {
		processStopRequest(false);
		mNotificationManager.cancelAll();
	}
	
	/**
	 * force stops from any state; it is used when no song can be found.
	 */
	void processStopRequest(boolean force) {
        if (mState == State.Playing || mState == State.Paused || force) {
        	mState = State.Stopped;
        	    	
	    	// let go of all resources...
	    	relaxResources(true);
	    	giveUpAudioFocus();
	    	
	    	// Tell any remote controls that our playback state is 'stopped'.
	    	if (mRemoteControlClientCompat != null) {
	    		mRemoteControlClientCompat
		            .setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
	      	}
	    	
	    	
			// The effects belong to the released player's session. They are released and nulled so
			// the next player gets new ones from setFX.
			if(eq != null){
				eq.release();
			}
			
			if(bb != null){
				bb.release();
			}
			
			if(vi != null){
				vi.release();
			}
			
			if(pr != null){
				pr.release();
			}
	        
			eq = null;
			bb = null;
			vi = null;
			pr = null;
	    	
	        mNotificationManager.cancelAll();
			
	        // service is no longer necessary.
	        stopSelf();
        }
	}
	
	/** Stops playback and (optionally) releases the Media Player. */
	void relaxResources(boolean releaseMediaPlayer) {
		// stop being a foreground service
		stopForeground(true);
        
		// stop and release the Media Player, if it's available
		if (releaseMediaPlayer) {
			if (mPlayer != null) {
				mPlayer.reset();
		        mPlayer.release();
		        mPlayer = null;
			}
		}
		
		// we can also release the Wifi lock, if we're holding it
		if (mWifiLock.isHeld()) mWifiLock.release();
	}
	
	void giveUpAudioFocus() {
		// The focus state changes only if abandoning focus succeeded.
		if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null &&
                mAudioFocusHelper.abandonFocus()) {
			mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}
	
	/**
	 * Reconfigura MediaPlayer de acuerdo al estado actual de Audio Focus.
	 */
	void configAndStartMediaPlayer() {
		// Requires a prepared mPlayer; it is called only from Playing paths.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
			// si no se tiene focus, no se debe utilizar recursos de audio; si tenemos el
			// MediaPlayer en estado playing, debería ser parado.
			if (mPlayer.isPlaying()) mPlayer.pause();
			return;
		}
		else if (mAudioFocus == AudioFocus.NoFocusCanDuck){
			mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);  // estamos en estado Duck, por lo cual 
			// reducir el volumen hasta que el foco vuelva
		}else {
			mPlayer.setVolume(1.0f, 1.0f); // tenemos foco, a tope
		}
		
		if (!mPlayer.isPlaying()) mPlayer.start();
		MainActivity.mHandler.removeCallbacks(MainActivity.mUpdateTimeTask);
		MainActivity.updateProgressBar();
		
	}
	
	void processAddRequest(Intent intent) {
		if (mState == State.Retrieving) {
			mWhatToPlayAfterRetrieve = intent.getData();
			mStartPlayingAfterRetrieve = true;
		}
		else if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
	    	// set the source of the media player!
		
			tryToGetAudioFocus();
	    	// ACTION_URL intents must carry data; only its non-null string matters to
	    	// playNextSong.
	    	playNextSong(intent.getData().toString());
		}
	}

	void tryToGetAudioFocus() {
		
		if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus())
			mAudioFocus = AudioFocus.Focused;
	}

	/**
	 * Called when media player is done preparing.
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		// The media player is done preparing. That means we can start playing!
		mState = State.Playing;
		mFailedSongs = 0;
		updateNotification();
		configAndStartMediaPlayer();
	}
	
	/**
	 * Called when media player is done playing current song.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		// The finished song goes onto the back history before moving on.
		HashMap<String, String> itemBack = MainActivity.arreglo.get(songIndex);
		MainActivity.backMusic.add(itemBack);
		playNextSong(null);
	}
	 
	/**
	 * Actualiza la notificación con los datos de la canción actual.
	 */
	void updateNotification() {
		if(Build.VERSION.SDK_INT < 11){
			mNotification.contentView.setTextViewText(R.id.tx_artista, currentSong.get("linea5"));
			mNotification.contentView.setTextViewText(R.id.tx_cancion, currentSong.get("linea1"));
			Bitmap bitmap = BitmapFactory.decodeFile(currentSong.get("songPath"));
			if (bitmap != null) mNotification.contentView.setImageViewBitmap(R.id.remotelogo, bitmap);
			else if(mNotification != null)mNotification.contentView.setImageViewResource(R.id.remotelogo, R.drawable.logo_2);
			Intent resultIntent = new Intent(MusicService.this, MainActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = resultPendingIntent;
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}else{
			// The SDK 11+ layout shows "linea5 - linea1" in the single tx_artista view.
			mNotification.contentView.setTextViewText(R.id.tx_artista, currentSong.get("linea5")+" - "+currentSong.get("linea1"));
			Bitmap bitmap = BitmapFactory.decodeFile(currentSong.get("songPath"));
			if (bitmap != null) mNotification.contentView.setImageViewBitmap(R.id.remotelogo, bitmap);
			else if(mNotification != null)mNotification.contentView.setImageViewResource(R.id.remotelogo, R.drawable.logo_2);
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}
	 
	/**
	 * Configurar este servicio como un servicio foreground. El estado de la aplicación
	 * va a cambiar a un servicio modo en segundo plano, y tener una notificación accesible al usuario.
	 */
	void setUpAsForeground(String songTitle, String songArtist) {
		// The pre-11 notification has no button handlers; tapping it opens MainActivity with its
		// parent stack.
		if(Build.VERSION.SDK_INT < 11){
			RemoteNotification = new RemoteViews(getPackageName(), R.layout.remote_notification);    
			mNotification = new Notification();
			mNotification.icon = R.drawable.boton_shake;
			mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
			mNotification.contentView = RemoteNotification;
			Intent resultIntent = new Intent(MusicService.this, MainActivity.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = resultPendingIntent;
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}else{
			intent = new Intent(this, MainActivity.class);
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        mNotification = new Notification();
	        mNotification.icon = R.drawable.boton_shake;
	        mNotification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
	        mNotification.contentIntent = pi;

	        views = new RemoteViews(getPackageName(), R.layout.remote_control);
	        mNotification.contentView = views;

	        // Set the on click listeners for the buttons
	        intent = new Intent(ACTION_REWIND).setPackage(getPackageName());
	        // Each button uses its own view id as the request code, so the three service
	        // PendingIntents stay separate.
	        PendingIntent piRewind = PendingIntent.getService(this, R.id.btnPrev, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.btnPrev, piRewind);
	        
	        intent = new Intent(ACTION_TOGGLE_PLAYBACK).setPackage(getPackageName());
	        PendingIntent piPlayPause = PendingIntent.getService(this, R.id.btnPlay, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.imageViewPlay, piPlayPause);
	        
	        intent = new Intent(ACTION_SKIP).setPackage(getPackageName());
	        PendingIntent piSkip = PendingIntent.getService(this, R.id.btnNext, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.btnNext, piSkip);
	        
	        String pack = BaseDatos.getSkinPackageName();
			String imageName = "";
  		
	    	// If a skin image fails partway, the images applied before the failure stay in place.
	    	if(pack != null && pack.trim().length() > 0){
	    		try {
	    			imageName = "fondo_widgets";
					Context context=createPackageContext(pack, 0);
				    AssetManager am=context.getAssets();
					Drawable d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
					mNotification.contentView.setImageViewBitmap(R.id.rl_notificication_fondo, ((BitmapDrawable) d1).getBitmap());
					imageName = "boton_pause_activado";
					d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
					mNotification.contentView.setImageViewBitmap(R.id.imageViewPlay, ((BitmapDrawable) d1).getBitmap());
					imageName = "boton_adel";
					d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
					mNotification.contentView.setImageViewBitmap(R.id.btnNext, ((BitmapDrawable) d1).getBitmap());
					imageName = "boton_retroc";
					d1 = Drawable.createFromStream(am.open("drawable-" + MainActivity.resolution + "/" +imageName+".png"), null); 
					mNotification.contentView.setImageViewBitmap(R.id.btnPrev, ((BitmapDrawable) d1).getBitmap());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
		}
		startForeground(NOTIFICATION_ID, mNotification);
	}
	
	/**
     * Called when there's an error playing media. When this happens, the media player goes to 
     * the Error state. We reset the media player and move on to the next song, or stop once every
     * song has failed.
     */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mState = State.Stopped;
        relaxResources(false); // createMediaPlayerIfNeeded resets it for the next song
        giveUpAudioFocus();
        // After an error the accelerometer listener stays unregistered, so shake skipping stops
        // until the service is created again.
        mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        mNotificationManager.cancelAll();
        // mPlayer is kept, so the sequential pick moves on from the failed song, with audio focus
        // asked for again so that it plays.
        if (++mFailedSongs < MainActivity.arreglo.size()) {
        	tryToGetAudioFocus();
        	playNextSong(null);
        } else {
        	processStopRequest(true);
        }
        // Returning true tells MediaPlayer the error was handled, so onCompletion is not called as
        // well.
        return true; // true indicates we handled the error
	}

	@Override
	public void onGainedAudioFocus() {
		// Only restarts playback that was Playing; a user pause stays paused.
		mAudioFocus = AudioFocus.Focused;
		
		// restart media player with new focus settings
		if (mState == State.Playing)
			configAndStartMediaPlayer();
	}

	@Override
	public void onLostAudioFocus(boolean canDuck) {
		// mState stays Playing. configAndStartMediaPlayer pauses the player (no duck) or drops it
		// to DUCK_VOLUME (duck), and onGainedAudioFocus can later resume it at full volume.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // Restart media player with new focus settings
        if (mPlayer != null && mPlayer.isPlaying())
        	configAndStartMediaPlayer();
	}

	@Override
	public void onMusicRetrieverPrepared() {
		// Done retrieving!
		mState = State.Stopped;
		
		// Si fueron pulsado y debemos empezar a reproducir de inmediato,
		// hacerlo.
		if (mStartPlayingAfterRetrieve) {
			tryToGetAudioFocus();
			if(itemSelected == null){
				playNextSong(null);
			}else{
				playNextSong("itemSelected");
				itemSelected = null;
			}
		}
	}
	
	@Override
	public void onDestroy() {
		mState = State.Stopped;
		
		// Ya no necesitamos todos los recursos utilizados / MediaPlayer y liberarlos
		relaxResources(true);
		giveUpAudioFocus();
		
		mNotificationManager.cancelAll();
		mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		
	}
	
	 
	/**
	 * Reproduce la siguiente canción. Si el modo shuffle está activo, entonces reproduce aleatoriamente.
	 * Si en el modo no aleatorio, entonces reproducir el siguiente tema en la lista.
	 */
	void playNextSong(String manualUrl) {
		mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer
        
		// Only IOException is caught. A non-numeric "id" (Integer.parseInt) or "linea6"
		// (Long.parseLong for the duration metadata) throws NumberFormatException out of this
		// method.
		try {
		    mIsStreaming = false;
		    if (MainActivity.arreglo.isEmpty()) {
		    	processStopRequest(true); // no songs: stop everything!
		    	return;
		    }
		    	
		    // Establecer la URI adecuada?
		    if(isShuffle && manualUrl == null) {
		    	// Choose a random index in the music catalog that is a playlist song
		    	Random mRandom = new Random();
		    	// Clears the played set once every index has been used, so the loop below always
		    	// has a free index to find. Without this it would spin forever on a fully played
		    	// list. The list must be non-empty here, because nextInt(0) throws.
		    	if(PLAYING_RANDOM.size() >= MainActivity.arreglo.size()) PLAYING_RANDOM = new HashMap<Integer, String>();
		    	// Picks indices at random until one is hit that is not yet in PLAYING_RANDOM. Each
		    	// song therefore plays once per round.
		    	songIndex = mRandom.nextInt(MainActivity.arreglo.size());
		    	while(PLAYING_RANDOM.containsKey(songIndex)){
		    		songIndex = mRandom.nextInt(MainActivity.arreglo.size());
		    	}
		    	PLAYING_RANDOM.put(songIndex, songIndex+"");
		    	
			
			}else if (manualUrl == null){
				// Sequential advance wraps after the last entry; with 4 songs, index 3 goes to 0.
				if(songIndex < MainActivity.arreglo.size()-1) songIndex++;   
				else songIndex = 0;
				// mPlayer is null after relaxResources(true), which happens on stop and on the
				// first start. In those cases sequential playback begins again at index 0.
				if(mPlayer == null)songIndex = 0;
			}
			
			currentSong = MainActivity.arreglo.get(songIndex);
			if (currentSong == null) {
				processStopRequest(true); // stop everything!
				return;
			}
			
			// The player is reset, or freshly created, before setDataSource, since a data source
			// can only be set on an idle player.
			createMediaPlayerIfNeeded();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// The source is always the MediaStore entry for the song at songIndex. A non-null
			// manualUrl only stops songIndex from changing; the string itself is never used as a
			// source.
			mPlayer.setDataSource(getApplicationContext(), ContentUris.withAppendedId(
	                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.parseInt(MainActivity.arreglo.get(songIndex).get("id"))));
			MainActivity.setData(songIndex,currentSong.get("linea1"), currentSong.get("linea2"), currentSong.get("linea3"));
			mDummyAlbumArt = BitmapFactory.decodeFile(currentSong.get("songPath"));
			mSongTitle = currentSong.get("linea1");
			mSongArtist = currentSong.get("linea5");
			mSongDuration = currentSong.get("linea6");
			// Must be Preparing before prepareAsync; onPrepared then moves it to Playing and
			// starts playback.
			mState = State.Preparing;
			// setUpAsForeground builds mNotification. It has to run before prepareAsync, because
			// onPrepared calls updateNotification, which dereferences mNotification and
			// currentSong.
			setUpAsForeground(currentSong.get("linea1"), currentSong.get("linea5"));
			
			// En SDK 14+ o mayores.
			// Autodetect whether the Media Button Receivers are supported
			// Ahora vinculamos los eventos de los botones de multimedia con el servicio.
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
			
			// create a remote control
			if (mRemoteControlClientCompat == null) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				intent.setComponent(mMediaButtonReceiverComponent);
				mRemoteControlClientCompat = new RemoteControlClientCompat(
						PendingIntent.getBroadcast(this  , 0 , intent, 0));
				
				RemoteControlHelper.registerRemoteControlClient(mAudioManager,
						mRemoteControlClientCompat);
			}
			
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
							RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
							RemoteControlClient.FLAG_KEY_MEDIA_STOP |
							RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
			
			// Actualiza la información del remoto control.
			mRemoteControlClientCompat.editMetadata(true)
			.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.get("linea5"))
			.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, currentSong.get("linea4"))
			.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.get("linea1"))
			.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, Long.parseLong(currentSong.get("linea6")))
			.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt)
			.apply();
			
		    // Inicializar el MediaPlayer de manera asincrona. Vamos a ser notificados
			// via OnPrepared de nuestro reproductor cuando estamos listos o por 
	        // OnError en caso de error.
			mPlayer.prepareAsync();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Retries with the next song. Because manualUrl is null, each failure moves songIndex
			// one step on, or picks another random index in shuffle mode. Once every song has
			// failed in a row, playback stops.
			if (++mFailedSongs < MainActivity.arreglo.size()) playNextSong(null); //skip this song and move on to next
			else processStopRequest(true);
		}
	}
	
	void playNextSong(HashMap<String, String> lItem, int position) {
		mState = State.Stopped;
        relaxResources(false); // release everything except MediaPlayer
        
		try {
			if(lItem != null) currentSong = lItem;
			
			if (lItem == null) {
				processStopRequest(true); // stop everything!
				return;
			}
			
			createMediaPlayerIfNeeded();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			//DataSource
			mPlayer.setDataSource(getApplicationContext(), ContentUris.withAppendedId(
	                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.parseInt(lItem.get("id"))));
			// indexOf compares maps by content and returns -1 if the item is no longer in the
			// list; songIndex then points at the first song, so skip and completion stay in range.
			int index = MainActivity.arreglo.indexOf(lItem);
			songIndex = Math.max(index, 0);
			MainActivity.setData(index,lItem.get("linea1"), lItem.get("linea2"), lItem.get("linea3"));
			mSongTitle = lItem.get("linea1");
			mDummyAlbumArt = BitmapFactory.decodeFile(lItem.get("songPath"));
			mState = State.Preparing;
			// setUpAsForeground does not read its title and artist parameters. The notification
			// text comes from currentSong in updateNotification, which is why currentSong is set
			// above.
			setUpAsForeground(lItem.get("linea1"), lItem.get("linea6"));
			
			// En SDK 14+ o mayores.
			// Autodetect whether the Media Button Receivers are supported
			// Ahora vinculamos los eventos de los botones de multimedia con el servicio.
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
			
			// create a remote control
			if (mRemoteControlClientCompat == null) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				intent.setComponent(mMediaButtonReceiverComponent);
				mRemoteControlClientCompat = new RemoteControlClientCompat(
						PendingIntent.getBroadcast(this  , 0 , intent, 0));
				
				RemoteControlHelper.registerRemoteControlClient(mAudioManager,
						mRemoteControlClientCompat);
			}
			
			mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
							RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
							RemoteControlClient.FLAG_KEY_MEDIA_STOP |
							RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
			
			// Actualiza la información del remoto control.
			mRemoteControlClientCompat.editMetadata(true)
			.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, lItem.get("linea5"))
			.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, lItem.get("linea4"))
			.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, lItem.get("linea1"))
			.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, Long.parseLong(lItem.get("linea6")))
			.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt)
			.apply();
			
		    // Inicializar el MediaPlayer de manera asincrona. Vamos a ser notificados
			// via OnPrepared de nuestro reproductor cuando estamos listos o por 
	        // OnError en caso de error.
			mPlayer.prepareAsync();
		} catch (IOException ex) {
			ex.printStackTrace();
			playNextSong(null); //skip this song and move on to next
		}
	}
	
	
	/** No se permite enlazar con el servicio; siempre devuelve null. */
    @Override
    public IBinder onBind(Intent bindIntent) {
        return null;
    }
    
    @Override
	@SuppressLint("NewApi")
	public void onTaskRemoved(Intent rootIntent) {
    	mNotificationManager.cancelAll();
		super.onTaskRemoved(rootIntent);
	}

    
    @Override
    public boolean stopService(Intent name) {
    	mNotificationManager.cancelAll();
    	return super.stopService(name);
    }
	
	public static synchronized Equalizer getEq(){
		return eq;
	}
	
	public static BassBoost getBb(){
		return bb;
	}
	
	public static void setBb(BassBoost bb) {
		MusicService.bb = bb;
	}
	
	public static Virtualizer getVi(){
		return vi;
	}
	
	public static void setVi(Virtualizer vi) {
		MusicService.vi = vi;
	}
	
	public void setFX(){
		try 
		{
			// Audio effects need API level 9; on older devices no effects are created and no
			// stored settings are read.
			if (Build.VERSION.SDK_INT < 9) 
			{
				return;
			}
			if(mPlayer != null)
			{
				
				// All four effects attach to the player's session with priority 1. isFXok becomes
				// true only when all four were created and enabled. Effects left from a player
				// released without them, as at destroy, are released first.
				if(eq != null) eq.release();
				if(bb != null) bb.release();
				if(vi != null) vi.release();
				if(pr != null) pr.release();
				eq = new Equalizer(PRIORITY, mPlayer.getAudioSessionId());
				bb = new BassBoost(PRIORITY, mPlayer.getAudioSessionId()); 
				vi = new Virtualizer(PRIORITY, mPlayer.getAudioSessionId());
				pr = new PresetReverb(PRIORITY, mPlayer.getAudioSessionId());
				
				vi.setEnabled(true);
				eq.setEnabled(true);
				pr.setEnabled(true);
				bb.setEnabled(true);
				
				isFXok  = true;
			}
		} catch (Exception ex)
		{
			// When effect creation fails, the stored equalizer settings are not read.
			Toast.makeText(getApplicationContext(), R.string.error_fx, Toast.LENGTH_SHORT).show(); 
			ex.printStackTrace();
			return;
		}
        
        // Only rows with def = 'none' are read. Columns 1 to 9 are read by position, and when
        // several rows match, the last one wins.
        String where = "def = 'none'";
		
        dbHelper = new DatabaseEq(this);
		database = dbHelper.getWritableDatabase();
		
		cursor = database.query("equalizador_conf", null,
				where,null, null, null, null);
		
		if (cursor != null) 
		{
			if(cursor.moveToFirst()){
				if (cursor.moveToFirst()) 
				{
					do 
					{	
						veq60 = cursor.getShort(1);
						veq230 = cursor.getShort(2);
						veq910 = cursor.getShort(3);
						veq3k = cursor.getShort(4);
						veq14k = cursor.getShort(5);
						vPreset = cursor.getInt(6);
						vBassBoost = cursor.getShort(7);
						vVirtualizer = cursor.getShort(8);
						vReverb = cursor.getInt(9);
	
					}while (cursor.moveToNext());
				}

				dbHelper.close();
				database.close();
				cursor.close();

				// -100 indica que no hay configuración guardada
				if(veq60 == -100 || veq230 == -100 || veq910 == -100 || veq3k == -100 ||
				veq14k == -100 || vPreset == -100 || vBassBoost == -100 || vVirtualizer == -100
				|| vReverb == -100){
					// Without saved settings, the equalizer uses preset 0 and bass boost and
					// virtualizer get strength 0.
					eq.usePreset((short) 0);
					vi.setStrength((short) 0);
					bb.setStrength((short) 0);
					pr.setPreset((short) 0);	
					
				}else{
					// Stored band values are offsets from the lowest level of the range, in
					// millibels. With a range minimum of -1500, a stored 1500 gives level 0. Bands
					// 0 to 4 are set, so the equalizer must have at least five bands.
					getEq().setBandLevel((short) 0,(short) (veq60+eq.getBandLevelRange()[0]));
					getEq().setBandLevel((short) 1,(short) (veq230+eq.getBandLevelRange()[0]));
					getEq().setBandLevel((short) 2,(short) (veq910+eq.getBandLevelRange()[0]));
					getEq().setBandLevel((short) 3,(short) (veq3k+eq.getBandLevelRange()[0]));
					getEq().setBandLevel((short) 4,(short) (veq14k+eq.getBandLevelRange()[0]));
	
					getBb().setStrength(vBassBoost);
					getVi().setStrength(vVirtualizer);
					pr.setPreset((short) vReverb);
				}
			}
		}
	}

    
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// not implemented
		
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
		// Sensor callbacks and any other code locking on the service are serialized, so the stored
		// x, y, z and timestamp are read and written together.
		synchronized (this) {
			if(isShake){
				long curTime = System.currentTimeMillis();
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					
					// Integer division makes this a two second cooldown between shake skips: 1999
					// ms gives 1999/2000 = 0 and 2000 ms gives 1. Because timestamp starts at 0,
					// the first shake after start passes.
					if ((curTime - timestamp) / 2000 > 0) {
						
						// The previous reading used here is overwritten on every accelerometer
						// event (see below), even during the cooldown. So a skip needs a jump of
						// more than 2 on x or y between two consecutive readings.
						if(Math.abs(x-event.values[0]) > 2 || Math.abs(y-event.values[1]) > 2){
							
							 // Each axis must exceed both its own sensitivity and 3, and z must
							 // exceed three times sensZ. With the defaults of 3 this means |x| >
							 // 3, |y| > 3 and |z| > 9, all in the same event.
							 if(Math.abs(event.values[0]) >  sensX && Math.abs(event.values[0]) > 3){
					    		 if(Math.abs(event.values[1]) >  sensY && Math.abs(event.values[1]) > 3){
					    			 if(Math.abs(event.values[2]) >  (sensZ*3) && Math.abs(event.values[2]) > 3){
					    				
					    				 processSkipRequest();
					    				 // Restarts the cooldown from the moment of the skip, not
					    				 // from when the shake began.
					    				 timestamp = System.currentTimeMillis();
					    			}
					    		}
					    	}
						}
					} 
			    	x = event.values[0];
			    	y = event.values[1];
			    	z = event.values[2];
					
					break;
				}
			}
		}
	}

	

}
