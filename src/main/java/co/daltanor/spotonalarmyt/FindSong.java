package co.daltanor.spotonalarmyt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.api.services.youtube.YouTubeScopes;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Pretraga YouTube videa po rijeci; izabrani video postaje pjesma alarma "instanca".
 */
public class FindSong extends AppCompatActivity {
    private static final String KLJUC = "YOUR_YOUTUBE_API_KEY";

    private String instanca, vratiSe;
    private ListView lvPjesme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_song);
        instanca = getIntent().getStringExtra("instanca");
        vratiSe = getIntent().getStringExtra("vratiSe");
        lvPjesme = findViewById(R.id.lvPjesme);
        final EditText etTrazi = findViewById(R.id.etTrazi);

        findViewById(R.id.btnTrazi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String rijec = etTrazi.getText().toString().trim();
                if (!rijec.isEmpty()) {
                    new Trazi().execute(rijec);
                }
            }
        });
    }

    private class Trazi extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... rijec) {
            try {
                return FindPlaylists.napraviYT(FindSong.this, YouTubeScopes.YOUTUBE_READONLY).search().list("snippet")
                        .setQ(rijec[0]).setType("video").setMaxResults(25L).setKey(KLJUC).execute().toString();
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
            final GetSongsAdapter adapter = new GetSongsAdapter(vratiSe, FindSong.this,
                    new Gson().fromJson(output, GetSongs.class).getItems());
            lvPjesme.setAdapter(adapter);
            lvPjesme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pozicija, long id) {
                    getSharedPreferences("co.daltanor.spotonalarmyt", MODE_PRIVATE).edit()
                            .putString(instanca + "-tipMuzike", "track")
                            .putString(instanca + "-pjesma", adapter.getImepjesme(pozicija))
                            .putString(instanca + "-uri", adapter.getIDpjesme(pozicija)).apply();
                    new FindPlaylists.SpremiKaver(FindSong.this, instanca).execute(adapter.getCoverUrl(pozicija));
                }
            });
        }
    }
}
