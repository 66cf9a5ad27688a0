/*
 * Retry handler for the shared retry dialog. It closes the dialog, checks whether any network is
 * connected, and then either shows the retry dialog again or tells the callback that the
 * connection is back. The same callback is passed back into AppHelper.showRetryDialog, so repeated
 * retries keep reporting to one listener.
 */
package app.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;

import c.a.a.listener.ConnectionListener;
import in.prilafen.sam.utils.AppHelper;

public final class NetworkCheckClick implements View.OnClickListener {

    public final Context context;
    public final ConnectionListener callback;

    public NetworkCheckClick(Context context, ConnectionListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first so that the showing check below sees it closed and can
        // open it again.
        AppHelper.retryDialog.dismiss();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        // API 21 and above list Network objects, while older releases use the NetworkInfo array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            for (Network network : networks) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                // Stops at the first network in the CONNECTED state. Networks that are connecting
                // or suspended do not count.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    connected = true;
                    break;
                }
            }
        } else {
            if (connectivityManager != null) {
                NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            connected = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!connected) {
            if (!AppHelper.retryDialog.isShowing()) {
                AppHelper.showRetryDialog(context, callback);
            }
        } else if (callback != null) {
            callback.onConnected();
        }
    }
}
