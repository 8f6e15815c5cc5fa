package co.daltanor.spotonalarmyt;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Prijava na Google nalog ("korisnik") i izbor jedne od mojih plejlista za alarm "instanca".
 */
public class FindPlaylists extends AppCompatActivity {
    private static final int IZABERI_NALOG = 3;

    private SharedPreferences postavke;
    private String instanca;
    private ListView lvPlejliste;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        setTitle(getIntent().getStringExtra("zaPrikazat"));
        instanca = getIntent().getStringExtra("instanca");
        postavke = getSharedPreferences("co.daltanor.spotonalarmyt", MODE_PRIVATE);
        lvPlejliste = findViewById(R.id.lvLista);

        if (postavke.getString("korisnik", "").equals("")) {
            GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                    Collections.singletonList(YouTubeScopes.YOUTUBE_READONLY));
            startActivityForResult(mCredential.newChooseAccountIntent(), IZABERI_NALOG);
        } else {
            new UcitajPlejliste().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String nalog = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (requestCode == IZABERI_NALOG && resultCode == RESULT_OK && nalog != null) {
            postavke.edit().putString("korisnik", nalog).apply();
            new UcitajPlejliste().execute();
        } else {
            finish();
        }
    }

    /**
     * YouTube klijent za prijavljenog korisnika, ili bez naloga kad niko nije prijavljen.
     * "youtubeRootUrl" mijenja adresu servera; bez nje ostaje Google-ova.
     */
    static YouTube napraviYT(Context context, String scope) {
        SharedPreferences postavke = context.getSharedPreferences("co.daltanor.spotonalarmyt", MODE_PRIVATE);
        String korisnik = postavke.getString("korisnik", "");
        GoogleAccountCredential mCredential = null;
        if (!korisnik.equals("")) {
            mCredential = GoogleAccountCredential.usingOAuth2(context.getApplicationContext(),
                    Collections.singletonList(scope)).setBackOff(new ExponentialBackOff());
            mCredential.setSelectedAccountName(korisnik);
        }
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), mCredential)
                .setRootUrl(postavke.getString("youtubeRootUrl", YouTube.DEFAULT_ROOT_URL))
                .setApplicationName("SpotOn Alarm for YouTube").build();
    }

    private class UcitajPlejliste extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                return napraviYT(FindPlaylists.this, YouTubeScopes.YOUTUBE_READONLY).playlists()
                        .list("snippet,contentDetails").setMine(true).setMaxResults(50L).execute().toString();
            } catch (IOException e) {
                Log.i("..sasa.. err: ", String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String output) {
            if (output == null) {
                return;
            }
            final GetPlAdapter adapter = new GetPlAdapter(FindPlaylists.this,
                    new Gson().fromJson(output, GetMyPlaylists.class).getItems());
            lvPlejliste.setAdapter(adapter);
            lvPlejliste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pozicija, long id) {
                    postavke.edit().putString(instanca + "-tipMuzike", "playlist")
                            .putString(instanca + "-plejlista", adapter.getPlTitle(pozicija))
                            .putString(instanca + "-uri", adapter.getIDplejliste(pozicija)).apply();
                    new SpremiKaver(FindPlaylists.this, instanca).execute(adapter.getCoverUrl(pozicija));
                }
            });
        }
    }

    /**
     * Sprema sliku izabrane muzike kao "<instanca>-pozadina.jpg" u "profile", pa vraca RESULT_OK.
     */
    static class SpremiKaver extends AsyncTask<String, Void, Void> {
        private final Activity aktivnost;
        private final String instanca;

        SpremiKaver(Activity aktivnost, String instanca) {
            this.aktivnost = aktivnost;
            this.instanca = instanca;
        }

        @Override
        protected Void doInBackground(String... url) {
            File kaver = new File(aktivnost.getApplicationContext().getDir("profile", MODE_PRIVATE),
                    instanca + "-pozadina.jpg");
            try (InputStream ulaz = new URL(url[0]).openStream()) {
                Files.copy(ulaz, kaver.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                // The previous music's cover must not stay behind for the new one.
                Log.i("..sasa.. cover: ", String.valueOf(kaver.delete()));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nista) {
            aktivnost.setResult(RESULT_OK);
            aktivnost.finish();
        }
    }
}
