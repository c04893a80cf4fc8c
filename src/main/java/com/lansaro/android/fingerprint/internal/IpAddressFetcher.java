/*
 * Finds the device's public IP by sending an HTTPS GET to an echo endpoint and reading the "ip"
 * field of its JSON reply. Every outcome is a string: the address, "error" for a non-200 status,
 * "timeout", or an exception message. Any connection that was opened is disconnected in finally.
 */
package com.lansaro.android.fingerprint.internal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

final class IpAddressFetcher {

    /**
     * System property naming the HTTPS IP-echo endpoint (answers {"ip": "..."}); it defaults to the
     * SDK's endpoint.
     */
    static final String IP_ECHO_URL_PROPERTY = "lansaro.fingerprint.ipEchoUrl";
    static final String DEFAULT_IP_ECHO_URL = "https://approvals-api.example/my-ip";

    static String fetchPublicIp() {
        HttpsURLConnection httpsURLConnection = null;
        try {
            // The endpoint can be overridden through the system property. A non-HTTPS URL fails
            // the cast and ends in the generic catch.
            httpsURLConnection = (HttpsURLConnection) new URL(System.getProperty(IP_ECHO_URL_PROPERTY, DEFAULT_IP_ECHO_URL)).openConnection();
            httpsURLConnection.setRequestMethod("GET");
            // The short limits, 150 ms per read and 250 ms to connect, keep the lookup from
            // stalling. Exceeding either one raises SocketTimeoutException.
            httpsURLConnection.setReadTimeout(150);
            httpsURLConnection.setConnectTimeout(250);
            if (httpsURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "error";
            }
            JSONObject responseJson = readJson(httpsURLConnection);
            return responseJson.getString("ip");
        } catch (SocketTimeoutException e) {
            return "timeout";
        } catch (Exception e) {
            // This also covers malformed JSON and a missing "ip" key. The result is null when the
            // exception has no message.
            return e.getMessage();
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    private static JSONObject readJson(HttpsURLConnection httpsURLConnection) throws IOException, JSONException {
        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
        StringBuilder stringBuilder = new StringBuilder();
        String str = "";
        // Lines are joined with no separator, which the JSON parser accepts because line breaks
        // between tokens are only whitespace.
        while (str != null) {
            str = bufferReader.readLine();
            if (str != null) {
                stringBuilder.append(str);
            }
        }
        bufferReader.close();
        return new JSONObject(stringBuilder.toString());
    }
}
