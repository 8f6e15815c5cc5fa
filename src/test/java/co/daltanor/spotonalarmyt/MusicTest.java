/*
 * Robolectric tests for the song and playlist screens, run against a local YouTube server that
 * each test starts before it runs and stops after it. Pomoc stores that server's address in the
 * app's settings, so every activity a test builds talks to it. A test builds activities from
 * intents, clicks views, and then waits on the main looper until background requests have filled a
 * list or shown a snackbar. It then checks list titles and the settings keys that the screens
 * write under an alarm instance prefix such as "0-". Stopping the server partway through a test
 * makes the next request fail, which drives the failure snackbars.
 */
package co.daltanor.spotonalarmyt;

import static co.daltanor.spotonalarmyt.Pomoc.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeRequest;
import com.google.api.services.youtube.YouTubeScopes;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import youtubeserver.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private YouTubeServer server;

    @Before
    public void pokreni() throws Exception {
        // pokreniServer also writes the server's root URL into the settings, so this must run
        // before any activity is built.
        server = pokreniServer();
    }

    @After
    public void zaustavi() {
        // Some tests have already stopped the server partway through; this is where the server
        // each test started gets stopped.
        server.stop();
    }

    /**
     * dodaci is read as key/value pairs: ("instanca", "0", "vratiSe", "AlarmSetUp") puts extras
     * instanca=0 and vratiSe=AlarmSetUp. An odd count makes the last key read past the array.
     * setup() takes the activity through create, start and resume.
     */
    private <T extends Activity> T otvori(Class<T> klasa, String... dodaci) {
        Intent namjera = new Intent(app, klasa);
        for (int i = 0; i < dodaci.length; i += 2) {
            namjera.putExtra(dodaci[i], dodaci[i + 1]);
        }
        return Robolectric.buildActivity(klasa, namjera).setup().get();
    }

    /** The list once the app's background request has filled it. */
    private static ListView lista(ListView lista) {
        // The adapter stays null until the background request answers, so a non-null adapter marks
        // the list as filled.
        cekaj(() -> lista.getAdapter() != null);
        return lista;
    }

    private static ListView trazi(FindSong pjesme, String rijec) {
        ((EditText) pjesme.findViewById(R.id.etTrazi)).setText(rijec);
        pjesme.findViewById(R.id.btnTrazi).performClick();
        return lista(pjesme.findViewById(R.id.lvPjesme));
    }

    /** The first search result's "add to playlist" dialog. */
    private static Dialog dodajUPlejlistu(FindSong pjesme) {
        // The row's options button opens a popup menu. izaberiIzMenija then calls that menu's
        // click listener directly for the add item.
        red(lista(pjesme.findViewById(R.id.lvPjesme)), 0).findViewById(R.id.btnOptionsSong).performClick();
        izaberiIzMenija(R.id.miAddSong);
        // The latest dialog is the one the add menu item has just opened.
        return ShadowDialog.getLatestDialog();
    }

    private static void cekajSnackbar(Activity aktivnost, String tekst) {
        // The snackbar's text lies under the decor view, so a full text walk of the window finds
        // it once it shows.
        cekaj(() -> tekstovi(aktivnost.getWindow().getDecorView()).contains(tekst));
    }

    /** Waits, giving the app's main thread no turn, until the server's answer to upit no longer names id. */
    private static void cekajServer(YouTubeRequest<?> upit, String id) throws Exception {
        // Each round sends the request again through the test's own client, for at most 500 rounds
        // of 20 ms. Because the main looper is never idled, the app's lists keep showing the old
        // rows while this waits. After the id is gone it sleeps a further 100 ms.
        for (int i = 0; upit.execute().toString().contains(id); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    private static YouTube mojYT() {
        // Builds a read-only client the same way FindPlaylists does, to look at the server's state
        // directly.
        return FindPlaylists.napraviYT(RuntimeEnvironment.getApplication(), YouTubeScopes.YOUTUBE_READONLY);
    }

    @Test
    public void searchFromTheAlarmRowMakesTheChosenVideoItsSong() {
        // Row format as in alarmi: id 0, 08:00 AM, Monday, flag false, background image.
        alarmi("0;08:00 AM;Mon;false;pozadina.jpg");
        MainActivity glavna = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the RecyclerView lay out row 0, so findViewHolderForAdapterPosition has a holder to
        // return.
        odmori();
        View red = ((RecyclerView) glavna.findViewById(R.id.rvAlarmi)).findViewHolderForAdapterPosition(0).itemView;
        red.findViewById(R.id.aitempoz).performClick();
        odmori();
        // The ringtone chooser opens a dialog, and its search button starts FindSong for a result.
        red.findViewById(R.id.choose_ringtone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSearch).performClick();
        // The same intent is used to build FindSong and later to hand its result back to glavna.
        Intent trazenje = shadowOf(glavna).getNextStartedActivityForResult().intent;
        FindSong pjesme = Robolectric.buildActivity(FindSong.class, trazenje).setup().get();

        ((EditText) pjesme.findViewById(R.id.etTrazi)).setText("  ");
        // A query of only spaces must start no search, so the adapter stays null.
        pjesme.findViewById(R.id.btnTrazi).performClick();
        odmori();
        assertNull(((ListView) pjesme.findViewById(R.id.lvPjesme)).getAdapter());

        ListView rezultati = trazi(pjesme, "morning");
        assertEquals(Arrays.asList("Morning Sun", "Birds in the Morning"), naslovi(rezultati));
        // When FindSong is reached from an alarm row, results hide their options button.
        assertEquals(View.GONE, red(rezultati, 0).findViewById(R.id.btnOptionsSong).getVisibility());
        // Picking a result stores, under the "0-" prefix, the type "track", the video id as the
        // uri, and a cover file at kaver("0"), and then finishes with RESULT_OK.
        klikniRed(rezultati, 0);
        cekaj(pjesme::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pjesme).getResultCode());
        assertEquals("track", postavke().getString("0-tipMuzike", null));
        assertEquals("mrnSun01abc", postavke().getString("0-uri", null));
        assertTrue(kaver("0").exists());

        // Delivering the result to MainActivity makes the row show the chosen song's title.
        shadowOf(glavna).receiveResult(trazenje, Activity.RESULT_OK, null);
        odmori();
        assertEquals("Morning Sun", ((TextView) red.findViewById(R.id.tvMusic)).getText().toString());
    }

    @Test
    public void addsAResultToMyPlaylistAndSeeListOpensIt() {
        // The add dialog lists the signed-in account's playlists, so a sign-in is stored first.
        prijavi("ana@example.com");
        FindSong pjesme = otvori(FindSong.class, "instanca", "0", "vratiSe", "AlarmSetUp");
        trazi(pjesme, "coffee");
        ListView mojePlejliste = lista(dodajUPlejlistu(pjesme).findViewById(R.id.lvPL));
        assertEquals(Arrays.asList("Wake me gently", "Workout"), naslovi(mojePlejliste));
        // Row 1 is "Workout", the second of the two playlists.
        klikniRed(mojePlejliste, 1);
        cekajSnackbar(pjesme, "Added to Workout");

        // The snackbar's action button has no id here, so it is found by its text among the
        // touchable views.
        for (View pogled : pjesme.getWindow().getDecorView().getTouchables()) {
            if (pogled instanceof Button && ((Button) pogled).getText().toString().equals("See list")) {
                pogled.performClick();
            }
        }
        // "See list" starts PlaylistList with the playlist's name. That list now ends with the
        // song just added.
        Intent vidi = shadowOf(pjesme).getNextStartedActivity();
        assertEquals("Workout", vidi.getStringExtra("nazivPlayliste"));
        PlaylistList plejlista = Robolectric.buildActivity(PlaylistList.class, vidi).setup().get();
        assertEquals(Arrays.asList("Run Fast Workout Mix", "Wake Up Song", "Coffee Break Jazz"),
                naslovi(lista(plejlista.findViewById(R.id.lvLista))));

        // The dialog is reopened while the server still runs so its list can fill. The server is
        // stopped only before the click, so the add request itself fails.
        mojePlejliste = lista(dodajUPlejlistu(pjesme).findViewById(R.id.lvPL));
        server.stop();
        klikniRed(mojePlejliste, 0);
        cekajSnackbar(pjesme, "Could not add to Wake me gently");
    }

    @Test
    public void createsANewPlaylistWithTheSong() {
        prijavi("ana@example.com");
        FindSong pjesme = otvori(FindSong.class, "instanca", "0", "vratiSe", "AlarmSetUp");
        trazi(pjesme, "wake");
        dodajUPlejlistu(pjesme).findViewById(R.id.rlNewPL).performClick();
        Dialog nova = ShadowDialog.getLatestDialog();
        Button ok = nova.findViewById(R.id.btnOK);
        // OK stays disabled while the title is empty and turns on once text is typed.
        assertFalse(ok.isEnabled());
        ((EditText) nova.findViewById(R.id.txtTitle)).setText("Morning run");
        assertTrue(ok.isEnabled());
        ok.performClick();
        cekajSnackbar(pjesme, "Added to Morning run");

        FindPlaylists plejliste = otvori(FindPlaylists.class, "instanca", "0");
        ListView lista = lista(plejliste.findViewById(R.id.lvLista));
        // The new playlist shows at position 2, with the count of the one song added.
        assertEquals(Arrays.asList("Morning run", "1 videos"), tekstovi(red(lista, 2)));

        dodajUPlejlistu(pjesme).findViewById(R.id.rlNewPL).performClick();
        nova = ShadowDialog.getLatestDialog();
        ((EditText) nova.findViewById(R.id.txtTitle)).setText("Evening");
        // Stopping the server before OK makes the create request fail.
        server.stop();
        nova.findViewById(R.id.btnOK).performClick();
        cekajSnackbar(pjesme, "Could not create Evening");
    }

    @Test
    public void signsInAndChoosesMyPlaylistOrCancels() {
        // An account exists on the device, but no sign-in is stored yet, so FindPlaylists starts
        // the account picker for a result.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@example.com", "com.google"));
        FindPlaylists odustao = otvori(FindPlaylists.class, "instanca", "0", "zaPrikazat", "Playlists");
        // Cancelling the picker finishes the activity and stores no korisnik.
        shadowOf(odustao).receiveResult(shadowOf(odustao).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(odustao.isFinishing());
        assertFalse(postavke().contains("korisnik"));

        FindPlaylists plejliste = otvori(FindPlaylists.class, "instanca", "0", "zaPrikazat", "Playlists");
        ShadowActivity.IntentForResult birac = shadowOf(plejliste).getNextStartedActivityForResult();
        // The picker's answer carries the account name, which is stored as korisnik before the
        // playlists load.
        shadowOf(plejliste).receiveResult(birac.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ana@example.com"));
        assertEquals("ana@example.com", postavke().getString("korisnik", null));
        ListView lista = lista(plejliste.findViewById(R.id.lvLista));
        assertEquals(Arrays.asList("Wake me gently", "3 videos"), tekstovi(red(lista, 0)));

        // Choosing a playlist stores under "0-" the type "playlist", its name, its id as the uri,
        // and a cover file.
        klikniRed(lista, 0);
        cekaj(plejliste::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(plejliste).getResultCode());
        assertEquals("playlist", postavke().getString("0-tipMuzike", null));
        assertEquals("Wake me gently", postavke().getString("0-plejlista", null));
        assertEquals("PL000001", postavke().getString("0-uri", null));
        assertTrue(kaver("0").exists());
    }

    @Test
    public void playlistMenuEditsOrDeletesIt() throws Exception {
        prijavi("ana@example.com");
        FindPlaylists plejliste = otvori(FindPlaylists.class, "instanca", "0");
        ListView lista = lista(plejliste.findViewById(R.id.lvLista));
        // Edit, from row 0's menu, opens PlaylistList titled with that playlist's name.
        red(lista, 0).findViewById(R.id.btnOptionsPL).performClick();
        izaberiIzMenija(R.id.miEditPl);
        PlaylistList plejlista = Robolectric.buildActivity(PlaylistList.class,
                shadowOf(plejliste).getNextStartedActivity()).setup().get();
        assertEquals("Wake me gently", plejlista.getTitle().toString());
        assertEquals(Arrays.asList("Morning Sun", "Birds in the Morning", "Seaside Waves"),
                naslovi(lista(plejlista.findViewById(R.id.lvLista))));

        // Two deletes in a row: the second is chosen before the list has shown the first.
        View workout = red(lista, 1);
        red(lista, 0).findViewById(R.id.btnOptionsPL).performClick();
        izaberiIzMenija(R.id.miDeletePl);
        // Waits until the server no longer lists PL000001. The row view for "Workout" was taken
        // before the delete, so it can still be clicked while the list on screen is stale.
        cekajServer(mojYT().playlists().list("id").setMine(true), "PL000001");
        workout.findViewById(R.id.btnOptionsPL).performClick();
        izaberiIzMenija(R.id.miDeletePl);
        cekajServer(mojYT().playlists().list("id").setMine(true), "PL000005");
        // After both deletes the list refills with no playlists.
        cekaj(() -> lista.getAdapter().getCount() == 0);
    }

    @Test
    public void deletesASongFromThePlaylist() throws Exception {
        prijavi("ana@example.com");
        // Extras given as key/value pairs to otvori, opening one playlist by id and name.
        String[] dodaci = {"idPlayliste", "PL000001", "nazivPlayliste", "Wake me gently"};
        ListView lista = lista(otvori(PlaylistList.class, dodaci).findViewById(R.id.lvLista));
        // Row 1's view is kept from before the first delete, so it still refers to the second
        // song.
        View ptice = red(lista, 1);
        red(lista, 0).findViewById(R.id.btnOptionsSong).performClick();
        izaberiIzMenija(R.id.miDeleteSong);
        // The second delete is chosen before the list has shown the first.
        cekajServer(mojYT().playlistItems().list("contentDetails").setPlaylistId("PL000001"), "mrnSun01abc");
        ptice.findViewById(R.id.btnOptionsSong).performClick();
        izaberiIzMenija(R.id.miDeleteSong);
        // Of the three songs, one is left once both deletes are shown.
        cekaj(() -> lista.getAdapter().getCount() == 1);

        assertEquals(Arrays.asList("Seaside Waves"), naslovi(lista));
        // Opening the playlist again fetches it from the server, which shows the deletes were
        // stored there.
        assertEquals(Arrays.asList("Seaside Waves"),
                naslovi(lista(otvori(PlaylistList.class, dodaci).findViewById(R.id.lvLista))));
    }
}
