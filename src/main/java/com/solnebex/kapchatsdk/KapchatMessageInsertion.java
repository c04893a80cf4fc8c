/*
 * Stores a batch of chat messages in the local database on a background thread and announces each
 * one it stores. doInBackground takes the first list passed to execute and skips any message whose
 * stanza id is already stored, unless that id is "0". It inserts each remaining message,
 * broadcasts it to the app's own package and, while notifications are on, posts a notification.
 * showNotification keeps a running JSON list of notified texts in the "kapchatpreference" store,
 * so one inbox-style notification can list them all. When at least one message was inserted,
 * onPostExecute sends an update broadcast and calls the listener on the main thread.
 */
package com.solnebex.kapchatsdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.activity.KapchatScreenActivity;
import com.solnebex.kapchatsdk.database.KapchatDatabaseHelper;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IUpdatenotify;

import java.util.ArrayList;

public class KapchatMessageInsertion extends AsyncTask<ArrayList<KapchatMessageList>,Void,Void> {
    private KapchatDatabaseHelper databaseHelper;
    ArrayList<KapchatMessageList> messages;
    Context context=null;
    /**
     * Set in doInBackground as soon as any message is inserted. onPostExecute reads it to decide
     * whether to announce an update.
     */
    Boolean hasNewMessages=false;
    IUpdatenotify updateListener=null;
    /**
     * Checked once per inserted message. doInBackground may clear it partway through a batch.
     */
    Boolean notificationEnabled=true;
    public KapchatMessageInsertion(Context context, IUpdatenotify updateListener, Boolean notificationEnabled){

        this.context=context;
        // Shared helper from KapchatDatabaseInstance. It is used from the background thread in
        // doInBackground.
        databaseHelper = KapchatDatabaseInstance.getInstance(context);
        hasNewMessages=false;
        this.updateListener=updateListener;
        this.notificationEnabled=notificationEnabled;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Void doInBackground(ArrayList<KapchatMessageList>... arrayLists) {
        messages = new ArrayList<>();
        messages.clear();

        // Only the first list argument is used, and any further lists passed to execute are
        // ignored. A null first list makes the task insert nothing.
        messages=arrayLists[0];



        if(messages!=null){
            for(int i=0;i<messages.size();i++){
                // A message counts as new when its stanza id is not yet stored. Id "0" is always
                // inserted, so it is never treated as a duplicate. Example: with "abc" already
                // stored, a batch ["abc","def","0"] inserts "def" and "0".
                if(!databaseHelper.hasStanzaId(messages.get(i).getStanzaId()) || messages.get(i).getStanzaId().equalsIgnoreCase("0")){


                    hasNewMessages=true;

                    databaseHelper.insertMessage(messages.get(i).getFrom(),messages.get(i).getTo(),messages.get(i).getTimestamp(), messages.get(i).getMessage(), messages.get(i).getMessageType(),  messages.get(i).getStatus(), messages.get(i).getGroupId(), messages.get(i).getSubject(), messages.get(i).getPayload(), messages.get(i).getThreadId(), messages.get(i).getData(), messages.get(i).getStanzaId());

                    Bundle bundle=new Bundle();
                    // Type "2" is reported as "Sent". Any other type, for example "1", is reported
                    // as "Received".
                    bundle.putString("messageType", messages.get(i).getMessageType().equalsIgnoreCase("2") ? "Sent" : "Received");
                    bundle.putString("message","" + messages.get(i).getMessage());
                    Intent messageIntent=new Intent("com.solnebex.message");
                    // setPackage limits delivery of this broadcast to receivers inside the app's
                    // own package.
                    messageIntent.setPackage(context.getPackageName());
                    messageIntent.putExtras(bundle);
                    context.sendBroadcast(messageIntent);




                    // With no stored userName this is "", and no sender is then treated as the
                    // user.
                    String userName=""+context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("userName","");
                    /* Messages sent by the user themselves turn off the notification */
                    if(!(messages.get(i).getFrom()==null || messages.get(i).getFrom().equalsIgnoreCase(""))){
                        // This is a substring match. With userName "alice", a sender
                        // "alice@host/res" counts as the user.
                        if(!userName.isEmpty() && messages.get(i).getFrom().contains(userName)){
                            // The field is cleared rather than a local variable, so every later
                            // message in this batch also gets no notification.
                            notificationEnabled=false;
                        }
                    }
                    if(notificationEnabled)
                    {
                        // showNotification can still return without posting if the chat screen is
                        // marked present.
                        showNotification(messages.get(i).getMessage());
                    }
                }
            }
        }

        return null;
    }

    /**
     * Appends message to the stored notification history and posts one inbox-style notification
     * listing the whole history. It runs on the calling thread, which is the background thread
     * when doInBackground calls it. It does nothing when context is null or the "screenPresent"
     * preference equals "yes", ignoring case.
     */
    public void showNotification(String message){
        if(context==null){
            return;
        }
        if(context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("screenPresent","").equalsIgnoreCase("yes")){
            return;
        }
        NotificationChannel channel=null;
        // The builder and the channel created below share the id "0101". On Android O and later
        // the notification is posted to that channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,"0101");

        builder.setSmallIcon(R.drawable.kapchatnotification);
        builder.setContentTitle("You have a New Message");
        builder.setContentText("" + message);
        builder.setAutoCancel(true);
        builder.setColor(context.getResources().getColor(R.color.kapchatendcolor));
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Priority and vibration set on the builder only apply below Android O. From O on, the
        // channel's importance and vibration pattern are used instead.
        builder.setVibrate(new long[] {100, 100, 100, 100, 100});

        ArrayList<KapchatNotificationStructure> notificationList=new ArrayList<>();
        // With no stored history, a new one-element list is written. Otherwise the stored JSON is
        // parsed, the message is appended and the whole list is written back. Both branches store
        // {"KapchatNotificationStructure":[{"tojid":...}]}, the shape KapchatNotifcationParse
        // reads.
        if(context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("kapchatNotificationList","").equalsIgnoreCase("")){
            notificationList=new ArrayList<>();
            KapchatNotificationStructure structure=new KapchatNotificationStructure();
            // The message text is stored in tojid, and getToJid later returns it as an inbox line.
            structure.tojid=message;
            notificationList.add(structure);

            Gson gson = new Gson();
            SharedPreferences.Editor editor=context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).edit();
            String jsonValue="{\"KapchatNotificationStructure\":"+gson.toJson(notificationList)+"}";
            editor.putString("kapchatNotificationList",jsonValue);

            // commit writes to disk before returning, and the value read back below already
            // includes the new entry.
            editor.commit();

        }else{
            Gson gson=new Gson();
            KapchatNotifcationParse data = null;

            notificationList=new ArrayList<>();
            data=gson.fromJson(context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("kapchatNotificationList",""),KapchatNotifcationParse.class);
            // The history grows by one entry per notified message and is not trimmed in this
            // method.
            notificationList.addAll(data.getNotificationList());

            KapchatNotificationStructure structure=new KapchatNotificationStructure();
            structure.tojid=message;
            notificationList.add(structure);

            gson = new Gson();
            SharedPreferences.Editor editor=context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).edit();
            String jsonValue="{\"KapchatNotificationStructure\":"+gson.toJson(notificationList)+"}";
            editor.putString("kapchatNotificationList",jsonValue);
            editor.commit();
        }

