/*
 * Binds the account's playlists to list rows, one row per entry, each showing a title, a video
 * count and a thumbnail loaded with Picasso. Each row has an options button whose popup either
 * opens PlaylistList for that playlist or deletes the playlist through the YouTube Data API. The
 * delete runs on a new thread, and only after a 204 reply is the entry removed from the shared
 * list and the view refreshed on the UI thread. The list passed in is kept by reference, so the
 * caller sees the same removals.
 */
package co.daltanor.spotonalarmyt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * Adapter koji punimo podacima o plejlistama i onda ga pridružujemo ListView-u.
 * IvKaver- ImageView koji prima sliku plejliste sa naloga. Za rad sa slikama koristimo Picasso
 * tekst koji prikazujemo je naslov plejliste
 * tekst koji prikazuje broj pjesama plejliste dobijamo preko getBrojVidea
 **/
class GetPlAdapter extends BaseAdapter {
    /**
     * Used for inflating, string resources, preferences and starting activities; it is the same
     * object as activ.
     */
    private final Context mCont;
    /**
     * The context cast to Activity, needed only for runOnUiThread after a delete.
     */
    private final Activity activ;
    /**
     * Backing list whose indices are the row positions; deletes remove entries from it directly.
     */
    private final List<GetMyPlaylists.ItemsBean> plejliste;


    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    GetPlAdapter(Context c, List<GetMyPlaylists.ItemsBean> items) {
        mCont = c;
        plejliste = items;
        activ = (Activity) c;
    }

    @Override
    public int getCount() {
        return plejliste.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the snippet rather than the whole entry, so getView casts the result back to
        // SnippetBean.
        return plejliste.get(i).getSnippet();
    }

    /**
     * Video count from the entry's contentDetails, which getView formats into the R.string.videos
     * text.
     */
    int getBrojVidea(int i) {
        return plejliste.get(i).getContentDetails().getItemCount();
    }

    /**
     * This id is what both the delete request and the PlaylistList extra use.
     */
    String getIDplejliste(int i) {
        return plejliste.get(i).getId();
    }

    String getPlTitle(int i) {
        return plejliste.get(i).getSnippet().getTitle();
    }

    /**
     * Same thumbnail chain that getView loads into the cover; a null link anywhere in it throws
     * NullPointerException.
     */
    String getCoverUrl(int i) {
        return plejliste.get(i).getSnippet().getThumbnails().getMedium().getUrl();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(final int i, View view, ViewGroup parent) {
        //inflater od Layout-a
        LayoutInflater ItemInf = (LayoutInflater) mCont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final GetMyPlaylists.ItemsBean.SnippetBean item = (GetMyPlaylists.ItemsBean.SnippetBean) getItem(i);

        // A recycled row is reused as it is; every view and the click listener are set again
        // below, so nothing from the row's previous position stays.
        if (view == null) {
            assert ItemInf != null;
            view = ItemInf.inflate(R.layout.playlistitem, parent, false);
        }

        ImageView ivKaver = view.findViewById(R.id.ivCover);
        TextView tvImePlayliste = view.findViewById(R.id.txtImePlayliste);
        TextView tvBrojPjesama = view.findViewById(R.id.txtBrojPjesama);
        ImageButton btnOpcijePL = view.findViewById(R.id.btnOptionsPL);

        tvImePlayliste.setText(item.getTitle());
        // For example, a count of 12 is passed as the format argument of the R.string.videos
        // template.
        tvBrojPjesama.setText(mCont.getString(R.string.videos, getBrojVidea(i)));

        Picasso.with(mCont).load(item.getThumbnails().getMedium().getUrl()).into(ivKaver);

        btnOpcijePL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mCont, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_pl_options, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Edit opens PlaylistList with the playlist's id and title as the extras
                        // idPlayliste and nazivPlayliste.
                        if (menuItem.getItemId() == R.id.miEditPl) {
                            Intent editPlaylist = new Intent(mCont, PlaylistList.class);
                            editPlaylist.putExtra("idPlayliste", getIDplejliste(i));
                            editPlaylist.putExtra("nazivPlayliste", item.getTitle());
                            mCont.startActivity(editPlaylist);
                        }

                        if (menuItem.getItemId() == R.id.miDeletePl) {
                            // Delete builds a fresh client each time: an OAuth2 credential with
                            // the full YouTube scope and exponential backoff, for the account name
                            // stored under korisnik.
                            String[] SCOPES = {YouTubeScopes.YOUTUBE};
                            SharedPreferences sp = mCont.getSharedPreferences("co.daltanor.spotonalarmyt",
                                    Context.MODE_PRIVATE);
                            String korisnik = sp.getString("korisnik", "");

                            GoogleAccountCredential mCredential = GoogleAccountCredential.usingOAuth2(mCont.getApplicationContext(),
                                    Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());

                            mCredential.setSelectedAccountName(korisnik);

                            // The root URL comes from the preference youtubeRootUrl when set,
                            // otherwise YouTube.DEFAULT_ROOT_URL.
                            final YouTube mojYT = new YouTube.Builder(
                                    AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(),
                                    mCredential).setRootUrl(sp.getString("youtubeRootUrl", YouTube.DEFAULT_ROOT_URL))
                                    .setApplicationName("SpotOn Alarm for YouTube").build();

                            // The playlist is taken now, while position i still points at it.
                            final GetMyPlaylists.ItemsBean plejlista = plejliste.get(i);
                            final String idPlejliste = getIDplejliste(i);
                            // The request blocks on the network, so it runs off the UI thread,
                            // where Android forbids network calls.
                            Thread Obrisi = new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        YouTube.Playlists.Delete playlistsDeleteRequest = mojYT.playlists().delete(
                                                idPlejliste);
                                        playlistsDeleteRequest.execute();
                                        // Only a 204 reply removes the row; any other status
                                        // leaves the list as it was.
                                        if (playlistsDeleteRequest.getLastStatusCode() == 204) {
                                            activ.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The list and its adapter change together on the
                                                    // UI thread, hence runOnUiThread.
                                                    plejliste.remove(plejlista);
                                                    // The removal above goes by the entry object rather
                                                    // than position i, so the right entry is dropped
                                                    // even if the list shifted while the request ran.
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
                        // Returning false tells PopupMenu the click was not consumed.
                        return false;
                    }
                });
            }
        });
        return view;
    }
}
