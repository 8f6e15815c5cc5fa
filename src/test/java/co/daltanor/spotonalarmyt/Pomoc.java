/*
 * Static helpers shared by the test classes, all working on the one shared preferences file that
 * postavke returns and on Robolectric's shadows. They seed alarm rows and sign-ins, find scheduled
 * alarms by instance and action, write cover files, and start the server whose address goes into
 * the settings. Several helpers, including odmori, cekaj, red, klikniRed and naslovi, advance the
 * main looper, so calling them also runs any pending UI work and background results. Text reading
 * walks view trees, and row access maps list positions to child views.
 */
package co.daltanor.spotonalarmyt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPopupMenu;

import youtubeserver.YouTubeServer;

/** What the tests and the start share: the app's settings, the host's part, and reading the screen. */
final class Pomoc {
    private Pomoc() {
    }

    static SharedPreferences postavke() {
        // The settings file is named after the package, and every helper here reads or writes this
        // file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE);
    }

    /** Stores alarm rows as MainActivity does, e.g. "0;08:00 AM;Mon, Tue;false;pozadina.jpg". */
    static void alarmi(String... redovi) {
        // Copies the stored set, because the set that getStringSet returns must not be modified.
        // An identical row added twice is stored once.
        Set<String> spisak = new HashSet<>(postavke().getStringSet("SpisakAlarma", new HashSet<>()));
        for (String red : redovi) {
            spisak.add(red);
        }
        postavke().edit().putStringSet("SpisakAlarma", spisak).apply();
    }

    /** The device's Google account (the host's part) and the app's stored sign-in. */
    static void prijavi(String nalog) {
        // Registers a device account of type "com.google" and stores the same name as the
        // signed-in user.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(nalog, "com.google"));
        postavke().edit().putString("korisnik", nalog).apply();
    }

    /** The alarm of that id that AlarmManager holds, of the kind "alarm" or "snuz", or null. */
    static ScheduledAlarm zakazan(int id, String vrsta) {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // Returns the first alarm whose saved intent has a matching instanca extra and action. An
        // intent without the extra reads as -1.
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent namjera = shadowOf(alarm.operation).getSavedIntent();
            if (namjera.getIntExtra("instanca", -1) == id && vrsta.equals(namjera.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    static File kaver(String instanca) {
        // For example, instance "4" gives 4-pozadina.jpg in the app's "profile" directory.
        return new File(RuntimeEnvironment.getApplication().getDir("profile", Context.MODE_PRIVATE), instanca + "-pozadina.jpg");
    }

    static void spremiKaver(String instanca) throws Exception {
        // Copies the test resource thumbnail.jpg into that file, replacing any earlier cover.
        try (InputStream slika = Pomoc.class.getResourceAsStream("/thumbnail.jpg")) {
            Files.write(kaver(instanca).toPath(), slika.readAllBytes());
        }
    }

    static void odmori() {
        // Advances the main looper's clock by 500 ms, running every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until the app's background work has answered. */
    static void cekaj(BooleanSupplier uslov) {
        // Gives up after 15 s of wall-clock time. Each round idles the main looper, so results
        // posted from background threads run, and then sleeps 20 ms to give those threads time.
        long kraj = System.currentTimeMillis() + 15000;
        while (!uslov.getAsBoolean()) {
            if (System.currentTimeMillis() > kraj) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of every shown TextView (buttons included) under a view, in layout order. */
    static List<String> tekstovi(View pogled) {
        List<String> tekstovi = new ArrayList<>();
        // Views that are GONE or INVISIBLE are skipped, together with everything under them.
        if (pogled.getVisibility() != View.VISIBLE) {
            return tekstovi;
        }
        // Empty texts are left out, so the first entry is the first visible non-empty text.
        if (pogled instanceof TextView && ((TextView) pogled).getText().length() > 0) {
            tekstovi.add(((TextView) pogled).getText().toString());
        }
        if (pogled instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pogled).getChildCount(); i++) {
                tekstovi.addAll(tekstovi(((ViewGroup) pogled).getChildAt(i)));
            }
        }
        return tekstovi;
    }

    /** The row the list shows at that position. */
    static View red(ListView lista, int pozicija) {
        // Idles first so the list has laid out the rows its adapter now holds.
        odmori();
        // Children are counted from the first visible position: if that is 2, position 3 is child
        // 1. A row that is not on screen gives null.
        return lista.getChildAt(pozicija - lista.getFirstVisiblePosition());
    }

    static void klikniRed(ListView lista, int pozicija) {
        lista.performItemClick(red(lista, pozicija), pozicija, 0);
    }

    static List<String> naslovi(ListView lista) {
        List<String> naslovi = new ArrayList<>();
        // A null adapter gives an empty list. Each title is the first non-empty visible text of
        // its row.
        for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
            naslovi.add(tekstovi(red(lista, i)).get(0));
        }
        return naslovi;
    }

    /** Starts the YouTube stand-in and points the app's clients at it. */
    static YouTubeServer pokreniServer() throws IOException {
        YouTubeServer server = new YouTubeServer();
        // Must run before an activity is built, so that the app's clients read this root URL.
        postavke().edit().putString("youtubeRootUrl", server.rootUrl()).apply();
        return server;
    }

    static void izaberiIzMenija(int stavka) {
        PopupMenu meni = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly, so the popup never has to be shown. findItem gives null for
        // an id the menu lacks.
        shadowOf(meni).getOnMenuItemClickListener().onMenuItemClick(meni.getMenu().findItem(stavka));
    }
}
