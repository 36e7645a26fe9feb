/*
 * Tests PIN recovery on the BlackMinimal lock screen end to end, against a reset server run as a
 * separate Java process. StandIn launches stubs/ResetServer.java, takes its URL from the first
 * line it prints, and asks its recovery page for the PIN that matches a code; tearDown stops the
 * process. startLock stores a PIN, and an email if given, in CryptoPreferences before the service
 * is created. In the offline test, the code shown on the recovery page is turned into the
 * emergency PIN. The mail test first points at a closed port and expects the failure toast, then
 * points at the running server and uses the PIN it mails.
 */
package fenrelia.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import fenrelia.locker.powersaver.BlackMinimal;
import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Recovering the PIN on the lock screen, by code and by mail, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PinManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that start a server; tearDown checks it for null so that other tests skip
	 * the stop.
	 */
	private StandIn standIn;

	/** stubs/ResetServer.java run as the README says, on a free port of this machine. */
	public static class StandIn {
		final Process process;
		public final String url;
		public final File outbox;

		public StandIn() throws Exception {
			outbox = Files.createTempDirectory("outbox").toFile();
			// Uses the java launcher of the running JVM, which can run a single source file; "0"
			// asks for a free port, and the outbox directory is where the mails are written.
			process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
					"stubs/ResetServer.java", "0", outbox.getPath()).redirectErrorStream(true).start();
			// Blocks until the process prints its first line. redirectErrorStream sends startup
			// errors here as well, so they show up in the assertion message.
			String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
			// String.valueOf turns a null line, from a process that ends silently, into "null", so
			// the match fails with a message instead of a NullPointerException.
			Matcher m = Pattern.compile("http://127\\.0\\.0\\.1:\\d+/").matcher(String.valueOf(line));
			assertTrue(line, m.find());
			url = m.group();
		}

		/** The PIN the recovery page gives for a code. */
		public String recover(String code) throws Exception {
			HttpURLConnection c = (HttpURLConnection) new URL(url + "recover?code=" + URLEncoder.encode(code, "UTF-8")).openConnection();
			String answer = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
			// Only the first line of the answer is read, with the "Your PIN: " prefix removed, so
			// the bare PIN is returned.
			return answer.replace("Your PIN: ", "");
		}

		public void stop() {
			process.destroy();
		}
	}

	@After
	public void tearDown() {
		if (standIn != null)
			standIn.stop();
	}

	private BlackMinimal startLock(String pin, String email) {
		CryptoPreferences cp = new CryptoPreferences(app);
		cp.setPin(pin);
		if (email != null)
			cp.setEmail(email);
		// commit() writes the values before destroy(), and both run before the service is created,
		// so it finds the PIN when it starts.
		cp.commit();
		cp.destroy();
		BlackMinimal lock = Robolectric.buildService(BlackMinimal.class).create().get();
		ShadowLooper.idleMainLooper();
		return lock;
	}

	/** Types the PIN on the lock screen; true when that unlocked it. */
	public static boolean unlocksWith(BlackMinimal lock, String pin) {
		// Each digit goes in through addKey as if tapped; after idling, a service that stopped
		// itself is taken as unlocked.
		for (char c : pin.toCharArray())
			lock.addKey(String.valueOf(c));
		ShadowLooper.idleMainLooper();
		return shadowOf(lock).isStoppedBySelf();
	}

	/** Opens the recovery page ("Forgot your PIN?") and reads the code or email it shows. */
	private static String recoverycode(BlackMinimal lock) {
		lock.showRecoveryPage();
		// The page shows the recovery code, or the stored address when an email is set, as the
		// second test expects.
		return ((android.widget.TextView) lock.findViewById(fenrelia.locker.powersaver.R.id.recoverycode)).getText().toString();
	}

	/** Opens the recovery page, presses "recover" and waits for ResetPin's toast. */
	private static String pressRecover(BlackMinimal lock) throws InterruptedException {
		lock.showRecoveryPage();
		// Two seconds of main-looper time pass before the press; ShadowToast.reset() then clears
		// older toasts so the loop waits only for this press's toast.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		ShadowToast.reset();
		lock.findViewById(fenrelia.locker.powersaver.R.id.pin_recovery_button_recover).performClick();
		// The answer arrives in real time, so the loop sleeps 50 ms and idles the looper up to 300
		// times, about 15 seconds, until a toast appears.
		for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void offline_codeOnRecoveryPageGivesEmergencyPinThatUnlocks() throws Exception {
		BlackMinimal lock = startLock("1234", null);
		String code = recoverycode(lock);
		// The expected shape is four hex digits, a dash and four decimal digits, for example
		// 1A2F-0042.
		assertTrue(code, code.matches("[0-9A-F]{4}-\\d{4}"));

		standIn = new StandIn();
		String pin = standIn.recover(code);
		// The PIN from the page must equal the emergency PIN stored on the device, and PinManager
		// must accept it.
		assertEquals(new CryptoPreferences(app).getEmergencyPin(), pin);
		assertTrue(PinManager.checkPin(pin, new CryptoPreferences(app)));
		assertTrue(unlocksWith(lock, pin));
	}

	@Test
	public void byMail_serverDownKeepsPin_serverUpMailsPinThatUnlocks() throws Exception {
		// Binding to port 0 and closing straight away gives a port on which nothing listens, so
		// the first recovery attempt cannot connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Pref.set(app, PinManager.KEY_RESET_SERVER, "http://127.0.0.1:" + closed.getLocalPort() + "/");
		BlackMinimal lock = startLock("1234", "me@example.com");
		assertEquals("me@example.com", recoverycode(lock));

		assertEquals("The new PIN could not be sent, try again later", pressRecover(lock));
		// A failed send stores no emergency PIN, so only the original PIN remains.
		assertEquals("", new CryptoPreferences(app).getEmergencyPin());

		standIn = new StandIn();
		// The setting is changed on the lock that is already running, so the address is read at
		// each press and not once at start.
		Pref.set(app, PinManager.KEY_RESET_SERVER, standIn.url);
		assertEquals("A new PIN has been sent to me@example.com", pressRecover(lock));
		File[] mails = standIn.outbox.listFiles();
		assertEquals(1, mails.length);
		String mail = new String(Files.readAllBytes(mails[0].toPath()), "UTF-8");
		assertTrue(mail, mail.startsWith("To: me@example.com\n"));
		Matcher m = Pattern.compile("new PIN is (\\d{4})").matcher(mail);
		assertTrue(mail, m.find());
		String pin = m.group(1);

		// A wrong PIN must not unlock; 0001 stands in when the mailed PIN happens to be 0000, so
		// the guess always differs.
		assertFalse(unlocksWith(lock, pin.equals("0000") ? "0001" : "0000"));
		assertTrue(unlocksWith(lock, pin));
	}
}
