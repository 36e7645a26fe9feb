/*
 * Shows a way to recover a forgotten PIN inside a layout inflated from recovery_pin_page. When
 * open() is called, it sends a reset to the stored email address if one is set and the device is
 * online. Otherwise it shows a recovery code and saves a matching new emergency PIN in
 * CryptoPreferences. The preferences object is created in init outside edit mode, used by open()
 * and the code path, and destroyed when the view leaves the window. So open() must only run on a
 * view that is not in edit mode.
 */
package fenrelia.locker.powersaver;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenrelia.library.tool;
import fenrelia.locker.PinManager;
import fenrelia.locker.RecoveryPin;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.logger.Log;

public class RecoverPinPage extends RelativeLayout {
	private static final String TAG = "RecoverPinPage";
	TextView msg;
	TextView recoverycode;
	TranslucentButton back;
	private CryptoPreferences mCryptoPreferences;

	public RecoverPinPage(Context context) {
		super(context);
		init();
	}

	public RecoverPinPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecoverPinPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The layout must be inflated before the findViewById calls, or they find nothing. In the
	 * layout editor no CryptoPreferences is created, so the code path runs only as a preview and
	 * skips its preference write.
	 */
	private void init() {
		inflate(getContext(), R.layout.recovery_pin_page, this);
		msg = (TextView) findViewById(R.id.pin_recovery_msg);
		recoverycode = (TextView) findViewById(R.id.recoverycode);
		back = (TranslucentButton) findViewById(R.id.back);

		if (isInEditMode()) {
			recoverBySecurecode();
		} else {
			mCryptoPreferences = new CryptoPreferences(getContext());
		}
	}

	/** Chooses email or code when the page is opened; the code path stores a new emergency PIN. */
	public void open() {
		if (mCryptoPreferences.isEmailSet() && tool.areWeOnline(getContext())) {
			recoverByEmail();
		} else {
			recoverBySecurecode();
		}
	}

	/**
	 * The recoverycode view is reused to show the email address in bold instead of a code. The
	 * recover button is only made visible on this path.
	 */
	private void recoverByEmail() {
		final String email = mCryptoPreferences.getEmail();
		recoverycode.setText(email);
		recoverycode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		recoverycode.setTypeface(null, Typeface.BOLD);
		msg.setText(R.string.recoverPinByMail);
		Button recoverButton = (Button) findViewById(R.id.pin_recovery_button_recover);
		recoverButton.setVisibility(View.VISIBLE);
		recoverButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After starting the reset for this address, clicking back hands control to
				// whatever listener was given to setOnBackClickListener.
				new PinManager.ResetPin().execute(getContext(), email);
				back.performClick();
			}
		});
	}

	/**
	 * A fresh RecoveryPin is built on every call. Its displayed recovery code and its new PIN
	 * belong together, so each visit by this path replaces the stored emergency PIN, and commit()
	 * is what makes the change stick.
	 */
	private void recoverBySecurecode() {
		RecoveryPin recoveryPin = new RecoveryPin();
		final Context c = getContext();
		recoverycode.setText(recoveryPin.getRecoveryPin());
		msg.setText(String.format(c.getString(R.string.recoverPinByCode),
		        c.getString(R.string.recovery_page)));
		Log.d(TAG, "resetPinOffline");
		if (!isInEditMode()) {
			mCryptoPreferences.setEmergencyPin(recoveryPin.getNewPin());
			mCryptoPreferences.commit();
		}
	}

	public void setOnBackClickListener(final View.OnClickListener ocl) {
		back.setOnClickListener(ocl);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// In edit mode no preferences were made.
		if (isInEditMode())
			return;
		// An IllegalArgumentException from destroy is logged rather than thrown, so detaching the
		// page cannot crash the view hierarchy.
		try {
			mCryptoPreferences.destroy();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onDetachedFromWindow unable to destroy crypto preference" + e.fillInStackTrace());
		}
	}
}
