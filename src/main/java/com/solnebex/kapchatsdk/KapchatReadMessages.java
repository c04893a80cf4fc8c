/*
 * Loads one page of up to 20 stored chat messages on a background thread and passes them to an
 * IkapchatMessages listener on the main thread. doInBackground runs queryMessages against the
 * kapchatmessages table, newest send date first, skipping offset rows. It maps each cursor row
 * into a KapchatMessageList. onPostExecute then routes the list: the first page (offset 0) goes to
 * onMessagesReceived newest-first, and later pages are reversed to oldest-first and go to
 * onMessagesLoaded. Each instance keeps its own list and offset, and an AsyncTask runs only once,
 * so each page needs a new task.
 */
package com.solnebex.kapchatsdk;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class KapchatReadMessages extends AsyncTask<Void,Void,Void> {
    Context context=null;
    IkapchatMessages listener;
    /**
     * Filled by doInBackground and handed to the listener as is, so the listener receives this
     * same list object.
     */
    ArrayList<KapchatMessageList> messages=new ArrayList<KapchatMessageList>();
    /**
     * Number of newest rows to skip. 0 marks the first page and also decides which listener
     * callback fires.
     */
    int offset=0;
    public KapchatReadMessages(Context context, IkapchatMessages listener,int offset)
    {
        this.context=context;
        this.listener=listener;
        this.offset=offset;
    }

    /**
     * Only offset is used; the other parameters are ignored. The query returns rows LIMIT
     * offset,20, so offset 40 yields rows 41 to 60 of the newest-first order. The cursor is
     * returned open and the caller closes it.
     */
    public Cursor queryMessages(Uri uri, String[] projection, String selection, String[] selectionArgs, String offset) {
        SQLiteDatabase db= KapchatDatabaseInstance.getInstance(context).getReadableDatabase();
        return db.rawQuery("SELECT  * FROM kapchatmessages ORDER BY senddate DESC limit "+offset+",20", null);
    }

    @Override
    protected Void doInBackground(Void... params) {
        messages.clear();
        // The offset is turned into a string because queryMessages concatenates it straight into
        // the LIMIT clause.
        Cursor cursor= queryMessages(null,null,"kapchatmessages",null,offset+"");
        if(cursor!=null)
        {
            if(cursor.moveToFirst()) {
                do {
                    // A row that throws while being read is dropped by the catch below, so a page
                    // can hold fewer than 20 messages even when more rows exist.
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
                        // Column names differ from field names: downloadpath goes into threadId,
                        // mime into groupId, mimeurl into subject. A threadId of "0" skips the
                        // blob entirely. Otherwise the image blob is loaded only when the file is
                        // missing, so data stays null whenever the file exists.
                        if(!row.threadId.equalsIgnoreCase("0"))
                        {
                            // A path that already starts with the external storage root is checked
                            // as given. Any other path is treated as relative and prefixed with
                            // that root before the existence check.
                            if(row.threadId.startsWith(Environment.getExternalStorageDirectory().toString()))
                            {
                                File file=new File(row.threadId);
                                if(!file.exists())
                                {
                                    row.data = cursor.getBlob(cursor.getColumnIndex("image"));
                                }
                            }
                            else
                            {
                                File file=new File(Environment.getExternalStorageDirectory()+row.threadId);
                                if(!file.exists())
                                {
                                    row.data = cursor.getBlob(cursor.getColumnIndex("image"));
                                }
                            }
                        }
                        row.stanzaId = cursor.getString(cursor.getColumnIndex("stanzaid"));
                        messages.add(row);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Offset 0 reports the page newest-first through onMessagesReceived. Any other offset
        // reverses it first, so rows dated 30, 20, 10 arrive as 10, 20, 30 through
        // onMessagesLoaded.
        if(offset==0) {
            listener.onMessagesReceived(messages);
        }
        else
        {
            if(messages!=null&&messages.size()>0)
            {
                Collections.reverse(messages);
            }
            listener.onMessagesLoaded(messages);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
