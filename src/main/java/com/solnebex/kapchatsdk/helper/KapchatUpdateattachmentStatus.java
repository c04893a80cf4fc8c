/*
 * Runs the database writes on AsyncTask's background thread and the broadcast on the main thread.
 * The broadcast uses the same update action as the other helpers, and its uploadStatus and
 * uploadList extras mark it as an upload result.
 */
package com.solnebex.kapchatsdk.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IUpdatenotify;
import com.solnebex.kapchatsdk.structure.KapchatUpdateAttachments;

import java.util.ArrayList;

/**
 * Saves status and mime URL for each conversation id, then tells in-app receivers about the
 * uploads.
 */
public class KapchatUpdateattachmentStatus extends AsyncTask<ArrayList<KapchatUpdateAttachments>, Void, Void> {
    Context context;
    ArrayList<KapchatUpdateAttachments> attachments;
    IUpdatenotify notifier;
    private KapchatDatabaseHelper databaseHelper;

    public KapchatUpdateattachmentStatus(Context context, IUpdatenotify notifier, Boolean mobileupload) {
        this.context = context;
        this.notifier = notifier;
        // The helper is fetched once per task, so every write in the loop goes through the same
        // instance.
        databaseHelper = KapchatDatabaseInstance.getInstance(context);
    }

    @Override
    protected Void doInBackground(ArrayList<KapchatUpdateAttachments>... lists) {
        attachments = new ArrayList<>();
        attachments.clear();
        // Only the first list passed to execute is used; a null list skips the writes, and the
        // broadcast then carries null.
        attachments = lists[0];

        if (attachments != null) {
            for (int i = 0; i < attachments.size(); i++) {
                // Arguments go in this order: conversation id, mime URL, status.
                databaseHelper.updateStatusAndMimeUrl(attachments.get(i).getConversationId(), attachments.get(i).getMimeUrl(), attachments.get(i).getStatus());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A null notifier suppresses the broadcast; the notifier is not called here, so receivers
        // of the intent are the only ones told.
        if (notifier != null) {
            Bundle args = new Bundle();
            args.putString("uploadStatus", "yes");
            Intent intent = new Intent("com.solnebex.kapchatupdate");
            intent.putExtras(args);
            intent.putExtra("uploadList", attachments);
            // setPackage confines delivery to receivers in this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
