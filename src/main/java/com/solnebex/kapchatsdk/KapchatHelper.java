package com.solnebex.kapchatsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.URLSpan;
import android.util.Base64;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.activity.KapchatScreenActivity;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.CallBackResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jivesoftware.smack.AbstractXMPPConnection;

/**
 * The SDK's settings and shared helpers, and the two calls a host app makes: {@link #login} for its
 * signed-in user, then {@link #openChat}. The server addresses are settings read from system
 * properties; they default to this machine.
 */
public class KapchatHelper {
    /** HTTP base of the login and guest registration server. */
    public static String baseUrl = System.getProperty("kapchat.baseUrl", "http://127.0.0.1:8090");
    /** Address of the XMPP server. */
    public static String chatHost = System.getProperty("kapchat.xmppHost", "127.0.0.1");
    /** XMPP domain; xmppDomain and jidSuffix are "@" + domain, appended to account names. */
    public static String xmppHost = System.getProperty("kapchat.xmppDomain", "localhost");
    public static String xmppDomain = "@" + xmppHost;
    public static String jidSuffix = xmppDomain;
    /** The "key" and the "type" of every chat message body (the parsers take "SUPPORT"). */
    public static String chatKey = System.getProperty("kapchat.chatKey", "kapchat");
    public static String sharedKey = chatKey;
    public static String supportType = "SUPPORT";
    public static String supportLabel = supportType;
    /** S3 endpoint attachments are put to, and the public URL (bucket included) they are read from. */
    public static String s3Endpoint = System.getProperty("kapchat.s3Endpoint", "http://127.0.0.1:9000");
    public static String s3PublicUrl = System.getProperty("kapchat.s3PublicUrl", s3Endpoint + "/chat-file-attachments/");

    /**
     * Asks the login server for the chat account of the app's user and starts KapchatService with
     * it, as KapchatRegistrationActivity does for a guest. The user id travels AES-encrypted under
     * encryptionKey (16, 24 or 32 bytes) and Base64-encoded. The callback gets, on the main thread,
     * "success", the server's error message, "KS203" (no usable answer) or "KS0202" (an exception); never null.
     */
    public static void login(Context context, String userId, String supportKey, String encryptionKey, CallBackResponse callback) {
        new KapchatLogin(context.getApplicationContext(), userId, supportKey, encryptionKey, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Opens the chat screen; call it once login has answered "success". */
    public static void openChat(Context context) {
        Intent intent = new Intent(context, KapchatScreenActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static class KapchatLogin extends AsyncTask<Void, Void, String> {
        Context context;
        String userId, supportKey, encryptionKey;
        CallBackResponse callback;

        KapchatLogin(Context context, String userId, String supportKey, String encryptionKey, CallBackResponse callback) {
            this.context = context;
            this.userId = userId;
            this.supportKey = supportKey;
            this.encryptionKey = encryptionKey;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey.getBytes("UTF-8"), "AES"));
                String uid = Base64.encodeToString(cipher.doFinal(userId.getBytes("UTF-8")), Base64.NO_WRAP);
                URL url = new URL(baseUrl + "/home/get-reg-supportchat-user.html?sk=" + URLEncoder.encode(supportKey, "UTF-8")
                        + "&uid=" + URLEncoder.encode(uid, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String body;
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                    body = scanner.hasNext() ? scanner.next() : "";
                } finally {
                    connection.disconnect();
                }
                KapchatLoginResponse response = new Gson().fromJson(body, KapchatLoginResponse.class);
                if (response != null && "success".equalsIgnoreCase(response.getStatus())) {
                    startSession(response);
                    return "success";
                }
                logout(context);
                String message = response != null && "error".equalsIgnoreCase(response.getStatus()) ? response.getMessage() : null;
                return message != null ? message : "KS203";
            } catch (Exception e) {
                e.printStackTrace();
                return "KS0202";
            }
        }

        /** Drops any old connection and hands the account to KapchatService, which stores and uses it. */
        private void startSession(KapchatLoginResponse response) {
            SharedPreferences.Editor editor = context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit();
            editor.putString("userName", "");
            editor.putString("password", "");
            editor.putString("resourcePrefix", response.getResourcePrefix() + "");
            editor.putString("leadId", response.getLeadId() + "");
            editor.putString("taskId", response.getTaskId() + "");
            editor.putString("ticketId", response.getTicketId() + "");
            editor.putString("guestsession", "false");
            editor.commit();

            AbstractXMPPConnection connection = KapchatConnection.connection;
            KapchatConnection.connection = null;
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }

            Intent intent = new Intent(context, KapchatService.class);
            intent.putExtra("userName", response.getUserName() + "");
            intent.putExtra("password", response.getPassword() + "");
            intent.putExtra("contactName", response.getContactName() + "");
            intent.putExtra("supportId", response.getSupportId() + "");
            intent.putExtra("bucketName", response.getBucketName() + "");
            intent.putExtra("uploadSecretKey", response.getUploadSecretKey() + "");
            intent.putExtra("uploadAccessKey", response.getUploadAccessKey() + "");
            context.startService(intent);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    /** Ends the chat session: forgets the stored account, stops the chat service and drops the connection. */
    public static void logout(Context context) {
        context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit().clear().commit();
        context.stopService(new Intent(context, KapchatService.class));
        final AbstractXMPPConnection connection = KapchatConnection.connection;
        KapchatConnection.connection = null;
        if (connection != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            }).start();
        }
    }

    /** Ends a guest's session as logout does, and removes the guest's chat history from the device. */
    public static void closeGuestSession(Context context) {
        logout(context);
        KapchatDatabaseInstance.getInstance(context).clearMessages();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /** "Today", "Yesterday" or the date, for the day headers of the chat list. */
    public static String formatDayLabel(Context context, long time) {
        if (DateUtils.isToday(time)) {
            return "Today";
        } else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday";
        }
        return DateFormat.getMediumDateFormat(context).format(new Date(time));
    }

    /** The time of day of a message, in the device's 12 or 24 hour format. */
    public static String formatTime(Context context, long time) {
        return DateFormat.getTimeFormat(context).format(new Date(time));
    }

    /** The floating date shown while the chat list scrolls. */
    public static String getDisplayDate(Context context, long time) {
        return formatDayLabel(context, time);
    }

    /** Shows the links of a message text without underline. */
    public static void replaceUrlSpans(Spannable text) {
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
    }
}
