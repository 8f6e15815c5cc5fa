/*
 * Shows and saves alarm settings: music volume, snooze length and fade-in length, all kept in one
 * private SharedPreferences file. onCreate wires up the volume SeekBar and fills the two text
 * views from stored values. onResume then sizes the bar to the device's music stream and restores
 * the saved level. The two click handlers open dialogs that write the chosen text into a view and
 * then call SpremiPostavke, which reads both views back and stores them, so what is saved comes
 * from what the views show.
 */
package co.daltanor.spotonalarmyt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

public class Settings extends AppCompatActivity {

    /**
     * Handle to the preferences file; each method that uses it fetches it again by the same name,
     * so every read and write reaches the same file.
     */
    private SharedPreferences postavke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) { actionBar.setDisplayHomeAsUpEnabled(true); }

        final ImageView ivGlasnoca = findViewById(R.id.ivVolume);
        final SeekBar sbGlasnoca = findViewById(R.id.sbGlasnoca);

        // Pospremi nastavke glasnoce se pomjera
        postavke = getSharedPreferences("co.daltanor.spotonalarmyt",MODE_PRIVATE);

        // This uses whatever progress the layout gives the bar before onResume restores the saved
        // level; the listener then corrects the icon.
        if(sbGlasnoca.getProgress() == 0) {
            ivGlasnoca.setImageResource(R.drawable.ic_mute);
        } else {
            ivGlasnoca.setImageResource(R.drawable.ic_volume);
        }

        sbGlasnoca.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags change the system volume and the stored level; the setProgress
                // call in onResume also lands here but only updates the icon.
                if(fromUser) {
                    AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    assert mAudioManager != null;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    // The level is stored as a float and read back with Math.round in onResume, so
                    // progress 7 is saved as 7.0 and restored as 7.
                    postavke.edit().putFloat("izabranaJacina", progress).apply();
                }

                if(progress == 0) {
                    ivGlasnoca.setImageResource(R.drawable.ic_mute);
                } else {
                    ivGlasnoca.setImageResource(R.drawable.ic_volume);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });


        // This fills the snooze and fade views before either dialog can run, because
        // SpremiPostavke reads both of them.
        UcitajPostavke();
    }

    // Kada se aktivnost ponovno pojavi na ekranu
    @Override
    public void onResume() {
        super.onResume();
        // Pozovi podatke o glasnoci i postavkama
        postavke = getSharedPreferences("co.daltanor.spotonalarmyt", MODE_PRIVATE);
        SeekBar sbGlasnoca = findViewById(R.id.sbGlasnoca);

        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        assert mAudioManager != null;
        // The max is set before the progress so the saved level is not clamped to the bar's old
        // max; when nothing is stored, the level defaults to 6.
        sbGlasnoca.setMax( mAudioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC ) );
        sbGlasnoca.setProgress( Math.round(postavke.getFloat("izabranaJacina", 6)) );
    }

    // Spremi postavke duzine snooza i fade-ina
    private void SpremiPostavke() {
        postavke = getSharedPreferences("co.daltanor.spotonalarmyt", MODE_PRIVATE);

        TextView tvTrenutniSnuz = findViewById(R.id.tvDuzinaSn);
        TextView tvTrenutniFade = findViewById(R.id.tvDuzinaFade);

        // Snooze length is kept as the displayed text, such as "10 minutes", and pitajDuzinuSnooza
        // parses it again later.
        postavke.edit().putString("SnoozeDuzina", tvTrenutniSnuz.getText().toString()).apply();

        // The leading number of the fade text is in seconds and is stored in milliseconds, so "30
        // …" becomes 30000.
        int fadeInLen = Integer.parseInt(tvTrenutniFade.getText().toString().split(" ")[0]);
        postavke.edit().putInt("FadeDuzina", fadeInLen*1000).apply();
    }

    // Ucitaj postavke duzine snooza i fade in
    private void UcitajPostavke() {
        postavke = getSharedPreferences("co.daltanor.spotonalarmyt", MODE_PRIVATE);

        TextView tvTrenutniSnuz = findViewById(R.id.tvDuzinaSn);
        TextView tvTrenutniFade = findViewById(R.id.tvDuzinaFade);

        tvTrenutniSnuz.setText(postavke.getString("SnoozeDuzina", "10 minutes"));

        // This reverses the conversion: a stored 30000 becomes 30 for the fade_in_seconds format
        // string.
        tvTrenutniFade.setText(getString(R.string.fade_in_seconds, postavke.getInt("FadeDuzina", 30000)/1000));
    }

    // Funkcija koja provjerava kad se klikne na "Snooze time" tekst
    // Pita brojem minuta i pise ako je u singular ili plural
    public void pitajDuzinuSnooza(View view) {
        final TextView tvTrenutniSnuz = findViewById(R.id.tvDuzinaSn);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Snooze length");

        final NumberPicker input = new NumberPicker(this);
        // The snooze picker covers 1 to 30 minutes.
        input.setMinValue(1);
        input.setMaxValue(30);
        // This keeps the picker's text field from taking focus, so the value changes only by
        // scrolling, without a keyboard.
        input.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Postavi korisnikov odabir kao trenutnu vrijednost
        int snuzMinuta = Integer.parseInt(tvTrenutniSnuz.getText().toString().split(" ")[0]);
        input.setValue(snuzMinuta);

        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String mins = getString(R.string.minute);
                // The singular resource is used for exactly 1 and the plural for 2 to 30.
                if (input.getValue() > 1) { mins = getString(R.string.minutes); }
                String trenutniSnuz = input.getValue() + mins;
                tvTrenutniSnuz.setText(trenutniSnuz);
                // SpremiPostavke reads both views, so the fade value is saved again unchanged.
                SpremiPostavke();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });

        alert.show();
    }

    // Funkcija koja provjerava kad se pritisne fade in
    public void pitajDuzinuFade(View view) {

        final TextView tvTrenutniFade = findViewById(R.id.tvDuzinaFade);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Fade in duration");

        final NumberPicker input = new NumberPicker(this);
        input.setMinValue(0);
        input.setMaxValue(9);
        // Indices 0 to 9 select entries of fade_in_duration; the picker shows those strings
        // instead of the bare indices.
        input.setDisplayedValues(getResources().getStringArray(R.array.fade_in_duration));
        input.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The text shown at the chosen index goes into the view, and SpremiPostavke then
                // parses its first word as seconds.
                String trenutniFade = input.getDisplayedValues()[input.getValue()];
                tvTrenutniFade.setText(trenutniFade);
                SpremiPostavke();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });

        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected item, including the up arrow enabled in onCreate, closes the screen; each
        // change has already been saved.
        finish();
        return true;
    }
}
