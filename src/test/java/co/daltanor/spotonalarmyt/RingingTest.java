/*
 * Robolectric tests for the ringing screen and for alarm scheduling. Alarms are either set through
 * MainActivity.UpaliAlarm and fired on the shadow AlarmManager, or ShowAlarm is built directly
 * with an instanca extra. Settings keys prefixed with that instance number pick the music,
 * shuffle, fade, vibration and snooze length. The tests check what youtube_view reports as
 * playing, the music stream's volume, and the static backup MediaPlayer read by reflection. Snooze
 * and dismiss are reached by dragging the alarm's button, and the tests check which alarms are
 * scheduled afterwards. Some tests stop the activity before they end, so that its fades and backup
 * sound stop, because that state outlives one test.
 */
package co.daltanor.spotonalarmyt;

import static co.daltanor.spotonalarmyt.Pomoc.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import youtubeserver.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private YouTubeServer server;

    @Before
    public void pokreni() throws Exception {
        server = pokreniServer();
    }

    @After
    public void zaustavi() {
        server.stop();
    }

    /**
     * Builds ShowAlarm for that instance and then idles 500 ms so its start-up work runs.
     */
    private ActivityController<ShowAlarm> zvoni(int instanca) {
        ActivityController<ShowAlarm> alarm = Robolectric.buildActivity(ShowAlarm.class,
                new Intent(app, ShowAlarm.class).putExtra("instanca", instanca)).setup();
        odmori();
        return alarm;
    }

    private void pjesma(int instanca) {
        // Sets that instance to play a single video, by id.
        postavke().edit().putString(instanca + "-tipMuzike", "track").putString(instanca + "-uri", "mrnSun01abc").apply();
    }

    private static String svira(ShowAlarm alarm) {
        // Joins every visible text inside the player view; an empty string means nothing is
        // reported as playing.
        return String.join("", tekstovi(alarm.findViewById(R.id.youtube_view)));
    }

    private int jacina() {
        return app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private static MediaPlayer rezerva() throws Exception {
        // The backup player is a static field, so it is read with get(null). It holds null while
        // no backup has been started.
        Field zvono = ShowAlarm.class.getDeclaredField("r");
        zvono.setAccessible(true);
        return (MediaPlayer) zvono.get(null);
    }

    /** Drags the alarm's button onto the snooze or the dismiss icon and lets go. */
    private static void povuci(ShowAlarm alarm, int cilj) {
        // Presses at the button's x, moves twice to the target icon's x with an idle after each
        // move, and lets go there. Every event uses y 10 and the same timestamp.
        View dugme = alarm.findViewById(R.id.btnUgasiAlarm);
        float ciljX = alarm.findViewById(cilj).getX();
        long sada = SystemClock.uptimeMillis();
        dugme.dispatchTouchEvent(MotionEvent.obtain(sada, sada, MotionEvent.ACTION_DOWN, dugme.getX(), 10, 0));
        for (int i = 0; i < 2; i++) {
            dugme.dispatchTouchEvent(MotionEvent.obtain(sada, sada, MotionEvent.ACTION_MOVE, ciljX, 10, 0));
            odmori();
        }
        dugme.dispatchTouchEvent(MotionEvent.obtain(sada, sada, MotionEvent.ACTION_UP, ciljX, 10, 0));
    }

    @Test
    public void firedAlarmOpensShowAlarmVibratingWhenAsked() {
        postavke().edit().putBoolean("3-chekboksVibriraj", true).apply();
        // Sets instances 2 and 3 for 07:30 AM from the split time. Only instance 3 has vibration
        // turned on.
        new MainActivity().UpaliAlarm(new String[]{"07", "30 AM"}, false, app, "", 2);
        new MainActivity().UpaliAlarm(new String[]{"07", "30 AM"}, false, app, "", 3);
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);

        // Firing the alarm starts ShowAlarm from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        shadowOf(alarmManager).fireAlarm(zakazan(2, "alarm"));
        odmori();
        Intent otvoren = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowAlarm.class.getName(), otvoren.getComponent().getClassName());
        assertEquals(2, otvoren.getIntExtra("instanca", -1));
        assertTrue((otvoren.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(shadowOf(vibrator).isVibrating());

        shadowOf(alarmManager).fireAlarm(zakazan(3, "alarm"));
        odmori();
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("instanca", -1));
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void playsTheSongAtTheChosenVolumeOverItsCover() throws Exception {
        pjesma(4);
        // A chosen volume of 7 should become stream volume 7.
        postavke().edit().putFloat("izabranaJacina", 7f).apply();
        spremiKaver("4");
        ShowAlarm alarm = zvoni(4).get();

        assertEquals("Playing: mrnSun01abc", svira(alarm));
        assertEquals(7, jacina());
        assertNotNull(((BitmapDrawable) alarm.findViewById(R.id.layPozadina).getBackground()).getBitmap());
        assertEquals("Ad", ((TextView) alarm.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void playsMyPlaylistShuffledAndFadesIn() throws Exception {
        pjesma(4);
        zvoni(4).pause().stop(); // an earlier alarm of this process has closed
        prijavi("ana@example.com");
        postavke().edit().putString("5-tipMuzike", "playlist").putString("5-uri", "PL000001")
                .putBoolean("5-shuffle", true).putBoolean("5-fadein", true)
                .putInt("FadeDuzina", 3000).putFloat("izabranaJacina", 6f).apply();
        // The volume starts at 0, so the fade-in can be seen below 6 before it reaches 6.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        ActivityController<ShowAlarm> zvono = zvoni(5);
        ShowAlarm alarm = zvono.get();

        cekaj(() -> !svira(alarm).isEmpty());
        assertTrue(jacina() < 6);
        // Shuffle leaves the order random, so the video ids are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList("mrnSun01abc", "mrnBird02de", "seaSide06no")),
                new HashSet<>(Arrays.asList(svira(alarm).substring("Playing: ".length()).split(", "))));
        cekaj(() -> jacina() == 6);
        zvono.pause().stop(); // closing ends the fade before the next test sets the volume
        Thread.sleep(300);
    }

    @Test
    public void playerErrorAndUnreachablePlaylistSoundTheBackupRingtone() throws Exception {
        // Registers the default alarm ringtone with ShadowMediaPlayer as a 1000 ms clip, so the
        // backup player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        pjesma(6);
        // A player error should start the backup ringtone.
        zvoni(6).get().onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE);
        MediaPlayer prvo = rezerva();
        assertTrue(prvo.isPlaying());

        // Nobody is signed in, so the playlist cannot be fetched.
        postavke().edit().putString("7-tipMuzike", "playlist").putString("7-uri", "PL000001").apply();
        // This alarm's backup must be a new player, different from the one kept in prvo, and it
        // must be playing.
        zvoni(7);
        cekaj(() -> {
            try {
                return rezerva() != prvo && rezerva().isPlaying();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        MediaPlayer drugo = rezerva();
        // An initialization failure also replaces the backup player with a new one that plays.
        zvoni(6).get().onInitializationFailure(null, YouTubeInitializationResult.SERVICE_MISSING);
        assertNotSame(drugo, rezerva());
        assertTrue(rezerva().isPlaying());
    }

    @Test
    public void closingWhileThePlaylistLoadsLeavesItSilent() throws Exception {
        prijavi("ana@example.com");
        postavke().edit().putString("11-tipMuzike", "playlist").putString("11-uri", "PL000001")
                .putFloat("izabranaJacina", 6f).apply();
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // AsyncTask work waits on this executor until runAll, so the playlist's answer comes after
        // the dismiss and the stop.
        PausedExecutorService pozadina = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pozadina); // the playlist answers only after the close
        ActivityController<ShowAlarm> alarm = Robolectric.buildActivity(ShowAlarm.class,
                new Intent(app, ShowAlarm.class).putExtra("instanca", 11)).setup();
        povuci(alarm.get(), R.id.ivDismiss);
        alarm.pause().stop();
        pozadina.runAll();
        odmori();

        // The late answer must play nothing, must leave the volume at 0, and must start no backup.
        assertEquals("", svira(alarm.get()));
        assertEquals(0, jacina());
        assertNull(rezerva());
    }

    @Test
    public void dragToSnoozeRingsAgainAfterTheSnoozeLength() {
        pjesma(8);
        // The snooze length is stored as text such as "5 minutes".
        postavke().edit().putString("SnoozeDuzina", "5 minutes").apply();
        ActivityController<ShowAlarm> alarm = zvoni(8);
        long sada = System.currentTimeMillis();
        povuci(alarm.get(), R.id.ivSnooze);
        assertTrue(alarm.get().isFinishing());
        alarm.pause().stop();

        // The snooze alarm should fire five minutes after the drag, within 30 s. The notification
        // uses the instance number as its id.
        long kad = zakazan(8, "snuz").triggerAtTime;
        assertTrue(Math.abs(kad - sada - 5 * 60000) < 30000);
        Notification notifikacija = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(8);
        assertTrue(notifikacija.extras.getString(Notification.EXTRA_TEXT).startsWith("Rings again at"));
        // Snoozing leaves no regular alarm scheduled for this instance.
        assertNull(zakazan(8, "alarm"));
    }

    @Test
    public void dragToDismissSchedulesTheNextDayOfAnAlarmThatIsOn() {
        // Alarm 9 rings on weekdays with its flag true; alarm 10 rings on Monday with its flag
        // false.
        alarmi("9;07:00 AM;Mon, Tue, Wed, Thu, Fri;true;pozadina.jpg", "10;07:00 AM;Mon;false;pozadina.jpg");
        for (int instanca : new int[]{9, 10}) {
            pjesma(instanca);
            postavke().edit().putString(instanca + "-vrijemeAlarma", "07:00 AM").apply();
            ActivityController<ShowAlarm> alarm = zvoni(instanca);
            povuci(alarm.get(), R.id.ivDismiss);
            assertTrue(alarm.get().isFinishing());
            alarm.pause().stop();
        }

        Calendar kad = Calendar.getInstance();
        kad.setTimeInMillis(zakazan(9, "alarm").triggerAtTime);
        // Only alarm 9 is scheduled again, at hour 7, and neither alarm gets a snooze.
        assertEquals(7, kad.get(Calendar.HOUR_OF_DAY));
        assertNull(zakazan(9, "snuz"));
        assertNull(zakazan(10, "alarm"));
    }
}
