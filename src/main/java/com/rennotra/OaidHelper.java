/*
 * Requests the device OAID through MdidSdkHelper, receives the result in OnSupport and passes any
 * non-empty value to the OaidListener given at construction.
 */
package com.rennotra;

import android.content.Context;
import android.text.TextUtils;

import com.repack.bun.miitmdid.core.MdidSdkHelper;
import com.repack.bun.supplier.IIdentifierListener;
import com.repack.bun.supplier.IdSupplier;

public class OaidHelper implements IIdentifierListener {
    public OaidListener mListener;

    public OaidHelper(OaidListener mListener) {
        this.mListener = mListener;
    }

    public interface OaidListener {
        void setOaid(String oaid);
    }
    /**
     * Starts the SDK with this object as its callback and returns the SDK's int result unchanged.
     * The OAID itself comes through OnSupport, not through this return value.
     */
    public int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier){
        if (_supplier == null) {
            return;
        }
        String oaid = _supplier.getOAID();
        if (!TextUtils.isEmpty(oaid) && mListener != null) {
            mListener.setOaid(oaid);
        }
    }
}
