/*
 * Gives each request a 20-second timeout and no retries: retry rethrows the error, so the first
 * failure is final.
 */
package com.car.slave.utils.request;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

public class MyRetryPolicy implements RetryPolicy {

  @Override
  public int getCurrentTimeout() {
    return 20000;
  }

  @Override
  public int getCurrentRetryCount() {
    return 1;
  }

  @Override
  public void retry(VolleyError error) throws VolleyError {
    throw error;
  }

}
