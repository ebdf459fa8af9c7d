/*
 * Feeds the chat ListView from a list of IMUserMessage and picks one of eleven row view classes
 * for each message. getItemViewType maps each message's type, and for text and image also its
 * direction, to a constant from 0 to 10. ListView recycles rows by that index, so every constant
 * must stay below getViewTypeCount. getView builds a row view only when no recycled view is given,
 * then always binds the message through setMsg. Of the list-editing methods, only updateMessage
 * calls notifyDataSetChanged, so callers of addMessage and changeMessage must notify themselves.
 */
package com.car.slave.activity.chat.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.im.model.user.IMUserMessage;

public class IMContentAdapter extends CzlBaseAdapter<IMUserMessage> {

	/**
	 * View type ids. They must run from 0 up to getViewTypeCount() - 1 with no gaps.
	 */
	public static final int SERVER_TEXT = 0;
	public static final int SERVER_IMAGE = 1;
	public static final int CLIENT_TEXT = 2;
	public static final int CLIENT_IMAGE = 3;
	public static final int CLIENT_VOICE = 4;
	public static final int SHARE_RESULT = 5;
	public static final int SERVICE_CARD = 6;
	public static final int BAI_KE = 7;
	public static final int COUPON = 8;
	public static final int SHARE_TYPE = 9;
	public static final int SHARE_TYPE_RESULT = 10;

	public IMContentAdapter(Context context) {
		super(context);
	}

	/**
	 * Voice playback is stopped through a static call, so this does not depend on which row is
	 * playing.
	 */
	public void stop() {
		IMMessageUserVoiceView.stopVoiceAndAnim();
	}

	public void updateMessage(IMUserMessage message) {
		// Finds the first entry equal to message under IMUserMessage.equals. A match is replaced
		// in place and keeps its position; with no match the message is appended.
		int index = getData().indexOf(message);
		if (index != -1) {
			getData().set(index, message);
		} else {
			getData().add(message);
		}
		notifyDataSetChanged();
	}

	public void addMessage(IMUserMessage message) {
		// A null message is dropped. The list is not refreshed here.
		if (message != null) {
			getData().add(message);
		}
	}

	public void changeMessage(IMUserMessage message) {
		// Removes the first equal entry and appends the message, which moves it to the end. With
		// no match it is only appended.
		getData().remove(message);
		getData().add(message);
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of view type constants (0 to 10 gives 11).
		return 11;
	}

	@Override
	public int getItemViewType(int position) {
		return getMessageType(getData().get(position));
	}

	// Maps the message type and direction to a view type; direction 1 is service to user
	private int getMessageType(IMUserMessage message) {
		// Types that match no branch fall back to SERVER_TEXT. Voice is always CLIENT_VOICE
		// whatever its direction. For example, a TYPE_IMAGE message whose direction is not
		// DIRECTION_RECEIVED gives CLIENT_IMAGE, which is 3.
		int type = SERVER_TEXT;
		if (message.type == IMUserMessage.TYPE_TEXT) {
			if (message.direction == IMUserMessage.DIRECTION_RECEIVED) {
				type = SERVER_TEXT;
			} else {
				type = CLIENT_TEXT;
			}
		} else if (message.type == IMUserMessage.TYPE_IMAGE) {
			if (message.direction == IMUserMessage.DIRECTION_RECEIVED) {
				type = SERVER_IMAGE;
			} else {
				type = CLIENT_IMAGE;
			}
		} else if (message.type == IMUserMessage.TYPE_VOICE) {
			type = CLIENT_VOICE;
		} else if (message.type == IMUserMessage.TYPE_SHARE_RESULT) {
			type = SHARE_RESULT;
		} else if (message.type == IMUserMessage.TYPE_SERVICE_CARD) {
			type = SERVICE_CARD;
		} else if (message.type == IMUserMessage.TYPE_BAIKE) {
			type = BAI_KE;
		} else if (message.type == IMUserMessage.TYPE_COUPON) {
			type = COUPON;
		} else if (message.type == IMUserMessage.TYPE_MESSAGE_SHARE) {
			type = SHARE_TYPE;
		} else if (message.type == IMUserMessage.TYPE_MESSAGE_SHARE_RESULT) {
			type = SHARE_TYPE_RESULT;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The adapter's context must be a CzlBaseActivity or this cast throws.
		CzlBaseActivity activity = (CzlBaseActivity) this.context;
		int type = getItemViewType(position);
		IMUserMessage message = getData().get(position);
		// A new row view is built only when ListView has no recycled view of this type to offer.
		if (convertView == null) {
			switch (type) {
			case SERVER_TEXT:
				convertView = new IMMessageServerTextView(activity);
				break;
			case SERVER_IMAGE:
				convertView = new IMMessageServerImageView(activity);
				break;
			case CLIENT_TEXT:
				convertView = new IMMessageUserTextView(activity);
				break;
			case CLIENT_IMAGE:
				convertView = new IMMessageUserImageView(activity);
				break;
			case CLIENT_VOICE:
				convertView = new IMMessageUserVoiceView(activity);
				break;
			case SHARE_RESULT:
				convertView = new IMMessageShareView(activity);
				break;
			case SERVICE_CARD:
				convertView = new IMServiceCardView(activity);
				break;
			case BAI_KE:
				convertView = new IMBaikeView(activity);
				break;
			case COUPON:
				convertView = new IMCouponView(activity);
				break;
			case SHARE_TYPE:
				convertView = new IMShareTypeView(activity);
				break;
			case SHARE_TYPE_RESULT:
				convertView = new IMShareTypeResultView(activity);
				break;
			}
		}
		// Binding always runs, so a recycled row shows the current message. Each cast holds
		// because ListView hands back only views of the same view type.
		switch (type) {
		case SERVER_TEXT:
			((IMMessageServerTextView) convertView).setMsg(message);
			break;
		case SERVER_IMAGE:
			((IMMessageServerImageView) convertView).setMsg(message);
			break;
		case CLIENT_TEXT:
			((IMMessageUserTextView) convertView).setMsg(message);
			break;
		case CLIENT_IMAGE:
			((IMMessageUserImageView) convertView).setMsg(message);
			break;
		case CLIENT_VOICE:
			((IMMessageUserVoiceView) convertView).setMsg(message);
			break;
		case SHARE_RESULT:
			((IMMessageShareView) convertView).setMsg(message);
			break;
		case SERVICE_CARD:
			((IMServiceCardView) convertView).setMsg(message);
			break;
		case BAI_KE:
			((IMBaikeView) convertView).setMsg(message);
			break;
		case COUPON:
			((IMCouponView) convertView).setMsg(message);
			break;
		case SHARE_TYPE:
			((IMShareTypeView) convertView).setMsg(message);
			break;
		case SHARE_TYPE_RESULT:
			((IMShareTypeResultView) convertView).setMsg(message);
			break;
		}
		return convertView;
	}

}
