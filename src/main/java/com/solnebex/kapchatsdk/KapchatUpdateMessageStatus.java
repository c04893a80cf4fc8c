/*
 * Writes new status and send-date values for a batch of messages on a background thread, using the
 * stanza id to pick each row. After every write finishes, it broadcasts the update intent once
 * from onPostExecute, and receivers learn of the change through that broadcast.
 */
package com.solnebex.kapchatsdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.util.ArrayList;

public class KapchatUpdateMessageStatus extends AsyncTask<ArrayList<KapchatMessageList>,Void,Void> {
    Context context=null;

    private KapchatDatabaseHelper dbHelper;

    ArrayList<KapchatMessageList> messages;

    public KapchatUpdateMessageStatus(Context context,IkapchatMessages listener)
    {
        this.context=context;
        dbHelper = KapchatDatabaseInstance.getInstance(context);
    }
    @Override
    protected Void doInBackground(ArrayList<KapchatMessageList>... arrayLists) {
        messages=new ArrayList<KapchatMessageList>();
        messages.clear();
        // The list passed to execute is used directly. A null list skips all writes, but the
        // broadcast still fires.
        messages=arrayLists[0];
        if(messages!=null) {
            for (int i = 0; i < messages.size(); i++)
            {
                // Passes each message's stanza id, status and timestamp to the helper, one call
                // per message, in list order.
                dbHelper.updateStatusAndSendDateByStanzaId(messages.get(i).getStanzaId(),messages.get(i).getStatus(),messages.get(i).getTimestamp());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Sent once per batch, only after every row in it has been written.
        Intent intent=new Intent("com.solnebex.kapchatupdate");
        context.sendBroadcast(intent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
