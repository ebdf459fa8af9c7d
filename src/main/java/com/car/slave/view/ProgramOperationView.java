/*
 * Provides two actions for one CarPreserve: confirming the plan by posting it to submitPreserve,
 * and booking a detection through ReserveDetectionActivity. setCarPreserve must be called before
 * either button is tapped, because both handlers read carPreserve. Confirm builds a project list
 * from the items that need work and sends it with the user id and preserve id. On success it opens
 * ProgramDetailActivity and finishes the hosting activity with RESULT_OK.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.ProgramApplyConfirmActivity;
import com.car.slave.activity.ProgramDetailActivity;
import com.car.slave.activity.ReserveDetectionActivity;
import com.car.slave.model.CarPreserve;
import com.car.slave.model.Preserve;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class ProgramOperationView extends AbstractView {

    /**
     * The constructor leaves this null, so it is only usable after setCarPreserve.
     */
    private CarPreserve carPreserve;

    private LinearLayout mConfirm; // 确认方案
    private LinearLayout mReserveDetection; // 预约检测

    public ProgramOperationView(AbstractActivity activity) {
        super(activity);
        init(R.layout.view_program_operation);
    }

    /**
     * Click handlers dereference carPreserve, so a tap before this call throws
     * NullPointerException.
     */
    public void setCarPreserve(CarPreserve carPreserve) {
        this.carPreserve = carPreserve;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mConfirm = (LinearLayout) findViewById(R.id.confirm);
        mReserveDetection = (LinearLayout) findViewById(R.id.reserveDetection);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
        mConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // getUser(...) is dereferenced directly, so a stored user is required here.
                String userId = UserPreferences.getInstance().getUser(getActivity()).userId;
                confirmProgram(getActivity(), userId, carPreserve.preserveId, getProjectList());
            }
        });
        mReserveDetection.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReserveDetectionActivity.class);
                // The result comes back to the hosting activity under
                // ProgramApplyConfirmActivity.REQUEST_PROGRAM_RESERVE, so that activity's
                // onActivityResult must handle this code.
                intent.putExtra("number", carPreserve.number);
                // The hosting activity handles the result.
                getActivity().startActivityForResultWithAnim(intent, ProgramApplyConfirmActivity.REQUEST_PROGRAM_RESERVE);
            }
        });
    }

    /**
     * Joins needed items as itemId:productId pairs separated by commas; items (A,p1) and (B,p2)
     * give "A:p1,B:p2".
     */
    private String getProjectList() {
        StringBuilder sb = new StringBuilder();
        List<Preserve> pList = carPreserve.getNeedPreserveList();
        for (int i = 0; i < pList.size(); i++) {
            Preserve p = pList.get(i);
            sb.append(p.itemId).append(":").append(p.productId).append(",");
        }
        // Removes the trailing comma. An empty list leaves the builder empty, and "" is returned.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    private void confirmProgram(Context context, String userId, String preserve_id, String project_list) {
        String url = Constant.host() + "submitPreserve";
        // TreeMap keeps keys sorted, so RequestUtil receives preserve_id, project_list, user_id in
        // that order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("user_id", userId);
        params.put("preserve_id", preserve_id);
        params.put("project_list", project_list);
        // The url is passed separately from the POST params built for it, so the request is sent
        // as a POST to submitPreserve.
        ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.v("确认方案%s", response.toString());
                        if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                            Intent intent = new Intent(getActivity(), ProgramDetailActivity.class);
                            intent.putExtra("preserveId", carPreserve.preserveId);
                            getActivity().startActivityWithAnim(intent);
                            // The detail screen is started first, then RESULT_OK is set before
                            // finish so the caller of the hosting activity receives it.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
