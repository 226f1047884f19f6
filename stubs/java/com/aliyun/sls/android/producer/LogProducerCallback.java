/*
 * Stand-in for the Aliyun log producer's callback (native code that does not load here): code 0
 * when the store took the log, non-zero when not.
 */
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {
    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
