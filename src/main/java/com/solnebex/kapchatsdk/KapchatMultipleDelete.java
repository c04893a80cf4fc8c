/*
 * Deletes stored messages by id on a background thread. It then reports the outcome, together with
 * the ids, to an IkapchatMessages listener on the main thread.
 */
package com.solnebex.kapchatsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.util.ArrayList;

public class KapchatMultipleDelete extends AsyncTask<Void,Void,Boolean> {
    Context context=null;
    IkapchatMessages listener=null;
    /**
     * The ids are copied at construction, so later changes to the caller's list do not affect what
     * is deleted or reported.
     */
    ArrayList<String> messageIds=new ArrayList<>();
    public KapchatMultipleDelete(Context context, IkapchatMessages listener, ArrayList<String> messageIds){
        this.context=context;
        this.listener=listener;
        this.messageIds.addAll(messageIds);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean flag=true;
        try{
            KapchatDatabaseHelper databaseHelper = KapchatDatabaseInstance.getInstance(context);
            // An empty id list skips the database call and still reports success.
            if((messageIds!=null && messageIds.size()>0)){
                databaseHelper.deleteMessages(messageIds);

            }


        }catch (Exception e){
            // The result is false only when getting the helper or the delete throws. The exception
            // is printed and not rethrown.
            flag=false;
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(listener!=null){
            // The listener receives the same ids whether or not the delete succeeded.
            listener.onIdsLoaded(aBoolean,messageIds);
        }
    }
}
