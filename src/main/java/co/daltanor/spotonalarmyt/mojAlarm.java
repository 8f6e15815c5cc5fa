/*
 * Holds one row's photo name, time text, days text and the enabled flag, which the adapter updates
 * when the switch changes.
 */
package co.daltanor.spotonalarmyt;

class mojAlarm { //details for alarm
    final String imeKavera;
    final String vrijemeAlarma;
    final String dani;
    boolean upaljen;

    mojAlarm(String imeKavera, String vrijeme, String dani, boolean upaljen) {
        this.imeKavera = imeKavera;
        this.vrijemeAlarma = vrijeme;
        this.dani = dani;
        this.upaljen = upaljen;
    }
}