        notificationList=new ArrayList<>();

        notificationList.clear();

        Gson gson=new Gson();
        KapchatNotifcationParse data = null;
        // The list is read back after writing, so it holds the message just added plus all earlier
        // ones.
        data=gson.fromJson(context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("kapchatNotificationList",""),KapchatNotifcationParse.class);
        notificationList.addAll(data.getNotificationList());






        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle("New Message");
        // Lines are added newest first by walking the list backwards. Example: a history [a, b, c]
        // shows c, b, a with the summary "3 unread messages".
        for(int i=notificationList.size()-1;i>=0;i--){
            inboxStyle.addLine("" + notificationList.get(i).getToJid());

        }
        inboxStyle.setSummaryText(notificationList.size() + " unread messages");
        builder.setStyle(inboxStyle);
        // A sound is set only when the history has exactly one entry, meaning the first
        // notification after the history was empty. Later notifications get no sound from the
        // builder.
        if(notificationList.size()==1){
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        Intent intent=new Intent(context, KapchatScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
        // notification. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call. For an id that already exists, Android keeps
            // the user-visible settings such as importance, so changing them here has no effect on
            // installed apps.
            channel= new NotificationChannel("0101", "New Message", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("New Message");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern (new long[] {100, 100, 100, 100});
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }
        // The fixed id 0 makes each new notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0, builder.build());

    }




    /**
     * Runs on the main thread after doInBackground. The "com.solnebex.kapchatupdate" broadcast and
     * onUpdateAvailable(true) happen only when something was inserted, so a batch made entirely of
     * duplicates produces neither.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(hasNewMessages){
            Intent intent=new Intent("com.solnebex.kapchatupdate");
            context.sendBroadcast(intent);
            if(updateListener!=null){
                updateListener.onUpdateAvailable(true);
            }
        }

    }
}
