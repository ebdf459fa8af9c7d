/*
 * Gives each Volley request a fixed 20 second timeout and no retries: retry rethrows the error at
 * once, which ends the request, whatever getCurrentRetryCount reports.
 */
package com.car.slave.util.request;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class MyRetryPolicy implements RetryPolicy {
    @Override
    public int getCurrentTimeout() {
        return 20000;//20s的超时时间
    }

    @Override
    public int getCurrentRetryCount() {
        return 1;
    }

    @Override
    public void retry(VolleyError volleyError) throws VolleyError {
        throw volleyError;
    }
}
