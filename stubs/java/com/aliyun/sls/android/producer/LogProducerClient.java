/*
 * Stand-in for the Aliyun log producer's client (native code that does not load here). Each added
 * log is sent off the main thread as one JSON object, POST {endpoint}/logstores/{logstore} with
 * the project in x-log-project, the security token in x-acs-security-token and
 * "Authorization: LOG keyId:signature", the signature being Base64(HmacSHA1(secret, body)). The
 * callback gets 0 when the store took it, else the HTTP status (-1 when it could not be reached).
 * destroyLogProducer stops the sender; logs added after it are dropped.
 */
package com.aliyun.sls.android.producer;

import android.util.Base64;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LogProducerClient {

    private final LogProducerConfig config;
    private final LogProducerCallback callback;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public LogProducerClient(LogProducerConfig config, LogProducerCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    public void addLog(Log log) {
        JSONObject json = new JSONObject();
        try {
            json.put("__topic__", config.topic);
            json.put("__time__", System.currentTimeMillis() / 1000);
            for (Map.Entry<String, String> entry : log.getContent().entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
        if (!sender.isShutdown()) sender.execute(() -> send(body));
    }

    public void destroyLogProducer() {
        sender.shutdown();
    }

    private void send(byte[] body) {
        int code;
        String message = null;
        try {
            String endpoint = config.endpoint.startsWith("http") ? config.endpoint : "http://" + config.endpoint;
            URL url = new URL(endpoint.replaceAll("/+$", "") + "/logstores/" + config.logstore);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(config.connectTimeoutSec * 1000);
            connection.setReadTimeout(config.sendTimeoutSec * 1000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-log-project", config.project);
            synchronized (config) {
                connection.setRequestProperty("x-acs-security-token", config.securityToken);
                connection.setRequestProperty("Authorization", "LOG " + config.accessKeyId + ":" + sign(body));
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            code = status / 100 == 2 ? 0 : status;
            message = connection.getResponseMessage();
            connection.disconnect();
        } catch (Exception e) {
            code = -1;
            message = e.toString();
        }
        if (callback != null) {
            callback.onCall(code, null, message, body.length, body.length);
        }
    }

    private String sign(byte[] body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(config.accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP);
    }
}
