/*
 * Lists saved search strings in reverse list order, each row with a delete control. A delete
 * removes the string from SearchHistoryDao, then from the in-memory list, and refreshes the rows.
 * Once the DAO holds no entries, it calls the DeleteCallBack so the host can update.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.db.SearchHistoryDao;

public class SearchHistoryAdapter extends CzlBaseAdapter<String> {
    private DeleteCallBack mCallBack;
    public void setmCallBack(DeleteCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }
    public interface DeleteCallBack {
        void reflashList();
    }

    public SearchHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_history, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.history_name);
        ImageView delete = (ImageView) convertView.findViewById(R.id.history_delete);
        if (getData().size() > 0) {
            // Row 0 shows the last list entry: with 3 entries, position 0 reads index 2 and
            // position 2 reads index 0.
            int pos = getData().size() - position - 1;
            name.setText(getData().get(pos).toString());
        }
        ((View) delete.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same reverse index is recomputed at click time against the list's current
                // size.
                int pos = getData().size() - position - 1;
                SearchHistoryDao.shareInstance(context).deleteItem(context, getData().get(pos).toString());
                getData().remove(pos);
                notifyDataSetChanged();
                // The callback fires only when the stored history is empty, as checked through the
                // DAO rather than the in-memory list.
                if (mCallBack != null && SearchHistoryDao.shareInstance(context).findContent(context).size() == 0) {
                    mCallBack.reflashList();
                }
            }
        });

        return convertView;
    }
}
