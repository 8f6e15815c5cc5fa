/*
 * Shows the screen that appears when an alarm fires. It wakes and unlocks the display, draws the
 * alarm's stored background, and plays its YouTube video or playlist in an embedded chromeless
 * player. If the player or the playlist request fails, it falls back to the device alarm ringtone.
 * The user drags a button onto a snooze or dismiss target, which sets razlog and finishes; onStop
 * then cancels this alarm's pending alarms, stops all sound, and either snoozes or re-arms the
 * next occurrence through ResetujAlarm. Player, client, volume and flag state live in static
 * fields, so the static PjevajPlejlistu task and the fade-in Timer can reach them.
 */
package co.daltanor.spotonalarmyt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * Acts as the listener for player initialization, player state and touches on the drag button;
 * instanca, read in onCreate, picks which alarm's preferences and background file are used.
 */
public class ShowAlarm extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, YouTubePlayer.PlayerStateChangeListener,View.OnTouchListener {


    // Za aktivnost

    private static float glasnoca = 0;
    /**
     * Drop targets and hint views for the drag gesture; the hints hide while dragging and return
     * on release.
     */
    private ImageView ivSnooze, ivDismiss, ivLijevo,
            ivDesno;
    private TextView tvSss, tvDiss;
    /**
     * razlog defaults to "Dismiss", so unless Snuzaj ran, onStop takes the re-arm path.
     */
    private String pjevajOvo, tipMuzike, razlog = "Dismiss";
    private static Context cont;
    private ImageButton btnDis;
    /**
     * onPauseCount counts pauses; onStop ends the alarm on the second pause even when shouldClose
     * is false.
     */
    private int instanca, onPauseCount = 0;
    /**
     * normallyClosing marks that onStop's closing path ran, so onDestroy does not dismiss again.
     */
    private boolean normallyClosing = false, shouldClose = false;
    /**
     * dX is the offset between the button's x and the finger's x at touch-down; pocetnaPozicija is
     * the x the button snaps back to.
     */
    private float dX, pocetnaPozicija;
    /**
     * These are static so the static task and fade timer can read them; shouldStopFadeIn ends a
     * running fade when the alarm closes.
     */
    private static boolean toShuffle = false, toFadeIn = false, shouldStopFadeIn = false;
    private static AudioManager mAudioManager;
    /**
     * r is the looping fallback ringtone player, or null when none has been started or it was
     * released.
     */
    private static MediaPlayer r;
    /**
     * The target music-stream level is a float so fade steps can be fractional; it is rounded
     * whenever it is applied.
     */
    private static float ciljanaJacina;
    private static SharedPreferences postavke;
    /**
     * The hit rectangles are reused on every move event, and ACTION_UP reads the values left by
     * the last move.
     */
    private final Rect rcGlavni = new Rect();
    private final Rect rcSnooze = new Rect();
    private final Rect rcDismiss = new Rect();

    // Za YouTube

    private BillingProcessor bp;
    /**
     * mojPlayer is static so PjevajPlejlistu can queue videos into it; once released it is null,
     * which tells the task the alarm has closed.
     */
    private static YouTubePlayer mojPlayer;
    private String korisnik;
    private static YouTube mojYT;
    /**
     * The read-only scope is enough because the client only lists playlist items.
     */
    private static final String[] SCOPES = {YouTubeScopes.YOUTUBE_READONLY};

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // These flags let the window appear over the lock screen, switch the screen on and keep it
        // on while ringing.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Za skrivanje navigacionog tastera:
        hideNavigationBar();
        // Closes open system dialogs, such as the notification shade, so they do not cover the
        // alarm.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        setContentView(R.layout.activity_show_alarm);

        Intent intent = getIntent();
        // Without extras, instanca stays 0 and alarm 0's preferences and files are used.
        if (intent.getExtras() != null) {
            instanca = intent.getExtras().getInt("instanca");
        }

