/*
 * Loads chat history for the current user from the local message store, falls back to the server's
 * message/history endpoint, and parses server JSON into typed IMUserMessage subclasses. All
 * instances share one static Volley queue, built on first construction. getHistoryMessage answers
 * through the constructor's callback, at once for local hits and later after a request.
 * syncHistoryMessages only fetches the latest 80 messages and saves them, with no callback
 * involved.
 */
package com.car.slave.im;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.car.slave.application.Constant;
import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMBaikeMessage;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.im.model.user.IMShareTypeMessage;
import com.car.slave.im.model.user.IMShareTypeResultMessage;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.request.RequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMHistoryMessages {

    /**
     * Static and built once from the first Context passed in, then reused by every later instance.
     */
    private static RequestQueue queue;
    private Context context;
    /**
     * May be null for syncHistoryMessages, which never calls it; getHistoryMessage needs a
     * non-null callback.
     */
    private final IMHistoryMessageCallback messageCallback;

    public IMHistoryMessages(Context context, IMHistoryMessageCallback messageCallback) {
        this.context = context;
        this.messageCallback = messageCallback;
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
    }

    /**
     * Pages back from the given message's createTime, or from now when message is null. Any local
     * result is returned alone. Otherwise the server is asked for 80 messages from the same
     * timestamp, whatever count was.
     */
    public void getHistoryMessage(IMUserMessage message, int count) {
        long timeStamp = System.currentTimeMillis();
        if (message != null) {
            timeStamp = message.createTime;
        }
        List<IMUserMessage> localMessages = IMMessageManager.shareInstance(context).getRecentMessages(context, count, timeStamp);

        if (localMessages.size() > 0) {
            messageCallback.historyMessages(localMessages);
        } else {
            // The list is already empty here; it is passed on so the network results are appended
            // to it.
            localMessages.clear();
            getNetworkMessage(localMessages, 80, timeStamp);
        }

    }
    
	/**
	 * Every fetched message is stamped with the current uin before saving. Because no error
	 * listener is passed, a failed request only leaves the local store unchanged.
	 */
	public void syncHistoryMessages() {
		long timeStamp = System.currentTimeMillis();
		String url = Constant.host() + "message/history";
		TreeMap<String,String> params = new TreeMap<String,String>();
    	params.put("user_id", IMClient.shareInstance().getUin(context));
    	params.put("timestamp", String.valueOf(timeStamp));
    	params.put("pagesize", String.valueOf(80));
		JsonObjectRequest request = new JsonObjectRequest(RequestUtil.getRequestGetUrl(url,params), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				List<IMUserMessage> networkMsgs = parserIMHistroy(response);
				for(int i =0;i <networkMsgs.size();i++){
					networkMsgs.get(i).userId = IMClient.shareInstance().getUin(context);
				}
				IMMessageManager.shareInstance(context).saveMessages(context,
						networkMsgs);	
			}
		},null);
		queue.add(request);
	}

    private List<IMUserMessage> parserIMHistroy(JSONObject jsonObj) {
        List<IMUserMessage> data;
        // A code other than 200 gives an empty list.
        if(200 != jsonObj.optInt("code")){
        	data = new ArrayList<IMUserMessage>();
        }else{
        	JSONArray array = jsonObj.optJSONArray("data");
        	 data = new ArrayList<IMUserMessage>();
        	for(int i =0 ;i < array.length();i++){
        		JSONObject msgObj = array.optJSONObject(i);
        		IMUserMessage uMsg = parserMessage(msgObj);
        		// Inserting at index 0 reverses the server's order: items A, B, C come back as C,
        		// B, A.
        		if(uMsg != null)
        			data.add(0,uMsg);
        	}
        }
        return data;
    }

    /**
     * Keeps the array's order, unlike parserIMHistroy, and drops items whose type is unknown.
     */
    public static List<IMUserMessage> parserQuestionDetailMessages(JSONArray array) {
    	List<IMUserMessage> data = new ArrayList<IMUserMessage>();
    	for(int i =0 ;i < array.length() ;i++){
    		JSONObject msgObj = array.optJSONObject(i);
    		IMUserMessage uMsg = parserMessage(msgObj);
    		if(uMsg != null)
    			data.add(uMsg);
    	}
    	return data;
	}

	/**
	 * An unknown type returns null. Image and voice content is taken as the remote URL with an
	 * empty local path, and the card, baike, share and share-result types parse their content as
	 * soon as it is set. The common fields are then filled for every known type, and each message
	 * is marked arrived.
	 */
	private static  IMUserMessage parserMessage(JSONObject msgObj) {
		int type = msgObj.optInt("type");
		String content = msgObj.optString("content");
		IMUserMessage uMsg = null;
		if(IMUserMessage.TYPE_TEXT == type){
			IMTextMessage txtMsg = null;
			txtMsg = new IMTextMessage();
			uMsg = txtMsg;
		}else if(IMUserMessage.TYPE_IMAGE == type){
			IMImageMessage imgMsg = null;
			imgMsg = new IMImageMessage();
			imgMsg.imageFileUrl = content;
			imgMsg.imageFilePath = "";
			uMsg = imgMsg;
		}else if(IMUserMessage.TYPE_VOICE == type){
			IMAudioMessage audioMsg = null;
			audioMsg = new IMAudioMessage();
			audioMsg.audioFileUrl = content;
			audioMsg.audioFilePath = "";
			uMsg = audioMsg;
		}else if (IMUserMessage.TYPE_SERVICE_CARD == type ) {
		    IMServiceCardMessage cardMsg = null;
            cardMsg = new IMServiceCardMessage();
            cardMsg.messageContent = content;
            cardMsg.parserContent() ;
            uMsg = cardMsg;
        } else if (IMUserMessage.TYPE_BAIKE == type ) {
        	IMBaikeMessage bMsg = null;
        	bMsg = new IMBaikeMessage();
        	bMsg.messageContent = content;
        	bMsg.parserContent() ;
        	uMsg = bMsg;
        } else if (IMUserMessage.TYPE_MESSAGE_SHARE == type ) {
        	IMShareTypeMessage bMsg = null;
        	bMsg = new IMShareTypeMessage();
        	bMsg.messageContent = content;
        	bMsg.parserContent() ;
        	uMsg = bMsg;
        } else if (IMUserMessage.TYPE_MESSAGE_SHARE_RESULT == type) {
        	IMShareTypeResultMessage bMsg = null;
        	bMsg = new IMShareTypeResultMessage();
        	bMsg.messageContent = content;
        	bMsg.parserContent() ;
        	uMsg = bMsg;
        }
		if(uMsg != null){
			uMsg.type = type;
			uMsg.messageContent = content;
			uMsg.messageId = msgObj.optString("msg_id");
			uMsg.userId = msgObj.optString("user_id");
			uMsg.userAvatar = msgObj.optString("user_avatar");
			uMsg.serviceUin = msgObj.optString("admin_id");
			uMsg.serivceAvatar = msgObj.optString("admin_avatar");
			// This createTime is the anchor the next getHistoryMessage page counts back from.
			uMsg.createTime = msgObj.optLong("created_at");
			uMsg.direction = msgObj.optInt("from");
			uMsg.sentStatus = IMUserMessage.STATUS_ARRIVED;
			uMsg.markReadStatus();
		}
		return uMsg;
	}

	/**
	 * Both success and error hand localMsgs to the callback, so a failed request reports the list
	 * unchanged, which is empty when called from getHistoryMessage.
	 */
	private void getNetworkMessage(final List<IMUserMessage> localMsgs,
            int count, long timeStamp) {
		String url = Constant.host() + "message/history"; 
		TreeMap<String,String> params = new TreeMap<String,String>();
    	params.put("user_id", IMClient.shareInstance().getUin(context));
    	params.put("timestamp", String.valueOf(timeStamp));
    	params.put("pagesize", String.valueOf(count));
		JsonObjectRequest request = new JsonObjectRequest(RequestUtil.getRequestGetUrl(url,params), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				List<IMUserMessage> networkMsgs = parserIMHistroy(response);
				// Network results are saved locally first, so the next page for the same anchor
				// can be served from the local store.
				IMMessageManager.shareInstance(context).saveMessages(context,
						networkMsgs);
				
				localMsgs.addAll(networkMsgs);
				
				messageCallback.historyMessages(localMsgs);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				messageCallback.historyMessages(localMsgs);
			}
		});
		queue.add(request);
    }
	
	public static interface IMHistoryMessageCallback {

        void historyMessages(List<IMUserMessage> messages);
    }

	public enum IMHistoryMessageResult {

		NETWORK_ERROR, SERVER_ERROR

	}

}
