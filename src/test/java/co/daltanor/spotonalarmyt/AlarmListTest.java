package co.daltanor.spotonalarmyt;

import static co.daltanor.spotonalarmyt.Pomoc.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough that an open row leaves the next one in view
public class AlarmListTest {
    private static final String DANI = "Mon, Tue, Wed, Thu, Fri";
    private MainActivity glavna;
    private RecyclerView rvAlarmi;

    private void otvori() {
        glavna = Robolectric.buildActivity(MainActivity.class).setup().get();
        rvAlarmi = glavna.findViewById(R.id.rvAlarmi);
        odmori();
    }

    private View red(int pozicija) {
        return rvAlarmi.findViewHolderForAdapterPosition(pozicija).itemView;
    }

    private void klikni(int pozicija, int dugme) {
        red(pozicija).findViewById(dugme).performClick();
        odmori();
    }

    private String tekst(int pozicija, int pogled) {
        return ((TextView) red(pozicija).findViewById(pogled)).getText().toString();
    }

    private Set<String> spisak() {
        return postavke().getStringSet("SpisakAlarma", null);
    }

    /** A finger lifted from the row's switch. */
    private Switch pritisniPrekidac() {
        Switch prekidac = red(0).findViewById(R.id.swPaliAlarm);
        long sada = SystemClock.uptimeMillis();
        prekidac.dispatchTouchEvent(MotionEvent.obtain(sada, sada, MotionEvent.ACTION_UP, 5, 5, 0));
        odmori();
        return prekidac;
    }

    @Test
    public void showsStoredAlarmsInIdOrder() throws Exception {
        alarmi("10;09:15 PM;Sat, Sun;false;pozadina.jpg", "2;07:30 AM;" + DANI + ";true;pozadina.jpg");
        postavke().edit().putString("2-tipMuzike", "track").putString("2-pjesma", "Morning Sun")
                .putString("10-ImeAlarma", "Gym").apply();
        spremiKaver("2");
        otvori();

        assertEquals(Arrays.asList("07:30 AM", DANI, "Morning Sun"), tekstovi(red(0)));
        assertEquals(Arrays.asList("09:15 PM", "Sat, Sun", "Gym"), tekstovi(red(1)));
        assertTrue(((Switch) red(0).findViewById(R.id.swPaliAlarm)).isChecked());
        assertFalse(((Switch) red(1).findViewById(R.id.swPaliAlarm)).isChecked());
        assertTrue(red(0).findViewById(R.id.aitempoz).getBackground() instanceof BitmapDrawable);
        assertFalse(red(1).findViewById(R.id.aitempoz).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void addsAlarmWithNextFreeId() {
        otvori();
        glavna.findViewById(R.id.btnDodaj).performClick();
        alarmi("5;06:00 AM;Mon;false;pozadina.jpg");
        glavna.findViewById(R.id.btnDodaj).performClick();
        odmori();

        assertEquals(new HashSet<>(Arrays.asList("0;08:00 AM;" + DANI + ";false;pozadina.jpg",
                "5;06:00 AM;Mon;false;pozadina.jpg", "6;08:00 AM;" + DANI + ";false;pozadina.jpg")), spisak());
        assertEquals(2, rvAlarmi.getAdapter().getItemCount());
        assertEquals(Arrays.asList("08:00 AM", DANI), tekstovi(red(1)));
    }

    @Test
    public void onlyOneRowIsOpen() {
        alarmi("0;08:00 AM;" + DANI + ";false;pozadina.jpg", "1;09:00 AM;" + DANI + ";false;pozadina.jpg");
        otvori();
        klikni(0, R.id.aitempoz);
        assertEquals(View.VISIBLE, red(0).findViewById(R.id.expandable_layout).getVisibility());
        assertEquals(View.GONE, red(0).findViewById(R.id.arrow_it).getVisibility());

        klikni(1, R.id.aitempoz);
        assertEquals(View.GONE, red(0).findViewById(R.id.expandable_layout).getVisibility());
        assertEquals(View.VISIBLE, red(0).findViewById(R.id.arrow_it).getVisibility());
        assertEquals(View.VISIBLE, red(1).findViewById(R.id.expandable_layout).getVisibility());

        klikni(1, R.id.arrow);
        assertEquals(View.GONE, red(1).findViewById(R.id.expandable_layout).getVisibility());
    }

    @Test
    public void settingTimeStoresItAndReschedules() {
        alarmi("0;08:00 AM;" + DANI + ";true;pozadina.jpg");
        postavke().edit().putString("0-uri", "mrnSun01abc").apply();
        otvori();
        klikni(0, R.id.tvVrijeme);
        TimePickerDialog birac = (TimePickerDialog) ShadowDialog.getLatestDialog();
        birac.updateTime(18, 45);
        birac.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        odmori();

        assertEquals("06:45 PM", tekst(0, R.id.tvVrijeme));
        assertEquals(Collections.singleton("0;06:45 PM;" + DANI + ";true;pozadina.jpg"), spisak());
        assertEquals("06:45 PM", postavke().getString("0-vrijemeAlarma", null));
        Calendar kad = Calendar.getInstance();
        kad.setTimeInMillis(zakazan(0, "alarm").triggerAtTime);
        assertEquals(18, kad.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, kad.get(Calendar.MINUTE));
    }

    /** Times stored while the phone used the other clock format open the picker at that time. */
    @Test
    public void pickerOpensAtATimeStoredInTheOtherClockFormat() {
        alarmi("0;21:10;" + DANI + ";false;pozadina.jpg", "1;09:15 PM;" + DANI + ";false;pozadina.jpg");
        otvori();
        klikni(0, R.id.tvVrijeme);
        ShadowTimePickerDialog birac = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(21, 10), Arrays.asList(birac.getHourOfDay(), birac.getMinute()));

        ShadowSettings.set24HourTimeFormat(true);
        klikni(1, R.id.tvVrijeme);
        birac = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList(21, 15), Arrays.asList(birac.getHourOfDay(), birac.getMinute()));
    }

