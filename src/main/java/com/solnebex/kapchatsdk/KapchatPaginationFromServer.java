/*
 * Loads one older page of archived messages with the support contact from the server and hands
 * them to the chat screen, showing a blocking progress dialog meanwhile. The paging cursor is kept
 * in the "firstIndex" preference. Each query asks for up to 50 messages before the cursor, and the
 * first id of the returned page becomes the new cursor. The value "-1" marks that no older
 * messages remain, so later runs skip the query. Messages are deduplicated by stanza id before
 * KapchatScreenActivity.syncServerMessages receives them with their delay information.
 */
package com.solnebex.kapchatsdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Window;

import com.solnebex.kapchatsdk.activity.KapchatScreenActivity;

import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.mam.element.MamFinIQ;

public class KapchatPaginationFromServer extends AsyncTask<Void,Void,Boolean> {

    /**
     * The dialog is built in the constructor, so context must be able to host a dialog. The cast
     * further down also requires it to be a KapchatScreenActivity.
     */
    ProgressDialog progressDialog=null;
    Context context=null;
    public KapchatPaginationFromServer(Context context){
        this.context=context;
        progressDialog = new ProgressDialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot dismiss it. Only onPostExecute closes it.
        progressDialog.setCancelable(false);

    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(progressDialog!=null){
            progressDialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Boolean dataAvailable=false;
        Boolean result=true;
        // With no open connection, or with the cursor at "-1", the query is skipped and true is
        // returned.
        if(KapchatConnection.connection!=null && KapchatConnection.connection.isConnected() && !context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("firstIndex", "").equalsIgnoreCase("-1")) {

            final MamManager mamManager = MamManager.getInstanceFor(KapchatConnection.connection);
            try {
                /* Fetches 50 messages from the server at a time, as given in the method parameters */
                MamManager.MamQueryResult mamQueryResult = mamManager.pageBefore(JidCreate.from(context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("supportId", "")), context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("firstIndex", ""), 50);
                List<Forwarded> forwardedMessages = null;
                if (mamQueryResult != null) {
                    forwardedMessages = mamQueryResult.forwardedMessages;
                    MamFinIQ mamFinIQ = mamQueryResult.mamFin;
                    // The page's first id becomes the cursor for the next run, so successive runs
                    // walk backwards through the archive.
                    if (mamFinIQ != null && mamFinIQ.getRSMSet() != null) {
                        SharedPreferences.Editor editor = context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit();
                        editor.putString("firstIndex", "" + mamFinIQ.getRSMSet().getFirst());
                        editor.commit();
                    }

                    if (forwardedMessages != null && forwardedMessages.size() > 0) {

                        ArrayList<Message> messages = new ArrayList<Message>();
                        ArrayList<DelayInformation> delayInformations = new ArrayList<DelayInformation>();

                        DelayInformation delayInformation = null;
                        for (int i = 0; i < forwardedMessages.size(); i++) {
                            // The cast assumes every forwarded stanza is a Message. Any other
                            // stanza type throws, and the catch below handles it.
                            Message message = (Message) forwardedMessages.get(i).getForwardedStanza();

                            delayInformation = forwardedMessages.get(i).getDelayInformation();

                            // Messages without a stanza id are dropped. Among duplicates, compared
                            // ignoring case, only the first copy is kept. Example: ids [a, b, A]
                            // keep [a, b]. delayInformations is filled at the same index, so the
                            // two lists stay aligned.
                            if (message.getStanzaId() != null) {
                                if (i > 0) {
                                    boolean isAvailable = false;
                                    for (int j = 0; j < messages.size(); j++) {
                                        if (messages.get(j) != null) {
                                            if (message.getStanzaId().equalsIgnoreCase(messages.get(j).getStanzaId())) {
                                                isAvailable = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (!isAvailable) {
                                        messages.add(message);
                                        delayInformations.add(delayInformation);

                                    }
                                } else {
                                    messages.add(message);
                                    delayInformations.add(delayInformation);
                                }
                            }
                        }

                        // The cast requires context to be a KapchatScreenActivity.
                        // syncServerMessages is called here on the background thread, with false
                        // as its last argument.
                        if (messages.size() > 0) {
                            ((KapchatScreenActivity) context).syncServerMessages(messages, delayInformations,false);
                        } else {
                            SharedPreferences.Editor editor = context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit();
                            // Storing "-1" ends paging, and later runs skip the query entirely.
                            editor.putString("firstIndex", "-1");
                            editor.commit();
                        }

                    } else {
                        // An empty page also marks the archive as exhausted.
                        SharedPreferences.Editor editor = context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit();
                        editor.putString("firstIndex", "-1");
                        editor.commit();

                    }
                } else {
                    // A query that returns no result is treated the same way.
                    SharedPreferences.Editor editor = context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit();
                    editor.putString("firstIndex", "-1");
                    editor.commit();

                }
                // dataAvailable is never set to true, so a completed query returns false. Before
                // this point, and on an exception, the result stays true.
                result=dataAvailable;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread. The dialog closes whatever the result, including after an
        // exception caught in doInBackground.
        super.onPostExecute(aBoolean);
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
