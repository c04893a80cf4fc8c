/*
 * Writes a new status for each given message, keyed by its sender value, in the background. It
 * then broadcasts the same list to receivers inside this app under the shared update action, with
 * updateStatus set to yes.
 */
package com.solnebex.kapchatsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.util.ArrayList;

public class KapchatUpdateConversationId extends AsyncTask<ArrayList<KapchatMessageList>, Void, Void> {
    Context context;
    ArrayList<KapchatMessageList> list;
    private KapchatDatabaseHelper databaseHelper;

    public KapchatUpdateConversationId(Context context, IkapchatMessages listener) {
        this.context = context;
        databaseHelper = KapchatDatabaseInstance.getInstance(context);
    }

    @Override
    protected Void doInBackground(ArrayList<KapchatMessageList>... lists) {
        list = new ArrayList<>();
        list.clear();
        // Only the first list passed to execute is used; a null list skips the updates, but the
        // broadcast still goes out carrying null.
        list = lists[0];

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                databaseHelper.updateMessageStatus(list.get(i).getSender(), list.get(i).getStatus());
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Bundle bd = new Bundle();
        bd.putString("updateStatus", "yes");
        Intent intent = new Intent("com.solnebex.kapchatupdate");
        intent.putExtras(bd);
        intent.putExtra("updateList", list);
        // Limiting the intent to this package keeps the broadcast inside the app; the list travels
        // as a Serializable extra under updateList.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
