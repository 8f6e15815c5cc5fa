/*
 * Shows each alarm as a RecyclerView row that expands into an editor, and writes every edit
 * straight to SharedPreferences. Alarms are held twice: in the in-memory mojaAlarmItem list and in
 * the "SpisakAlarma" string set, whose entries are semicolon-separated records that begin with a
 * numeric alarm id. Handlers re-read that set, sort it by id with NumericalStringComparator and
 * take the entry at the row's adapter position, so the list and the sorted set must stay in the
 * same order. Other per-alarm settings sit under keys made of the id plus a suffix such as
 * "-fadein" or "-dani". One expanded row at a time is tracked in selectedItem, and changes to
 * time, days or the on switch rewrite the record and reschedule the alarm when the switch is on.
 */
package co.daltanor.spotonalarmyt;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.cachapa.expandablelayout.ExpandableLayout;

public class RecItemAdapter  extends RecyclerView.Adapter<RecItemAdapter.ViewHolder> {

    /**
     * Marker value for selectedItem meaning no row is expanded; adapter positions start at 0, so
     * -1 never collides with a real row.
     */
    private static final int UNSELECTED = -1;
    private final RecyclerView recyclerView;

    /**
     * One private preferences file holds both the alarm list and every per-alarm setting; edits
     * use apply(), so the in-memory value changes at once and the disk write happens in the
     * background.
     */
    private final SharedPreferences postavke;
    private final List<mojAlarm> mojaAlarmItem;
    private final Context cont;
    /**
     * Lives in the adapter rather than in a holder, so every holder sees and updates the same
     * expanded position.
     */
    private int selectedItem = UNSELECTED;

