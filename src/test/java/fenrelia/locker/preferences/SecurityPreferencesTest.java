/*
 * These Robolectric tests drive the PIN settings screen through taps and dialog input, then check
 * what the encrypted CryptoPreferences store holds and how the lock service behaves afterwards.
 * open builds the SecurityPreferences activity, and click, dialog and enter then act on its list
 * and on the latest alert dialog. enter resets the toast record before each OK press, so the toast
 * it returns belongs to that press alone. Each PIN test reads the stored state back through a new
 * CryptoPreferences, and checks the lock screen by building a BlackMinimal service.
 */
package fenrelia.locker.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import fenrelia.locker.PinManagerTest;
import fenrelia.locker.R;
import fenrelia.locker.powersaver.BlackMinimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/** The PIN settings, and the encrypted preferences they write. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPreferencesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SecurityPreferences prefs;

	private void open() {
		prefs = Robolectric.buildActivity(SecurityPreferences.class).setup().get();
	}

	/** Clicks a row of the settings list, as a tap does. */
	private void click(String key) {
		ListView list = prefs.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched by object identity against the Preference for the key. If the key
			// has no row, nothing is clicked.
			if (adapter.getItem(i) == prefs.findPreference(key))
				list.performItemClick(null, i, adapter.getItemId(i));
		}
		// Running the main looper lets the click's posted work run, so the dialog it opens exists
		// before dialog() is called.
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog dialog() {
		// This is fetched again on every call, so after OK the next dialog, such as the confirm
		// step or the email prompt, is the one acted on.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types into a field of the latest dialog and presses OK; returns the toast shown, if any. */
	private static String enter(int field, String text) {
		// Clearing the toasts first means a null result proves that this press showed no toast,
		// not that an earlier one was missed.
		ShadowToast.reset();
		((EditText) dialog().findViewById(field)).setText(text);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	private boolean securityChecked() {
		return ((CheckBoxPreference) prefs.findPreference("securitySystem")).isChecked();
	}

	@Test
	public void createPin_refusesShortAndMismatch_thenLocksTheLockScreen() {
		open();
		assertFalse(securityChecked());
		click("securitySystem");
		assertTrue(((EditText) dialog().findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("The PIN must have 4 digits", enter(R.id.password, "123"));
		// The expected toasts trace the flow: 123 is refused, 1234 is taken silently, the
		// confirmation 4321 mismatches, entry restarts with 1234, and the matching confirmation
		// saves.
		assertEquals(null, enter(R.id.password, "1234"));
		assertEquals("The PINs do not match", enter(R.id.password, "4321"));
		assertEquals(null, enter(R.id.password, "1234"));
		assertEquals("PIN saved", enter(R.id.password, "1234"));
		assertTrue(securityChecked());
		// then the recovery email is asked: a bad one again, a good one kept
		assertEquals("This is not a valid email address", enter(R.id.recoveryEmail, "me@"));
		enter(R.id.recoveryEmail, "me@example.com");

		// A new instance reads from storage, so this proves the dialogs persisted both values.
		CryptoPreferences cp = new CryptoPreferences(app);
		assertEquals("1234", cp.getPin());
		assertEquals("me@example.com", cp.getEmail());

		BlackMinimal lock = Robolectric.buildService(BlackMinimal.class).create().get();
		// The service is idled once after creation so that it loads the stored PIN before being
		// asked whether it is protected.
		ShadowLooper.idleMainLooper();
		assertTrue(lock.isSecurityProtected());
		assertTrue(PinManagerTest.unlocksWith(lock, "1234"));
	}

	@Test
	public void removePin_wrongPinRefused_emergencyPinFromRecoveryCodeAccepted() throws Exception {
		CryptoPreferences cp = new CryptoPreferences(app);
		// The PIN is committed before the activity opens, so the checkbox must start checked.
		cp.setPin("1234");
		cp.commit();
		open();
		assertTrue(securityChecked());

		click("securityReset"); // no email: a recovery code and a new emergency PIN
		// In this case the recovery code is shown in the recoveryEmail field of the dialog.
		String code = ((EditText) dialog().findViewById(R.id.recoveryEmail)).getText().toString();
		PinManagerTest.StandIn standIn = new PinManagerTest.StandIn();
		String emergency;
		try {
			emergency = standIn.recover(code);
		} finally {
			// stop runs in finally so the helper is shut down even if recover throws.
			standIn.stop();
		}
		// the lock screen that comes up next keeps that emergency PIN: it unlocks there
		BlackMinimal lock = Robolectric.buildService(BlackMinimal.class).create().get();
		ShadowLooper.idleMainLooper();
		assertTrue(PinManagerTest.unlocksWith(lock, emergency));

		click("securitySystem");
		// This picks a PIN that is surely wrong: 0001 when the emergency PIN is 0000, otherwise
		// 0000.
		assertEquals("Wrong PIN", enter(R.id.password, emergency.equals("0000") ? "0001" : "0000"));
		// After a wrong PIN is refused, the stored PIN must still be there.
		assertTrue(new CryptoPreferences(app).isPinSet());
		click("securitySystem");
		assertEquals("PIN removed", enter(R.id.password, emergency));
		assertFalse(securityChecked());
		assertFalse(new CryptoPreferences(app).isPinSet());
	}

	@Test
	public void cryptoPreferences_storeNoPlainValue_andTellListenersOfChanges() {
		CryptoPreferences writer = new CryptoPreferences(app);
		writer.setPin("4711");
		writer.setEmail("me@example.com");
		writer.setLockScreenUri("intent:#Intent;component=a/.B;end");
		writer.commit();
		// The raw SharedPreferences file is read here. Three entries match the three values set,
		// and none may contain the plain PIN, domain or component text.
		Map<String, ?> stored = app.getSharedPreferences("cryptoPreferences", 0).getAll();
		assertEquals(3, stored.size());
		for (Object value : stored.values()) {
			// (?s) lets the dot match newlines, so a fragment cannot hide after a line break. The
			// failing value is used as the message.
			assertFalse(String.valueOf(value), String.valueOf(value).matches("(?s).*(4711|example|component).*"));
		}

		CryptoPreferences reader = new CryptoPreferences(app);
		assertEquals("4711", reader.getPin());
		final ArrayList<String> heard = new ArrayList<>();
		reader.addListener(new CryptoPreferences.OnPreferencesChangeListener() {
			@Override
			public void onPreferencesChange() {
				// The listener reads through reader, so the recorded value shows that reader sees
				// what writer committed.
				heard.add(reader.getEmail());
			}
		});
		writer.setEmail("you@example.com");
		writer.commit();
		// Listeners are told through the main looper, so nothing is recorded until it is idled.
		ShadowLooper.idleMainLooper();
		assertEquals("[you@example.com]", heard.toString());

		// After destroy, reader's listener gets no more calls, so the removal below leaves heard
		// at one entry.
		reader.destroy();
		writer.removeEmail();
		writer.commit();
		ShadowLooper.idleMainLooper();
		assertEquals(1, heard.size());
		// A removed email reads back as an empty string, not null.
		assertEquals("", new CryptoPreferences(app).getEmail());
	}
}
