/*
 * Lets any code call refresh() on live instances of a subclass through a local broadcast whose
 * action is that subclass's fully qualified class name. Each instance computes its action from its
 * runtime class when constructed. It registers its receiver when attached to a window and
 * unregisters it on detach, so only views that are currently attached react to the broadcast.
 */
package com.car.slave.utils.structure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public abstract class AbstractRefreshView extends AbstractView {
    
    private final RefreshReceiver receiver = new RefreshReceiver();
    
    private final String action;
    
    public AbstractRefreshView(AbstractActivity activity) {
        super(activity);
        // getClass() yields the concrete subclass, so sendBroadcast(context, Foo.class) reaches
        // only instances whose runtime class is exactly Foo.
        action = getAction(getClass());
    }
    
    public static void sendBroadcast(Context context, Class<? extends AbstractRefreshView> clazz) {
        Intent intent = new Intent(getAction(clazz));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    
    private static String getAction(Class<? extends AbstractRefreshView> clazz) {
        return clazz.getName();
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
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
    
    public abstract void refresh();
    
    private class RefreshReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
        
    }
}
