/*
 * Bound service that uploads attachment files from stored messages to S3 and then sends each
 * file's link as an XMPP chat message. loadAllMessages starts KapchatReadAllMesages with this
 * service as its IkapchatMessages listener. onMessagesReceived keeps messages with status "5",
 * queues a status "6" update for each and calls uploadAttachments, which starts one upload task
 * per kept message. Each task uploads its file in the background. On the main thread it then sends
 * the chat message and records status "1", or records "10" or "7" on failure. The messages field
 * links onMessagesReceived to uploadAttachments, so uploadAttachments only has work after that
 * list is filled.
 */
package com.solnebex.kapchatsdk;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.attachments.KapchatAttachmentStructure;
import com.solnebex.kapchatsdk.helper.KapchatReadAllMesages;
import com.solnebex.kapchatsdk.helper.KapchatUpdateattachmentStatus;
import com.solnebex.kapchatsdk.interfaces.IUpdatenotify;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;
import com.solnebex.kapchatsdk.structure.KapchatUpdateAttachmentMessageStatus;
import com.solnebex.kapchatsdk.structure.KapchatUpdateAttachments;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class KapchatUploadService extends Service implements IkapchatMessages, IUpdatenotify {
    /**
     * Returned from onBind, so a bound client can call getService and then loadAllMessages on this
     * instance.
     */
    private final IBinder binder = new KapchatUploadService.Localbinder();
    Chat chat;
    /**
     * Holds only the status "5" messages from the latest onMessagesReceived call; it is cleared
     * and refilled each time.
     */
    ArrayList<KapchatMessageList> messages=new ArrayList<KapchatMessageList>();

    /**
     * Passed to every KapchatUpdateattachmentStatus task started here, so their update notices
     * come back to onUpdateAvailable.
     */
    IUpdatenotify notifier = this;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Starts at offset 0 on the thread pool; results return through this class's IkapchatMessages
     * callbacks.
     */
    public void loadAllMessages() {
        new KapchatReadAllMesages(getApplicationContext(),KapchatUploadService.this,0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLoadingChanged(Boolean loading) {

    }

    @Override
    public void onIdsLoaded(Boolean loaded, ArrayList<String> ids) {

    }

    @Override
    public void onMessagesLoaded(ArrayList<KapchatMessageList> messages) {

    }

    /**
     * Copies each pending message into a KapchatAttachmentStructure, storing its fields under
     * other names. Message becomes filePath, threadId becomes both subtitle and folderName, to
     * becomes thumbnailPath (the recipient JID), subject becomes title and sender becomes
     * displayName. The upload task reads these names back, so the two mappings must change
     * together. execute uses AsyncTask's serial executor, so uploads run one after another.
     */
    public void uploadAttachments()
    {
        notifier=this;
        if(messages.size()!=0)
        {

            for (int i = 0; i < messages.size(); i++) {
                KapchatAttachmentStructure structure=new KapchatAttachmentStructure();
                structure.setFilePath(messages.get(i).getMessage());
                structure.setCaption(messages.get(i).getPayload());
                structure.setSubtitle(messages.get(i).getThreadId());
                structure.setFolderName(messages.get(i).getThreadId());
                structure.setThumbnail(messages.get(i).getFrom());
                structure.setDuration(messages.get(i).getStatus());
                structure.setMediaType(messages.get(i).getGroupId());
                structure.setTitle(messages.get(i).getSubject());
                structure.setWidth(messages.get(i).getTimestamp());
                structure.setThumbnailPath(messages.get(i).getTo());
                structure.setHeight(messages.get(i).getMessageType());
                structure.setDisplayName(messages.get(i).getSender());
                new upload().execute(structure);

            }

        }
    }

    /**
     * Only a true value sends the update broadcast; false does nothing.
     */
    @Override
    public void onUpdateAvailable(Boolean update) {
        if(update)
        sendBroadcast(new Intent("com.solnebex.kapchatupdate"));
    }

    @Override
    public void onMessagesUpdated(Boolean visible, ArrayList<KapchatMessageList> messages) {

    }
    /**
     * Lets a client in the same process reach this service instance after binding.
     */
    public class Localbinder extends Binder
    {
        public KapchatUploadService getService() {
            return KapchatUploadService.this;
        }
    }
    @Override
    public void onMessagesReceived(ArrayList<KapchatMessageList> messages) {
        this.messages.clear();
        for(int i=0;i< messages.size();i++)
        {
            // Keeps only messages whose status is "5", ignoring case, in their incoming order.
            if(messages.get(i).getStatus().equalsIgnoreCase("5"))
            {
                this.messages.add(messages.get(i));
            }
        }
        // Each kept message gets its own single-item status "6" update, keyed by conversation id
        // (held in sender) and mime url (held in subject). These tasks run on the thread pool, so
        // their writes are not ordered against the uploads started next.
        for(int i=0;i<this.messages.size();i++)
        {
            ArrayList<KapchatUpdateAttachments> attachlist=new ArrayList<KapchatUpdateAttachments>();
            KapchatUpdateAttachments kapchatUpdateAttachments = new KapchatUpdateAttachments();
            kapchatUpdateAttachments.setConversationId(this.messages.get(i).getSender());
            kapchatUpdateAttachments.setMimeUrl(this.messages.get(i).getSubject());
            kapchatUpdateAttachments.setStatus("6");
            attachlist.add(kapchatUpdateAttachments);
            KapchatUpdateattachmentStatus fetch=new KapchatUpdateattachmentStatus(getApplicationContext(),notifier,true);
            fetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,attachlist);
        }
        uploadAttachments();
    }
    /**
     * One instance handles one attachment. doInBackground uploads the file off the main thread and
     * returns "yes" or "no"; onPostExecute then sends the message or records the failure on the
     * main thread.
     */
    public class upload extends AsyncTask<KapchatAttachmentStructure,Void,String> {
        /**
         * Holds only the one structure passed to execute, so the loop below runs once per task.
         */
        ArrayList<KapchatAttachmentStructure> attachments=new ArrayList<KapchatAttachmentStructure>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(KapchatAttachmentStructure... body) {
            attachments.add(body[0]);

                for (int j = 0; j < attachments.size(); j++) {
                    try {
                        // A null filePath becomes "attachment", so the label sent later is a real
                        // name instead of the text "null".
                        if(attachments.get(j).getFilePath()==null)
                        {
                            attachments.get(j).setFilePath("attachment");
                        }
                        // The file to upload is read from folderName, which holds the message's
                        // downloadpath value. Its size becomes the declared content length of the
                        // upload.
                        File attachment=new File(attachments.get(j).getFolderName());
                        ObjectMetadata objectMetadata = new ObjectMetadata();
                        objectMetadata.setContentLength(attachment.length());
                        // Get current date and Time
                        String currentTime = "" + Calendar.getInstance().getTimeInMillis();
                        // The extension is the text after the last dot: "clip.mp4" gives "mp4". A
                        // name with no dot gives the whole name.
                        String[] name=attachment.getName().split("\\.");
                        String extension=name[name.length-1];
                        // Construct the key for AWS S3 bucket
                        String keyName = "kapchatattach".replaceAll(" ", "_") + "_" + 1 + "_" + currentTime + "_" + UUID.randomUUID().toString().replace("-", "") + "." + extension;
                        if (attachment.isFile()) {

                        }
                        // Upload credentials are read from the kapchatpreference store and must be
                        // saved there before uploads start. Missing values come back as empty
                        // strings.
                        String secretkey= getSharedPreferences("kapchatpreference",MODE_PRIVATE).getString("uploadSecretKey","");
                        String accesskey= getSharedPreferences("kapchatpreference",MODE_PRIVATE).getString("uploadAccessKey","");
                        PutObjectRequest putObjectRequest = new PutObjectRequest("chat-file-attachments", keyName, new FileInputStream(attachment), objectMetadata);

                        AmazonS3Client amazonS3Client = new AmazonS3Client(new BasicAWSCredentials(accesskey+"",secretkey+""));
                        // The endpoint and public URL base come from KapchatHelper. After the put,
                        // the object is made public-read, and title is overwritten with the public
                        // URL plus the key. That title later becomes the message url.
                        amazonS3Client.setEndpoint(KapchatHelper.s3Endpoint);
                        amazonS3Client.putObject(putObjectRequest);
                        amazonS3Client.setObjectAcl("chat-file-attachments", keyName, CannedAccessControlList.PublicRead);

                        attachments.get(j).setTitle(KapchatHelper.s3PublicUrl+keyName);

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure before the title is set ends the task with "no", which
                        // onPostExecute records as status "7".
                        return "no";

                    }
                }

            return "yes";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(attachments.size()!=0) {
                for (int i = 0; i < attachments.size(); i++)
                {
                    if (result.equalsIgnoreCase("yes")) {
                        try {

                            // Any exception from here to the end of the try is caught below.
                            // Because the upload already succeeded, that path records status "10".
                            ChatManager chatManager = ChatManager.getInstanceFor(KapchatConnection.connection);
                            // The chat targets the recipient JID kept in thumbnailPath. Messages
                            // arriving on it go to a listener whose body does nothing.
                            chat = chatManager.createChat(JidCreate.entityBareFrom(attachments.get(i).getThumbnailPath()), new ChatMessageListener() {
                                @Override
                                public void processMessage(Chat chat, Message message) {

                                    try {
                                    } catch (Exception e) {

                                        System.out.println("######### crzsh here1 : " + e.getMessage());

                                    }
                                }
                            });
                            Message message = null;
                            message = new Message(JidCreate.from(attachments.get(i).getThumbnailPath()), Message.Type.chat);

                            KapchatSendMessageStructure structure = new KapchatSendMessageStructure();
                            structure.fromJid = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + "";
                            int leadId = Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("leadId", "0"));

                            // The message text is the file name: "/attachment" plus the stored
                            // path, cut after the last slash. "/docs/a.pdf" gives "a.pdf", while a
                            // path with no slash such as "a.pdf" gives "attachmenta.pdf".
                            String localFile="/attachment"+attachments.get(i).getFolderName();
                            String filename=localFile.substring(localFile.lastIndexOf("/")+1);
                            structure.message = filename+"";
                            structure.sentDate = System.currentTimeMillis();
                            getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", "");
                            getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
                            getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("kapchatresource", "");
                            structure.mime = attachments.get(i).getMediaType()+"";
                            structure.label = attachments.get(i).getFilePath()+"";
                            structure.url = attachments.get(i).getTitle()+"";
                            String isGuest=getSharedPreferences("kapchatpreference",MODE_PRIVATE).getString("guestsession","");
                            if(isGuest.equalsIgnoreCase("true"))
                            {
                                int task=Integer.parseInt(getSharedPreferences("kapchatpreference",MODE_PRIVATE).getString("taskId",""));
                                String reference=getSharedPreferences("kapchatpreference",MODE_PRIVATE).getString("ticketId","");
                            }

                            // The body is a JSON envelope: the shared key, the Gson-serialised
                            // structure under supportChatMessage, and the support label as type.
                            String finalBody = "{\"key\":\"" + KapchatHelper.sharedKey + "\",\"supportChatMessage\":" + new Gson().toJson(structure) + ",\"type\":\"" + KapchatHelper.supportLabel + "\"}";
                            message.setBody(finalBody + "");
                            message.setType(Message.Type.chat);
                            // Appends a random six-digit number (100000 to 999999) to the
                            // generated stanza id. The same combined id is stored below so later
                            // status updates can find this message.
                            int randomInt = 100000 + new Random().nextInt(900000);
                            message.setStanzaId(message.getStanzaId() + randomInt);
                            chat.sendMessage(message);
                            // Status "1" is written to the message row by stanza id and to the
                            // attachment row by conversation id and url. Both writes run on the
                            // thread pool.
                            ArrayList<KapchatMessageList> updatelist = new ArrayList<KapchatMessageList>();
                            updatelist.clear();
                            KapchatMessageList sentUpdate = new KapchatMessageList();
                            sentUpdate.setSender(attachments.get(i).getDisplayName());
                            sentUpdate.setStanzaId(message.getStanzaId());
                            sentUpdate.setStatus("1");
                            sentUpdate.setTimestamp(structure.getSentDate()+"");
                            updatelist.add(sentUpdate);
                            KapchatUpdateAttachmentMessageStatus updateStatus = new KapchatUpdateAttachmentMessageStatus(KapchatUploadService.this.getApplicationContext(), null);
                            updateStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatelist);
                            ArrayList<KapchatUpdateAttachments> sendlist = new ArrayList<KapchatUpdateAttachments>();
                            KapchatUpdateAttachments attachmentUpdate = new KapchatUpdateAttachments();
                            attachmentUpdate.setConversationId(attachments.get(i).getDisplayName());
                            attachmentUpdate.setMimeUrl(attachments.get(i).getTitle());
                            attachmentUpdate.setStatus("1");
                            sendlist.add(attachmentUpdate);
                            KapchatUpdateattachmentStatus fetch=new KapchatUpdateattachmentStatus(KapchatUploadService.this.getApplicationContext(),notifier,true);
                            fetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sendlist);
                            // Records the send time under lastLogout in yyyy/MM/dd HH:mm:ss form.
                            // commit writes synchronously, here on the main thread.
                            SharedPreferences.Editor editor=getSharedPreferences("kapchatpreference",MODE_PRIVATE).edit();
                            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            editor.putString("lastLogout",""+dateFormat.format(new Date()));
                            editor.commit();

                        } catch (Exception e) {
                            e.printStackTrace();

                            ArrayList<KapchatUpdateAttachments> sendlist = new ArrayList<KapchatUpdateAttachments>();
                            KapchatUpdateAttachments attachmentUpdate = new KapchatUpdateAttachments();
                            attachmentUpdate.setConversationId(attachments.get(i).getDisplayName());
                            attachmentUpdate.setMimeUrl(attachments.get(i).getTitle());
                            // This branch runs only when result is "yes", so status "10" marks a
                            // send failure that followed a successful upload.
                            if (result.equalsIgnoreCase("yes")) {
                                attachmentUpdate.setStatus("10");
                            }
                            else
                            {
                                attachmentUpdate.setStatus("7");
                            }
                            sendlist.add(attachmentUpdate);
                            KapchatUpdateattachmentStatus fetch=new KapchatUpdateattachmentStatus(KapchatUploadService.this.getApplicationContext(),notifier,true);
                            fetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sendlist);

                        }
                    }
                    else
                    {
                        // The upload failed, so status "7" is recorded, and title still holds the
                        // original subject because the public URL was never set.
                        ArrayList<KapchatUpdateAttachments> sendlist = new ArrayList<KapchatUpdateAttachments>();
                        KapchatUpdateAttachments attachmentUpdate = new KapchatUpdateAttachments();
                        attachmentUpdate.setConversationId(attachments.get(i).getDisplayName());
                        attachmentUpdate.setMimeUrl(attachments.get(i).getTitle());

                        attachmentUpdate.setStatus("7");
                        sendlist.add(attachmentUpdate);
                        KapchatUpdateattachmentStatus fetch=new KapchatUpdateattachmentStatus(KapchatUploadService.this.getApplicationContext(),notifier,true);
                        fetch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,sendlist);
                    }
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
