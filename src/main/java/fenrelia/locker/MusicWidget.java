/*
 * A lock-screen view that shows the current track and sends playback commands to the playing app.
 * When attached, it registers a receiver for a new and an old music-info broadcast and, after 150
 * ms, broadcasts a request for that info. Replies set the current player package, the title and
 * artist text and the play/pause icon, and they can show or hide the widget. Button taps become
 * media key codes sent to the player's package. A swipe hides the widget, sets the static
 * isDismissed flag so it stays hidden, and may send a dismiss command to the notifier package.
 */
package fenrelia.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fenrelia.library.SwipeDismissTouchListener;
import fenrelia.library.tool;
import fenrelia.logger.Log;

public class MusicWidget extends FrameLayout {
	/**
	 * Set by setId in init after the super constructor has run, so it replaces any id given in
	 * layout attributes.
	 */
	public static final int VIEWID = 87284;
	private static final String TAG = "MusicWidget";
	/**
	 * Set by the first ACTION_MUS_INFO broadcast and never cleared here. After that, old-format
	 * broadcasts are dropped and KEY_DISMISS is sent to the notifier.
	 */
	protected boolean v2Available;
	private SwipeDismissTouchListener dismissTouchListener;

	public MusicWidget(Context context) {
		super(context);
		init();
	}

	public MusicWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MusicWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	static final String ACTION_MUS_INFO = "fenrelia.smartlauncher.notifier.MusicInfo";
	static final String ACTION_MUS_INFO_OLD = "fenrelia.MusicInfo";
	// broadcast sent to request the current music info
	static final String ACTION_MUS_GETINFO = "fenrelia.smartlauncher.getMusicInfo";
	static final String ACTION_MUS_CONTROL = "fenrelia.smartlauncher.notifier.MusicControl";
	static final String NOTIFIER_PACKAGENAME = "fenrelia.smartlauncher.notifier";
	
	static final String CMDNAME = "command";
	static final String CMDTOGGLEPAUSE = "togglepause";
	static final String CMDSTOP = "stop";
	static final String CMDPAUSE = "pause";
	static final String CMDNEXT = "next";
	static final String CMDPREVIOUS = "previous";

	/**
	 * Package name taken from the "currentPlayer" extra. While it is empty, sendKey sends nothing.
	 */
	String mCurrentPlayer = ""; // empty to avoid null exception