    /**
     * The list is stored by reference, not copied, so rows the holders replace or remove are
     * changed in the caller's list too.
     */
    RecItemAdapter(List<mojAlarm> mojaAlarmItem, RecyclerView recyclerView, Context cont) {

        this.recyclerView = recyclerView;
        this.mojaAlarmItem = mojaAlarmItem;
        this.cont = cont;

        postavke = cont.getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE);
    }

    @Override
    public RecItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_alarm_item, parent, false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecItemAdapter.ViewHolder holder, int position) {
        // bind reads its position from getAdapterPosition rather than from the position argument.
        holder.bind();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows instead of a NullPointerException.
        return mojaAlarmItem != null ? mojaAlarmItem.size() : 0;
    }


    /**
     * One holder object is the listener for clicks, switch touches, expansion updates and the time
     * picker, so each callback tells its source apart by comparing the view it receives.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener, ExpandableLayout.OnExpansionUpdateListener, TimePickerDialog.OnTimeSetListener {

        private final LinearLayout laydani;
        private final TextView btnSongPL;
        private final CheckBox cbFadeIn;
        private final CheckBox cbShuffle;
        private final CheckBox cbVibrate;
        private final TextView tvLabel;

        private final TextView tvVrijemeAlarma;
        private final TextView tvImeAlarma;
        private final TextView tvDani;
        private final Switch swUpaljen;
        private final ExpandableLayout expandableLayout;
        private final Button btnDelete;
        private final ImageButton ibCollapse;
        private final ImageButton ibExp;
        private final RelativeLayout expandButton;
        private final ToggleButton tbMon;
        private final ToggleButton tbTue;
        private final ToggleButton tbWed;
        private final ToggleButton tbThu;
        private final ToggleButton tbFri;
        private final ToggleButton tbSat;
        private final ToggleButton tbSun;

        ViewHolder(View itemView) {
            super(itemView);

            laydani = itemView.findViewById(R.id.repeat_days);

            btnSongPL = itemView.findViewById(R.id.choose_ringtone);
            btnSongPL.setOnClickListener(this);

            cbFadeIn = itemView.findViewById(R.id.fadein_onoff);
            cbFadeIn.setOnClickListener(this);

            cbShuffle = itemView.findViewById(R.id.shuffle_onoff);
            cbShuffle.setOnClickListener(this);

            cbVibrate = itemView.findViewById(R.id.vibrate_onoff);
            cbVibrate.setOnClickListener(this);

            tvLabel = itemView.findViewById(R.id.edit_label);
            tvLabel.setOnClickListener(this);

            tvVrijemeAlarma = itemView.findViewById(R.id.tvVrijeme);
            tvVrijemeAlarma.setOnClickListener(this);

            tvImeAlarma = itemView.findViewById(R.id.tvMusic);
            tvDani = itemView.findViewById(R.id.tvDani);
            swUpaljen = itemView.findViewById(R.id.swPaliAlarm);
            // The switch gets a touch listener instead of a click listener, so enabling is handled
            // on finger-up in onTouch, where it can be refused.
            swUpaljen.setOnTouchListener(this);

            expandableLayout = itemView.findViewById(R.id.expandable_layout);
            // The overshoot interpolator makes the editor swing slightly past its full size before
            // settling.
            expandableLayout.setInterpolator(new OvershootInterpolator());
            expandableLayout.setOnExpansionUpdateListener(this);

            btnDelete = itemView.findViewById(R.id.delete);
            btnDelete.setOnClickListener(this);

            ibCollapse = itemView.findViewById(R.id.arrow);
            ibExp = itemView.findViewById(R.id.arrow_it);
            ibCollapse.setOnClickListener(this);
            ibExp.setOnClickListener(this);

            expandButton = itemView.findViewById(R.id.aitempoz);
            expandButton.setOnClickListener(this);

            tbMon = itemView.findViewById(R.id.tbMon);
            tbTue = itemView.findViewById(R.id.tbTue);
            tbWed = itemView.findViewById(R.id.tbWed);
            tbThu = itemView.findViewById(R.id.tbThu);
            tbFri = itemView.findViewById(R.id.tbFri);
            tbSat = itemView.findViewById(R.id.tbSat);
            tbSun = itemView.findViewById(R.id.tbSun);

            tbMon.setOnClickListener(this);
            tbTue.setOnClickListener(this);
            tbWed.setOnClickListener(this);
            tbThu.setOnClickListener(this);
            tbFri.setOnClickListener(this);
            tbSat.setOnClickListener(this);
            tbSun.setOnClickListener(this);

        }

        /**
         * Every click first rebuilds the sorted alarm records to find this row's id, then runs
         * each branch whose view matches; several branches can act on one click, for example the
         * header both collapsing the open row and updating the selection.
         */
        @Override
        public void onClick(View view) {

            Set<String> zadaniAlarmi = new HashSet<>();
            zadaniAlarmi.add("0;08:00;Mon,Tue;false");
            // Without a stored list, the default set holds a single record with id 0.
            Set<String> outSet = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
            final ArrayList<String> arej = new ArrayList<>();
            arej.addAll(outSet);
            // Numeric sorting keeps the index aligned with adapter positions; ids 2 and 10 come
            // out as 2, 10, where plain string order would give "10", "2".
            Collections.sort(arej, new NumericalStringComparator());
            // The id is the first field; "3;07:30;Mon, Tue;true;pozadina.jpg" gives "3".
            final String izabraniAlarm = arej.get(getAdapterPosition()).split(";")[0];

            // Holder of the currently expanded row; null when nothing is selected or that row is
            // not laid out on screen.
            ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedItem);

            // Tapping any header or the collapse arrow first closes the open row, which may be
            // this one or another.
            if (holder != null && (view == expandButton || view == ibCollapse)) {
                holder.expandableLayout.setSelected(false);
                holder.expandableLayout.collapse();
                holder.ibCollapse.setScaleY(-1);
            }
            // A row closed by its arrow is no longer the open one, so the next tap opens it.
            if (view == ibCollapse) {
                selectedItem = UNSELECTED;
            }

            // Tapping the header of the already open row only clears the selection, because the
            // block above has collapsed it; any other row is expanded, becomes the selection and
            // loads its settings.
            if (view == expandButton || view == ibExp) {
                int position = getAdapterPosition();
                if (position == selectedItem) {
                    selectedItem = UNSELECTED;
                } else {
                    expandableLayout.setSelected(true);

                    expandableLayout.expand();
                    selectedItem = position;

                    ibCollapse.setScaleY(1);
                    // The expand arrow is hidden while open; onExpansionUpdate shows it again once
                    // the layout is fully collapsed.
                    ibExp.setVisibility(View.GONE);
                    // Settings are loaded into the editor only when it opens, not in bind.
                    UcitajPostavke(izabraniAlarm);
                }
            }

            if(view==btnDelete){
                IzbrisiAlarm(izabraniAlarm, holder,arej);
            }

            if(view == cbFadeIn){
                postavke.edit().putBoolean(izabraniAlarm +"-fadein", cbFadeIn.isChecked()).apply();
            }

            if(view==cbShuffle){
                // Shuffle cannot be on for a single "track": the box is unchecked again, false is
                // stored and a message explains why.
                if(postavke.getString(izabraniAlarm +"-tipMuzike","").equals("track")) {
                    cbShuffle.setChecked(false);
                    postavke.edit().putBoolean(izabraniAlarm + "-shuffle", false).apply();
                    Snackbar snackbar = Snackbar.make(recyclerView, R.string.shuffle_only, Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else{
                    postavke.edit().putBoolean(izabraniAlarm + "-shuffle", cbShuffle.isChecked()).apply();
                }
            }

            if(view==cbVibrate){
                postavke.edit().putBoolean(izabraniAlarm +"-chekboksVibriraj", cbVibrate.isChecked()).apply();
            }

            if(view==tvLabel){
                PitajLabel(izabraniAlarm);
            }

            if(view==btnSongPL){
                IzaberiMuziku(izabraniAlarm);
            }

            // Each day toggle's background follows its checked state, then the whole day selection
            // is saved again.
            if (view instanceof ToggleButton) {
                ToggleButton btnDan = (ToggleButton) view;
                if(btnDan.isChecked()){
                    btnDan.setBackgroundResource(R.drawable.dugme);
                }else {
                    btnDan.setBackgroundResource(R.drawable.iskljucendan);
                }
                SpremiDane(izabraniAlarm,arej);
            }

            if(view == tvVrijemeAlarma){
                // The label is split on ':' first; "07:05 PM" gives ["07", "05 PM"], and the space
                // in the second part marks a 12-hour label.
                String[] cijeloVrijeme = tvVrijemeAlarma.getText().toString().split(":");
                int hour;
                int minute;
                Calendar c = Calendar.getInstance();
                Boolean is24HourFormat = DateFormat.is24HourFormat(cont);

                // A 24-hour label ("HH:mm") is split straight into "HH" and "mm". A label with an
                // AM/PM marker, stored in 12-hour mode, is parsed and turned into 24-hour fields.
                if (is24HourFormat && !cijeloVrijeme[1].contains(" ")) {
                    c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cijeloVrijeme[0]));
                    c.set(Calendar.MINUTE, Integer.parseInt(cijeloVrijeme[1]));
                } else {
                    // displayFormat turns the parsed Date back into 24-hour "HH:mm" so hour and
                    // minute can be read as plain numbers.
                    SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    SimpleDateFormat parseFormat;

                    // A label containing "AM" is parsed with English markers; any other label uses
                    // the device locale's markers.
                    if (tvVrijemeAlarma.getText().toString().contains("AM")) {
                        parseFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    } else {
                        parseFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    }

                    Date date = null;
                    try {
                        date = parseFormat.parse(tvVrijemeAlarma.getText().toString());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A label that does not parse here has no marker: it is a 24-hour "HH:mm" one,
                    // stored while the phone was in 24-hour mode, and is split as it is.
                    String[] cijeloVrijeme1 = date == null ? cijeloVrijeme : displayFormat.format(date).split(":");
                    int sat = Integer.parseInt(cijeloVrijeme1[0]);
                    int minut = Integer.parseInt(cijeloVrijeme1[1]);

                    c.set(Calendar.HOUR_OF_DAY, sat);
                    c.set(Calendar.MINUTE, minut);
                }

                // Hour and minute are read back from the Calendar so both branches above feed the
                // picker the same way.
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);

                // Create a new instance of TimePickerDialog and show it
                TimePickerDialog newFragment = new TimePickerDialog(cont, this, hour, minute, DateFormat.is24HourFormat(cont));
                // The chosen time arrives in onTimeSet on this same holder, which was passed as
                // the listener.
                newFragment.show();
            }

        }


        /**
         * Fills the row from the record at its position: cover behind the header, name, time,
         * days, switch state, and whether the editor is open.
         */
        void bind() {
            int position = getAdapterPosition();
            boolean isSelected = position == selectedItem;

            Set<String> zadaniAlarmi = new HashSet<>();
            zadaniAlarmi.add("0;08:00;Mon,Tue;false");
            Set<String> outSet = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
            final ArrayList<String> arej = new ArrayList<>();
            arej.addAll(outSet);
            Collections.sort(arej, new NumericalStringComparator());
            String izabraniAlarm = arej.get(position).split(";")[0];

            // The header name falls back to the song title for a "track" or the playlist name for
            // a "playlist"; any other type leaves it empty.
            String svira="";
            if(postavke.getString(izabraniAlarm +"-tipMuzike","").equals("track")) {
                svira =postavke.getString(izabraniAlarm +"-pjesma","");
            } else if(postavke.getString(izabraniAlarm +"-tipMuzike","").equals("playlist")){
                svira =postavke.getString(izabraniAlarm +"-plejlista","");
            }

            Bitmap b=null;
            try {
                ContextWrapper cw = new ContextWrapper(cont.getApplicationContext());
                File directory = cw.getDir("profile", Context.MODE_PRIVATE);

                // The cover file sits in the app-private "profile" directory under the id, a dash
                // and the item's imeKavera, for example "4-pozadina.jpg".
                File f=new File(directory, izabraniAlarm + "-" + mojaAlarmItem.get(position).imeKavera);
                if(f.exists()){
                    FileInputStream ulaz = new FileInputStream(f);
                    // decodeStream returns null for data it cannot decode, which leads to the
                    // no-cover branch below.
                    b = BitmapFactory.decodeStream(ulaz);
                    ulaz.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            if (b != null) {
                Drawable d = new BitmapDrawable(cont.getResources(), b);
                // An alpha of 135 out of 255 draws the cover at roughly half opacity so the text
                // stays readable.
                d.setAlpha(135);
                expandButton.setBackground(d);
            } else {
                // A reused row must not keep the cover of the alarm it showed before.
                expandButton.setBackground(null);
            }

            // A stored custom label takes priority; an empty label falls back to the song or
            // playlist name.
            if (postavke.getString(izabraniAlarm +"-ImeAlarma","").equals("")){
                tvImeAlarma.setText(svira);
            }else {
                tvImeAlarma.setText(postavke.getString(izabraniAlarm + "-ImeAlarma", ""));
            }
            tvVrijemeAlarma.setText(mojaAlarmItem.get(position).vrijemeAlarma);
            tvDani.setText(mojaAlarmItem.get(position).dani);
            swUpaljen.setChecked(mojaAlarmItem.get(position).upaljen);
            expandButton.setSelected(isSelected);
            // No animation here, so a recycled row snaps to the right open or closed state instead
            // of visibly expanding while scrolling.
            expandableLayout.setExpanded(isSelected, false);
        }

        @Override
        public void onExpansionUpdate(float expansionFraction, int state) {
            // Scrolling as expansion starts keeps the opening editor on screen.
            if (state == ExpandableLayout.State.EXPANDING) {
                recyclerView.smoothScrollToPosition(getAdapterPosition());
            }
            if(state == ExpandableLayout.State.COLLAPSED){
                ibExp.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Formats the picked time the way the device shows time, updates the label, the list item
         * and the stored record, saves it under "-vrijemeAlarma", and reschedules the alarm if the
         * switch is on; HR 19 and MIN 5 give "19:05" or "07:05 PM".
         */
        @Override
        public void onTimeSet(TimePicker timePicker, int HR, int MIN) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, HR);
            calendar.set(Calendar.MINUTE, MIN);
            CharSequence setTime;

            Boolean is24HourFormat = DateFormat.is24HourFormat(cont);

            if(is24HourFormat) {
                setTime = DateFormat.format("HH:mm", calendar);
            } else {
                setTime = DateFormat.format("hh:mm a", calendar);
            }

            tvVrijemeAlarma.setText(setTime);
            // The item is replaced by a new mojAlarm that keeps its cover name, days and on state
            // and carries the new time.
            mojaAlarmItem.set(getAdapterPosition(), new mojAlarm(mojaAlarmItem.get(getAdapterPosition()).imeKavera,setTime.toString(),mojaAlarmItem.get(getAdapterPosition()).dani, mojaAlarmItem.get(getAdapterPosition()).upaljen));

            Set<String> zadaniAlarmi = new TreeSet<>();
            final String pocetnoVrijeme;
            if(is24HourFormat){pocetnoVrijeme="08:00";} else{pocetnoVrijeme="08:00 AM";}
            // Without a stored list, the default record's time matches the device's 12- or 24-hour
            // format.
            zadaniAlarmi.add("0;"+ pocetnoVrijeme +";Mon, Tue, Wed, Thu, Fri;false;" + "pozadina.jpg");
            Set<String> sviAlarmi = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
            final ArrayList<String> arejAlarmi = new ArrayList<>();
            arejAlarmi.addAll(sviAlarmi);
            Collections.sort(arejAlarmi, new NumericalStringComparator());

            String[] cijelired = arejAlarmi.get(getAdapterPosition()).split(";");
            // The rebuilt record keeps the old id from the first field and takes days and on state
            // from the list item.
            arejAlarmi.set(getAdapterPosition(), cijelired[0]+";" + setTime +";" + mojaAlarmItem.get(getAdapterPosition()).dani +";" + mojaAlarmItem.get(getAdapterPosition()).upaljen + ";" + "pozadina.jpg");

            // A fresh set is stored instead of the one returned by getStringSet, which
            // SharedPreferences says must not be modified.
            Set<String> alarmi = new TreeSet<>();
            alarmi.addAll(arejAlarmi);
            postavke.edit().putStringSet("SpisakAlarma", alarmi).apply();

            postavke.edit().putString(cijelired[0]  +"-vrijemeAlarma",setTime.toString()).apply();

            // The existing schedule is cancelled before PokreniAlarm schedules the alarm again at
            // the new time.
            if(swUpaljen.isChecked()) {
                Alarm alarm = new Alarm();
                alarm.cancelAlarm(cont, Integer.parseInt(cijelired[0]));
                Collections.sort(arejAlarmi, new NumericalStringComparator());
                PokreniAlarm(cijelired[0], arejAlarmi);
            }
        }


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only finger-up acts; returning true for every other event keeps them from the
            // switch's own touch handling, while the up event is passed on with false.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) { //on touch za upaljen

                // performClick toggles the switch first, so the isChecked checks that follow see
                // the new state.
                view.performClick();

                Set<String> zadaniAlarmi = new HashSet<>();
                zadaniAlarmi.add("0;08:00;Mon,Tue;false");
                Set<String> outSet = postavke.getStringSet("SpisakAlarma", zadaniAlarmi);
                final ArrayList<String> arej = new ArrayList<>();
                arej.addAll(outSet);
                Collections.sort(arej, new NumericalStringComparator());
                String[] cijeliRed = arej.get(getAdapterPosition()).split(";");
                String izabraniAlarm = cijeliRed[0];

                // An alarm with no stored "-uri" value cannot stay on: the switch is put back off
                // and nothing is scheduled.
                if(postavke.getString(izabraniAlarm+"-uri",null)==null){
                    swUpaljen.setChecked(false);
                }else{
                    PokreniAlarm(izabraniAlarm, arej);
                }
                return false;
            }
            return true;
        }

