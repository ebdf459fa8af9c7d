/*
 * Builds an IMShareTypeResultMessage carrying the share id, the title and a result type ("pyq" or
 * "cancel"), then sends it through the shared IMClient instance.
 */
package com.car.slave.im.util;

import android.content.Context;

import com.car.slave.im.IMClient;
import com.car.slave.im.model.user.IMShareTypeResultMessage;

public class IMSendUtil {

    public static void sharePyq(Context context,String shareId,String shareTitle) {

        IMShareTypeResultMessage msg = new IMShareTypeResultMessage(context, shareId, shareTitle, "pyq");

        IMClient.shareInstance().sendMessage(context, msg);

    }
    
    /**
     * Same as sharePyq, but reports the share as cancelled.
     */
    public static void shareCancel(Context context,String shareId,String shareTitle) {

        IMShareTypeResultMessage msg = new IMShareTypeResultMessage(context, shareId, shareTitle, "cancel");

        IMClient.shareInstance().sendMessage(context, msg);

    }

}
