/*
 * Shows YouTube video results as list rows with a thumbnail, title and channel name, and lets a
 * signed-in user add a row's video to one of their playlists or to a new one. The options button
 * appears only when a stored account name exists and the adapter was built for "AlarmSetUp". Its
 * menu opens a dialog that PrikaziPlSimple fills with up to 50 of the user's playlists, and
 * picking one starts DodajVideouPL. The "new playlist" row opens a title dialog whose OK starts
 * NapraviNovuPL, which on success chains into DodajVideouPL. The static tasks report through a
 * Snackbar on the Activity held in the shared static context, which each new adapter overwrites.
 */
package co.daltanor.spotonalarmyt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemSnippet;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.ResourceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

class GetSongsAdapter extends BaseAdapter {
    private static final String TAG = "GetSongsAdapter";

    private final List<GetSongs.ItemsBean> listItem;
    /**
     * Caller tag; only the exact value "AlarmSetUp" turns on the per-row options button in
     * getView.
     */
    private final String poziv;


    // Context of the most recently created adapter, used by the static background tasks
    private static Context zadnjiKontekst;

    /**
     * The nested tasks are static and hold no adapter reference, so they reach a context through
     * this accessor; it returns null until the first adapter is constructed.
     */
    private static Context getZadnjiKontekst() {
        return zadnjiKontekst;
    }

    private final Context mCont;

    /**
     * The list reference is stored as given, and the shared static context is replaced, so tasks
     * started from an older adapter report on the screen of the newest one.
     */
    GetSongsAdapter(String poziv,Context context, List<GetSongs.ItemsBean> listItem) {
        this.mCont = context;
        this.listItem = listItem;
        this.poziv = poziv;

        zadnjiKontekst = context;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    /**
     * Returns only the snippet, not the whole item, so getView casts the result to SnippetBean;
     * the video id lives outside the snippet and is read through getIDpjesme instead.
     */
    @Override
    public Object getItem(int i) {
        return listItem.get( i ).getSnippet();
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids; every position reports 0.
        return 0;
    }

    String getIDpjesme(int position) {
       // Reads id.videoId of the row's item; an out-of-range position fails the same way List.get
       // does.
       return listItem.get(position).getId().getVideoId();
    }

    String getImepjesme(int position) {
        return listItem.get(position).getSnippet().getTitle();
    }

    String getCoverUrl(int position) {
        // The medium thumbnail, the same URL getView loads into the row image.
        return listItem.get(position).getSnippet().getThumbnails().getMedium().getUrl();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) mCont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        GetSongs.ItemsBean.SnippetBean item = (GetSongs.ItemsBean.SnippetBean) getItem(position);

        // A recycled row is reused as is; title, channel name and image are set again on every
        // call so they always match the current position.
        if (view == null) {
            assert layoutInflater != null;
            view = layoutInflater.inflate(R.layout.songitem, viewGroup, false);
        }

        ImageView ivKaver = view.findViewById(R.id.ivCover);
        TextView tvImePlayliste = view.findViewById(R.id.txtImePlayliste);
        TextView tvBrojPjesama = view.findViewById(R.id.txtBrojPjesama);
        final ImageButton btnOptionsSong = view.findViewById(R.id.btnOptionsSong);

        tvImePlayliste.setText(item.getTitle());
        tvBrojPjesama.setText(item.getChannelTitle());

        Picasso.with(mCont).load(item.getThumbnails().getMedium().getUrl()).into(ivKaver);
        // An empty string, the default, means no account is stored.
        final String korisnik = mCont.getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE).getString("korisnik", "");

        final String idPjesme = getIDpjesme(position);

