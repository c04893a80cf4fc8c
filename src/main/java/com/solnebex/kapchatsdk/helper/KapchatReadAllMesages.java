/*
 * Loads every stored chat message off the main thread and hands the list to a listener on the main
 * thread. doInBackground runs query, copies each cursor row into a KapchatMessageList and closes
 * the cursor. onPostExecute then delivers the list, but only when mode is 0.
 */
package com.solnebex.kapchatsdk.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.util.ArrayList;

public class KapchatReadAllMesages extends AsyncTask<Void, Void, Void> {
    IkapchatMessages listener;
    Context context;
    ArrayList<KapchatMessageList> messages = new ArrayList<>();
    /**
     * Only the value 0 leads to delivery in onPostExecute; doInBackground passes it to query as
     * text in the sort order position.
     */
    int mode = 0;

    public KapchatReadAllMesages(Context context, IkapchatMessages listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Builds a fixed SQL statement that reads the whole kapchatmessages table in descending
     * conversationid order; the caller must close the returned cursor.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteDatabase db = KapchatDatabaseInstance.getInstance(context).getReadableDatabase();

        String querySql = "SELECT  * FROM kapchatmessages ORDER BY conversationid DESC ";

        return db.rawQuery(querySql, null);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        messages.clear();
        Cursor cursor = query(null, null, "kapchatmessages",
                null, "" + mode);

        // moveToFirst fails on an empty table, so the loop is skipped and an empty list is
        // delivered when mode is 0.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // A failure while reading a row drops only that row, and the loop carries on with
                // the next one.
                try {
                    KapchatMessageList row = new KapchatMessageList();
                    // Column and field names differ: conversationid goes to sender, and further
                    // down mime, mimeurl, download and downloadpath go to groupId, subject,
                    // payload and threadId; image is the only column read as bytes.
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
                    row.data = cursor.getBlob(cursor.getColumnIndex("image"));
                    row.stanzaId = cursor.getString(cursor.getColumnIndex("stanzaid"));
                    messages.add(row);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // For any other mode the rows are still read, but the listener is not called.
        if (mode == 0)
            listener.onMessagesReceived(messages);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
