package fenrelia.locker;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * A new random 4-digit PIN and the recovery code shown to the user, from which the recovery page
 * gives the PIN back. The code is "SSSS-DDDD": SSSS four random hex digits, and each digit D is the
 * PIN digit plus (byte i of SHA-256(SSSS)) mod 10, modulo 10.
 */
public class RecoveryPin {
	private final String newPin;
	private final String recoveryPin;

	public RecoveryPin() {
		SecureRandom random = new SecureRandom();
		newPin = String.format(Locale.US, "%04d", random.nextInt(10000));
		String salt = String.format(Locale.US, "%04X", random.nextInt(0x10000));
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(Charset.forName("US-ASCII")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder code = new StringBuilder(salt).append('-');
		for (int i = 0; i < 4; i++)
			code.append((newPin.charAt(i) - '0' + (hash[i] & 0xff) % 10) % 10);
		recoveryPin = code.toString();
	}

	/** The new PIN, to store as the emergency PIN. */
	public String getNewPin() {
		return newPin;
	}

	/** The code to enter on the recovery page. */
	public String getRecoveryPin() {
		return recoveryPin;
	}
}
