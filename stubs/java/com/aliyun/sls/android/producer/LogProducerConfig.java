/*
 * Stand-in for the Aliyun log producer's config (native code that does not load here): it keeps
 * what it is given; resetSecurityToken replaces the credentials.
 */
package com.aliyun.sls.android.producer;

import java.util.HashMap;
import java.util.Map;

public class LogProducerConfig {

    final String endpoint;
    final String project;
    final String logstore;
    volatile String accessKeyId;
    volatile String accessKeySecret;
    volatile String securityToken;
    String topic = "";
    int connectTimeoutSec = 10;
    int sendTimeoutSec = 15;
    final Map<String, Object> settings = new HashMap<>();

    public LogProducerConfig(String endpoint, String project, String logstore, String accessKeyId,
                             String accessKeySecret, String securityToken) {
        this.endpoint = endpoint;
        this.project = project;
        this.logstore = logstore;
        resetSecurityToken(accessKeyId, accessKeySecret, securityToken);
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret,
                                                String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setConnectTimeoutSec(int seconds) {
        connectTimeoutSec = seconds;
    }

    public void setSendTimeoutSec(int seconds) {
        sendTimeoutSec = seconds;
    }

    /**
     * From here on, each setter only records its value in settings, and nothing in these stubs
     * reads that map, so batching, buffer limits, persistence, compression and the drop rules have
     * no effect, unlike the Aliyun producer, which applies them when sending.
     */
    public void setPacketLogBytes(int value) {
        settings.put("packetLogBytes", value);
    }

    public void setPacketLogCount(int value) {
        settings.put("packetLogCount", value);
    }

    public void setPacketTimeout(int value) {
        settings.put("packetTimeout", value);
    }

    public void setMaxBufferLimit(int value) {
        settings.put("maxBufferLimit", value);
    }

    public void setSendThreadCount(int value) {
        settings.put("sendThreadCount", value);
    }

    public void setPersistent(int value) {
        settings.put("persistent", value);
    }

    public void setPersistentFilePath(String value) {
        settings.put("persistentFilePath", value);
    }

    public void setPersistentForceFlush(int value) {
        settings.put("persistentForceFlush", value);
    }

    public void setPersistentMaxFileCount(int value) {
        settings.put("persistentMaxFileCount", value);
    }

    public void setPersistentMaxFileSize(int value) {
        settings.put("persistentMaxFileSize", value);
    }

    public void setPersistentMaxLogCount(int value) {
        settings.put("persistentMaxLogCount", value);
    }

    public void setDestroyFlusherWaitSec(int value) {
        settings.put("destroyFlusherWaitSec", value);
    }

    public void setDestroySenderWaitSec(int value) {
        settings.put("destroySenderWaitSec", value);
    }

    public void setCompressType(int value) {
        settings.put("compressType", value);
    }

    public void setNtpTimeOffset(int value) {
        settings.put("ntpTimeOffset", value);
    }

    public void setMaxLogDelayTime(int value) {
        settings.put("maxLogDelayTime", value);
    }

    public void setDropDelayLog(int value) {
        settings.put("dropDelayLog", value);
    }

    public void setDropUnauthorizedLog(int value) {
        settings.put("dropUnauthorizedLog", value);
    }
}
