/*
 * Binds the songs of one playlist to list rows, each showing the song's title, its channel name
 * and a thumbnail loaded with Picasso. Each row's options button opens a popup whose delete item
 * removes that playlist item through the YouTube Data API on a new thread. On a 204 reply the
 * entry is dropped from the shared list and the view is refreshed on the UI thread. The list is
 * held by reference, so the caller sees the removal too.
 */
package co.daltanor.spotonalarmyt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter koji punimo podacima o pjesmama plejliste i onda ga pridružujemo ListView-u.
 * IvKaver- ImageView koji prima sliku pjesme. Za rad sa slikama koristimo Picasso
 * tekst koji prikazujemo je naslov pjesme
 * drugi tekst prikazuje naziv kanala
 **/
class GetPlItemsAdapter extends BaseAdapter {

    private final Context mCont;
    /**
     * Cast from the context; runOnUiThread after a delete needs it.
     */
    private final Activity activ;
    /**
     * Backing list indexed by row position.
     */
    private final List<GetPlItems.ItemsBean> listItem;

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    GetPlItemsAdapter(Context c, List<GetPlItems.ItemsBean> items) {
        mCont = c;
        listItem = items;
        activ = (Activity) c;
    }


    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the snippet, which getView casts back to SnippetBean.
        return listItem.get(i).getSnippet();
    }

    @Override
    public long getItemId(int i) {
        // Each row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    /**
     * The entry's id, which is passed to playlistItems().delete.
     */
    private String getIDpjesme(int i) {
        return listItem.get(i).getId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater ItemInf = (LayoutInflater) mCont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final GetPlItems.ItemsBean.SnippetBean item = (GetPlItems.ItemsBean.SnippetBean) getItem(i);

        // Recycled rows are reused; every view and the listener are bound again below, so nothing
        // from a previous position stays.
        if (view == null) {
            assert ItemInf != null;
            view = ItemInf.inflate(R.layout.songitem, viewGroup, false);
        }

        ImageView ivKaver = view.findViewById(R.id.ivCover);
        // The second text view keeps the id txtBrojPjesama, but here it holds the channel title.
        TextView tvImePlayliste = view.findViewById(R.id.txtImePlayliste);
        TextView tvBrojPjesama = view.findViewById(R.id.txtBrojPjesama);
        ImageButton btnOptionsSong = view.findViewById(R.id.btnOptionsSong);

        tvImePlayliste.setText(item.getTitle());
        tvBrojPjesama.setText(item.getChannelTitle());

        Picasso.with(mCont).load(item.getThumbnails().getMedium().getUrl()).into(ivKaver);

        // Made visible on every bind, recycled rows included.
        btnOptionsSong.setVisibility(View.VISIBLE);

        btnOptionsSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mCont, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_song_option, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the delete item is handled; any other menu item does nothing here.
                        if (item.getItemId() == R.id.miDeleteSong) {
                            // Builds a client for each delete: an OAuth2 credential with the full
                            // YouTube scope and exponential backoff for the account stored under
                            // korisnik, with the root URL from youtubeRootUrl or else
                            // YouTube.DEFAULT_ROOT_URL.
                            String[] SCOPES = {YouTubeScopes.YOUTUBE};
                            SharedPreferences sp = mCont.getSharedPreferences("co.daltanor.spotonalarmyt",
                                    Context.MODE_PRIVATE);
                            String korisnik = sp.getString("korisnik", "");

                            GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(mCont.getApplicationContext(),
                                    Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());

                            mCredential.setSelectedAccountName(korisnik);

                            final YouTube mojYT = new YouTube.Builder(
                                    AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                                    mCredential).setRootUrl(sp.getString("youtubeRootUrl", YouTube.DEFAULT_ROOT_URL))
                                    .setApplicationName("SpotOn Alarm for YouTube").build();

                            // The song is taken now, while position i still points at it.
                            final GetPlItems.ItemsBean pjesma = listItem.get(i);
                            // Read on the UI thread before the worker starts.
                            final String idPjesme = getIDpjesme(i);
                            // The network call runs off the UI thread, where Android forbids it.
                            Thread Obrisi = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        YouTube.PlaylistItems.Delete playlistItemsDeleteRequest = mojYT.playlistItems().delete(
                                                idPjesme);
                                        playlistItemsDeleteRequest.execute();
                                        // Only a 204 reply removes the row; any other status
                                        // leaves it.
                                        if (playlistItemsDeleteRequest.getLastStatusCode() == 204) {
                                            activ.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The list changes on the UI thread, with its
                                                    // adapter.
                                                    listItem.remove(pjesma);
                                                    // The removal above goes by the entry object, not
                                                    // position i, so it stays correct if the list
                                                    // shifted in the meantime.
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    } catch (IOException e) {
                                        // A failed request is only logged, and the row stays.
                                        e.printStackTrace();
                                    }
                                }
                            };
                            Obrisi.start();
                            Obrisi.interrupt();
                        }
                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
            }
        });

        return view;
    }
}
