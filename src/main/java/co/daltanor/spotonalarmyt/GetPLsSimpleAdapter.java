package co.daltanor.spotonalarmyt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter koji prikazuje samo naslove plejlista korisnika u dijalogu za dodavanje pjesme
 **/
class GetPLsSimpleAdapter extends BaseAdapter {
    private final Context mCont;
    private final List<GetPLsSimple.ItemsBean> listItem;

    GetPLsSimpleAdapter(Context context, List<GetPLsSimple.ItemsBean> listItem) {
        this.mCont = context;
        this.listItem = listItem;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int i) {
        return listItem.get(i).getSnippet();
    }

    @Override
    public long getItemId(int i) {
        return 0L;
    }

    String getIDplejliste(int i) {
        return listItem.get(i).getId();
    }

    String getImeplejliste(int i) {
        return listItem.get(i).getSnippet().getTitle();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mCont).inflate(android.R.layout.simple_list_item_1, viewGroup, false);
        }
        ((TextView) view).setText(getImeplejliste(i));
        return view;
    }
}
