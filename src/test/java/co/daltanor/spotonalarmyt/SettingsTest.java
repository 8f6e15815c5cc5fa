/*
 * Drives the Settings screen under Robolectric and checks that each control both changes what it
 * controls and stores a value that Pomoc.postavke() reads back. The volume test calls the seek
 * bar's listener directly. The picker tests go through izaberi, which clicks a label, sets the
 * dialog's NumberPicker and confirms with OK. Each test gets its own activity, since JUnit makes a
 * new instance of the class for every test.
 */
package co.daltanor.spotonalarmyt;

import static co.daltanor.spotonalarmyt.Pomoc.odmori;
import static co.daltanor.spotonalarmyt.Pomoc.postavke;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Settings postavkeEkran = Robolectric.buildActivity(Settings.class).setup().get();

    /** Taps a label and answers its number picker with OK. */
    private TextView izaberi(int labela, int vrijednost) {
        TextView tekst = postavkeEkran.findViewById(labela);
        tekst.performClick();
        // The dialog that the click just opened; the cast below fails if its custom view is not a
        // NumberPicker.
        AlertDialog dijalog = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(dijalog).getView()).setValue(vrijednost);
        dijalog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        odmori();
        return tekst;
    }

    @Test
    public void volumeBarSetsTheMusicVolumeAndStoresIt() {
        SeekBar glasnoca = postavkeEkran.findViewById(R.id.sbGlasnoca);
        ImageView ikona = postavkeEkran.findViewById(R.id.ivVolume);
        assertEquals(6, glasnoca.getProgress());

        // Calls the listener as a user drag would (fromUser true); the bar's own progress stays at
        // 6, so only the listener's effects are checked.
        shadowOf(glasnoca).getOnSeekBarChangeListener().onProgressChanged(glasnoca, 9, true);
        // Progress maps one to one here: 9 on the bar gives music volume 9 and a stored 9f.
        assertEquals(9, postavkeEkran.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(9f, postavke().getFloat("izabranaJacina", 0), 0);
        assertEquals(R.drawable.ic_volume, shadowOf(ikona.getDrawable()).getCreatedFromResId());

        shadowOf(glasnoca).getOnSeekBarChangeListener().onProgressChanged(glasnoca, 0, true);
        assertEquals(R.drawable.ic_mute, shadowOf(ikona.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void snoozePickerStoresMinutesWithTheirLabel() {
        assertEquals("10 minutes", ((TextView) postavkeEkran.findViewById(R.id.tvDuzinaSn)).getText().toString());
        assertEquals("1 minute", izaberi(R.id.tvDuzinaSn, 1).getText().toString());
        assertEquals("1 minute", postavke().getString("SnoozeDuzina", null));
        assertEquals("25 minutes", izaberi(R.id.tvDuzinaSn, 25).getText().toString());
        assertEquals("25 minutes", postavke().getString("SnoozeDuzina", null));
    }

    @Test
    public void fadePickerStoresMillisecondsAndUpCloses() {
        assertEquals("30 seconds", ((TextView) postavkeEkran.findViewById(R.id.tvDuzinaFade)).getText().toString());
        // Picker value 2 is shown as 15 seconds and stored as 15 × 1000 = 15000 ms, while snooze
        // stores its label text.
        assertEquals("15 seconds", izaberi(R.id.tvDuzinaFade, 2).getText().toString());
        assertEquals(15000, postavke().getInt("FadeDuzina", 0));

        // android.R.id.home is the action bar's up button; selecting it must finish the activity.
        shadowOf(postavkeEkran).clickMenuItem(android.R.id.home);
        assertTrue(postavkeEkran.isFinishing());
    }
}
