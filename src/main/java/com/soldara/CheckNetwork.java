/*
 * Reports whether the device has a connected active network, and returns false rather than
 * throwing when the lookup fails.
 */
package com.soldara;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class CheckNetwork {
    public static boolean isInternetAvailable(Context context){
        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // A null connectivity service is treated as no network.
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;


            return networkInfo != null && networkInfo.isConnected();
        }catch (Exception e){
            return false;
        }
    }
}
