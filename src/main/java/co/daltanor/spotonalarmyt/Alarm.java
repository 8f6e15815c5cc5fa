package co.daltanor.spotonalarmyt;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Zvoni alarm: otvara ShowAlarm za alarm "instanca". Isti id sluzi za zakazani alarm i za snooze,
 * koje razlikuje akcija namjere.
 */
public class Alarm extends BroadcastReceiver {
    private static final String ALARM = "alarm", SNUZ = "snuz";

    @Override
    public void onReceive(Context context, Intent intent) {
        int instanca = intent.getIntExtra("instanca", 0);
        if (context.getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE)
                .getBoolean(instanca + "-chekboksVibriraj", false)) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{0, 800, 400, 800, 400, 800, 400, 800}, -1));
        }
        Intent pokazi = new Intent(context, ShowAlarm.class);
        pokazi.putExtra("instanca", instanca);
        pokazi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(pokazi);
    }

    static PendingIntent namjera(Context context, int id, String vrsta) {
        Intent intent = new Intent(context, Alarm.class).setAction(vrsta).putExtra("instanca", id);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void zakazi(Context context, int id, long kad, boolean snuz) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, kad, namjera(context, id, snuz ? SNUZ : ALARM));
    }

    void cancelAlarm(Context context, int id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(namjera(context, id, ALARM));
    }

    void cancelSnuz(Context context, int id) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(namjera(context, id, SNUZ));
        UkloniNotifikacije(context, id);
    }

    /**
     * Zvoni ponovo za "SnoozeDuzina" (npr. "10 minutes") i to javlja notifikacijom dok ne zazvoni.
     */
    void SnuzAlarm(Context context, int id) {
        String duzina = context.getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE)
                .getString("SnoozeDuzina", "10 minutes");
        long kad = System.currentTimeMillis() + Integer.parseInt(duzina.split(" ")[0]) * 60000L;
        zakazi(context, id, kad, true);

        NotificationManager notifikacije = context.getSystemService(NotificationManager.class);
        notifikacije.createNotificationChannel(new NotificationChannel(SNUZ, "Snooze", NotificationManager.IMPORTANCE_LOW));
        notifikacije.notify(id, new Notification.Builder(context, SNUZ)
                .setSmallIcon(R.drawable.ic_snooze_sha)
                .setContentTitle("Snoozed")
                .setContentText("Rings again at " + DateFormat.getTimeFormat(context).format(new Date(kad)))
                .setOngoing(true)
                .build());
    }

    void UkloniNotifikacije(Context context, int id) {
        context.getSystemService(NotificationManager.class).cancel(id);
    }
}
