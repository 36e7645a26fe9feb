/*
 * Runs a black, minimal lock screen built on LockScreen that moves between four pages (main, main
 * with notification details, PIN pad and PIN recovery), tracked in uiCurrentPage. createLockscreen
 * binds the views, builds the shared ValueAnimators once and wires the unlocker ring, background
 * gestures and notification area callbacks. The page transitions fade and slide views by starting
 * or reversing those shared animators. Most transitions attach a one-shot listener that removes
 * itself in onAnimationEnd, so each call adds exactly one pending listener. Unlocking runs
 * requestUnlock, then drawSpunta, then the FeedbackListener's onSpuntaDrawn, which calls unlock();
 * a wrong PIN reaches super.onWrongPin only after the ring's own wrong-PIN animation finishes.
 */
package fenrelia.locker.powersaver;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.FloatRange;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.LockScreen;
import fenrelia.locker.TranslucentButton.TapListener;
import fenrelia.locker.WallpaperHelper;
import fenrelia.locker.notification.NotificationItem;
import fenrelia.locker.powersaver.UnlockerView.RingActionsListener;
import fenrelia.locker.powersaver.notification.NotificationArea;
import fenrelia.locker.powersaver.notification.NotificationArea.NotificationAreaListener;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.io.File;

@SuppressLint("NewApi")
public class BlackMinimal extends LockScreen {
    /**
     * Log tag used by every Log.d call in this class.
     */
    protected static final String TAG = "BlackMinimal";
    /**
     * Page codes kept in uiCurrentPage; getUiPageLabel turns them into log text, and any other
     * value (onBackPressed stores -1) logs as "undef".
     */
    static final int UI_MAIN_PAGE = 1;
    static final int UI_PINPAD_PAGE = 2;
    static final int UI_RECOVERY_PAGE = 3;
    /**
     * Main page with the notification details faded in and the clock area faded out by
     * mDetailClockSwapAnimator.
     */
    static final int UI_MAIN_PAGE_NOT_DETAIL = 4;

	/**
	 * Animation lengths in milliseconds: 600 for the clock slide, PIN pad fade-in and recovery
	 * slide-back, 400 for recovery page transitions, 200 for the detail/clock swap, and 100 as a
	 * base (the PIN pad fade-out uses 2x, the battery delay uses /5).
	 */
	private static final int DURATION_LARGE = 600;
    private static final int DURATION_MEDIUM = 400;
    private static final int DURATION_SMALL = 200;
    private static final int DURATION_X_SMALL = 100;
    /**
     * Inclusive threshold: a battery level of 20 or less, when not charging, adds the low-battery
     * text.
     */
    private static final int ALERT_LOW_BATTERY_VALUE = 20;
    /**
     * Thin typeface loaded from assets once and reused if createLockscreen runs again.
     */
    Typeface thin;
    /**
     * UI tag, per il code flow
     */
    int uiCurrentPage = UI_MAIN_PAGE;
    /**
     * Vertical offset in pixels, negative so it moves upward, that the recover-PIN label slides to
     * when the recovery page opens and slides back from when it closes; computed at the end of
     * createLockscreen.
     */
    private float targetRecoverPinY;
    /**
     * Le view
     */
    private TextView mDate;
    private TextView mClock;
    private TextView mAmPm;
    private TextView mBattery;
    private LinearLayout mClockArea;
    private TextView mRecoverPin;
    private UnlockerView mUnlockerView;
    private RelativeLayout mMusicWidget;
    private RelativeLayout mPinPad;
    /**
     * Assigned only in showRecoveryPage, so the showRecoverPageAnimator update listener depends on
     * that method having run first.
     */
    private RecoverPinPage mRecoveryPage;
    private RelativeLayout mBackground;
    private NotificationArea mNotificationArea;
    /**
     * Animatori
     */
    private ValueAnimator clockAnimator;
    private ValueAnimator mBatteryAnimator;
    private ValueAnimator mPinPadAnimator;
    private ValueAnimator mPinPadReverseAnimator;
    private ValueAnimator mDetailClockSwapAnimator;
    /**
     * Rebuilt on every showRecoveryPage call on API 11 and above; hideRecoveryPage reverses
     * whichever instance was built last.
     */
    private ValueAnimator hideMainPageShowRecoveryPageAnimator;
    private ValueAnimator showRecoverPageAnimator;
    /**
     * Last alpha applied by setBackgroundAlpha; onCancel fades from this value back to 1.
     */
    private float backgroundAlpha;