        // Both conditions must hold: with poziv "AlarmSetUp" but korisnik "" the button is not set
        // up for this row.
        if (!korisnik.equals("") && poziv.equals("AlarmSetUp")) {
            btnOptionsSong.setVisibility(View.VISIBLE);
            btnOptionsSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new popup is built on each click; its item listener is attached right
                    // after show, before the user can pick anything.
                    PopupMenu popup = new PopupMenu(mCont , view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_search_option, popup.getMenu());
                    popup.show();

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Only the add-song item does anything; every item click returns false
                            // below.
                            if (menuItem.getItemId() == R.id.miAddSong) {
                                final Dialog prikaziPlejliste = new Dialog(mCont);
                                prikaziPlejliste.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                prikaziPlejliste.setContentView(R.layout.simple_pl_dialog);

                                RelativeLayout layNewPL = prikaziPlejliste.findViewById(R.id.rlNewPL);

                                // The credential also drives the insert calls in NapraviNovuPL and
                                // DodajVideouPL, so it asks for the scope that allows writing.
                                String[] SCOPES = {YouTubeScopes.YOUTUBE};
                                // Built anew on each menu click, with exponential back-off for
                                // retries of failed requests.
                                GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(mCont.getApplicationContext(), Arrays.asList(SCOPES))
                                        .setBackOff(new ExponentialBackOff());

                                // The stored account name selects which Google account the OAuth
                                // token is obtained for.
                                mCredential.setSelectedAccountName(korisnik);

                                // The root URL comes from preferences key "youtubeRootUrl" and
                                // falls back to the library default; this one client instance is
                                // handed to all three tasks started from here.
                                final YouTube mojYT = new YouTube.Builder(
                                        AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), mCredential)
                                        .setRootUrl(mCont.getSharedPreferences("co.daltanor.spotonalarmyt", Context.MODE_PRIVATE)
                                                .getString("youtubeRootUrl", YouTube.DEFAULT_ROOT_URL))
                                        .setApplicationName("SpotOn Alarm for YouTube")
                                        .build();

                                // The playlists load in the background, and the list is filled
                                // only in onPostExecute, so the dialog shown below may be empty
                                // until the request finishes.
                                new PrikaziPlSimple(mojYT, prikaziPlejliste,idPjesme).execute();

                                layNewPL.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View layNewPL) {
                                        // The list dialog is closed before the title dialog opens,
                                        // so only one of the two is on screen.
                                        prikaziPlejliste.dismiss();
                                        final Dialog dialogNewPlaylist = new Dialog(mCont);
                                        dialogNewPlaylist.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialogNewPlaylist.setContentView(R.layout.dialog_new_playlist);

                                        final EditText txtTitle = dialogNewPlaylist.findViewById(R.id.txtTitle);

                                        final Button btnOK = dialogNewPlaylist.findViewById(R.id.btnOK);
                                        Button btnCancel = dialogNewPlaylist.findViewById(R.id.btnCANCEL);

                                        // OK starts disabled because the title field starts empty;
                                        // afterTextChanged below keeps this state in step with the
                                        // text.
                                        btnOK.setEnabled(false);
                                        btnOK.setClickable(false);
                                        btnOK.setTextColor(mCont.getResources().getColor(R.color.colorPrimary));

                                        btnCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogNewPlaylist.dismiss();
                                            }
                                        });

                                        txtTitle.addTextChangedListener(new TextWatcher() {

                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start , int count, int after) {
                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                // Length is the only test, so a title made of one
                                                // space already enables OK.
                                                if (s.length() < 1) {
                                                    btnOK.setEnabled(false);
                                                    btnOK.setClickable(false);
                                                    btnOK.setTextColor(mCont.getResources().getColor(R.color.colorPrimary));
                                                } else {
                                                    btnOK.setEnabled(true);
                                                    btnOK.setClickable(true);
                                                    btnOK.setTextColor(mCont.getResources().getColor(R.color.colorRedYT));
                                                }
                                            }
                                        });

                                        btnOK.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The title is read at click time, and the dialog
                                                // closes at once without waiting for the request.
                                                new NapraviNovuPL(mojYT,txtTitle.getText().toString(),idPjesme).execute();
                                                dialogNewPlaylist.dismiss();
                                            }
                                        });

                                        dialogNewPlaylist.show();
                                    }
                                });

                                prikaziPlejliste.show();
                            }
                            // False means the click is not marked consumed by this listener.
                            return false;
                        }
                    });

                }
            });
        }
        return view;
    }

    /**
     * Creates a private playlist with the entered title on the user's channel, then adds the
     * chosen video to it.
     */
    private static class NapraviNovuPL extends AsyncTask<Void, Void, Playlist> {
        private final String nazivPL;
        private final YouTube mojYT;
        private final String idPjesme;

        NapraviNovuPL(YouTube mojYT, String nazivPL, String idPjesme) {
            this.nazivPL = nazivPL;
            this.mojYT = mojYT;
            this.idPjesme = idPjesme;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Playlist doInBackground(Void... params) {
            try {
                // Any exception, including network and authorization errors, becomes null, which
                // onPostExecute reports as a failure.
                return Napravi();
            } catch (Exception e) {
                Log.e(TAG, "Creating the playlist failed", e);
                return null;
            }
        }

        private Playlist Napravi() throws IOException {
            PlaylistSnippet playlistSnippet = new PlaylistSnippet();
            playlistSnippet.setTitle(nazivPL);

            PlaylistStatus playlistStatus = new PlaylistStatus();
            playlistStatus.setPrivacyStatus("private");

            Playlist youTubePlaylist = new Playlist();
            youTubePlaylist.setSnippet(playlistSnippet);
            youTubePlaylist.setStatus(playlistStatus);

            // The part string tells the API which parts of the body to write and return; "status"
            // carries the privacy setting and "snippet" the title.
            YouTube.Playlists.Insert playlistInsertCommand = mojYT.playlists().insert("snippet,status", youTubePlaylist);

            return playlistInsertCommand.execute();
        }

        @Override
        protected void onPostExecute(Playlist plejlista) {
            // Runs on the UI thread; the shared context is cast to Activity, and the Snackbar is
            // anchored to the rlPjesme view of that screen.
            if (plejlista == null) {
                Log.i(TAG, "No results returned.");
                Snackbar.make(((Activity) getZadnjiKontekst()).findViewById(R.id.rlPjesme), "Could not create " + nazivPL,
                        Snackbar.LENGTH_LONG).show();
            } else {
                // The id and title come from the server's response, so the follow-up add uses the
                // playlist exactly as it was created.
                new DodajVideouPL(mojYT,plejlista.getId(),plejlista.getSnippet().getTitle(),idPjesme).execute();
            }
        }
    }

    /**
     * Inserts one video into one playlist and reports the result in a Snackbar with a shortcut to
     * that playlist.
     */
    private static class DodajVideouPL extends AsyncTask<Void, Void, String> {
        private final YouTube mojYT;
        private final String idPlejliste;
        private final String imePlejliste;
        private final String idPjesme;

        DodajVideouPL(YouTube mojYT, String idPlejliste, String imePlejliste,String idPjesme) {
            this.mojYT = mojYT;
            this.idPlejliste = idPlejliste;
            this.imePlejliste = imePlejliste;
            this.idPjesme = idPjesme;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return Dodaj();
            } catch (Exception e) {
                Log.e(TAG, "Adding the video failed", e);
                return null;
            }
        }

        private String Dodaj() throws IOException {
            PlaylistItem playlistItem = new PlaylistItem();

            PlaylistItemSnippet playlistItemSnippet = new PlaylistItemSnippet();
            // The JSON keys playlistId, kind and videoId are set by name through the generic set
            // call instead of typed setters.
            playlistItemSnippet.set("playlistId", idPlejliste);

            ResourceId resourceId = new ResourceId();
            resourceId.set("kind", "youtube#video");
            resourceId.set("videoId",idPjesme);

            playlistItemSnippet.setResourceId(resourceId);

            playlistItem.setSnippet(playlistItemSnippet);

            // Only the snippet part is written, which carries the playlist id and the video
            // reference.
            YouTube.PlaylistItems.Insert playlistItemInsertCommand = mojYT.playlistItems().insert("snippet",playlistItem);

            playlistItemInsertCommand.execute();

            // A status other than 200 leaves res null, and onPostExecute then reports it as a
            // failed add.
            String res = null;
            // Only HTTP 200 counts as success. Any other code returns null, and a non-success
            // response also throws in execute, which the caller reports as a failure.
            if (playlistItemInsertCommand.getLastStatusCode() == 200)
                res = "ok";

            return res;
        }

        @Override
        protected void onPostExecute(String output) {
            // A null result, from any exception or a non-200 status, shows the failure message
            // with the playlist name.
            if (output == null) {
                Log.i(TAG, "No results returned.");
                Snackbar.make(((Activity) getZadnjiKontekst()).findViewById(R.id.rlPjesme), "Could not add to " + imePlejliste,
                        Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar snackbar = Snackbar
                        .make(((Activity) getZadnjiKontekst()).findViewById(R.id.rlPjesme), "Added to " + imePlejliste,
                                Snackbar.LENGTH_LONG);
                // The action opens PlaylistList with the playlist id and name as the "idPlayliste"
                // and "nazivPlayliste" extras.
                snackbar.setAction("See list", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The context is fetched when the action is tapped, so it belongs to
                        // whichever adapter was created last.
                        Intent intent = new Intent(getZadnjiKontekst(), PlaylistList.class);
                        intent.putExtra("idPlayliste", idPlejliste);
                        intent.putExtra("nazivPlayliste", imePlejliste);

                        getZadnjiKontekst().startActivity(intent);
                    }
                });

                snackbar.show();
            }
        }
    }

    /**
     * Fetches the user's playlists and fills the list in the given dialog, so that a tap adds the
     * stored video to the chosen playlist.
     */
    private static class PrikaziPlSimple extends AsyncTask<Void, Void, String> {
        private final YouTube mojYT;
        private final Dialog prikaziPlejliste;
        private final String idPjesme;

        PrikaziPlSimple(YouTube mojYT, Dialog prikaziPlejliste, String idPjesme) {
            this.mojYT = mojYT;
            this.prikaziPlejliste = prikaziPlejliste;
            this.idPjesme = idPjesme;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected String doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so on failure
                // nothing is logged or shown and the dialog keeps an empty list.
                cancel(true);
                return null;
            }
        }

        private String getDataFromApi() throws IOException {
            // The fields mask trims each item to its id and title. Only one page of at most 50 is
            // requested, so an account with 60 playlists shows just the first 50.
            PlaylistListResponse result = mojYT.playlists()
                    .list("snippet")
                    .setFields("items(id,snippet/title)")
                    .setMaxResults(50L)
                    .setMine(true)
                    .execute();

            // The response is serialized back to a JSON string so that onPostExecute can parse it
            // with Gson into GetPLsSimple.
            return result.toString();
        }

        @Override
        protected void onPostExecute(String output) {
            // With the catch above cancelling the task, this null branch is reached only if the
            // response string itself is null.
            if (output == null) {
                Log.i(TAG, "No results returned.");
            } else {
                Gson gson = new Gson();
                try {
                    GetPLsSimple resp = gson.fromJson(output, GetPLsSimple.class);
                    // The playlist adapter is built on the shared static context, not on the
                    // dialog's own context.
                    final GetPLsSimpleAdapter adapter = new GetPLsSimpleAdapter(getZadnjiKontekst(), resp.getItems());
                    ListView lvPlejliste = prikaziPlejliste.findViewById(R.id.lvPL);

                    lvPlejliste.setAdapter(adapter);

                    lvPlejliste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pozicija, long id) {
                            // The tapped position maps to the playlist id and name through
                            // GetPLsSimpleAdapter, and the video id is the one captured when the
                            // task was created.
                            new DodajVideouPL(mojYT, adapter.getIDplejliste(pozicija),adapter.getImeplejliste(pozicija),idPjesme).execute();
                            // The dialog closes as soon as the add starts; its result shows in
                            // a Snackbar.
                            prikaziPlejliste.dismiss();
                        }
                    });

                } catch (JsonParseException e) {
                    // A parse failure is only logged; the dialog stays open with no list set.
                    Log.i("..sasa.. err: ", e.getMessage());
                }
            }
        }
    }
}
