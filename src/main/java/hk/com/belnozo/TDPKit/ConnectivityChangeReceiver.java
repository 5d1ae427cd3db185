/*
 * Turns Android connectivity broadcasts into "networkstatus" notifications sent through the owning
 * activity. The status it reports is either the active network's type name or "NoConnection". The
 * receiver keeps the last reported connection flag and status string between broadcasts and
 * compares each new broadcast against them, so repeated or intermediate broadcasts, such as a
 * CONNECTING state, do not produce another notification.
 */
package hk.com.belnozo.TDPKit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "TDPKit_ConnectivityChangeReceiver";
    /**
     * Activity that receives each notification through sendNotificaiton; it must be non-null by
     * the time a notification is sent.
     */
    protected TDPResidentActivity m_activity;
    /**
     * Connection flag as last reported; it is only meaningful once m_strLastNetworkStatus has been
     * set.
     */
    protected boolean m_isConnected = false;
    /**
     * Last reported status: the network type name while connected, "NoConnection" otherwise. It is
     * null until the first broadcast, which always triggers a notification.
     */
    protected String m_strLastNetworkStatus;

    public ConnectivityChangeReceiver(TDPResidentActivity activity) {
        m_activity = activity;
    }

    @Override
    public void onReceive( final Context context, Intent intent ) {
        updateNetworkStatus(context, intent, TAG);
    }

    /**
     * Reads the active network and decides from it and the remembered state whether the reported
     * status changed; each branch that sends a notification also updates the remembered fields
     * first.
     */
    private void updateNetworkStatus(Context context, Intent intent, String tag) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                {
                    // A second read of the active network is compared with the first; if the
                    // connected flag changed between the two reads, the broadcast is dropped and a
                    // later broadcast settles the state.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
                    if (cm != null) {
                        NetworkInfo network = cm.getActiveNetworkInfo();
                        boolean bActiveConnected = false;
                        if (network != null && network.isConnected()) {
                            bActiveConnected = true;
                        }
                        // ignore events that disagree with the current active network
                        if (bActiveConnected != info.isConnected()){
                            return;
                        }
                    }
                }

                boolean bNotify = false;
                // First broadcast seen: the current state is taken as the baseline and reported
                // unconditionally.
                if (m_strLastNetworkStatus == null) {
                    bNotify = true;
                    m_isConnected = info.isConnected();
                    if (m_isConnected) {
                        m_strLastNetworkStatus = info.getTypeName();
                    } else {
                        m_strLastNetworkStatus = "NoConnection";
                    }
                } else {
                    if (NetworkInfo.State.CONNECTING == info.getState())
                    {
                        // still connecting; wait for the final state
                    }
                    else {
                        // Example: last status "WIFI" connected, now a WIFI network reports
                        // disconnected, so "NoConnection" is sent. If the disconnected network is
                        // instead "MOBILE", nothing changes, because a network that was not the
                        // reported one has dropped.
                        if (m_isConnected != info.isConnected()) {
                            if ((false == info.isConnected()) && (m_strLastNetworkStatus.equals(info.getTypeName())) ||
                                (true == info.isConnected())) {
                                bNotify = true;
                                m_isConnected = info.isConnected();
                                if (m_isConnected) {
                                    m_strLastNetworkStatus = info.getTypeName();
                                } else {
                                    m_strLastNetworkStatus = "NoConnection";
                                }
                            }
                        } else {
                            // Still connected but on a different network, for example "WIFI" then
                            // "MOBILE": the new type name is reported.
                            if (m_isConnected) {
                                if (!m_strLastNetworkStatus.equals(info.getTypeName())) {
                                    bNotify = true;
                                    m_strLastNetworkStatus = info.getTypeName();
                                }
                            }
                        }
                    }
                }
                if (bNotify) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "networkstatus");
                    params.put("status", m_strLastNetworkStatus);
                    m_activity.sendNotificaiton(params);
                }
            } else {
                // With no active network at all, the status becomes "NoConnection" and is sent,
                // unless the stored status already holds that literal.
                if ((m_strLastNetworkStatus == null) || (m_strLastNetworkStatus != "NoConnection")) {
                    m_strLastNetworkStatus = "NoConnection";
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", "networkstatus");
                    params.put("status", m_strLastNetworkStatus);
                    m_activity.sendNotificaiton(params);
                }
            }
        } else {
            AegisLog.d("TDPKit_ConnectLog", "connectivity changed #1_3");
        }
    }
}