//region Bind: helper functions
        private void UcitajPostavke(String izabraniAlarm) {
            Set<String> zadaniDani = new HashSet<>();
            zadaniDani.add("1-Mon");
            zadaniDani.add("2-Tue");
            zadaniDani.add("3-Wed");
            zadaniDani.add("4-Thu");
            zadaniDani.add("5-Fri");
            Set<String> outSetDani = postavke.getStringSet(izabraniAlarm + "-dani", zadaniDani);
            ArrayList<String> arejDani = new ArrayList<>();
            arejDani.addAll(outSetDani);

            for (int i=0;i <laydani.getChildCount();i++){ //petlja za provjeru tagova i stanja dana u tjednu i onaj kojeg nema da se izbledi
                if ( laydani.getChildAt(i) instanceof ToggleButton) {
                    ToggleButton btnDan = (ToggleButton) laydani.getChildAt(i);
                    // Every button starts unchecked with the off background, so only days found in
                    // the set end up highlighted.
                    btnDan.setBackgroundResource(R.drawable.iskljucendan);
                    // A reused row may still have another alarm's days checked.
                    btnDan.setChecked(false);

                    if(arejDani.toString().contains(btnDan.getTag().toString())){
                        btnDan.setChecked(true);
                        btnDan.setBackgroundResource(R.drawable.dugme);
                    }
                }
            }

            String tipMuzike = postavke.getString(izabraniAlarm+"-tipMuzike","");

            if(tipMuzike.equals("track")){
                btnSongPL.setText(postavke.getString(izabraniAlarm+"-pjesma",""));
            }
            else if(tipMuzike.equals("playlist")|tipMuzike.equals("subscription")){
                btnSongPL.setText(postavke.getString(izabraniAlarm+"-plejlista",""));
            }

            // The default 100111 marks that no colour is stored; only a stored colour is drawn, at
            // alpha 75 out of 255.
            if(postavke.getInt(izabraniAlarm+"-pozadinskaBoja",100111)!=100111) {
                Drawable d = new ColorDrawable(postavke.getInt(izabraniAlarm + "-pozadinskaBoja", 100111));
                d.setAlpha(75);
                expandableLayout.setBackground(d);
            }

            cbFadeIn.setChecked(postavke.getBoolean(izabraniAlarm + "-fadein", false));
            cbShuffle.setChecked(postavke.getBoolean(izabraniAlarm + "-shuffle", false));
            cbVibrate.setChecked(postavke.getBoolean(izabraniAlarm + "-chekboksVibriraj", false));
            tvLabel.setText(postavke.getString(izabraniAlarm +"-ImeAlarma",""));
        }
