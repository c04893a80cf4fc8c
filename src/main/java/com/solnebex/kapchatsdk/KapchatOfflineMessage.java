/*
 * Resends locally stored messages after they are read back, then has their status updated. The
 * constructor starts KapchatReadOfflineMessage on the thread pool with this object as its
 * IkapchatMessages listener, and among the listener methods only onMessagesReceived acts. That
 * method appends each received batch to a list kept for the object's lifetime and sends every
 * message over the shared KapchatConnection as a chat stanza carrying a JSON envelope. It then
 * passes the list to KapchatUpdateMessageStatus. Sending reads userName, supportId and leadId from
 * the "kapchatpreference" store.
 */
package com.solnebex.kapchatsdk;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.helper.KapchatReadOfflineMessage;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;
import com.solnebex.kapchatsdk.structure.NoCarbon;
import com.solnebex.kapchatsdk.structure.NoCopy;
import com.solnebex.kapchatsdk.structure.NoPermanantStoreElement;

import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class KapchatOfflineMessage implements IkapchatMessages {
    /**
     * Working copy filled by sendMessages and handed to KapchatUpdateMessageStatus. It holds the
     * same message objects as messages, so status and timestamp changes made while sending are
     * visible through both lists.
     */
    ArrayList<KapchatMessageList> pendingMessages=new ArrayList<>();
    /**
     * Collects every batch passed to onMessagesReceived and is never cleared, so a later call
     * sends the earlier messages again.
     */
    ArrayList<KapchatMessageList> messages=null;
    IkapchatMessages listener=this;
    Context context=null;
    Chat chat = null;
    public KapchatOfflineMessage(Context context, String supportId){
        this.context=context;
        messages=new ArrayList<>();
        messages.clear();
        // THREAD_POOL_EXECUTOR lets the read run in parallel with other AsyncTasks instead of
        // waiting on the serial default executor.
        new KapchatReadOfflineMessage( context,listener,supportId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoadingChanged(Boolean isLoading) {

    }

    @Override
    public void onMessagesLoaded(ArrayList<KapchatMessageList> messages) {

    }

    @Override
    public void onIdsLoaded(Boolean status, ArrayList<String> messageIds) {

    }

    @Override
    public void onMessagesUpdated(Boolean status, ArrayList<KapchatMessageList> messages) {

    }

    @Override
    public void onMessagesReceived(ArrayList<KapchatMessageList> messages) {
        // A null or empty batch adds nothing, but sendMessages still runs over the messages
        // gathered earlier.
        if(messages!=null){
            if(messages.size()>0){
                this.messages.addAll(messages);

            }
        }

        /* Send the unsent messages to the server when server is connected*/
        if(sendMessages(this.messages)){
            // sendMessages returns true on every path, so this branch depends only on whether any
            // messages were gathered. Messages skipped while disconnected keep their old status
            // and timestamp.
            if(this.messages.size()>0){
                new KapchatUpdateMessageStatus(context,this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,pendingMessages);
            }
        }
    }





    /**
     * Sends each message in data, in order, through the shared connection. After each send that
     * does not throw, it records the send time as the timestamp and sets status to "1". When the
     * connection is null or closed, each message is skipped and left unchanged. The first
     * exception ends the loop, and the method always returns true.
     */
    public boolean sendMessages(ArrayList<KapchatMessageList> data) {
        pendingMessages.clear();
        pendingMessages.addAll(data);

        for (int i = 0; i < pendingMessages.size(); i++) {
            try {
                if(KapchatConnection.connection!=null && KapchatConnection.connection.isConnected()){
                    // A chat with the "supportId" JID is created for each message, and its
                    // listener does nothing with incoming messages.
                    chat = ChatManager.getInstanceFor(KapchatConnection.connection).createChat(JidCreate.entityBareFrom(context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("supportId", "")), new ChatMessageListener() {
                        @Override
                        public void processMessage(Chat chat, Message message) {
                            try {
                            } catch (Exception e) {
                                System.out.println("######### crzsh here4 : " + e.getMessage());
                            }

                        }
                    });
                    Message message = new Message();
                    KapchatSendMessageStructure structure = new KapchatSendMessageStructure();
                    structure.fromJid = "" + context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("userName", "");
                    String syncedLeadId = "" + context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("leadId", "0");
                    // A missing "leadId" defaults to "0". A stored value that is not numeric
                    // throws NumberFormatException, and the catch turns that into an early return.
                    int leadId = Integer.parseInt(syncedLeadId);
                    String messageType = data.get(i).getMessageType();
                    // Type "3" replaces the text with a termination notice that starts with the
                    // stored userName.
                    if(messageType.equalsIgnoreCase("3")){
                        String endMessage="" + context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("userName", "") + "  has terminated the chat session. Please do the needful and close the chat session.";
                        structure.message = "" + endMessage;

                    }else{
                        structure.message = "" + pendingMessages.get(i).getMessage();
                    }

                    // Taken before the body is built and reused after the send as the stored
                    // timestamp, so both carry the same value.
                    structure.sentDate = System.currentTimeMillis();

                    String toJid = "" + context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("contactName", "");
                    String agentId = "" + context.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("supportId", "");
                    String kapchatresource=""+context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("kapchatresource","");
                    String guestSessionString=""+context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("guestsession","");
                    Integer taskId=null;
                    String ticketId=null;
                    // In a guest session "taskId" must parse as an integer. If it is missing, the
                    // empty string makes parseInt throw, which ends the loop.
                    if(guestSessionString.equalsIgnoreCase("true")){
                        taskId=Integer.parseInt(""+context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("taskId",""));
                        ticketId=""+context.getSharedPreferences("kapchatpreference",Context.MODE_PRIVATE).getString("ticketId","");
                    }
                    // A null groupId or "0" leaves mime unset. For example, groupId "7" gives mime
                    // "7".
                    if (pendingMessages.get(i).getGroupId() != null && !pendingMessages.get(i).getGroupId().equalsIgnoreCase("0")) {
                        structure.mime = "" + pendingMessages.get(i).getGroupId();

                    }
                    // These checks test getGroupId, and the message or subject they read, for
                    // null.
                    if (pendingMessages.get(i).getGroupId() != null && pendingMessages.get(i).getMessage() != null && !pendingMessages.get(i).getMessage().equalsIgnoreCase("0")) {
                        structure.label = "" + pendingMessages.get(i).getMessage();

                    }

                    if (pendingMessages.get(i).getGroupId() != null && pendingMessages.get(i).getSubject() != null && !pendingMessages.get(i).getSubject().equalsIgnoreCase("0")) {
                        structure.url = "" + pendingMessages.get(i).getSubject();

                    }






                    Gson gson=new Gson();
                    // Only the structure is serialized by Gson, and the key and label values are
                    // placed between the quotes unchanged. The envelope uses the "type" and
                    // "supportChatMessage" keys that KapchatMessageParsing reads.
                    String jsonBody="{\"key\":\""+KapchatHelper.sharedKey+"\",\"supportChatMessage\":"+gson.toJson(structure)+",\"type\":\""+KapchatHelper.supportLabel+"\"}";

                    message.setBody("" + jsonBody);
                    message.setType(Message.Type.chat);

                    // Reuses the stored stanza id, the same id that KapchatMessageInsertion checks
                    // to skip duplicates.
                    message.setStanzaId(pendingMessages.get(i).getStanzaId());

                    // Only type "3" messages carry the three extra extension elements. Other
                    // messages are sent without them.
                    if(messageType.equalsIgnoreCase("3")){
                        message.addExtension(new NoPermanantStoreElement());
                        message.addExtension(new NoCopy());
                        message.addExtension(new NoCarbon());
                    }

                    chat.sendMessage(message);
                    // Reached only when sendMessage did not throw, so only messages handed to the
                    // connection get a new timestamp and status.
                    pendingMessages.get(i).setTimestamp("" + structure.sentDate);
                    pendingMessages.get(i).setStatus("1");

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Returns at the first failure, so later messages in the list are not attempted
                // during this call.
                return true;
            }
        }

        return true;
    }

}
