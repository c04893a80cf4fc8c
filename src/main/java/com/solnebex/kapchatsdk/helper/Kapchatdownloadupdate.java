/*
 * Writes media details for each given message in the background. It then broadcasts the list to
 * receivers inside this app under the shared update action, flagged with downloadStatus set to
 * yes.
 */
package com.solnebex.kapchatsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;

import java.util.ArrayList;

public class Kapchatdownloadupdate extends AsyncTask<ArrayList<KapchatMessageList>, Void, Void> {
    Context context;
    ArrayList<KapchatMessageList> list;
    private KapchatDatabaseHelper databaseHelper;

    public Kapchatdownloadupdate(Context context) {
        this.context = context;
        databaseHelper = KapchatDatabaseInstance.getInstance(context);
    }

    @Override
    protected Void doInBackground(ArrayList<KapchatMessageList>... lists) {
        list = new ArrayList<>();
        list.clear();
        // Only the first list passed to execute is used; when it is null the loop is skipped and
        // downloadList is sent as null.
        list = lists[0];

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // subject, payload, threadId and data are the fields the readers fill from the
                // mimeurl, download, downloadpath and image columns, and sender holds the
                // conversation id.
                databaseHelper.updateMediaDetails(list.get(i).getSender(), list.get(i).getStatus(), list.get(i).getSubject(),
                        list.get(i).getPayload(), list.get(i).getThreadId(), list.get(i).getData());
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        Bundle bd = new Bundle();
        bd.putString("downloadStatus", "yes");
        Intent intent = new Intent("com.solnebex.kapchatupdate");
        intent.putExtras(bd);
        intent.putExtra("downloadList", list);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
