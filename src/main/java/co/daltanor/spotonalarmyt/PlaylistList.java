package co.daltanor.spotonalarmyt;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.google.api.services.youtube.YouTubeScopes;
import com.google.gson.Gson;

import java.io.IOException;

/**
 * Pjesme plejliste "idPlayliste" pod naslovom "nazivPlayliste"; GetPlItemsAdapter ih brise.
 */
public class PlaylistList extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        setTitle(getIntent().getStringExtra("nazivPlayliste"));
        new UcitajPjesme().execute(getIntent().getStringExtra("idPlayliste"));
    }

    private class UcitajPjesme extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... idPlayliste) {
            try {
                return FindPlaylists.napraviYT(PlaylistList.this, YouTubeScopes.YOUTUBE_READONLY).playlistItems()
                        .list("snippet,contentDetails").setPlaylistId(idPlayliste[0]).setMaxResults(50L)
                        .execute().toString();
            } catch (IOException e) {
                Log.i("..sasa.. err: ", String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(String output) {
            if (output != null) {
                ListView lvPjesme = findViewById(R.id.lvLista);
                lvPjesme.setAdapter(new GetPlItemsAdapter(PlaylistList.this,
                        new Gson().fromJson(output, GetPlItems.class).getItems()));
            }
        }
    }
}
