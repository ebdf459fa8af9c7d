/*
 * Checks the code field of a server JSON reply and treats only 200 as success. On any other code
 * it posts a Toast to the main looper and returns false, so it can be called from any thread.
 */
package com.car.slave.util.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

public class ParserJsonUtil {

    public static boolean isSuccess(final Context context, final JSONObject rootJsonObj){
        // A missing or non-numeric code reads as 0 and so counts as a failure.
        int code = rootJsonObj.optInt("code");
        if(200 != code){
            Runnable run = new Runnable() {
    			
    			@Override
    			public void run() {
    				String message = "服务器忙，请稍后再试";
    				// Only 1010 replies, such as those built by DefaultErrorListener, show their
    				// own message; every other failure shows the generic server-busy text.
    				if( 1010 ==code){
    		            message = rootJsonObj.optString("message");
    		        }
    		        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    			}
    		};    		
    		new Handler(Looper.getMainLooper()).post(run);
        	return false;
        }

        return true;

    }
}
