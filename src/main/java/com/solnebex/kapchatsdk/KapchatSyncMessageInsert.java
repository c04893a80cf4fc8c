/*
 * Stores a batch of synced messages in the local database on a background thread, then reports the
 * newly stored ones to the listener. doInBackground reads the conversationid of the top row when
 * sorted descending and numbers the batch after it. It inserts each message whose stanza id is not
 * yet stored, or is "0", and sends an app-scoped broadcast per insert. Messages already present
 * are flagged read. onPostExecute removes those before calling onMessagesUpdated, so the listener
 * sees only messages this task inserted.
 */
package com.solnebex.kapchatsdk;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;
import com.solnebex.kapchatsdk.structure.KapchatQANotification;

import java.util.ArrayList;

public class KapchatSyncMessageInsert extends AsyncTask<ArrayList<KapchatMessageList>,Void,Void> {
    Context context=null;

    private KapchatDatabaseHelper dbHelper;
    IkapchatMessages listener;

    ArrayList<KapchatMessageList> messages;
    ArrayList<KapchatQANotification> qaNotifications=null;
    public KapchatSyncMessageInsert(Context context,IkapchatMessages listener)
    {
        this.context=context;
        dbHelper = KapchatDatabaseInstance.getInstance(context);
        this.listener=listener;
    }
    /**
     * Parameters are ignored. Returns at most one row: the one that sorts first by conversationid
     * descending. The caller closes the cursor.
     */
    public Cursor queryLastMessage(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db= KapchatDatabaseInstance.getInstance(context).getReadableDatabase();
        return db.rawQuery("SELECT * FROM kapchatmessages ORDER BY conversationid DESC LIMIT 1;", null);
    }
    @Override
    protected Void doInBackground(ArrayList<KapchatMessageList>... arrayLists) {
        messages=new ArrayList<KapchatMessageList>();
        messages.clear();
        // The list passed to execute is used directly, so the sender ids, read flags and removals
        // below all change the caller's list.
        messages=arrayLists[0];
        if(messages!=null) {
            Cursor cursor = queryLastMessage(null, null, "kapchatmessages", null, "0");
            int lastId = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // A null or non-numeric id leaves lastId at 0, which turns off the
                            // renumbering below.
                            lastId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("conversationid")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            for (int i = 0; i < messages.size(); i++)
            {
                    // With lastId 41, a three-message batch gets sender ids 42, 43 and 44. When
                    // lastId is 0, senders keep their incoming values. Ids are assigned before the
                    // duplicate check, so skipped messages are renumbered too.
                    if(lastId!=0) {
                        messages.get(i).setSender("" + (lastId + 1 + i));
                    }
                // A stanza id of "0" bypasses the duplicate check, so such messages are inserted
                // on every sync.
                if(!dbHelper.hasStanzaId(messages.get(i).getStanzaId())||messages.get(i).getStanzaId().equalsIgnoreCase("0")) {
                    dbHelper.insertMessage(messages.get(i).getFrom(), messages.get(i).getTo(), messages.get(i).getTimestamp(), messages.get(i).getMessage(), messages.get(i).getMessageType(), messages.get(i).getStatus(), messages.get(i).getGroupId(), messages.get(i).getSubject(), messages.get(i).getPayload(), messages.get(i).getThreadId(), messages.get(i).getData(), messages.get(i).getStanzaId());
                    Bundle extras=new Bundle();
                    // Message type "2" is labelled Sent; every other value is labelled Received.
                    extras.putString("messageType",messages.get(i).getMessageType().equalsIgnoreCase("2")?"Sent":"Received");
                    extras.putString("message",messages.get(i).getMessage()+"");
                    Intent intent=new Intent("com.solnebex.message");
                    // setPackage restricts delivery to receivers in this app's own package.
                    intent.setPackage(context.getPackageName());
                    intent.putExtras(extras);
                   context.sendBroadcast(intent);
                }
                else
                {
                    messages.get(i).setRead(true);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if(listener!=null)
        {
            if(messages!=null&&messages.size()>0)
            {
                // Walks backwards so that removing an index does not shift elements that have not
                // been checked yet.
                for(int i=messages.size()-1;i>=0;i--)
                {
                    if(messages.get(i).read)
                    {
                        messages.remove(i);
                    }
                }
            }
            listener.onMessagesUpdated(true,messages);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
