package fenrelia.locker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import fenrelia.locker.preferences.CryptoPreferences;
import fenrelia.locker.preferences.Pref;
import fenrelia.logger.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Checks the PIN and asks the reset server for a new one.
 */
public class PinManager {
	private static final String TAG = "PinManager";
	/** Preference holding the reset server's base address. */
	public static final String KEY_RESET_SERVER = "resetServer";
	public static final String DEFAULT_RESET_SERVER = "http://127.0.0.1:8765/";

	/**
	 * True for the stored PIN or, when one is stored, the emergency PIN.
	 */
	public static boolean checkPin(String pin, CryptoPreferences cryptoPreferences) {
		if (pin == null || pin.equals(""))
			return false;
		String emergency = cryptoPreferences.getEmergencyPin();
		return pin.equals(cryptoPreferences.getPin()) || (!emergency.equals("") && pin.equals(emergency));
	}

	/**
	 * execute(Context, String email): off the main thread, asks the reset server to mail a new PIN
	 * to that address; once it has, the PIN is stored as the emergency PIN. A toast tells how it went.
	 */
	public static class ResetPin extends AsyncTask<Object, Void, Boolean> {
		private Context context;
		private String email;

		@Override
		protected Boolean doInBackground(Object... params) {
			context = (Context) params[0];
			email = (String) params[1];
			String pin = new RecoveryPin().getNewPin();
			String server = Pref.get(context, KEY_RESET_SERVER, DEFAULT_RESET_SERVER);
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(new URL(server), "reset").openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				byte[] body = ("email=" + URLEncoder.encode(email, "UTF-8") + "&pin=" + pin).getBytes("UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, "reset server answered " + code);
					return false;
				}
			} catch (IOException e) {
				Log.e(TAG, "reset request failed", e);
				return false;
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			CryptoPreferences cryptoPreferences = new CryptoPreferences(context);
			cryptoPreferences.setEmergencyPin(pin);
			cryptoPreferences.commit();
			cryptoPreferences.destroy();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			if (sent)
				Toast.makeText(context, context.getString(R.string.recoverPasswordConfirm, email), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(context, "The new PIN could not be sent, try again later", Toast.LENGTH_LONG).show();
		}
	}
}
