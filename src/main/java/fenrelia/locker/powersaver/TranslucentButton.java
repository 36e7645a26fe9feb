/*
 * A variant of the locker TranslucentButton that uses a thin digit font, has no stroke, and does
 * nothing in performAction.
 */
package fenrelia.locker.powersaver;

import android.content.Context;
import android.util.AttributeSet;

public class TranslucentButton extends fenrelia.locker.TranslucentButton {

	public TranslucentButton(Context context) {
		super(context);
	}

	public TranslucentButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TranslucentButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init() {
		// These fields are set before super.init() so the base setup reads the thin font and zero
		// stroke.
		digitFontName = "thin.ttf";
		strokeWidth = 0;
		super.init();
	}

	@Override
	protected void onSizeChanged(int pW, int pH, int pOldw, int pOldh) {
		super.onSizeChanged(pW, pH, pOldw, pOldh);
	}

	/**
	 * Beyond the enabled check this adds no action, so a click here does nothing on its own.
	 */
	@Override
	public void performAction() {
		if (!isEnabled()) { return; }
	}
}