    @Test
    public void dayTogglesStoreDaysAndReschedule() {
        alarmi("0;08:00 AM;" + DANI + ";true;pozadina.jpg");
        postavke().edit().putString("0-uri", "mrnSun01abc").apply();
        otvori();
        klikni(0, R.id.aitempoz);
        klikni(0, R.id.tbSat);
        klikni(0, R.id.tbMon);

        assertEquals(new HashSet<>(Arrays.asList("2-Tue", "3-Wed", "4-Thu", "5-Fri", "6-Sat")),
                postavke().getStringSet("0-dani", null));
        assertEquals("Tue, Wed, Thu, Fri, Sat", tekst(0, R.id.tvDani));
        assertEquals(Collections.singleton("0;08:00 AM;Tue, Wed, Thu, Fri, Sat;true;pozadina.jpg"), spisak());
        Calendar kad = Calendar.getInstance();
        kad.setTimeInMillis(zakazan(0, "alarm").triggerAtTime);
        assertNotEquals(Calendar.MONDAY, kad.get(Calendar.DAY_OF_WEEK));
        assertNotEquals(Calendar.SUNDAY, kad.get(Calendar.DAY_OF_WEEK));
    }

    @Test
    public void boxesAreStoredAndShuffleIsRefusedForOneSong() {
        alarmi("0;08:00 AM;" + DANI + ";false;pozadina.jpg", "1;09:00 AM;" + DANI + ";false;pozadina.jpg");
        postavke().edit().putString("0-tipMuzike", "track").putString("1-tipMuzike", "playlist").apply();
        otvori();
        klikni(0, R.id.aitempoz);
        klikni(0, R.id.fadein_onoff);
        klikni(0, R.id.vibrate_onoff);
        klikni(0, R.id.shuffle_onoff);

        assertTrue(postavke().getBoolean("0-fadein", false));
        assertTrue(postavke().getBoolean("0-chekboksVibriraj", false));
        assertFalse(postavke().getBoolean("0-shuffle", true));
        assertTrue(tekstovi(glavna.getWindow().getDecorView()).contains(glavna.getString(R.string.shuffle_only)));

        klikni(1, R.id.aitempoz);
        klikni(1, R.id.shuffle_onoff);
        assertTrue(postavke().getBoolean("1-shuffle", false));
    }

    @Test
    public void labelIsStoredAndShown() {
        alarmi("0;08:00 AM;" + DANI + ";false;pozadina.jpg");
        otvori();
        klikni(0, R.id.aitempoz);
        klikni(0, R.id.edit_label);
        Dialog dijalog = ShadowDialog.getLatestDialog();
        ((EditText) dijalog.findViewById(R.id.txtTitle)).setText("Work");
        dijalog.findViewById(R.id.btnOK).performClick();

        assertEquals("Work", postavke().getString("0-ImeAlarma", null));
        assertEquals("Work", tekst(0, R.id.tvMusic));
    }

    @Test
    public void musicDialogShowsUserAndOpensSearchAndPlaylists() {
        alarmi("0;08:00 AM;" + DANI + ";false;pozadina.jpg");
        otvori();
        klikni(0, R.id.aitempoz);
        klikni(0, R.id.choose_ringtone);
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvKorisnik)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        postavke().edit().putString("korisnik", "ana@example.com").apply();
        klikni(0, R.id.choose_ringtone);
        Dialog dijalog = ShadowDialog.getLatestDialog();
        assertEquals(glavna.getString(R.string.LoggedInAs) + "ana@example.com",
                ((TextView) dijalog.findViewById(R.id.tvKorisnik)).getText().toString());
        dijalog.findViewById(R.id.btnSearch).performClick();
        ShadowActivity.IntentForResult trazi = shadowOf(glavna).getNextStartedActivityForResult();
        assertEquals(FindSong.class.getName(), trazi.intent.getComponent().getClassName());
        assertEquals(2, trazi.requestCode);
        assertEquals("0", trazi.intent.getStringExtra("instanca"));
        assertEquals("AlarmSetUp", trazi.intent.getStringExtra("vratiSe"));