//endregion

        private void IzbrisiAlarm(String izabraniAlarm, ViewHolder holder, ArrayList<String> arej) {

            postavke.edit().remove(izabraniAlarm +"-vrijemeAlarma").apply();
            postavke.edit().remove(izabraniAlarm +"-chekboksVibriraj").apply();
            postavke.edit().remove(izabraniAlarm +"-shuffle").apply();
            postavke.edit().remove(izabraniAlarm +"-fadein").apply();
            postavke.edit().remove(izabraniAlarm +"-snooze").apply();
            postavke.edit().remove(izabraniAlarm +"-pjesma").apply();
            postavke.edit().remove(izabraniAlarm +"-plejlista").apply();
            postavke.edit().remove(izabraniAlarm +"-uri").apply();
            postavke.edit().remove(izabraniAlarm +"-dani").apply();
            postavke.edit().remove(izabraniAlarm +"-chekboks").apply();
            postavke.edit().remove(izabraniAlarm +"-tipMuzike").apply();
            postavke.edit().remove(izabraniAlarm +"-ImeAlarma").apply();
            postavke.edit().remove(izabraniAlarm +"-pozadinskaBoja").apply();

            Alarm alarm = new Alarm();
            // The id doubles as the integer Alarm uses to cancel the schedule; an id that is not
            // an integer makes parseInt throw.
            alarm.cancelAlarm(cont,Integer.parseInt(izabraniAlarm));

            ContextWrapper cw = new ContextWrapper(cont.getApplicationContext());
            File directory = cw.getDir("profile", Context.MODE_PRIVATE);
            File mypathPozadina=new File(directory, izabraniAlarm + "-pozadina.jpg");
            File mypathMaliKaver=new File(directory, izabraniAlarm + "-maliKaver.jpg");

            // delete returns false when a file does not exist; the result is only logged, so a
            // missing cover does not stop the removal.
            Log.i("..alarm..., thumbn del ",String.valueOf(mypathPozadina.delete()));
            Log.i("..alarm..., cover del ",String.valueOf(mypathMaliKaver.delete()));

            // The same index is removed from the list and from the sorted records so the two stay
            // aligned.
            mojaAlarmItem.remove(getAdapterPosition());
            arej.remove(getAdapterPosition());

            Set<String> alarmi = new TreeSet<>();
            alarmi.addAll(arej);
            postavke.edit().putStringSet("SpisakAlarma", alarmi).apply();

            // Called after the data change, while getAdapterPosition still returns the removed
            // row's index.
            notifyItemRemoved(getAdapterPosition());
            if (holder != null) {
                holder.expandableLayout.setSelected(false);
            }
            // The open row is gone; the alarm that moves up into its place is not open.
            selectedItem = UNSELECTED;
        }



