package fenrelia.locker.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import fenrelia.logger.Log;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The locker's secret preferences: PIN, emergency PIN, recovery email and the lock screen intent.
 * They live in a private file of their own, each value AES-encrypted with a random IV, under a key
 * derived from the package name and the device id. Setters change the loaded values; commit()
 * writes them. A change written by any instance reloads that value here and calls the listeners,
 * until destroy().
 */
public class CryptoPreferences {
	private static final String TAG = "CryptoPreferences";
	private static final String FILE_NAME = "cryptoPreferences";
	private static final String KEY_PIN = "pin";
	private static final String KEY_EMERGENCY_PIN = "emergencyPin";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_LOCKSCREEN = "lockScreenUri";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public interface OnPreferencesChangeListener {
		void onPreferencesChange();
	}

	private final SharedPreferences mPrefs;
	private final SecretKeySpec mKey;
	private final Map<String, String> mValues = new HashMap<>();
	/** Keys set or removed here and not yet committed. */
	private final Set<String> mChanged = new HashSet<>();
	private final ArrayList<OnPreferencesChangeListener> mListeners = new ArrayList<>();

	// SharedPreferences keeps its listeners weakly, so this one is held by a field.
	private final SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key == null) {
				reload();
			} else if (!mChanged.contains(key)) {
				load(key);
			}
			for (OnPreferencesChangeListener l : new ArrayList<>(mListeners))
				l.onPreferencesChange();
		}
	};

	public CryptoPreferences(Context context) {
		mPrefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		mKey = deriveKey(context.getPackageName() + "/" + deviceId, context.getPackageName());
		reload();
		mPrefs.registerOnSharedPreferenceChangeListener(mPrefsListener);
	}

	public String getPin() {
		return get(KEY_PIN);
	}

	public void setPin(String pin) {
		set(KEY_PIN, pin);
	}

	public boolean isPinSet() {
		return !getPin().equals("");
	}

	/** Removes the PIN together with the emergency PIN that recovers it. */
	public void removePin() {
		set(KEY_PIN, null);
		set(KEY_EMERGENCY_PIN, null);
	}

	public String getEmergencyPin() {
		return get(KEY_EMERGENCY_PIN);
	}

	public void setEmergencyPin(String pin) {
		set(KEY_EMERGENCY_PIN, pin);
	}

	public String getEmail() {
		return get(KEY_EMAIL);
	}

	public void setEmail(String email) {
		set(KEY_EMAIL, email);
	}

	public boolean isEmailSet() {
		return !getEmail().equals("");
	}

	public void removeEmail() {
		set(KEY_EMAIL, null);
	}

	/** The lock screen intent as a URI (Intent.toUri(0)). */
	public void setLockScreenUri(String uri) {
		set(KEY_LOCKSCREEN, uri);
	}

	public void setLockScreenUri(Intent intent) {
		setLockScreenUri(intent.toUri(0));
	}

	/** The stored lock screen URI, or null when none is stored. */
	public String getLockScreenUri() {
		String uri = mValues.get(KEY_LOCKSCREEN);
		return uri == null || uri.equals("") ? null : uri;
	}

	/** No lock screen at all: stored as an empty URI. */
	public void setNoLockScreen() {
		set(KEY_LOCKSCREEN, "");
	}

	/** False after setNoLockScreen, until a URI is stored. */
	public boolean isLockScreenSet() {
		String uri = mValues.get(KEY_LOCKSCREEN);
		return uri == null || !uri.equals("");
	}

	/** True while no URI has been stored: this app's own lock activity is meant. */
	public boolean isLockScreenDefault() {
		return mValues.get(KEY_LOCKSCREEN) == null;
	}

	/** Encrypts and writes the values changed since the last commit or reload. */
	public void commit() {
		SharedPreferences.Editor editor = mPrefs.edit();
		Set<String> changed = new HashSet<>(mChanged);
		for (String key : changed) {
			String value = mValues.get(key);
			if (value == null)
				editor.remove(key);
			else
				editor.putString(key, encrypt(value));
		}
		// Cleared first, so the change notifications of this commit reload nothing.
		mChanged.clear();
		editor.commit();
	}

	/** Reads every value again, dropping what was not committed. */
	public void reload() {
		mValues.clear();
		mChanged.clear();
		for (String key : mPrefs.getAll().keySet())
			load(key);
	}

	/** Stops listening for changes. */
	public void destroy() {
		mPrefs.unregisterOnSharedPreferenceChangeListener(mPrefsListener);
		mListeners.clear();
	}

	public void addListener(OnPreferencesChangeListener listener) {
		mListeners.add(listener);
	}

	private String get(String key) {
		String value = mValues.get(key);
		return value == null ? "" : value;
	}

	private void set(String key, String value) {
		String old = mValues.get(key);
		if (value == null ? old == null : value.equals(old))
			return;
		if (value == null)
			mValues.remove(key);
		else
			mValues.put(key, value);
		mChanged.add(key);
	}

	private void load(String key) {
		String stored = mPrefs.getString(key, null);
		String value = stored == null ? null : decrypt(stored);
		if (value == null)
			mValues.remove(key);
		else
			mValues.put(key, value);
	}

	private static SecretKeySpec deriveKey(String password, String salt) {
		try {
			SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] key = f.generateSecret(new PBEKeySpec(password.toCharArray(), salt.getBytes(UTF8), 1000, 128)).getEncoded();
			return new SecretKeySpec(key, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 of IV followed by the AES/CBC cipher text. */
	private String encrypt(String value) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] data = c.doFinal(value.getBytes(UTF8));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain value, or null when it cannot be read (another key, damaged data). */
	private String decrypt(String stored) {
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, 16));
			return new String(c.doFinal(in, 16, in.length - 16), UTF8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "unreadable value dropped", e);
			return null;
		}
	}
}
