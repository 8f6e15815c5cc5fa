/*
 * Builds each alarm row of a list from data kept in shared preferences. A row's position is turned
 * into an alarm ID by sorting the stored "SpisakAlarma" entries (semicolon-separated, ID first) by
 * that ID. The ID then keys the per-alarm preferences and the background photo file. Turning the
 * switch on schedules the alarm through MainActivity, and turning it off cancels the alarm and its
 * snooze through Alarm. Either way, the entry's enabled flag is rewritten in the stored set and
 * the list is refreshed, so the stored set must have an entry at every adapter position.
 */
package co.daltanor.spotonalarmyt;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

class mojAdapter extends ArrayAdapter<mojAlarm> {
    private final Context sasa;
    private final SharedPreferences postavke;

    //list of alarms
    mojAdapter(Context context, ArrayList<mojAlarm> alarmi) {
        // Resource ID 0 is passed because getView inflates its own layout instead of using the
        // ArrayAdapter default.
        super(context, 0, alarmi);
        sasa = context;
        // The same preference file is read when binding and written by the switch listener.
        postavke = sasa.getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE);
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final mojAlarm alarm = getItem(position); //for details

        assert alarm != null;
        //sorted list of all alarms
        Set<String> zadaniAlarmi = new HashSet<>();
        // Used only when no "SpisakAlarma" set is stored yet; the fields are id;time;days;enabled.
        zadaniAlarmi.add("0;08:00;Mon,Tue;false");
        Set<String> outSet = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
        ArrayList<String> arej = new ArrayList<>();
        arej.addAll(outSet);
        // HashSet iteration order is not fixed, so sorting by ID is what lets a position point to
        // the same entry on every call.
        Collections.sort(arej, new NumericalStringComparator());
        // Only the ID field is kept; it prefixes every per-alarm key, e.g. ID 3 reads "3-pjesma".
        final String izabraniAlarm = arej.get(position).split(";")[0];
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.new_alarm_item, parent, false);
        }
        final RelativeLayout pozadina = convertView.findViewById(R.id.aitempoz);
        final TextView tvVrijemeAlarma = convertView.findViewById(R.id.tvVrijeme);
        final TextView tvImeAlarma = convertView.findViewById(R.id.tvMusic);
        final TextView tvDani = convertView.findViewById(R.id.tvDani);
        final Switch swUpaljen = convertView.findViewById(R.id.swPaliAlarm);
        String svira = "";
        // Stays empty when tipMuzike is unset or is neither "track" nor "playlist".
        if(postavke.getString(izabraniAlarm+"-tipMuzike","").equals("track")){
            svira = postavke.getString(izabraniAlarm+"-pjesma","");
        }else if(postavke.getString(izabraniAlarm+"-tipMuzike","").equals("playlist")) {
            svira = postavke.getString(izabraniAlarm + "-plejlista", "");
        }
        // Copied to a final local so the anonymous listener can capture it.
        final String finalSvira = svira;
        swUpaljen.setOnClickListener(new View.OnClickListener() {//switch (on - off)
            @Override
            public void onClick(View v) {
                if(swUpaljen.isChecked()){
                    if(postavke.getString(izabraniAlarm+"-uri", null) == null) {//alarm has no uri so its not ready
                        swUpaljen.setChecked(false);
                    }else{
                        // The time text is split so that, e.g., "08:00" becomes ["08","00"] for
                        // UpaliAlarm.
                        final String[]cijeloVrijeme = tvVrijemeAlarma.getText().toString().split(":");
                        Boolean is24HourFormat = DateFormat.is24HourFormat(sasa);//checks 24h or 12h format phones is set to
                        MainActivity glavna = new MainActivity();
                        glavna.UpaliAlarm(cijeloVrijeme,is24HourFormat,sasa,finalSvira,Integer.parseInt(izabraniAlarm));
                    }
                }else{
                    Alarm alarmControl = new Alarm();
                    // Integer.parseInt throws NumberFormatException if the ID field is not
                    // numeric.
                    alarmControl.cancelAlarm(sasa, Integer.parseInt(izabraniAlarm));
                    alarmControl.cancelSnuz(sasa, Integer.parseInt(izabraniAlarm));// cancels snooze as well if there was one
                }

                // The set is read again at click time instead of reusing the list from binding, so
                // changes made since then are included.
                Set<String> zadaniAlarmi = new HashSet<>();
                zadaniAlarmi.add("0;08:00;Mon,Tue;false");
                Set<String> outSet = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
                ArrayList<String> arej = new ArrayList<>();
                arej.addAll(outSet);
                Collections.sort(arej, new NumericalStringComparator());
                String [] sve = arej.get(position).split(";");
                // Rebuilds the entry with the switch's current state and a fifth field, e.g.
                // "2;07:30;Mon;false" becomes "2;07:30;Mon;true;pozadina.jpg"; any old fields past
                // the fourth are dropped.
                arej.set(position,sve[0] +";"+sve[1]+";"+sve[2]+";" + swUpaljen.isChecked() + ";pozadina.jpg");

                // A new set is stored because the set returned by getStringSet must not be
                // modified.
                Set<String> alarmi = new HashSet<>();
                alarmi.addAll(arej);
                postavke.edit().putStringSet("SpisakAlarma", alarmi).apply();
                // Keeps the in-memory item in step, so the rebind after notifyDataSetChanged shows
                // the new state.
                alarm.upaljen = swUpaljen.isChecked();
                notifyDataSetChanged();
            }
        });

            //////////////////////////////////load AlarmPhoto//////////////////////////////

        Bitmap bitmap = null;
        try {
            ContextWrapper cw = new ContextWrapper(sasa.getApplicationContext());
            File directory = cw.getDir("profile", Context.MODE_PRIVATE);
            // The file name is the ID, a hyphen, then imeKavera, inside the app-private "profile"
            // directory.
            File file = new File(directory, izabraniAlarm+"-"+alarm.imeKavera);

            if(file.exists()) {
                FileInputStream ulaz = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(ulaz);
                ulaz.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(bitmap!=null) {
            Drawable d = new BitmapDrawable(sasa.getResources(), bitmap);
            // An alpha of 135 out of 255 makes the photo partly transparent.
            d.setAlpha(135);
            pozadina.setBackground(d);
        } else {
            // A recycled row must not keep the photo of the alarm it showed before.
            pozadina.setBackground(null);
        }
        //////////////////////////////////load AlarmPhoto//////////////////////////////

        if(postavke.getString(izabraniAlarm+"-ImeAlarma","").equals("")) {
            // With no custom name set, the row shows the track or playlist name, which may be
            // empty.
            tvImeAlarma.setText(svira);
        }else{
            tvImeAlarma.setText(postavke.getString(izabraniAlarm+"-ImeAlarma",""));
        }

        tvVrijemeAlarma.setText(alarm.vrijemeAlarma);
        tvDani.setText(alarm.dani);
        // setChecked does not fire the OnClickListener, so binding a row never schedules or
        // cancels an alarm.
        swUpaljen.setChecked(alarm.upaljen);// setup alarm as on or off

        return convertView;
    }

    /**
     * Orders by numeric ID, so "10" sorts after "9", unlike plain string order; equal IDs fall
     * back to comparing the whole strings.
     */
    private class NumericalStringComparator implements Comparator<String> { //custom comparator for ordering of alarms
        @Override
        public int compare(String str1, String str2) {
            // Throws NumberFormatException on a non-numeric ID.
            int num1 = Integer.parseInt(str1.split(";")[0]);
            int num2 = Integer.parseInt(str2.split(";")[0]);
            int rez =  Integer.compare(num1, num2);
            if(rez == 0)
                rez = str1.compareTo(str2);
            return rez;

        }
    }
}