//region Dialogs
        private void PitajLabel(final String izabraniAlarm) {
            final Dialog dialogLabel = new Dialog(cont);
            dialogLabel.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogLabel.setContentView(R.layout.dialog_new_playlist);

            TextView tvDialogLabel = dialogLabel.findViewById(R.id.tvDialogLabel);
            final EditText txtTitle = dialogLabel.findViewById(R.id.txtTitle);
            Button btnOK = dialogLabel.findViewById(R.id.btnOK);
            Button btnCancel = dialogLabel.findViewById(R.id.btnCANCEL);

            tvDialogLabel.setText(cont.getString(R.string.txtLabel));
            txtTitle.setText(tvLabel.getText());
            txtTitle.setSelectAllOnFocus(true);

            btnOK.setEnabled(true);
            btnOK.setClickable(true);
            btnOK.setTextColor(cont.getResources().getColor(R.color.colorRedYT));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogLabel.dismiss();
                }
            });

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    postavke.edit().putString(izabraniAlarm + "-ImeAlarma", txtTitle.getText().toString()).apply();
                    tvLabel.setText(txtTitle.getText());
                    tvImeAlarma.setText(txtTitle.getText());
                    dialogLabel.dismiss();
                }
            });
            dialogLabel.show();
        }



        /**
         * Offers two choices that start FindSong with request code 2 or FindPlaylists with request
         * code 1, passing the alarm id as "instanca"; cont must be an Activity for the cast, and
         * results return to that activity's onActivityResult.
         */
        private void IzaberiMuziku(final String izabraniAlarm) {
            //region dialog pitaj

            // custom dialog
            final Dialog pitajRingtone = new Dialog(cont);
            pitajRingtone.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pitajRingtone.setContentView(R.layout.mydialog);

            final TextView tvKorisnik = pitajRingtone.findViewById(R.id.tvKorisnik);

            String korisnik = cont.getString(R.string.LoggedInAs) + postavke.getString("korisnik", "prazan");
            // "prazan" is the default when no user name is stored, so the signed-in line is set
            // only when a name exists.
            if (!korisnik.contains("prazan")) {
                tvKorisnik.setText(korisnik);
            }

            Button btnPjesma = pitajRingtone.findViewById(R.id.btnSearch);
            Button btnPlaylist = pitajRingtone.findViewById(R.id.btnPlaylist);

            // Stores the current header height in pixels under "visinaItema" before the other
            // screen opens.
            postavke.edit().putInt("visinaItema", expandButton.getHeight()).apply();

            btnPjesma.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("..alarm..", "izabrana pjesma");
                    pitajRingtone.dismiss();

                    Intent intent = new Intent(cont, FindSong.class);
                    intent.putExtra("instanca", izabraniAlarm);

                    intent.putExtra("vratiSe", "AlarmSetUp");

                    ((Activity)cont).startActivityForResult(intent, 2);

                }
            });

            btnPlaylist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.i("..alarm..", "izabrana plejlista");
                    pitajRingtone.dismiss();

                    Intent intent = new Intent(cont, FindPlaylists.class);
                    intent.putExtra("instanca", izabraniAlarm);
                    intent.putExtra("zaPrikazat", "Playlists");

                    ((Activity)cont).startActivityForResult(intent, 1);
                }
            });
            pitajRingtone.show();
