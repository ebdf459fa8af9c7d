/*
 * Offers a list of navigation apps and launches the chosen one with a route from the user's stored
 * position to a merchant. initViewData fills the list from NavigationUtil.getNavigationList. On a
 * tap, the origin and destination strings are built, NavigationUtil.toNavigation turns the chosen
 * entry into an Intent, and the dialog is dismissed whether or not an app was launched.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.car.slave.R;
import com.car.slave.adapter.NavigationChooseAdapter;
import com.car.slave.model.MerchantDetail;
import com.car.slave.util.NavigationUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractDialogView;

@SuppressLint("ViewConstructor")
public class NavigationChooseDialogView extends AbstractDialogView {

    private MerchantDetail merchantDetail;

    private ListView mListView;

    public NavigationChooseDialogView(AbstractActivity activity, MerchantDetail merchantDetail) {
        super(activity);
        this.merchantDetail = merchantDetail;
        init(R.layout.dialog_view_navigation);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        NavigationChooseAdapter adapter = new NavigationChooseAdapter(getActivity());
        adapter.setData(NavigationUtil.getNavigationList(getActivity()));
        mListView.setAdapter(adapter);
    }

    @Override
    public void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is read at tap time, so it reflects whatever UserPreferences holds at
                // that moment.
                double[] longLatitude = UserPreferences.getInstance().getLongLatitude(getActivity());
                // Indices are swapped so origin uses the same latitude,longitude order as dest,
                // taking [1] as latitude and [0] as longitude; {116.4, 39.9} becomes "39.9,116.4".
                String origin = longLatitude[1] + "," + longLatitude[0];
                String dest = merchantDetail.latitude + "," + merchantDetail.longitude;

                Intent intent = null;
                // Any exception from toNavigation is only printed, and intent stays null.
                try {
                    intent = NavigationUtil.toNavigation((NavigationUtil.Navigation) parent.getAdapter().getItem(position),
                            origin, dest, merchantDetail.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With a null intent no activity starts, but dismiss below still closes the
                // dialog.
                if (intent != null)
                    getActivity().startActivity(intent);
                dismiss();
            }
        });
    }

}
