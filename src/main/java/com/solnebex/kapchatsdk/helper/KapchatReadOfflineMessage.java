/*
 * Reads stored chat messages for one conversation, or recent messages with status 2 or 10 when the
 * id is empty, and delivers them to a listener on the main thread. query picks the SQL from the
 * conversationId field. doInBackground turns each row into a KapchatMessageList and copies the
 * stored image bytes only when the media file is missing from external storage. onPostExecute
 * always hands over the list, even when it is empty.
 */
package com.solnebex.kapchatsdk.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class KapchatReadOfflineMessage extends AsyncTask<Void, Void, Void> {
    IkapchatMessages listener;
    Context context;
    ArrayList<KapchatMessageList> messages = new ArrayList<>();
    /**
     * An empty id selects the recent-messages query; the id must not be null, since query calls
     * equalsIgnoreCase on it.
     */
    String conversationId = "";

    public KapchatReadOfflineMessage(Context context, IkapchatMessages listener, String conversationId) {
        this.context = context;
        this.listener = listener;
        this.conversationId = conversationId;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String conversationId) {
        SQLiteDatabase db = KapchatDatabaseInstance.getInstance(context).getReadableDatabase();
        String querySql = "";
        String[] queryArgs = null;
        if (this.conversationId.equalsIgnoreCase("")) {
            String messageQueryStatement = "";

            // messages with status 2 or 10 sent during the last 30 minutes
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, -30);

            // Both bounds are epoch milliseconds in quotes, and the closing quote of the upper
            // bound is added with querySql below; at 1,700,000,000,000 ms the range starts at
            // 1,699,998,200,000, which is 1,800,000 ms (30 minutes) earlier.
            messageQueryStatement = "senddate"
                    + " between '" + cal.getTime().getTime()
                    + "' and '"
                    + new Date().getTime();

            // The parentheses keep the OR inside the status test, so the time range applies to
            // both statuses.
            querySql = "SELECT  * FROM kapchatmessages" +
                    " WHERE (messagestatus = '2' OR messagestatus = '10') and  " + messageQueryStatement + "'";
        } else {
            querySql = "SELECT  * FROM kapchatmessages WHERE conversationid = ?";
            // The bound id comes from the conversationId parameter, which doInBackground fills with
            // the conversationId field.
            queryArgs = new String[]{String.valueOf(conversationId)};
        }
        // queryArgs stays null in the recent-messages branch, which has no placeholders; the
        // caller must close the cursor.
        return db.rawQuery(querySql, queryArgs);

    }

    @Override
    protected Void doInBackground(Void... voids) {
        messages.clear();
        Cursor cursor = query(null, null, "kapchatmessages",
                null, "" + conversationId);

        // An empty result skips the loop, and an empty list is still delivered.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    KapchatMessageList row = new KapchatMessageList();
                    row.sender = cursor.getString(cursor.getColumnIndex("conversationid"));
                    row.message = cursor.getString(cursor.getColumnIndex("message"));
                    row.from = cursor.getString(cursor.getColumnIndex("fromjid"));
                    row.to = cursor.getString(cursor.getColumnIndex("tojid"));
                    row.timestamp = cursor.getString(cursor.getColumnIndex("senddate"));
                    row.messageType = cursor.getString(cursor.getColumnIndex("messagetype"));
                    row.status = cursor.getString(cursor.getColumnIndex("messagestatus"));
                    row.groupId = cursor.getString(cursor.getColumnIndex("mime"));
                    row.subject = cursor.getString(cursor.getColumnIndex("mimeurl"));
                    row.payload = cursor.getString(cursor.getColumnIndex("download"));
                    row.threadId = cursor.getString(cursor.getColumnIndex("downloadpath"));
                    // For a downloadpath of "0", no file is checked and no image bytes are copied;
                    // a null value throws here and the catch drops the row.
                    if (!row.threadId.equalsIgnoreCase("0")) {
                        // A path that already starts with the external storage root is used as is;
                        // any other path is appended to the root with no separator added, so
                        // "/media/a.jpg" under "/sdcard" becomes "/sdcard/media/a.jpg" and the
                        // stored value needs its own leading slash.
                        if (row.threadId.startsWith(Environment.getExternalStorageDirectory().toString())) {
                            File imgFile = new File(row.threadId);
                            if (!imgFile.exists()) {
                                // The blob is copied only when the file is missing, so rows whose
                                // file exists leave data unset and their media must be read from
                                // the path.
                                row.data = cursor.getBlob(cursor.getColumnIndex("image"));
                            }
                        } else {
                            File imgFile = new File(Environment.getExternalStorageDirectory() + row.threadId);
                            if (!imgFile.exists()) {
                                row.data = cursor.getBlob(cursor.getColumnIndex("image"));
                            }
                        }
                    }

                    row.stanzaId = cursor.getString(cursor.getColumnIndex("stanzaid"));
                    messages.add(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        listener.onMessagesReceived(messages);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