        Alarm alarm = new Alarm();
        alarm.UkloniNotifikacije(this, instanca);

        FrameLayout pozadina = findViewById(R.id.layPozadina);
        ImageView ivPozadina = findViewById(R.id.ivPozadina);
        Bitmap thumbnail = null;
        try {
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("profile", Context.MODE_PRIVATE);
            // The background is per alarm: instanca 3 reads "3-pozadina.jpg" from the private
            // "profile" directory. If the file can't be opened, the trace is printed and thumbnail
            // stays null.
            File f = new File(directory, instanca + "-pozadina.jpg");
            FileInputStream ulaz = new FileInputStream(f);
            thumbnail = BitmapFactory.decodeStream(ulaz);
            ulaz.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        Drawable slikaPozadine = new BitmapDrawable(getResources(), thumbnail);
        // An alpha of 85 out of 255 draws the picture at about one third opacity.
        slikaPozadine.setAlpha(85);
        pozadina.setBackground(slikaPozadine);

        ivPozadina.setImageResource(R.drawable.sasa);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ivSnooze = findViewById(R.id.ivSnooze);
        ivDismiss = findViewById(R.id.ivDismiss);
        ivLijevo = findViewById(R.id.ivLij);
        ivDesno = findViewById(R.id.ivDes);
        tvSss = findViewById(R.id.tvSSS);
        tvDiss = findViewById(R.id.tvDiss);
        btnDis = findViewById(R.id.btnUgasiAlarm);
        btnDis.setOnTouchListener(this);

        postavke = this.getSharedPreferences(
                "co.daltanor.spotonalarmyt", Context.MODE_PRIVATE);
        korisnik = postavke.getString("korisnik", "");
        // Keys are prefixed with instanca. For a "track", pjevajOvo is used as a video id; for any
        // other type, it is used as a playlist id.
        pjevajOvo = postavke.getString(instanca + "-uri", "");
        tipMuzike = postavke.getString(instanca + "-tipMuzike", "");
        toShuffle = postavke.getBoolean(instanca + "-shuffle", false);
        toFadeIn = postavke.getBoolean(instanca + "-fadein", false);

        int maximalnaJacina = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The default target is two thirds of the maximum, with integer division: a maximum of 15
        // gives 15 - 5 = 10. A saved "izabranaJacina" overrides it.
        int pocetnaJ = maximalnaJacina - (maximalnaJacina / 3);
        ciljanaJacina = postavke.getFloat("izabranaJacina", pocetnaJ);

        // The application context is kept statically for SvirajBackUp, which has no activity
        // reference.
        cont = getApplicationContext();

        Reklame();

        YouTubePlayerView mYoutubePlayerView = findViewById(R.id.youtube_view);
        // The player is created asynchronously; playback starts in onInitializationSuccess, or
        // the backup ringtone sounds if initialization fails.
        mYoutubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);


    } // onCreate

    /**
     * Only records the choice and finishes; the snooze itself is scheduled in onStop, which reads
     * razlog.
     */
    private void Snuzaj() {
        Log.i("..sasa...", "Snuzam");
        razlog = "Snooze";
        finish();
    }

    private void UgasiAlarm() {
        Log.i("..sasa...", "Dismisam");
        razlog = "Dismiss";
        finish();

    }

    /**
     * Re-arms this alarm's next occurrence if it is still enabled in the stored list. Each
     * "SpisakAlarma" entry has the form "id;time;days;enabled;image". The default set holds a
     * single disabled weekday entry for alarm 0 at 08:00.
     */
    private void ResetujAlarm() {
        postavke = this.getSharedPreferences(
                "co.daltanor.spotonalarmyt", Context.MODE_PRIVATE);
        Set<String> zadaniAlarmi = new TreeSet<>();
        Boolean is24HourFormat = DateFormat.is24HourFormat(this);
        String pocetnoVrijeme;
        if (is24HourFormat) {
            pocetnoVrijeme = "08:00";
        } else {
            pocetnoVrijeme = "08:00 AM";
        }
        zadaniAlarmi.add("0;" + pocetnoVrijeme + ";Mon, Tue, Wed, Thu, Fri;false;pozadina.jpg");
        Set<String> outSet = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
        ArrayList<String> arej = new ArrayList<>();
        arej.addAll(outSet);
        // Entries are sorted by numeric id; if an id appears twice, the last matching entry in
        // this order decides upaljen.
        Collections.sort(arej, new NumericalStringComparator());
        Boolean upaljen = false;
        for (int red = 0; red < arej.size(); red++) {
            String[] cijeliRed = arej.get(red).split(";");
            // If no entry matches instanca, upaljen stays false and nothing is re-armed.
            if (cijeliRed[0].equals(String.valueOf(instanca))) {
                upaljen = Boolean.valueOf(cijeliRed[3]);
            }
        }
        if (upaljen) {
            String svira = "nista";
            // A track reads "-pjesma", a playlist or album reads "-plejlista", and any other type
            // keeps "nista".
            if (tipMuzike.equals("track")) {
                svira = postavke.getString(instanca + "-pjesma", "");
            } else if (tipMuzike.equals("playlist") | tipMuzike.equals("album")) {
                svira = postavke.getString(instanca + "-plejlista", "");
            }
            // The stored time is split on the colon: "07:30" gives ["07","30"], while "07:30 AM"
            // gives ["07","30 AM"]. The second part therefore keeps the suffix, and is24HourFormat
            // is passed alongside.
            String[] cijeloVrijeme = postavke.getString(instanca + "-vrijemeAlarma", "08:00").split(":");
            MainActivity glavna = new MainActivity();
            glavna.UpaliAlarm(cijeloVrijeme, is24HourFormat, this, svira, instanca);
            glavna.finish();
        }
    }

    /**
     * Orders entries by their leading integer id, so "9;..." sorts before "10;..." where plain
     * string order would put "10" first. Equal ids fall back to comparing the whole strings. The
     * first field must parse as an int, or parseInt throws.
     */
    private class NumericalStringComparator implements Comparator<String> {
        public int compare(String string1, String string2) {
            int i1 = Integer.parseInt(string1.split(";")[0]);
            int i2 = Integer.parseInt(string2.split(";")[0]);
            int result = Integer.compare(i1, i2);
            if (result == 0) {
                result = string1.compareTo(string2);
            }
            return result;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Once true, shouldClose stays true; until then, it takes whether the window had focus at
        // this pause.
        if (!shouldClose) {
            shouldClose = hasWindowFocus();
        }
        onPauseCount++;
        Log.i("...sasa...por", "pauziram - shouldClose: " + shouldClose
                + " - onPauseCount: " + onPauseCount);
    }

    @Override
    protected void onStop() {

        super.onStop();

        Log.i("...sasa...por", "stopiram - shouldClose: " + shouldClose
                + " - onPauseCount: " + onPauseCount);

        // Ends the alarm when shouldClose is set or on the second pause. After
        // onInitializationSuccess, shouldClose is already true, so any later stop ends the alarm.
        if (shouldClose || onPauseCount == 2) {

            normallyClosing = true;
            Log.i("..sasa...", "finishing");
            // Makes a running fade timer cancel itself at its next tick.
            shouldStopFadeIn = true;

            Alarm alarm = new Alarm();
            alarm.cancelAlarm(ShowAlarm.this, instanca);
            alarm.cancelSnuz(ShowAlarm.this, instanca);
            // Both sound sources are released and set to null; the null player makes a pending
            // playlist task skip playback.
            if (r != null) {
                r.stop();
                r.release();
                r = null;
            }
            if (mojPlayer != null) {
                mojPlayer.release();
                mojPlayer = null;
            }
            // Snooze schedules SnuzAlarm. Anything else, including leaving the screen without
            // choosing, goes through ResetujAlarm.
            if (razlog.equals("Snooze")) {
                alarm.SnuzAlarm(ShowAlarm.this, instanca);
            } else {
                ResetujAlarm();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // da ova aktivnost ne moze da se ugasi back taster-om.
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed without onStop's closing path having run, this is treated
        // as a dismissal and the next occurrence is re-armed.
        if (!normallyClosing) {
            UgasiAlarm();
            ResetujAlarm();
        }
        if (mojPlayer != null) {
            mojPlayer.release();
            mojPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer ytPlayer, boolean wasRestored) {

        // Setting shouldClose here means that once playback is set up, any later onStop ends the
        // alarm.
        mojPlayer = ytPlayer;
        mojPlayer.setPlayerStateChangeListener(this);
        shouldClose = true;
        mojPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

        // "track" plays a single video id; every other type treats pjevajOvo as a playlist id and
        // loads its items on a background task.
        if (tipMuzike.equals("track")) {

            mojPlayer.loadVideo(pjevajOvo);
            // The volume is applied right after the video is queued, either at once or step by
            // step.
            if (toFadeIn) {
                startFadeIn(ciljanaJacina, postavke);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        Math.round(ciljanaJacina), 0);
            }

        } else {

            // The credential uses the account name saved under "korisnik", with exponential
            // backoff.
            GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(
                    getApplicationContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            mCredential.setSelectedAccountName(korisnik);
            // The API root can be overridden by the "youtubeRootUrl" preference; otherwise the
            // library's default endpoint is used.
            mojYT = new YouTube.Builder(
                    AndroidHttp.newCompatibleTransport(),
                    JacksonFactory.getDefaultInstance(), mCredential)
                    .setRootUrl(postavke.getString("youtubeRootUrl", YouTube.DEFAULT_ROOT_URL))
                    .setApplicationName("SpotOn Alarm for YouTube").build();
            HashMap<String, String> parameters = new HashMap<>();
            parameters.put("part", "snippet,contentDetails");
            // Skini reads a single response page, so at most 25 videos are played.
            parameters.put("maxResults", "25");
            parameters.put("playlistId", pjevajOvo);
            new PjevajPlejlistu(parameters).execute();
        }


    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Log.i("..sasa... ERRR", youTubeInitializationResult.toString());
        // When the player cannot be created, the ringtone sounds in place of the video.
        SvirajBackUp();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The button follows the finger horizontally. Releasing it over the snooze or dismiss
        // target triggers that action; releasing it anywhere else animates it back.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pocetnaPozicija = view.getX();
                // The offset keeps the grip point fixed: with the view at x 400 and the finger at
                // raw x 500, dX is -100, so a finger at 650 moves the view to 550.
                dX = view.getX() - event.getRawX();
                break;

            case MotionEvent.ACTION_MOVE:
                // A duration of 0 makes the button track the finger without lag.
                view.animate().x(event.getRawX() + dX).setDuration(0).start();
                ivLijevo.setVisibility(View.INVISIBLE);
                ivDesno.setVisibility(View.INVISIBLE);
                tvSss.setVisibility(View.INVISIBLE);
                tvDiss.setVisibility(View.INVISIBLE);

                view.getHitRect(rcGlavni);
                ivSnooze.getHitRect(rcSnooze);
                ivDismiss.getHitRect(rcDismiss);
                // Snooze is checked first, so if the button overlaps both targets, snooze wins.
                // The hit target is highlighted and the button takes its icon.
                if (Rect.intersects(rcGlavni, rcSnooze)) {
                    ivSnooze.setBackgroundResource(R.drawable.snooze_bg);
                    ivSnooze.setImageResource(0);
                    btnDis.setImageResource(R.drawable.ic_snooze_sha);
                    btnDis.setBackgroundResource(0);
                } else if (Rect.intersects(rcGlavni, rcDismiss)) {
                    ivDismiss.setBackgroundResource(R.drawable.snooze_bg);
                    ivDismiss.setImageResource(0);
                    btnDis.setImageResource(R.drawable.ic_mute);
                    btnDis.setBackgroundResource(0);
                } else {
                    ivSnooze.setBackgroundResource(0);
                    ivSnooze.setImageResource(R.drawable.ic_snooze_sha);
                    ivDismiss.setBackgroundResource(0);
                    ivDismiss.setImageResource(R.drawable.ic_mute);
                    btnDis.setImageResource(R.drawable.ic_alarm);
                    btnDis.setBackgroundResource(R.drawable.dugme);
                }
                break;

            case MotionEvent.ACTION_UP:
                ivLijevo.setVisibility(View.VISIBLE);
                ivDesno.setVisibility(View.VISIBLE);
                tvSss.setVisibility(View.VISIBLE);
                tvDiss.setVisibility(View.VISIBLE);
                // Before any move event, the rectangles are empty and intersect nothing, so a
                // plain tap slides the button back.
                if (Rect.intersects(rcGlavni, rcSnooze)) {
                    Snuzaj();
                } else if (Rect.intersects(rcGlavni, rcDismiss)) {
                    UgasiAlarm();
                } else {
                    view.animate().x(pocetnaPozicija).setDuration(250).start();
                }
                break;

            default:
                // Other actions, such as cancel, are not consumed, and the button stays where it
                // was.
                return false;
        }
        return true;
    }

    /**
     * These state callbacks are required by the interface and do nothing; only onError acts.
     */
    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String s) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onVideoStarted() {

    }

    @Override
    public void onVideoEnded() {

    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {

        Log.i("..sasa..YTPlayer.ErReas", errorReason.toString());
        // On a player error, the ringtone sounds in place of the video.
        SvirajBackUp();

    }

    private void hideNavigationBar() {
        // Sticky immersive mode hides the navigation bar, so a swipe only reveals it briefly.
        this.getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Raises the music stream from 0 toward ciljanaJacina in even steps on a daemon Timer. With
     * the default "FadeDuzina" of 30000 ms, the interval is 1000 ms over 30 steps, and delta is
     * target/30; a target of 10 rises by about 0.33 per second.
     */
    private static void startFadeIn(final float ciljanaJacina, SharedPreferences post) {
        // The static level and stop flag still hold what an earlier alarm of this process left.
        glasnoca = 0;
        shouldStopFadeIn = false;
        int duzinaFadeIna = post.getInt("FadeDuzina", 30000);
        final int intervalFadeIna = duzinaFadeIna / 30;
        final int numberOfSteps = duzinaFadeIna / intervalFadeIna;
        final float deltaVolume = ciljanaJacina / numberOfSteps;
        final Timer timer = new Timer(true);
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // fadeInStep applies the current level before adding delta, so the first tick, one
                // interval in, sets the volume to 0.
                fadeInStep(deltaVolume);
                // Stops once the level reaches the target, or when onStop has set
                // shouldStopFadeIn.
                if (glasnoca >= ciljanaJacina || shouldStopFadeIn) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };
        // The first tick runs after one interval, then ticks repeat at that interval.
        timer.schedule(timerTask, intervalFadeIna, intervalFadeIna);
    }

    private static void fadeInStep(float deltaVolume) {
        // Rounding turns fractional levels into whole steps: 0.33 gives 0, 0.67 gives 1, 1.33
        // gives 1.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(glasnoca), 0);
        glasnoca += deltaVolume;
    }

    /**
     * Plays the system default alarm sound on the alarm stream and loops it until stopped in
     * onStop. Any previous backup player is stopped and released first so two never sound together.
     */
    private static void SvirajBackUp() {
        if (r != null) {
            r.stop();
            r.release();
        }
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_ALARM);
        r = new MediaPlayer();
        r.setAudioStreamType(AudioManager.STREAM_ALARM);
        r.setLooping(true);
        try {
            // This static method uses the application context captured in onCreate.
            r.setDataSource(getAppContext(), notification);
            r.prepare();
            r.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static Context getAppContext() {
        return cont;
    }

    /**
     * Shows the ad banner unless billing reports owned products; when the billing service is
     * unavailable, the ad loads at once.
     */
    private void Reklame() {
        final AdView mAdView = findViewById(R.id.adView);
        final View divider = findViewById(R.id.DividerAd);

        if (!BillingProcessor.isIabServiceAvailable(this)) {
            Log.i("..sasa.. bill ", "nema");
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            final ShowAlarm alarm = this;
            String licKey = "YOUR_LICENSE_KEY";
            bp = new BillingProcessor(this, licKey, new BillingProcessor.IBillingHandler() {
                @Override
                public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
                }

                @Override
                public void onPurchaseHistoryRestored() {
                }

                @Override
                public void onBillingError(int errorCode, Throwable error) {
                }

                @Override
                public void onBillingInitialized() {
                    // An empty owned-products list prints as "[]", so this branch is the
                    // no-purchases case.
                    if (bp.listOwnedProducts().toString().equals("[]")) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    } else {
                        SharedPreferences postav = alarm.getSharedPreferences(
                                "co.daltanor.spotonalarmyt", Context.MODE_PRIVATE);
                        // A purchase found stores "showRemAds" as false and hides both the banner
                        // and its divider.
                        postav.edit().putBoolean("showRemAds", false).apply();
                        mAdView.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Static, so it holds no activity reference and reaches the player, client and flags through
     * static fields. Skini runs off the main thread, and onPostExecute runs on it.
     */
    private static class PjevajPlejlistu extends AsyncTask<Void, Void, List<String>> {
        private final HashMap<String, String> parameters;

        PjevajPlejlistu(HashMap<String, String> parameters) {
            this.parameters = parameters;
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            try {
                // Any exception from the request or the response becomes null, which makes
                // onPostExecute play the ringtone.
                return Skini();
            } catch (Exception e) {
                return null;
            }
        }

        private List<String> Skini() throws IOException {
            YouTube.PlaylistItems.List playlistItemsListByPlaylistIdRequest = mojYT.playlistItems().list(parameters.get("part"));

            if (parameters.containsKey("maxResults")) {
                playlistItemsListByPlaylistIdRequest.setMaxResults(Long.parseLong(parameters.get("maxResults")));
            }

            // A missing or empty id sends the request without a playlistId.
            if (parameters.containsKey("playlistId") && !Objects.equals(parameters.get("playlistId"), "")) {
                playlistItemsListByPlaylistIdRequest.setPlaylistId(parameters.get("playlistId"));
            }

            PlaylistItemListResponse response = playlistItemsListByPlaylistIdRequest.execute();

            Iterator<PlaylistItem> playlistEntries = response.getItems().iterator();
            // The LinkedHashSet drops repeated video ids and keeps first-seen order: a, b, a, c
            // becomes a, b, c.
            Set<String> listaPjesama = new LinkedHashSet<>();

            while (playlistEntries.hasNext()) {
                PlaylistItem playlistItem = playlistEntries.next();
                listaPjesama.add(playlistItem.getContentDetails().getVideoId());
            }

            return new ArrayList<>(listaPjesama);

        }

        @Override
        protected void onPostExecute(List<String> gotovaLista) {

            // The alarm closed while the playlist loaded: its player is released, nothing may sound.
            if (mojPlayer == null) {
                return;
            }
            // If playlist fails, sound alarm.ringtone
            if (gotovaLista != null) {

                if (toShuffle) {
                    // The shuffle reorders the list in place before it is queued.
                    Collections.shuffle(gotovaLista);
                }
                // The ids are queued in list order, and the fade or fixed volume follows, as for a
                // single track.
                mojPlayer.loadVideos(gotovaLista);
                if (toFadeIn) {
                    startFadeIn(ciljanaJacina, postavke);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            Math.round(ciljanaJacina), 0);
                }
            } else {
                SvirajBackUp();
            }
        }
    }
}
