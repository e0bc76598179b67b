/*
 * Tracks connectivity changes and passes them to registered listeners. An inner receiver,
 * registered and unregistered through register and unregister, turns each CONNECTIVITY_ACTION
 * broadcast into a ConnectionType. It stores that type in the shared connectionType field and
 * calls notifyListeners, which calls every listener in the order they were added. The monitor
 * keeps the Context it was registered with until unregister, which is needed to unregister the
 * same receiver instance.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class NetworkStateMonitor {

    public enum ConnectionType {UNKNOWN, CONNECTED_WIFI, CONNECTED_MOBILE, NOT_CONNECTED};
	/**
	 * Stays UNKNOWN until the first connectivity broadcast arrives.
	 */
	private ConnectionType connectionType = ConnectionType.UNKNOWN;

    private Context context;
    /**
     * Guards register and unregister so that repeated calls neither register twice nor unregister
     * a receiver that is not registered.
     */
    private boolean registered;
    
    final List<ConnectivityListener> listeners = new ArrayList<ConnectivityListener>();

    public interface ConnectivityListener {
        void onConnectionChanged(ConnectionType connectionType);
    }

    /**
     * Inner (non-static) class, so it writes the outer monitor's connectionType and notifies its
     * listeners.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
    	
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	if ( (context == null) || 
                 (intent == null) ) {
        		return;
        	}

            String action = intent.getAction();
            
            if ( ConnectivityManager.CONNECTIVITY_ACTION.equals(action) ) {
            	
                Bundle extras = intent.getExtras();
                
                Boolean boo = Boolean.FALSE;
                // The no-connectivity extra wins over any per-network state; when it is absent or
                // false, the type is worked out from the network states.
                if (extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY, boo)) {
                	connectionType = ConnectionType.NOT_CONNECTED;
                	notifyListeners(ConnectionType.NOT_CONNECTED);
                }
                else {
                    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(
                    		Context.CONNECTIVITY_SERVICE);
                	
                	// Wi-Fi is checked before mobile, so with both connected the result is
                	// CONNECTED_WIFI.
                	if ( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() ==
                		 NetworkInfo.State.CONNECTED) {
                		connectionType = ConnectionType.CONNECTED_WIFI;
                		notifyListeners(ConnectionType.CONNECTED_WIFI);
                	}
                	else if ( connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null &&
                			  connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() ==
                   		 NetworkInfo.State.CONNECTED) {
               		connectionType = ConnectionType.CONNECTED_MOBILE;
               		notifyListeners(ConnectionType.CONNECTED_MOBILE);
                	}
                	else {
                		// Neither Wi-Fi nor mobile is connected, yet the broadcast did not report
                		// no connectivity, so the result is UNKNOWN rather than NOT_CONNECTED.
                		connectionType = ConnectionType.UNKNOWN;
                		notifyListeners(ConnectionType.UNKNOWN);
                	}
                }
            }
        }
    }
    
    /**
     * One receiver instance is kept for the monitor's lifetime, since unregisterReceiver has to be
     * given the same object that was registered.
     */
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(); 
            
    public void addListener(ConnectivityListener l) {
        // Duplicates are not filtered, so a listener added twice is called twice for each change.
        listeners.add(l);
    }
    
    public void removeListener(ConnectivityListener l) {
        listeners.remove(l);
    }
    
    public void notifyListeners(ConnectionType connectionType) {
        // Listeners run on the thread that delivers the broadcast.
        for(ConnectivityListener listener : listeners) {
            listener.onConnectionChanged(connectionType);
        }
    }
            
    public synchronized void register(Context context) {
        if (!registered) {
            // The context is kept only so that unregister can use it; it is cleared there.
            this.context = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(connectivityReceiver, filter);
            registered = true;
        }
    }

    public synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(connectivityReceiver);
            this.context = null;
            registered = false;
        }
    }

}
