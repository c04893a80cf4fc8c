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
    ArrayList<KapchatMessageList> messages=new ArrayList<KapchatMessageList>();
    int offset=0;
    public KapchatReadMessages(Context context, IkapchatMessages listener,int offset)
    {
        this.context=context;
        this.listener=listener;
        this.offset=offset;
    }

    public Cursor queryMessages(Uri uri, String[] projection, String s, String[] strings, String sortOrder) {
        Cursor c1;
        SQLiteDatabase db= KapchatDatabaseInstance.getInstance(context).getReadableDatabase();
        c1 =db.rawQuery("SELECT  * FROM kapchatmessages ORDER BY senddate DESC limit "+sortOrder+",20", null);
        return  c1;
    }

    @Override
    protected Void doInBackground(Void... params) {
        messages.clear();
        Cursor c= queryMessages(null,null,"kapchatmessages",null,offset+"");
        if(c!=null)
        {
            if(c.moveToFirst()) {
                do {
                    try {
                        KapchatMessageList messageList = new KapchatMessageList();
                        messageList.sender = c.getString(c.getColumnIndex("conversationid"));
                        messageList.message = c.getString(c.getColumnIndex("message"));
                        messageList.from = c.getString(c.getColumnIndex("fromjid"));
                        messageList.to = c.getString(c.getColumnIndex("tojid"));
                        messageList.timestamp = c.getString(c.getColumnIndex("senddate"));
                        messageList.messageType = c.getString(c.getColumnIndex("messagetype"));
                        messageList.status = c.getString(c.getColumnIndex("messagestatus"));
                        messageList.groupId = c.getString(c.getColumnIndex("mime"));
                        messageList.subject = c.getString(c.getColumnIndex("mimeurl"));
                        messageList.payload = c.getString(c.getColumnIndex("download"));
                        messageList.threadId = c.getString(c.getColumnIndex("downloadpath"));
                        if(!messageList.threadId.equalsIgnoreCase("0"))
                        {
                            if(messageList.threadId.startsWith(Environment.getExternalStorageDirectory().toString()))
                            {
                                File file=new File(messageList.threadId);
                                if(!file.exists())
                                {
                                    messageList.data = c.getBlob(c.getColumnIndex("image"));
                                }
                            }
                            else
                            {
                                File file=new File(Environment.getExternalStorageDirectory()+messageList.threadId);
                                if(!file.exists())
                                {
                                    messageList.data = c.getBlob(c.getColumnIndex("image"));
                                }
                            }
                        }
                        messageList.stanzaId = c.getString(c.getColumnIndex("stanzaid"));
                        messages.add(messageList);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                } while (c.moveToNext());
            }
            c.close();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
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