        klikni(0, R.id.choose_ringtone);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPlaylist).performClick();
        ShadowActivity.IntentForResult plejliste = shadowOf(glavna).getNextStartedActivityForResult();
        assertEquals(FindPlaylists.class.getName(), plejliste.intent.getComponent().getClassName());
        assertEquals(1, plejliste.requestCode);
        assertEquals("Playlists", plejliste.intent.getStringExtra("zaPrikazat"));
    }

    @Test
    public void switchSchedulesOnlyAnAlarmWithMusic() {
        alarmi("0;07:30 AM;" + DANI + ";false;pozadina.jpg");
        otvori();
        assertFalse(pritisniPrekidac().isChecked());
        assertNull(zakazan(0, "alarm"));

        postavke().edit().putString("0-uri", "mrnSun01abc").putString("0-tipMuzike", "track")
                .putString("0-pjesma", "Morning Sun").apply();
        assertTrue(pritisniPrekidac().isChecked());
        assertNotNull(zakazan(0, "alarm"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Morning Sun"));
        assertEquals(Collections.singleton("0;07:30 AM;" + DANI + ";true;pozadina.jpg"), spisak());

        assertFalse(pritisniPrekidac().isChecked());
        assertNull(zakazan(0, "alarm"));
        assertEquals(Collections.singleton("0;07:30 AM;" + DANI + ";false;pozadina.jpg"), spisak());
    }

    @Test
    public void deleteRemovesKeysCoverScheduleAndRow() throws Exception {
        alarmi("0;07:30 AM;Sat;true;pozadina.jpg", "1;09:00 AM;" + DANI + ";false;pozadina.jpg");
        postavke().edit().putString("0-uri", "mrnSun01abc").putString("0-ImeAlarma", "Work")
                .putStringSet("0-dani", Collections.singleton("6-Sat")).apply();
        spremiKaver("0");
        otvori();
        new MainActivity().UpaliAlarm(new String[]{"07", "30 AM"}, false, glavna, "Morning Sun", 0);
        klikni(0, R.id.aitempoz);
        klikni(0, R.id.delete);

        assertNull(zakazan(0, "alarm"));
        assertFalse(kaver("0").exists());
        assertFalse(postavke().contains("0-uri") || postavke().contains("0-ImeAlarma"));
        assertEquals(Collections.singleton("1;09:00 AM;" + DANI + ";false;pozadina.jpg"), spisak());
        assertEquals(1, rvAlarmi.getAdapter().getItemCount());

        // The new row reuses the deleted one's view: it shows its own cover and days only.
        glavna.findViewById(R.id.btnDodaj).performClick();
        odmori();
        klikni(1, R.id.aitempoz);
        assertFalse(red(1).findViewById(R.id.aitempoz).getBackground() instanceof BitmapDrawable);
        assertFalse(((ToggleButton) red(1).findViewById(R.id.tbSat)).isChecked());
        assertTrue(((ToggleButton) red(1).findViewById(R.id.tbMon)).isChecked());
    }

    @Test
    public void menuOpensSettings() {
        otvori();
        shadowOf(glavna).clickMenuItem(R.id.miSettings);
        assertEquals(Settings.class.getName(), shadowOf(glavna).getNextStartedActivity().getComponent().getClassName());
    }

    /** UpaliAlarm: the next chosen day at that time, with AM/PM read from the time itself. */
    @Test
    public void schedulesNextChosenDayAtThatTime() {
        long sada = System.currentTimeMillis();
        postavke().edit().putStringSet("7-dani", Collections.singleton("6-Sat"))
                .putStringSet("8-dani", new HashSet<String>()).apply();
        new MainActivity().UpaliAlarm(new String[]{"07", "30 PM"}, false, RuntimeEnvironment.getApplication(), "", 7);
        new MainActivity().UpaliAlarm(new String[]{"12", "05 AM"}, false, RuntimeEnvironment.getApplication(), "", 8);
        new MainActivity().UpaliAlarm(new String[]{"23", "59"}, true, RuntimeEnvironment.getApplication(), "", 9);

        Calendar subota = zvoni(7, sada, 7);
        assertEquals(Calendar.SATURDAY, subota.get(Calendar.DAY_OF_WEEK));
        assertEquals(19, subota.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, subota.get(Calendar.MINUTE));
        Calendar ponoc = zvoni(8, sada, 1);
        assertEquals(0, ponoc.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, ponoc.get(Calendar.MINUTE));
        Calendar radniDan = zvoni(9, sada, 3);
        assertEquals(23, radniDan.get(Calendar.HOUR_OF_DAY));
        assertFalse(radniDan.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || radniDan.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
    }

    private static Calendar zvoni(int id, long sada, int najviseDana) {
        long kad = zakazan(id, "alarm").triggerAtTime;
        assertTrue(kad > sada && kad <= sada + najviseDana * 86400000L);
        Calendar kalendar = Calendar.getInstance();
        kalendar.setTimeInMillis(kad);
        return kalendar;
    }
}
