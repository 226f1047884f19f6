/*
 * Reports Home-key presses to one OnKeyListener by listening for the close-system-dialogs
 * broadcast and reading its reason extra. register may be called repeatedly to swap the listener,
 * but the receiver is registered only once. unRegister removes the receiver and drops the
 * listener.
 */
package com.rennotra.master;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

public class HomeHelper {

    private final String TAG = HomeHelper.class.getSimpleName();

    private Context mContext;
    private HomeReceiver mReceiver;
    private OnKeyListener mListener;
    private boolean isRegister = false;
    /**
     * Cleared by a recentapps reason and set again after any homekey reason. For example, the
     * sequence recentapps, homekey, homekey reports only the second home press.
     */
    private boolean reportNextHomeKey = true;

    public HomeHelper(Context context) {
        mContext = context;
        mReceiver = new HomeReceiver();
    }

    public void register(OnKeyListener listener) {
        mListener = listener;
        // The flag keeps the receiver registered once, so a single unRegister removes it.
        if (!isRegister) {
            IntentFilter homeFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            mContext.registerReceiver(mReceiver , homeFilter);
            isRegister = true;
        }
        Log.d(TAG, "register: ");
    }

    public void unRegister() {
        // The listener is dropped even when no receiver was registered.
        mListener = null;
        if (isRegister && mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            isRegister = false;
        }
        Log.d(TAG, "unRegister: ");
    }

    public interface OnKeyListener {
        void onHome() ;
    }

    public class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            if (intent == null) return;
            String intentAction = intent.getAction() ;
            if (TextUtils.isEmpty(intentAction)) {
                return;
            }
            String SYSTEM_DIALOG_REASON_KEY = "reason";
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intentAction)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // Only the reason values recentapps and homekey change anything. Other reasons,
                // and empty or missing ones, are ignored.
                if (!TextUtils.isEmpty(reason)) {
                    // a home press right after the recent-apps screen is not reported
                    if (reason.equals("recentapps")) {
                        Log.d(TAG, "onReceive: recentapps");
                        reportNextHomeKey = false;
                    } else if ("homekey".equals(reason)) {
                        Log.d(TAG, "onReceive: homekey");
                        if (reportNextHomeKey && mListener != null) {
                            mListener.onHome() ;
                        }
                        reportNextHomeKey = true;
                    }
                }
            }
        }

    }
}
