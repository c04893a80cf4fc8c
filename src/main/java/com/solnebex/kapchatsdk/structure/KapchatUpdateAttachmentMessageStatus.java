package com.solnebex.kapchatsdk.structure;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.util.ArrayList;

/**
 * Task that updates the stored messages with the given
 * details and then broadcasts an update.
 * */
public class KapchatUpdateAttachmentMessageStatus extends AsyncTask<ArrayList<KapchatMessageList>,Void,Void> {

    Context context;
    ArrayList<KapchatMessageList> messages;
    private KapchatDatabaseHelper database;


    /**
     * The IkapchatMessages argument is not kept; only the context and database helper are stored.
     */
    public KapchatUpdateAttachmentMessageStatus(Context context, IkapchatMessages listener) {
        this.context = context;
        database = KapchatDatabaseInstance.getInstance(context);
    }


    @Override
    protected Void doInBackground(ArrayList<KapchatMessageList>... lists) {

        // The new list is replaced at once by the first task argument, so only lists[0] is ever
        // processed.
        messages = new ArrayList<>();
        messages.clear();

        messages = lists[0];

        // A null first argument skips the database work, but the broadcast is still sent.
        if(messages != null){

            for(int i=0;i<messages.size();i++){
                // One database update per message, using sender, stanza id, status and timestamp.
                database.updateStanzaAndSendDate(messages.get(i).getSender(),messages.get(i).getStanzaId(),
                        messages.get(i).getStatus(),messages.get(i).getTimestamp());
            }
        }

    return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread after the updates, so receivers see the stored rows already
        // changed.
        context.sendBroadcast(new Intent("com.solnebex.kapchatupdate"));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