	protected boolean widgetEnabled;
	protected ImageView togglePlayPauseView;
	protected TextView titleView;
	protected TextView artistView;
	protected View nextView;
	protected View previousView;
	/**
	 * An ACTION_MUS_INFO broadcast marks v2 as available and makes the widget itself unclickable.
	 * Old-format broadcasts go on only while no v2 broadcast has been seen. Broadcasts that pass
	 * these checks fall through to the shared player and track handling below.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			switch (intent.getAction()) {
			// dichiariamo di posseder v2
			case ACTION_MUS_INFO:
				v2Available = true;
				setClickable(false);
				
				Log.v(TAG, "MUSINFO received " +intent.toURI());
				break;
			// riceviamo l'info vecchio stile, in questo caso
			// eseguiamo il receiver solo se v2 non e' disponibile
			case ACTION_MUS_INFO_OLD:
				if (!v2Available) {
					Log.v(TAG, "MUSINFO OLD received " +intent.toURI());
				} else {
					return;
				}
			}

			/*
			 * this block handles the current player
			 */
			if (intent.hasExtra("currentPlayer")) {

				// The player is updated only when the extra is present, so a broadcast without it
				// keeps the previous player.
				final String currentPlayer = intent
						.getStringExtra("currentPlayer");

				handleRemotePlayer(currentPlayer);
			}
			getTrack(intent);
		}
	};
	static final String SERVICECMD = "com.android.music.musicservicecommand";

	protected boolean mVisible = false;
	/**
	 * Starts true, so a swipe before any info has arrived still tries to send KEY_DISMISS.
	 */
	protected boolean isPlaying = true;

	public void init() {

		// If in edit mode we always enable widget
		if (!isInEditMode()) {
			// Outside edit mode the context must be a LockScreen, or this cast throws
			// ClassCastException.
			widgetEnabled = ((LockScreen) getContext()).musicWidgetEnabled;
		} else {
			widgetEnabled = true;
		}
		setVisibility(GONE);

		// isDismissed is static, so this reset applies to every instance.
		isDismissed = false;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot set to true, the children are added to this FrameLayout, which lets
		// the findViewById calls below find them.
		inflater.inflate(R.layout.musicwidget, this, true);
		setId(VIEWID);
		

		togglePlayPauseView = (ImageView) findViewById(R.id.button_toggleplay);
		togglePlayPauseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				 Log.d(TAG, "onclick");
				MusicWidget.this.onClick(pV);
			}
		});
		togglePlayPauseView.setLongClickable(false);

		nextView = findViewById(R.id.button_next);
		nextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				 Log.d(TAG, "onclick");
				MusicWidget.this.onClick(pV);
			}
		});
		nextView.setLongClickable(false);
		previousView = findViewById(R.id.button_prev);
		previousView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View pV) {
				 Log.d(TAG, "onclick");

				MusicWidget.this.onClick(pV);
			}
		});
		previousView.setLongClickable(false);
		titleView = (TextView) findViewById(R.id.title);
		artistView = (TextView) findViewById(R.id.artist);

		// API 12 or more
		if (tool.atLeast(12)) {
			// Create a generic swipe-to-dismiss touch listener.
			dismissTouchListener = new SwipeDismissTouchListener(
					this,
					null,
					new SwipeDismissTouchListener.DismissCallbacks() {
						@Override
						public boolean canDismiss(Object token) {
							return true;
						}

						@Override
						public void onDismiss(View view, Object token) {
							// The flag is set before hiding, so later toggleVisibility(true) calls
							// will not show the widget again.
							isDismissed = true;
							toggleVisibility(false);
							if (isPlaying)
								sendKey(KEY_DISMISS);
						}
					});
			setOnTouchListener(dismissTouchListener);
		}
		
	}

	/**
	 * Does nothing when the widget is already in the requested state; for example, calling it with
	 * true while visible changes nothing. Showing clears LockScreen.lockVolumeKey and hiding sets
	 * it.
	 */
	public void toggleVisibility(boolean pVisible) {
		final int currentVisibility = getVisibility();
		if (pVisible && currentVisibility != View.VISIBLE && !isDismissed) {
			Log.d(TAG, "Show music widget");
			setVisibility(View.VISIBLE);
			LockScreen.lockVolumeKey = false;
			mVisible = true;
			
		} else if (!pVisible && currentVisibility != View.GONE) {
			Log.d(TAG, "Hide music widget");
			LockScreen.lockVolumeKey = true;
			setVisibility(View.GONE);
			mVisible = false;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		// Recomputed on every attach because onDetachedFromWindow clears it; while it is false,
		// getTrack ignores broadcasts.
		widgetEnabled = isInEditMode() || ((LockScreen) getContext()).musicWidgetEnabled;
		final IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_MUS_INFO);
		iFilter.addAction(ACTION_MUS_INFO_OLD);
		// Each attach must be paired with the unregister in onDetachedFromWindow. Unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		getContext().registerReceiver(mReceiver, iFilter);
		// Request music info

		postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Request MUSIC INFO");
				Intent i = new Intent(ACTION_MUS_GETINFO);
				getContext().sendBroadcast(i);
			}
		}, 150);

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		widgetEnabled = false;
		getContext().unregisterReceiver(mReceiver);

		super.onDetachedFromWindow();
	}

	/**
	 * An empty name hides the widget, but a non-empty one does not show it; only getTrack shows
	 * it, and only while playing.
	 */
	private void handleRemotePlayer(String pCurrentPlayer) {
		mCurrentPlayer = pCurrentPlayer;
		if ("".equals(mCurrentPlayer)) {
			toggleVisibility(false);
		}

	}

	/**
	 * A sentinel code, separate from the media key codes used here, that sendKey routes to the
	 * notifier instead of the player.
	 */
	public static final int KEY_DISMISS = Integer.MAX_VALUE;
	protected static boolean isDismissed = false;
	public static 
	final boolean DISMISSABLE = false;

	/**
	 * gets the title, artist and playing state of the current track
	 * and updates UI variables
	 */

	public void getTrack(Intent intent) {

		// A stopped player only switches the icon to play and does not hide the widget. A null
		// track or artist keeps the previous text.
		if (widgetEnabled) {
			final String artist = intent.getStringExtra("artist");
			final String track = intent.getStringExtra("track");

			isPlaying = intent.getBooleanExtra("playing", false);
			if (isPlaying) {
				toggleVisibility(true);
				togglePlayPauseView.setImageResource(R.drawable.media_pause);
			} else {
				togglePlayPauseView.setImageResource(R.drawable.media_play);
			}

			if (track != null) {
				titleView.setText(track);
				titleView.setSelected(true);

			}
			if (artist != null) {
				artistView.setText(artist);
			}

		}
	}

	/**
	 * Clicks from views with any other id are ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.button_toggleplay) {
			togglePause(v);

		} else if (v.getId() == R.id.button_next) {
			playNext(v);

		} else if (v.getId() == R.id.button_prev) {
			playPrevious(v);
		}
	}

	private void togglePause(View v) {
		sendKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
	}

	private void playNext(View v) {
		sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
	}

	private void playPrevious(View v) {
		sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
	}

	/**
	 * A KEY_DISMISS without v2 is dropped. Other codes are sent as an ordered ACTION_MEDIA_BUTTON
	 * broadcast limited to the player's package: first an ACTION_DOWN event, then the same intent
	 * with an ACTION_UP event.
	 */
	private void sendKey(int pKeyEvent) {

		if (mCurrentPlayer != null && !mCurrentPlayer.equals("")) {
			if (v2Available && pKeyEvent == KEY_DISMISS) {
				final Intent i = new Intent(ACTION_MUS_CONTROL);
				// target the notifier package explicitly
				i.setPackage(NOTIFIER_PACKAGENAME);
				// The code is put as an int under the "command" key.
				i.putExtra(CMDNAME, pKeyEvent);
				getContext().sendBroadcast(i);
				Log.d(TAG, "Request dismiss Player to " + NOTIFIER_PACKAGENAME);
			} else if (pKeyEvent != KEY_DISMISS) {
				// Try to simulate broadcast as coming from the OS
				final Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);
				i.setPackage(mCurrentPlayer);
				i.putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(KeyEvent.ACTION_DOWN, pKeyEvent));
				getContext().sendOrderedBroadcast(i, null);
				// putExtra replaces the ACTION_DOWN event on the same intent, so the second
				// broadcast carries only the ACTION_UP event.
				i.putExtra(Intent.EXTRA_KEY_EVENT,
						new KeyEvent(KeyEvent.ACTION_UP, pKeyEvent));

				Log.d(TAG, "Sending event " + pKeyEvent + " to "
						+ mCurrentPlayer);
				getContext().sendOrderedBroadcast(i, null);

			}

		}
	}

}
