/*
 * Stand-in for the MSA OAID SDK (a device service, not served here): the OAID is a random id made
 * once per install and kept in the app's preferences; InitSdk hands it to the listener and
 * returns 0.
 */
package com.repack.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.repack.bun.supplier.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isSupport, IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences("mdid_sdk", Context.MODE_PRIVATE);
        String oaid = sp.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString("oaid", oaid).apply();
        }
        final String value = oaid;
        listener.OnSupport(true, () -> value);
        return 0;
    }
}
