/*
 * Starts a BlackMinimal lock screen service and drives its MusicWidget with broadcasts. send()
 * broadcasts music info and idles the main looper so the receiver updates the views. click()
 * presses a widget button and reads the media key from the newest broadcast the application
 * recorded. The test checks four things: the widget stays hidden until info arrives, it then shows
 * track and artist, the play/pause icon follows the playing flag, and each button sends its key to
 * the player named in currentPlayer. Info under the shorter action name must leave the widget
 * unchanged.
 */
package fenrelia.locker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import fenrelia.locker.powersaver.BlackMinimal;

/** Music info reaches the widget on the running lock screen; its buttons reach the player. */
@RunWith(RobolectricTestRunner.class)
public class MusicWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void send(String action, String track, boolean playing) {
        app.sendBroadcast(new Intent(action).putExtra("currentPlayer", "org.example.player")
                .putExtra("track", track).putExtra("artist", "The Band").putExtra("playing", playing));
        // Broadcast delivery is queued on the main looper, so without idling the views would still
        // show the earlier state.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks view and returns the key code of the last ACTION_MEDIA_BUTTON sent to the player. */
    private int click(MusicWidget widget, int id) {
        widget.findViewById(id).performClick();
        // Robolectric records every broadcast the app sends, and the last one must be the media
        // button intent this click produced.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, last.getAction());
        // The intent is addressed to the package from currentPlayer, so only that player receives
        // the key.
        assertEquals("org.example.player", last.getPackage());
        // The key code is taken from the KeyEvent in EXTRA_KEY_EVENT, which lets each button be
        // told apart.
        return ((KeyEvent) last.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode();
    }

    @Test
    public void musicInfo_showsTrack_buttonsSendMediaKeys_oldInfoIgnored() {
        BlackMinimal lock = Robolectric.buildService(BlackMinimal.class).create().get();
        ShadowLooper.idleMainLooper();
        MusicWidget widget = (MusicWidget) lock.findViewById(MusicWidget.VIEWID);
        // Before any music info, the widget is GONE.
        assertEquals(View.GONE, widget.getVisibility());

        send("fenrelia.smartlauncher.notifier.MusicInfo", "Song", true);
        assertEquals(View.VISIBLE, widget.getVisibility());
        assertEquals("Song", ((TextView) widget.findViewById(R.id.title)).getText().toString());
        assertEquals("The Band", ((TextView) widget.findViewById(R.id.artist)).getText().toString());
        ImageView toggle = (ImageView) widget.findViewById(R.id.button_toggleplay);
        // playing=true shows the pause icon; getCreatedFromResId names the resource the drawable
        // was made from.
        assertEquals(R.drawable.media_pause, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, click(widget, R.id.button_toggleplay));
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, click(widget, R.id.button_next));
        assertEquals(KeyEvent.KEYCODE_MEDIA_PREVIOUS, click(widget, R.id.button_prev));

        // Info under this action with a different track and playing=false must leave the title at
        // "Song".
        send("fenrelia.MusicInfo", "Old song", false);
        assertEquals("Song", ((TextView) widget.findViewById(R.id.title)).getText().toString());

        send("fenrelia.smartlauncher.notifier.MusicInfo", "Song", false);
        // The same track with playing=false swaps the toggle to the play icon.
        assertEquals(R.drawable.media_play, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }
}
