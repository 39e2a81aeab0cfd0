package com.prirolor.xsubsquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

// this class detects internet accessibility
public class ConnectionDetector {

	// context of current activity
	private Context _context;

	// constructor
	public ConnectionDetector(Context context) {

		this._context = context;

	}
	
	public boolean is_connecting_to_internet() {
		
		ConnectivityManager connectivity_manager = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity_manager != null) {
			NetworkInfo network_info = connectivity_manager.getActiveNetworkInfo();
			if (network_info != null) {
				// get user preference on whether it should only use WIFI for internet
				Boolean result = false;
				SharedPreferences shared_preferences = PreferenceManager.getDefaultSharedPreferences(_context);
				Boolean pref_only_use_wifi = shared_preferences.getBoolean("pref_wifi", false);
				// if wifi only is set to true, then disable internet usage through mobile
				if (pref_only_use_wifi) {
					NetworkInfo mobile_network = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo wifi_network = connectivity_manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);			
					if (wifi_network != null && mobile_network != null) {
						if (wifi_network.isConnected() && !mobile_network.isConnected() ||
								wifi_network.isConnected() && mobile_network.isConnected()) {
							result = true;
						}
					}
					else if (network_info.isConnected()) {
						result = true;
					}
				}
				else {
					if (network_info.isConnected()) {
						result = true;
					}
				}
				return result;
			}
		}
		
		return false;
		
	}
	
}
