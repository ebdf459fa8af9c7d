/*
 * Shows the current user's programs. Each onStart reloads the list from the server and registers a
 * receiver for local ACTION broadcasts, and onStop unregisters it. So an ACTION broadcast sent
 * while the fragment is started triggers another reload. Users without an id get an empty list and
 * no request is made. The edit label switches the adapter's edit mode, and tapping a row opens its
 * detail screen.
 */
package com.car.slave.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.ProgramDetailActivity;
import com.car.slave.adapter.MyProgramListAdapter;
import com.car.slave.model.Program;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractFragment;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONObject;

public class MyProgramFragment extends AbstractFragment {
    /**
     * Broadcasting this action through LocalBroadcastManager makes the fragment reload, but only
     * between onStart and onStop.
     */
    public static final String ACTION = "com.car.slave.fragment.MyProgramFragment";
    private TextView mEdit;
    private ListView mListView;
    private MyProgramListAdapter mAdapter;
    /**
     * One final receiver object is kept so that the instance unregistered in onStop is the same
     * one registered in onStart.
     */
    private final UpdateReceiver receiver = new UpdateReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_program, container, false);
    }

    @Override
    public void initData() {
        mAdapter = new MyProgramListAdapter(getActivity());
    }

    @Override
    public void initView() {
        mEdit = (TextView)getView().findViewById(R.id.edit);
        mListView = (ListView)getView().findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initViewListener() {
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.toogleEdited();
                // The label is read after the toggle, so it shows the finish text while editing
                // and the edit text otherwise.
                String str = mAdapter.isEdited() ? "完成" : "编辑";
                mEdit.setText(str);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Program p = (Program)parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ProgramDetailActivity.class);
                // The detail screen gets the row's preserve_id under the "preserveId" extra.
                intent.putExtra("preserveId", p.preserve_id);
                ((AbstractActivity)getActivity()).startActivityWithAnim(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start means changes made on the detail screen show up when the user
        // returns.
        setProgramList(getActivity());
        IntentFilter filter = new IntentFilter(ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; without this, broadcasts would still reach the
        // fragment after it stops.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private void setProgramList(final Context context) {
        String userId = UserPreferences.getInstance().getUser(getActivity()).userId;
        // No user id, for example when nobody is logged in, clears the list locally instead of
        // sending a request with no user_id.
        if ( userId == null ) {
            mAdapter.setData(new ArrayList<Program>());
            mAdapter.notifyDataSetChanged();
        } else {
            String url = Constant.host() + "myPreserve";
            TreeMap<String, String> params = new TreeMap<>();
            params.put("user_id", userId);
            ZJSONRequest request = new ZJSONRequest(RequestUtil.getRequestGetUrl(url, params),
                    new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtil.v("我的方案%s", response.toString());
                    // A rejected response leaves the current list as it is.
                    if ( ParserJsonUtil.isSuccess( getActivity(), response )) {
                        mAdapter.setData(Program.parserArrayFromJson(response));
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            CzlApplication.getInstance().requestQueue.add(request);
        }
    }

    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setProgramList does not use the context it is given; it reads the user and response
            // state through getActivity().
            setProgramList(context);
        }
    }
}
