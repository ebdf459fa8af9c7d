/*
 * Base for views that refresh when a local broadcast arrives whose action is the concrete class
 * name. sendBroadcast(context, SomeView.class) reaches every instance of exactly that class that
 * is attached to a window at that moment. This works because the receiver is registered in
 * onAttachedToWindow and unregistered in onDetachedFromWindow.
 */
package com.car.slave.util.structure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 能通过本地广播刷新的View
 * 
 */
public abstract class AbstractRefreshView extends AbstractView {
	
	public static void sendBroadcast(Context context,Class<? extends AbstractRefreshView> clazz){
		Intent intent = new Intent(getAction(clazz));
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	private static String getAction(Class<? extends AbstractRefreshView> clazz){
		// The full class name is used as the action; a subclass has its own name, so a broadcast
		// for a parent class does not reach instances of a subclass.
		return clazz.getName();
	}

	private final RefreshReceiver receiver = new RefreshReceiver();
	private final String action;

	public AbstractRefreshView(AbstractActivity activity) {
		super(activity);
		// getClass gives the runtime subclass, so each concrete view listens only for its own
		// class name.
		this.action = getAction(getClass());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(action);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Balances the registration made on attach, so detached views no longer receive refreshes.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// LocalBroadcastManager delivers on the main thread, so refresh can touch views
			// directly.
			refresh();
		}
	}

	public abstract void refresh();
}