//endregion
        }
//endregion

        //region SpremiDane
        private void SpremiDane(String izabraniAlarm, ArrayList<String> sviAlarmi) {

            Set<String> izabranidani = new HashSet<>();
            for (int i = 0; i < laydani.getChildCount(); i++) { //petlja za skupljanje tagova ukljucenih dana u tjednu
                if (laydani.getChildAt(i) instanceof ToggleButton) {
                    ToggleButton btnDan = (ToggleButton) laydani.getChildAt(i);
                    if (btnDan.isChecked()) {
                        izabranidani.add(btnDan.getTag().toString());
                    }
                }
            }
            postavke.edit().putStringSet(izabraniAlarm + "-dani", izabranidani).apply();

            ArrayList<String> arej = new ArrayList<>();
            ArrayList<String> arejCist = new ArrayList<>();
            arej.addAll(izabranidani);
            // Case-insensitive sorting puts the numeric prefixes in weekday order, given
            // single-digit prefixes.
            Collections.sort(arej, String.CASE_INSENSITIVE_ORDER);

            for (int i = 0; i < arej.size(); i++) {
                arejCist.add(arej.get(i).split("-")[1]);
            }

            // Worked example: tags {"3-Wed", "1-Mon"} sort to ["1-Mon", "3-Wed"], strip to ["Mon",
            // "Wed"], print as "[Mon, Wed]" and end as "Mon, Wed"; no checked days give an empty
            // string.
            String prvoCiscenje = arejCist.toString().replace("[", "");

            // The record's fourth field holds the on/off state, which carries over unchanged into
            // the rebuilt list item and record.
            final String[] cijeliRed = sviAlarmi.get(getAdapterPosition()).split(";");

            mojaAlarmItem.set(getAdapterPosition(), new mojAlarm("pozadina.jpg", String.valueOf(tvVrijemeAlarma.getText()), prvoCiscenje.replace("]", ""), Boolean.valueOf(cijeliRed[3])));
            sviAlarmi.set(getAdapterPosition(), izabraniAlarm + ";" + tvVrijemeAlarma.getText() + ";" + prvoCiscenje.replace("]", "") + ";" + cijeliRed[3] + ";" + "pozadina.jpg");

            Set<String> alarmi = new TreeSet<>();
            alarmi.addAll(sviAlarmi);
            postavke.edit().putStringSet("SpisakAlarma", alarmi).apply();

            tvDani.setText(mojaAlarmItem.get(getAdapterPosition()).dani);

            // With the switch on, the old schedule is cancelled and rebuilt so the alarm fires on
            // the new days.
            if (swUpaljen.isChecked()) {
                Alarm alarm = new Alarm();
                alarm.cancelAlarm(cont, Integer.parseInt(izabraniAlarm));
                Collections.sort(sviAlarmi, new NumericalStringComparator());
                PokreniAlarm(izabraniAlarm, sviAlarmi);
            }
        }
