package com.solnebex.kapchatsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

/**
 * Clears the whole local chat history off the main thread, then tells the listener to empty its
 * list (onLoadingChanged(true)).
 */
public class KapchatDelteMessages extends AsyncTask<Void,Void,Boolean> {
    Context context=null;
    IkapchatMessages listener=null;
    String screenName="";
    public KapchatDelteMessages(Context context, IkapchatMessages listener, String screenName){
        this.context=context;
        this.listener=listener;
        this.screenName=screenName;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        KapchatDatabaseInstance.getInstance(context).clearMessages();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if(listener!=null){
            listener.onLoadingChanged(aBoolean);
        }
    }
}