    @Override
    @SuppressLint("NewApi")
    protected void createLockscreen() {
        // The layout id and the wallpaper helper are set before super.createLockscreen(), and
        // every findViewById lookup comes after that call.
        mainLayoutResId = R.layout.blackminimal;
	    testNotification = false;
        //Retrieves wallpaper
        if (mWallpaperHelper == null)
            mWallpaperHelper = new WallpaperHelper(BlackMinimal.this) {
                @Override
                protected Drawable loadWallpaper() {
                    // The LockscreenBackground preference picks the source: 0 gives plain black, 2
                    // gives the system wallpaper, and any other value loads an image saved in the
                    // app's files directory.
                    int mode = Pref.getInt(BlackMinimal.this.getBaseContext(), "LockscreenBackground", 0);
                    Drawable wallpaperDrawable = null;
                    switch (mode) {
                        case 2:
                            WallpaperManager wpm = WallpaperManager.getInstance(BlackMinimal.this.getBaseContext());
                            wallpaperDrawable = wpm.getDrawable();
                            break;
                        case 0:
                            wallpaperDrawable = new ColorDrawable(Color.BLACK);
                            break;
                        default:
                            String path;
                            // The landscape image is stored under a separate file name, so the
                            // file is chosen from the current orientation each time the wallpaper
                            // loads.
                            if (BlackMinimal.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                path = BlackMinimal.this.getFilesDir() + File.separator + "LandscapeBackground";
                                wallpaperDrawable = getDrawablefromCacheOrCreate(path);
                            } else {
                                path = BlackMinimal.this.getFilesDir() + File.separator + "LockscreenBackground";
                                wallpaperDrawable = getDrawablefromCacheOrCreate(path);
                            }
                            // The cache lookup can return null, so bitmap filtering and dithering
                            // are turned off only on a drawable that was actually found.
                            if (wallpaperDrawable != null) {
                                wallpaperDrawable.setFilterBitmap(false);
                                wallpaperDrawable.setDither(false);
                            }
                            break;
                    }
                    return wallpaperDrawable;
                }
            };

        //Layout
        super.createLockscreen();
        mBackground = (RelativeLayout) findViewById(R.id.background);
        mWallpaperHelper.setBackgroundView(mBackground);
        mUnlockerView = (UnlockerView) findViewById(R.id.unlockBubble);
        mUnlockerView.setTouchActionsListener(mRingActionsListener);
        mUnlockerView.setFeedbackListener(mFeedbackListener);
        mBattery = (TextView) findViewById(R.id.battery);
        mClockArea = (LinearLayout) findViewById(R.id.clock_area);
        mClock = (TextView) findViewById(R.id.clock);
        mAmPm = (TextView) findViewById(R.id.ampm);
        mDate = (TextView) findViewById(R.id.data);
        mPinPad = (RelativeLayout) findViewById(R.id.pin_pad);
        mMusicWidget = (RelativeLayout) findViewById(R.id.music_widget);
        mRecoverPin = (TextView) findViewById(R.id.recoverPin);

        //Fonts
        if (thin == null) {
            thin = Typeface.createFromAsset(getAssets(), "thin.ttf");
        }
        mClock.setTypeface(thin);
        mBattery.setTypeface(thin);
        mAmPm.setTypeface(thin);
        setFitSystemWindow();

        // A double tap on the background turns the screen off.
        final GestureDetector gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Log.d(TAG, "DoubleTap detected");
                turnOffScreen();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }
        });

       /*
        * Touch Event on the background
	    * Under the UnlockerView
	    */
        mBackground.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View pV, MotionEvent pEvent) {
                // Any new touch on the background clears the notification area's wake-up state
                // before the gesture detector sees the event.
                if (mNotificationArea != null && pEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mNotificationArea.clearWakeUp();
                }
                return gestureDetector.onTouchEvent(pEvent);
            }
        });
        
        /*
         * Initialize the clock and the date
         */
        onTimeTick();

        // Must run before the notification listener is set, because its callbacks use
        // clockAnimator and mDetailClockSwapAnimator.
        initAnimators();

        //Notification Area
        mNotificationArea = (NotificationArea) findViewById(R.id.NotificationArea);
        mNotificationArea.setNotificationListener(new NotificationAreaListener() {

            @Override
            public void onSenderAreaNeedToBeShown(final View senderArea) {
                Log.d(TAG, "onSenderAreaNeedToBeShown");

                // If the clock is already sliding, the request is dropped rather than queued;
                // otherwise the clock slides up first and the sender area becomes visible only
                // when that slide ends.
                if (!clockAnimator.isRunning()) {
                    clockAnimator.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            senderArea.setVisibility(View.VISIBLE);
                            mNotificationArea.setUiStatus(NotificationArea.UI_SENDER_SHOWN);
                            // Removing itself keeps the next start or reverse of the shared
                            // clockAnimator from showing the sender area again.
                            clockAnimator.removeListener(this);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    clockAnimator.start();
                }
            }

            @Override
            public void onShowNotificationDetail() {
                Log.d(TAG, "showNotificationDetail");
                showNotificationDetail();
            }

            @Override
            public void onNoMoreNotifications() {
                Log.d(TAG, "onNoMoreNotifications");
                hideNotificationArea();
            }

            @Override
            public void onRequestOpenNotification(NotificationItem pNotification) {
                Log.d(TAG, "onRequestOpenNotification");
                // Opening a notification goes through requestUnlock with its PendingIntent, so a
                // PIN-protected screen still asks for the code first.
                requestUnlock(pNotification.getPendingIntent());
            }
        });
        mNotificationArea.checkVisibility();

        //Initialize main page final parameter for PinPad animations
        targetRecoverPinY = -(mSimpleDisplayMetrics.usableHeight - 2* getResources().getDimension(R.dimen.text_margin_bottom))+ tool.dpToPx(48);
	}

    /**
     * Initialize animators needed for the activity
     */
    private void initAnimators() {
        // Distance the clock area moves up to make room for the sender indicator: indicator height
        // plus the top padding, for example 40 + 24 = 64 px.
        float clockY = getResources().getDimension(R.dimen.notification_area_sender_indicator_height) +
                getResources().getDimension(R.dimen.main_padding_top);
        // Property animators need API 11; below that every field here stays null and the callers
        // switch visibility directly instead.
        if (tool.atLeast(11)) {
            // Animator moving the clock area to make room for the notifications area
            clockAnimator = ValueAnimator.ofFloat(0, clockY);
            clockAnimator.setDuration(DURATION_LARGE);
            clockAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            clockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The value is negated so the clock area moves up as the animator runs forward
                    // and back down when it is reversed.
                    mClockArea.setTranslationY(-(Float) animation.getAnimatedValue());
                }
            });
            // Fades the battery text from 1 to 0 over 180 ms after a 20 ms delay (100 / 5);
            // reversing it fades the text back in.
            mBatteryAnimator = ValueAnimator.ofFloat(1, 0f);
            mBatteryAnimator.setDuration(180);
            mBatteryAnimator.setStartDelay(DURATION_X_SMALL / 5);
            mBatteryAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator pAnimation) {
                    float alpha = (Float) pAnimation.getAnimatedValue();
                    mBattery.setAlpha(alpha);
                    // The view is hidden only once alpha reaches exactly 0 and shown again for any
                    // larger value, and the visibility checks avoid setting the same state again.
                    if (alpha == 0F && mBattery.getVisibility() != View.INVISIBLE) {
                        mBattery.setVisibility(View.INVISIBLE);
                    } else if (alpha != 0F && mBattery.getVisibility() != View.VISIBLE) {
                        mBattery.setVisibility(View.VISIBLE);
                    }
                }
            });

            // Each one of the following animators needs a tied set of animators to toggle the
            // transparency of the main elements so the next vector of views is gradually or quickly
            // (depending on the speed of the animation) shown in his place
            // PIN PAD
            mPinPadAnimator = ValueAnimator.ofFloat(0, 1);
            mPinPadAnimator.setDuration(DURATION_LARGE);
            mPinPadAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator pAnimation) {
                    float alpha = (Float) pAnimation.getAnimatedValue();
                    mRecoverPin.setAlpha(alpha);
                    mPinPad.setAlpha(alpha);
                    if (alpha == 0) {
                        mRecoverPin.setVisibility(View.INVISIBLE);
                        mPinPad.setVisibility(View.INVISIBLE);
                    } else {
                        mRecoverPin.setVisibility(View.VISIBLE);
                        mPinPad.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Cross-fade back from the PIN pad to the main page: the value runs 1 to 0 over 200 ms
            // with an accelerating curve.
            mPinPadReverseAnimator = ValueAnimator.ofFloat(1, 0);
            mPinPadReverseAnimator.setDuration(DURATION_X_SMALL * 2);
            mPinPadReverseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // At value 0.3 the PIN pad and label sit at 0.3 alpha while the unlocker,
                    // notification area and clock area sit at 0.7.
                    float alpha = 1 - (float) animation.getAnimatedValue(),
                            alphaI = (float) animation.getAnimatedValue();
                    mRecoverPin.setAlpha(alphaI);
                    mPinPad.setAlpha(alphaI);
                    mUnlockerView.setAlpha(alpha);
                    mNotificationArea.setAlpha(alpha);
                    mClockArea.setAlpha(alpha);

                    // At the end the main views are made visible; during the run the swap to PIN
                    // pad visibility applies only while the page is a main page, so with the
                    // pin-pad page or -1 only the alphas change until the end.
                    if (alphaI == 0) {
                        mRecoverPin.setVisibility(View.INVISIBLE);
                        mPinPad.setVisibility(View.INVISIBLE);
                        mUnlockerView.setVisibility(View.VISIBLE);
                        mNotificationArea.setVisibility(View.VISIBLE);
                        mClockArea.setVisibility(View.VISIBLE);
                    } else if (uiCurrentPage == UI_MAIN_PAGE || uiCurrentPage == UI_MAIN_PAGE_NOT_DETAIL) {
                        mRecoverPin.setVisibility(View.VISIBLE);
                        mPinPad.setVisibility(View.VISIBLE);
                        mUnlockerView.setVisibility(View.INVISIBLE);
                        mNotificationArea.setVisibility(View.INVISIBLE);
                        mClockArea.setVisibility(View.INVISIBLE);
                    }
                }
            });
            mPinPadReverseAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
            // NOTIFICATION AREA
            // Animator needed for notification area intro animation
            mDetailClockSwapAnimator = ValueAnimator.ofFloat(0, 1);
            mDetailClockSwapAnimator.setDuration(DURATION_SMALL);
            mDetailClockSwapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (Float) animation.getAnimatedValue();
                    mNotificationArea.getNotificationDetails().setAlpha(alpha);
                    // Details become GONE only at exactly 0 so they stop taking layout space; any
                    // other value makes them visible.
                    if (alpha == 0F && mNotificationArea.getNotificationDetails().getVisibility() != View.GONE) {
                        mNotificationArea.getNotificationDetails().setVisibility(View.GONE);
                    } else if (mNotificationArea.getNotificationDetails().getVisibility() != View.VISIBLE) {
                        mNotificationArea.getNotificationDetails().setVisibility(View.VISIBLE);
                    }
                    mClockArea.setAlpha(1 - alpha);
                }
            });
            // RECOVERY PIN PAGE
            // Animator needed for recovery pin page intro animation
            showRecoverPageAnimator = ValueAnimator.ofFloat(0, 1);
            showRecoverPageAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator pAnimation) {
                    float alpha = (Float) pAnimation.getAnimatedValue();
                    mRecoveryPage.setAlpha(alpha);
                }
            });
        }
    }

    /**
     * Set the background transparency in order to hide some layout components
     * during unlock dragging
     * 
     * @param backgroundAlpha
     */
	private void setBackgroundAlpha(@FloatRange(from = 0.0, to = 1.0) float backgroundAlpha) {
		// Stored so that onCancel can fade back from the exact alpha the drag reached.
		this.backgroundAlpha = backgroundAlpha;
		Log.d(TAG, "setBackgroundAlpha(), current page: "+ getUiPageLabel(uiCurrentPage));
		if (tool.atLeast(11)) {
			// While notification details are shown the clock area belongs to
			// mDetailClockSwapAnimator, so it is left alone here.
			if (uiCurrentPage != UI_MAIN_PAGE_NOT_DETAIL) {
				mClockArea.setAlpha(this.backgroundAlpha);
			}
			mMusicWidget.setAlpha(this.backgroundAlpha);
			mNotificationArea.setAlpha(this.backgroundAlpha);
		} else {
			if (uiCurrentPage != UI_MAIN_PAGE_NOT_DETAIL) {
				mClockArea.setVisibility(View.INVISIBLE);
			}
			mMusicWidget.setVisibility(View.INVISIBLE);
			mNotificationArea.setVisibility(View.INVISIBLE);
		}

		// At 0 the music widget and notification area are hidden; any other alpha shows them only
		// on a main page, which keeps them hidden behind the PIN pad or recovery page.
		if (this.backgroundAlpha == 0) {
			mMusicWidget.setVisibility(View.INVISIBLE);
			mNotificationArea.setVisibility(View.INVISIBLE);
		} else if (uiCurrentPage == UI_MAIN_PAGE || uiCurrentPage == UI_MAIN_PAGE_NOT_DETAIL) {
			mMusicWidget.setVisibility(View.VISIBLE);
			mNotificationArea.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Hide the notification area and make the clock area visible again
     */
    private void hideNotificationArea() {
        Log.d(TAG, "hideNotificationArea(), current page: "+ getUiPageLabel(uiCurrentPage));
        // The page is set to main before the animation runs, so calls made during the fade already
        // see the main page.
        uiCurrentPage = UI_MAIN_PAGE;
        // ADD LISTENER TO VISIBILITY END
        mDetailClockSwapAnimator.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the details have faded out the sender area is hidden and clockAnimator is
                // reversed, sliding the clock back down to its resting place.
                mNotificationArea.hideSenderArea();
                clockAnimator.reverse();
                mNotificationArea.setUiStatus(NotificationArea.UI_ALL_HIDDEN);
                mDetailClockSwapAnimator.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // Reapplies the 200 ms duration on the shared animator before reversing it back to 0.
        mDetailClockSwapAnimator.setDuration(DURATION_SMALL);
        mDetailClockSwapAnimator.reverse();
    }
    
    /**
     * Funzione che mostra i dettagli della notifica
     */
    private void showNotificationDetail() {
        Log.d(TAG, "showNotificationArea(), current page: "+ getUiPageLabel(uiCurrentPage));
        // Does nothing when the details are already shown, so repeated requests neither add
        // listeners nor restart the fade.
        if (uiCurrentPage != UI_MAIN_PAGE_NOT_DETAIL) {
            // aggiungi un listener per quando l'animazione è finita per cambiare lo stato dei
            // puntatori della notifica
            mDetailClockSwapAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The details start at alpha 0 but visible, so the fade-in begins from an
                    // invisible yet laid-out view.
                    mNotificationArea.getNotificationDetails().setAlpha(0f);
                    mNotificationArea.getNotificationDetails().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The page changes only when the fade completes, so until then
                    // setBackgroundAlpha and onCancel still drive the clock area's alpha.
                    uiCurrentPage = UI_MAIN_PAGE_NOT_DETAIL;
                    mNotificationArea.setUiStatus(NotificationArea.UI_ALL_SHOWN);
                    mDetailClockSwapAnimator.removeListener(this);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mDetailClockSwapAnimator.start();
        }
    }

    /**
     * Reverses the NotificationDetail alpha animation
     */
    private void hideNotificationDetail() {
        Log.d(TAG, "hideNotificationDetail(), current page: " + getUiPageLabel(uiCurrentPage));
        // Accepts the pin-pad page as well, so onScreenOff and onBackPressed can collapse the
        // details from either state; on other pages it does nothing.
        if (uiCurrentPage == UI_MAIN_PAGE_NOT_DETAIL || uiCurrentPage == UI_PINPAD_PAGE) {
            mDetailClockSwapAnimator.addListener(new AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mDetailClockSwapAnimator.removeListener(this);
                    mNotificationArea.setUiStatus(NotificationArea.UI_SENDER_SHOWN);
                    uiCurrentPage = UI_MAIN_PAGE;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            mDetailClockSwapAnimator.reverse();
        }
    }


    /**
     * Imposta l'ora del clock
     */
    @Override
    public void onTimeTick() {
		// Skips the update until all three views have been bound by createLockscreen, because time
		// ticks can arrive before that.
		if (mClock != null && mAmPm != null && mDate != null) {

            // The first element goes to the clock view and the second to the AM/PM view.
            String[] currentTime = getClock();
			mClock.setText(currentTime[0]);
            // Removing the font padding keeps the large thin digits from taking extra space above
            // and below the text.
            mClock.setIncludeFontPadding(false);
			mAmPm.setText(currentTime[1]);

            mDate.setText(getData());
		}
	}

    /**
     * Return the date
     *
     * @return the upper-cased date, shortened when longer than 25 characters
     */
    @Override
    public String getData() {
        // Tries up to three formats, keeping the first whose text is 25 characters or fewer: full
        // weekday and date, then abbreviated weekday, then abbreviated weekday and month.
        String date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY |
                        DateUtils.FORMAT_SHOW_DATE);
        if (date.length() > 25) {
            date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_WEEKDAY |
                            DateUtils.FORMAT_ABBREV_WEEKDAY);
        }
        if (date.length() > 25) {
            date = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_DATE |
                            DateUtils.FORMAT_SHOW_WEEKDAY |
                            DateUtils.FORMAT_ABBREV_WEEKDAY |
                            DateUtils.FORMAT_ABBREV_MONTH);
        }
        // Upper-cased with the inherited locale field rather than the device default.
        return date.toUpperCase(locale);
    }


    /**
     * Request the unlock. If the code has been initialized, it requests
     * the code before unlock.
     * Else it just directly unlocks the sreen.
     */
    @Override
    public void requestUnlock() {
        // Both branches black out the ring and hide the background views; with security the PIN
        // pad opens, otherwise drawSpunta runs and its completion callback, onSpuntaDrawn, calls
        // unlock().
        if (isSecurityProtected()) {
            mUnlockerView.drawBlackUnlocked();
            setBackgroundAlpha(0f);
            showPinPad();
        } else {
            mUnlockerView.drawBlackUnlocked();
            setBackgroundAlpha(0f);
            mUnlockerView.drawSpunta();
        }
    }

	@Override
	@SuppressLint("DefaultLocale")
	public void setBattery(int pBatteryStatus, boolean pCharging) {
		// Looks the battery view up again instead of using mBattery, and does nothing if the
		// layout has no such view.
		TextView battery = (TextView) findViewById(R.id.battery);
		if (battery != null) {
			// Charging takes precedence: 15 while charging gives "15% - " plus the charging text,
			// 15 or 20 unplugged gives the low-battery text, and 21 unplugged gives just "21%".
			if (pCharging) {
				battery.setText(pBatteryStatus + "% - "
						+ getString(R.string.chargingBattery).toUpperCase());
			} else if (pBatteryStatus <= ALERT_LOW_BATTERY_VALUE) {
				battery.setText(pBatteryStatus + "% - "
						+ getString(R.string.low_battery).toUpperCase());
			} else {
				battery.setText(pBatteryStatus + "%");
			}
		}
	}

    /**
     * Listener degli eventi della UnlockerView, ossia di drag verso l'alto
     * sull'icona unlocker
     *
     */
	@SuppressLint("NewApi")
	final RingActionsListener mRingActionsListener = new RingActionsListener() {

		@Override
		public void onCancel() {
            // A cancelled drag fades the battery back in and fades the other main views from the
            // alpha the drag left back to 1.
            if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                mBatteryAnimator.reverse();
                // Built per cancel and not kept, so the shared animators stay untouched.
                ValueAnimator vAnimator = ValueAnimator.ofFloat(backgroundAlpha, 1);
                vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator pAnimation) {
                        final float alpha = (Float) pAnimation.getAnimatedValue();
                        if (uiCurrentPage != UI_MAIN_PAGE_NOT_DETAIL) {
                            mClockArea.setAlpha(alpha);
                        }
                        mMusicWidget.setAlpha(alpha);
                        mNotificationArea.setAlpha(alpha);
                    }
                });
                vAnimator.start();
            } else {
                mBattery.setVisibility(View.VISIBLE);
                if (uiCurrentPage != UI_MAIN_PAGE_NOT_DETAIL) {
                    mClockArea.setVisibility(View.VISIBLE);
                }
                mMusicWidget.setVisibility(View.VISIBLE);
                mNotificationArea.setVisibility(View.VISIBLE);
            }
		}

		@Override
		public void onMove(float pY) {
            // Maps the ring offset to an alpha bounded to 0 and 1: an offset of 0.35 gives (0.95 -
            // 0.35) / 0.6 = 1, 0.65 gives 0.5, and 0.95 or more gives 0.
            float backgroundAlpha = tool.between(0f, (0.95f -pY)/0.6f , 1f);
            Log.d(TAG, "offset: " + pY + "alpha " + backgroundAlpha);

		    setBackgroundAlpha(backgroundAlpha);
		}

		@Override
		public void onStart() {
			// A short vibration marks the start of the drag, and the notification area's wake-up
			// state is cleared just as a background touch does.
			vibrate(50);
            if (mNotificationArea != null) {
                mNotificationArea.clearWakeUp();
            }

            if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                // The fade-out is not restarted while one is running, which would make the battery
                // text jump back to full alpha.
                if (!mBatteryAnimator.isRunning()) {
                    mBatteryAnimator.start();
                }
            } else {
                mBattery.setVisibility(View.INVISIBLE);
            }
		}

		@Override
		public void onComplete() {
            // The background views are hidden before unlocking, so they stay hidden whichever
            // branch requestUnlock takes.
            setBackgroundAlpha(0f);
            requestUnlock();
		}
	};


	@Override
	public void onScreenOff() {
		Log.d(TAG, "onScreenOff(), current page: " + getUiPageLabel(uiCurrentPage));
		// Transient states are collapsed before the screen goes off: the PIN pad closes and
		// notification details fold back to the main page; other pages are left as they are.
		switch (uiCurrentPage) {
			case UI_PINPAD_PAGE:
				hidePinPad();
				break;
			case UI_MAIN_PAGE_NOT_DETAIL:
				hideNotificationDetail();
				break;
		}
		super.onScreenOff();
	}

	@Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed(), current page: "+ getUiPageLabel(uiCurrentPage));
        switch (uiCurrentPage) {
            case UI_PINPAD_PAGE:
                // The page is set to -1 before hiding, so the fade-out's update listener skips its
                // mid-animation visibility swap; onAnimationEnd of hidePinPad then sets the main
                // page.
                uiCurrentPage = -1;
                hidePinPad();
                break;
            case UI_RECOVERY_PAGE:
                hideRecoveryPage();
                break;
            case UI_MAIN_PAGE_NOT_DETAIL:
                hideNotificationDetail();
                break;
            // On the main page, or any other value, back handling falls through to LockScreen.
            default:
                super.onBackPressed();
        }
    }

	@SuppressLint({"NewApi", "DefaultLocale"})
	public void showPinPad() {
		Log.d(TAG, "showPinPad(), current page: "+ getUiPageLabel(uiCurrentPage));
		// hides the notification area and the battery indication when switching to this screen
		if (uiCurrentPage == UI_MAIN_PAGE_NOT_DETAIL || uiCurrentPage == UI_MAIN_PAGE) {
			mNotificationArea.setAlpha(0);
			mNotificationArea.setVisibility(View.GONE);
			// Without notifications the area has no details view.
			if (mNotificationArea.getNotificationDetails() != null)
				mNotificationArea.getNotificationDetails().setVisibility(View.GONE);
			if (mBattery.getVisibility() == View.VISIBLE
					&& tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
				// If the battery fade is already running, the text is hidden at once instead of
				// waiting for the fade to finish.
				if (!mBatteryAnimator.isRunning()) {
					mBatteryAnimator.start();
				} else {
					mBattery.setVisibility(View.INVISIBLE);
				}
			}
		}
        uiCurrentPage = UI_PINPAD_PAGE;
		TextView pinDisplay = (TextView) mPinPad.findViewById(R.id.pin_display);
		mRecoverPin.setText(getResources().getString(R.string.recoverPin).toUpperCase());
		TranslucentButton backspace = (TranslucentButton) mPinPad.findViewById(R.id.button12);
		// The backspace button gets a new tap listener on every call, replacing the previous one.
		backspace.setTapListener(new TapListener() {
			@Override
			public boolean onTap(String pDigit) {
				vibrate(VIBRATOR_TIME_TAP);
				backspace();
				return true;
			}
		});
		// The password variation makes the display show masked characters instead of the digits
		// typed.
		pinDisplay.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
			// Both views start at alpha 0 but visible, so the 600 ms animator fades them in from
			// nothing.
			mPinPad.setAlpha(0f);
			mPinPad.setVisibility(View.VISIBLE);
			mRecoverPin.setAlpha(0f);
			mRecoverPin.setVisibility(View.VISIBLE);
			// A fade-in that is already running is left alone instead of being restarted from 0.
			if (!mPinPadAnimator.isRunning()) {
				mPinPadAnimator.start();
                mPinPadAnimator.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPinPadAnimator.removeListener(this);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
			}
		} else {
			mPinPad.setVisibility(View.VISIBLE);
			uiCurrentPage = UI_PINPAD_PAGE;
		}

        // Tapping the recover-PIN label opens the recovery page after a short vibration.
        mRecoverPin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pV) {
                Log.d(TAG, "RecoverPinPressed");
                vibrate(80);
                showRecoveryPage();
            }
        });
	}

    /**
     * Reverses the PinPad animation for his transparency
     */
    @SuppressLint("NewApi")
    public void hidePinPad() {
        // Does nothing if the layout was never bound; otherwise the typed PIN is cleared first, so
        // reopening the pad starts empty.
        if (mPinPad != null) {
            clearPin();
            if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                mPinPadReverseAnimator.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The unlocker starts at alpha 0 so the reverse animator can fade it in,
                        // and reset() returns the ring to its initial state.
                        mUnlockerView.setAlpha(0f);
                        mUnlockerView.setVisibility(View.VISIBLE);
                        mNotificationArea.setVisibility(View.VISIBLE);
                        mUnlockerView.reset();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPinPad.setVisibility(View.INVISIBLE);
                        mPinPadReverseAnimator.removeListener(this);
                        // The page becomes UI_MAIN_PAGE before setBackgroundAlpha, so it shows
                        // the music widget and notification area again.
                        mMusicWidget.setAlpha(1);
                        // Fades the battery text back in, undoing the fade-out done when the drag
                        // started or the pad opened.
                        mBatteryAnimator.reverse();
                        uiCurrentPage = UI_MAIN_PAGE;
                        setBackgroundAlpha(1f);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                mPinPadReverseAnimator.start();
                // The label is removed right after the fade starts, so it disappears at once
                // rather than fading with the pad.
                mRecoverPin.setVisibility(View.GONE);
            } else { // no animators available, switch views directly
                uiCurrentPage = UI_MAIN_PAGE;
                mRecoverPin.setVisibility(View.GONE);
                mBattery.setVisibility(View.VISIBLE);
                mPinPad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Launch the animations for the final display of the
     * recovery pin page
     */
    @SuppressLint("NewApi")
    public void showRecoveryPage() {
        Log.d(TAG, "showRecoveryPage(), current page: "+ getUiPageLabel(uiCurrentPage));
        // Ignored while already on the recovery page, so repeated taps do not restack the
        // animations.
        if (uiCurrentPage != UI_RECOVERY_PAGE) {
            uiCurrentPage = UI_RECOVERY_PAGE;
            // Clears any digits typed on the PIN pad before leaving it.
            clearPin();
            // Translation animation first transition : from PinPad to static RecoverPinText
            final TranslateAnimation showRecoveryPageAnimation = new TranslateAnimation(
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE,
                    targetRecoverPinY);
            showRecoveryPageAnimation.setDuration(DURATION_MEDIUM);
            showRecoveryPageAnimation.setFillAfter(true);
            showRecoveryPageAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            showRecoveryPageAnimation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation pAnimation) {
                	// Without property animation nothing has faded the unlocker and PIN pad, so
                	// they are hidden as the slide starts.
                	if (!tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                        mUnlockerView.setVisibility(View.INVISIBLE);
                        mPinPad.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation pAnimation) {
                }

                @Override
                public void onAnimationEnd(Animation pAnimation) {
                	// Third stage: once the label reaches the top, the recovery page fades in over
                	// 400 ms after a 100 ms delay.
                	if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
	                    showRecoverPageAnimator.addListener(new AnimatorListener() {
	                        @Override
	                        public void onAnimationStart(Animator animation) {
	                            mRecoveryPage.setAlpha(0F);
	                            mRecoveryPage.setVisibility(View.VISIBLE);
	                        }
	
	                        @Override
	                        public void onAnimationRepeat(Animator animation) {
	                        }
	
	                        @Override
	                        public void onAnimationEnd(Animator animation) {
	                            animation.removeListener(this);
	                        }
	
	                        @Override
	                        public void onAnimationCancel(Animator animation) {
	                        }
	                    });
                        showRecoverPageAnimator.start();
                    } else {
	                	mRecoveryPage.setVisibility(View.VISIBLE);
	                }
                }
            });

            mRecoveryPage = (RecoverPinPage) findViewById(R.id.recovery_pinPage);
            mRecoveryPage.open();
            // The page's back control follows the same path as the system back key on this page.
            mRecoveryPage.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pV) {
                    hideRecoveryPage();
                }
            });
            if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                // The recovery page sits at alpha 0 but visible while the main views fade, so the
                // later fade-in starts from nothing.
                mRecoveryPage.setAlpha(0f);
                mRecoveryPage.setVisibility(View.VISIBLE);
                // First stage: fades the unlocker and PIN pad from 1 to 0 over 400 ms;
                // hideRecoveryPage reverses this same instance to bring them back.
                hideMainPageShowRecoveryPageAnimator = ValueAnimator.ofFloat(1, 0);
                hideMainPageShowRecoveryPageAnimator.addUpdateListener(new AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator pAnimation) {
                        float alpha = (Float) pAnimation.getAnimatedValue();
                        mUnlockerView.setAlpha(alpha);
                        mPinPad.setAlpha(alpha);
                        if (alpha == 0) {
                            mPinPad.setVisibility(View.INVISIBLE);
                            mUnlockerView.setVisibility(View.VISIBLE);
                        } else {
                            mPinPad.setVisibility(View.VISIBLE);
                            mUnlockerView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                hideMainPageShowRecoveryPageAnimator.addListener(new AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator pAnimation) {
                        mRecoveryPage.setAlpha(0f);
                        mRecoveryPage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator pAnimation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator pAnimation) {
                        pAnimation.removeListener(this);
                        // The label slide starts only after the fade-out completes, so the stages
                        // run one after another.
                        mRecoverPin.startAnimation(showRecoveryPageAnimation);
                    }

                    @Override
                    public void onAnimationCancel(Animator pAnimation) {
                    }
                });
                hideMainPageShowRecoveryPageAnimator.setDuration(DURATION_MEDIUM);
                showRecoverPageAnimator.setStartDelay(DURATION_X_SMALL);
                showRecoverPageAnimator.setDuration(DURATION_MEDIUM);
            }
            // On API 11 and above the three stages begin with the fade-out; older devices start
            // straight with the label slide.
            if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
                hideMainPageShowRecoveryPageAnimator.start();
            } else {
                mRecoverPin.startAnimation(showRecoveryPageAnimation);
            }
        }
    }

    @SuppressLint("NewApi")
	public void hideRecoveryPage() {
    	Log.d(TAG, "hideRecoveryPage(), current page: "+ getUiPageLabel(uiCurrentPage));
        // The page becomes the pin-pad page at once, so back presses during the animation are
        // handled as on the PIN pad.
        uiCurrentPage = UI_PINPAD_PAGE;
        // Mirror of the opening slide: the label moves from targetRecoverPinY back to its place
        // over 600 ms.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
                targetRecoverPinY, TranslateAnimation.ABSOLUTE, 0);
        animation.setDuration(DURATION_LARGE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);

        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation pAnimation) {
            	// The recovery page fades out while the label is still moving and becomes GONE
            	// only when that fade ends.
            	if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
	                showRecoverPageAnimator.addListener(new AnimatorListener() {
	                    @Override
	                    public void onAnimationStart(Animator animation) {
	                    }
	
	                    @Override
	                    public void onAnimationRepeat(Animator animation) {
	                    }
	
	                    @Override
	                    public void onAnimationEnd(Animator animation) {
	                        animation.removeListener(this);
	                        mRecoveryPage.setVisibility(View.GONE);
	                    }
	
	                    @Override
	                    public void onAnimationCancel(Animator animation) {
	                    }
	                });
	                showRecoverPageAnimator.reverse();
                } else {
                	mRecoveryPage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation pAnimation) {
            }

            @Override
            public void onAnimationEnd(Animation pAnimation) {
            	// After the label is back in place the fade-out of the PIN pad and unlocker is
            	// reversed, fading them back in.
            	if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
	                hideMainPageShowRecoveryPageAnimator.addListener(new AnimatorListener() {
	                    @Override
	                    public void onAnimationStart(Animator animation) {
                            mPinPad.setVisibility(View.VISIBLE);
	                        mUnlockerView.setVisibility(View.VISIBLE);
	                    }
	
	                    @Override
	                    public void onAnimationRepeat(Animator animation) {
	                    }
	
	                    @Override
	                    public void onAnimationEnd(Animator animation) {
	                        animation.removeListener(this);
	                    }
	
	                    @Override
	                    public void onAnimationCancel(Animator animation) {
	                    }
	                });
	                hideMainPageShowRecoveryPageAnimator.reverse();
                } else {
                	mUnlockerView.setVisibility(View.VISIBLE);
                    mPinPad.setVisibility(View.VISIBLE);
                }
            }
        });
        mRecoverPin.startAnimation(animation);
    }

    /**
     * Callback quando il PIN è sbagliato
     */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onWrongPin() {
		// The base class's wrong-PIN handling is deferred: the ring plays its wrong-PIN animation
		// first, and mFeedbackListener calls super.onWrongPin when it finishes.
		mUnlockerView.onWrongPin();
	}

    /**
     * Callback quando il PIN è corretto
     */
	@SuppressLint("NewApi")
	@Override
	public void onRightCode() {
		// Fades the PIN pad and recover-PIN label out by reversing their fade-in, then draws the
		// success mark whose completion leads to unlock().
		if (tool.atLeast(Build.VERSION_CODES.HONEYCOMB)) {
			mPinPadAnimator.reverse();
		} else {
			mPinPad.setVisibility(View.INVISIBLE);
		}
		mUnlockerView.drawSpunta();
	}

	@Override
	protected void setFitSystemWindow() {
		// Padding is applied only when the display reports a soft navigation bar in portrait.
		if (mSimpleDisplayMetrics.softBarHeightPortrait > 0) {
			if(showStatusBar)
				mMusicWidget.setPadding(0, mSimpleDisplayMetrics.statusBarHeight, 0, 0);
			
			// The bottom padding keeps the background's content above the soft navigation bar.
			mBackground.setPadding(0, 0, 0, mSimpleDisplayMetrics.softBarHeightPortrait);
		}
	}

	@Override
	protected void enableSecurity() {
		super.enableSecurity();
	}

	/**
	 * Callbacks from the UnlockerView once its drawing has finished; they finish the wrong-PIN and
	 * unlock paths started elsewhere in this class.
	 */
	UnlockerView.FeedbackListener mFeedbackListener = new UnlockerView.FeedbackListener() {
		@Override
		public void onWrongPinAnimationDone() {
			// Qualified super call, so the base class's wrong-PIN handling runs instead of this
			// class's override, which would hand it back to the ring again.
			BlackMinimal.super.onWrongPin();
		}

		@Override
		public void onSpuntaDrawn() {
			unlock();
		}
	};

    /**
     * Return a code represented by a string label as prefix
     * @param uiStatus
     *      The uiStatus to be represented. Use the static fields defined in this class
     * @return
     *      The name of the uiStatus represented
     */
    private String getUiPageLabel(int uiStatus) {
        // Used only for logging; any value that is not one of the four page codes, such as -1, is
        // reported as "undef".
        String label = "undef";
        switch (uiStatus) {
            case UI_MAIN_PAGE:
                label = "UI_MAIN_PAGE";
                break;
            case UI_PINPAD_PAGE:
                label = "UI_PINPAD_PAGE";
                break;
	        case UI_RECOVERY_PAGE:
		        label ="UI_RECOVERY_PAGE";
		        break;
	        case UI_MAIN_PAGE_NOT_DETAIL:
		        label = "UI_MAIN_PAGE_NOT_DETAIL";
		        break;
        }
        return label;
    }

}