//endregion

        //region PokreniAlarm
        private void PokreniAlarm(String izabraniAlarm, ArrayList<String> sviAlarmi) {

            if (swUpaljen.isChecked()) {
                String svira = "Ringtone";
                if(postavke.getString(izabraniAlarm +"-tipMuzike","").equals("track")) {
                    svira =postavke.getString(izabraniAlarm +"-pjesma","");
                } else if(postavke.getString(izabraniAlarm +"-tipMuzike","").equals("playlist")|postavke.getString(izabraniAlarm +"-tipMuzike","").equals("subscription")){
                    svira =postavke.getString(izabraniAlarm +"-plejlista","");
                }

                // The parts are passed as split; "07:05 PM" gives ["07", "05 PM"], along with the
                // format flag.
                String[] cijeloVrijeme = tvVrijemeAlarma.getText().toString().split(":");
                Boolean is24HourFormat = DateFormat.is24HourFormat(cont);

                MainActivity glavna = new MainActivity();
                glavna.UpaliAlarm(cijeloVrijeme, is24HourFormat, cont, svira, Integer.parseInt(izabraniAlarm));
            } else {
                Alarm alarm = new Alarm();
                alarm.cancelAlarm(cont,Integer.parseInt(izabraniAlarm));
                alarm.cancelSnuz(cont, Integer.parseInt(izabraniAlarm));
            }
            // Fields 0 to 2 (id, time, days) are kept; only the on/off field is replaced with the
            // switch state.
            final    String[] sve = sviAlarmi.get(getAdapterPosition()).split(";");

            mojaAlarmItem.set(getAdapterPosition(),
                    new mojAlarm(mojaAlarmItem.get(getAdapterPosition()).imeKavera,
                            mojaAlarmItem.get(getAdapterPosition()).vrijemeAlarma,
                            mojaAlarmItem.get(getAdapterPosition()).dani,
                            swUpaljen.isChecked()));

            sviAlarmi.set(getAdapterPosition(),
                    sve[0]+";"+ sve[1] + ";" + sve[2] + ";" + swUpaljen.isChecked() + ";" +"pozadina.jpg");

            Set<String> alarmi = new HashSet<>();
            alarmi.addAll(sviAlarmi);
            postavke.edit().putStringSet("SpisakAlarma", alarmi).apply();

        }
//endregion


        //region Sorting
        private class NumericalStringComparator implements Comparator<String> {

            @Override
            public int compare(String s1, String s2) {
                int s1Number = Integer.parseInt(s1.split(";")[0]);
                int s2Number = Integer.parseInt(s2.split(";")[0]);
                int cmp = Integer.compare(s1Number, s2Number);
                if (0 == cmp) {
                    cmp = s1.compareTo(s2);
                }
                return cmp;
            }
        }
//endregion
    }
}
