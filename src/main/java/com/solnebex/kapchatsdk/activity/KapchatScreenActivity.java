/*
 * Runs a support chat screen over an XMPP connection. It shows stored messages in a RecyclerView,
 * sends typed text, question answers and an end-of-session notice as JSON bodies, and records each
 * outgoing message locally through background insertion tasks. Loader, delete and sync tasks
 * receive this activity as their IkapchatMessages callback, and those callbacks edit the shared
 * messages list that the adapter renders. Receivers registered in onCreate feed status, upload,
 * download, reload, popup and timed-question events back in. Most state shared across calls lives
 * in the "kapchatpreference" preference file, such as supportId, userName, the pending question
 * JSON and screenPresent.
 */
package com.solnebex.kapchatsdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ActionMode;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.KapchatConnection;
import com.solnebex.kapchatsdk.KapchatDelteMessages;
import com.solnebex.kapchatsdk.KapchatHelper;
import com.solnebex.kapchatsdk.KapchatListAdapter;
import com.solnebex.kapchatsdk.KapchatMessageInsertion;
import com.solnebex.kapchatsdk.KapchatMessageList;
import com.solnebex.kapchatsdk.KapchatMessageParsing;
import com.solnebex.kapchatsdk.KapchatMultipleDelete;
import com.solnebex.kapchatsdk.KapchatPaginationFromServer;
import com.solnebex.kapchatsdk.KapchatReadMessages;
import com.solnebex.kapchatsdk.KapchatSendMessageStructure;
import com.solnebex.kapchatsdk.KapchatService;
import com.solnebex.kapchatsdk.KapchatSyncMessageInsert;
import com.solnebex.kapchatsdk.KapchatUploadService;
import com.solnebex.kapchatsdk.R;
import com.solnebex.kapchatsdk.animation.KapchatImageUtils;
import com.solnebex.kapchatsdk.attachments.KapchatAttachmentStructure;
import com.solnebex.kapchatsdk.customattachments.KapchatAttachmentFolderViewActivity;
import com.solnebex.kapchatsdk.helper.KapchatMessageListItemClickListener;
import com.solnebex.kapchatsdk.helper.KapchatUpdateConversationId;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;
import com.solnebex.kapchatsdk.interfaces.MessageListItemClickListner;
import com.solnebex.kapchatsdk.service.Kapchatdownloadservice;
import com.solnebex.kapchatsdk.structure.KapchatQANotification;
import com.solnebex.kapchatsdk.structure.KapchatUpdateAttachments;
import com.solnebex.kapchatsdk.structure.MarkableElement;
import com.solnebex.kapchatsdk.structure.NoCarbon;
import com.solnebex.kapchatsdk.structure.NoCopy;
import com.solnebex.kapchatsdk.structure.NoPermanantStoreElement;
import com.solnebex.kapchatsdk.timer.IKapchatTimer;
import com.solnebex.kapchatsdk.timer.KapchatTimer;
import com.google.android.material.snackbar.Snackbar;

import org.jxmpp.jid.impl.JidCreate;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * Implements IkapchatMessages so the background tasks it starts can report back to it, and
 * IKapchatTimer so the question countdown can call onTimerFinished when it ends.
 */
public class KapchatScreenActivity extends AppCompatActivity  implements IkapchatMessages,IKapchatTimer {
    private ActionBar actionBar = null;
    private RecyclerView chatList = null;
    private LinearLayoutManager layoutManager = null;
    private TextView timeHeader = null;
    /**
     * Backing list given to the adapter in onCreate. The callbacks add, prepend, sort, reverse or
     * remove entries here and then reattach or notify the adapter. Each entry's sender field is
     * the key that selection, status updates and deletion use to match a row.
     */
    private ArrayList<KapchatMessageList> messages = new ArrayList<>();
    private KapchatListAdapter chatAdapter = null;
    private EditText messageInput = null;
    IkapchatMessages messageListener = null;
    private Chat chat = null;
    private ImageView sendButton = null;
    /**
     * Paging state for the local store. pageOffset grows by 20 each time the top row is reached
     * while canLoadMore is true. canLoadMore stays false until a page comes back non-empty, and a
     * reload from offset 0 resets both fields.
     */
    private Boolean canLoadMore = true;
    private int pageOffset = 0;
    /**
     * Requested under code 3 by requestStoragePermission.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "android.permission-group.STORAGE"
    };
    /**
     * Receivers are created and registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver chatUpdateReceiver = null;
    private RelativeLayout popupLayout = null;
    /**
     * Holds camera images that passed the size check before they are handed to the attachment
     * screen.
     */
    ArrayList<KapchatAttachmentStructure> pendingAttachments = new ArrayList<>();
    /**
     * The bound flags hold the value bindService returned. They decide whether a new bind is tried
     * and whether onDestroy unbinds.
     */
    KapchatUploadService.Localbinder uploadBinder = null;
    Kapchatdownloadservice.DownloadGroupbinder downloadBinder = null;
    Boolean uploadBound = false, downloadBound = false;
    TextView onlineStatusView = null;
    OnlineStatusReceiver onlineStatusReceiver = null;
    NotificationReceiver notificationReceiver = null;
    private Toolbar toolbar = null;
    private ActionMode actionMode;
    /**
     * Sender values of the rows the user has selected for deletion. updateSelectionMode keeps
     * selectionMode true exactly while this list is non-empty.
     */
    ArrayList<String> selectedIds = new ArrayList<>();
    boolean selectionMode = false;
    /**
     * Path of the latest camera output URI. It is also written to the savedimage preference, and
     * the capture result handler reads only that preference.
     */
    public static String capturedImagePath = "";
    /**
     * Set false when a server page request starts and true in onMessagesUpdated. Scrolling to the
     * top asks the server again only after the previous request has answered.
     */
    boolean allMessagesLoaded = false;
    ProgressDialog loadingDialog = null;
    /**
     * Requested by checkStoragePermission under whatever request code its caller passes.
     */
    private String[] attachmentPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission-group.STORAGE"};
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    private RelativeLayout rootLayout = null;
    /**
     * When false, the next onResume reloads only if the list is empty and then sets this back to
     * true. Permission results and request 14 set it false, so returning from those screens keeps
     * the current list.
     */
    private boolean reloadOnResume = true;
    /**
     * Text from the templateMessage extra. initChat sends it, and sendTextMessage clears the flag
     * once it has handled a non-empty text, so the text goes out once. While the flag is set,
     * onResume skips its message load.
     */
    private boolean hasTemplateMessage = false;
    private String templateMessage = "";
    private TextView popupMessageView = null;
    private TextView clearPopupView = null;
    private LinearLayout questionLayout = null;
    /**
     * Countdown for the visible question. A non-null timer also tells sendMessage and
     * hideQuestionTimer that a question may be pending. It is cancelled in several places but
     * never set back to null.
     */
    private KapchatTimer questionTimer = null;
    private TextView questionTextView = null;
    private LinearLayout answerLayout = null;

    /**
     * On connect, stores the binder and calls loadAllMessages on the upload service, so a freshly
     * bound service processes pending uploads without a second call.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (KapchatUploadService.Localbinder) service;
            if (uploadBinder != null) {
                uploadBinder.getService().loadAllMessages();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * On connect, opens currentConversationId on the download service, which is why
     * updateConversation sets that field before it binds.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (Kapchatdownloadservice.DownloadGroupbinder) service;
            if (downloadBinder != null) {
                downloadBinder.getService().openConversation(currentConversationId);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Starts as "0". updateConversation overwrites it on its timer thread before binding the
     * download service.
     */
    public String currentConversationId = "0";

    /**
     * Rebuilds the question panel from the QUESTION_ANSWER_JSON preference and starts a countdown
     * for the time left. Any running timer is cancelled first, so two countdowns never run at
     * once. An empty preference leaves the panel as it is after the cancel. When 5 seconds or less
     * of the timeout remain, the question is recorded as unanswered instead of shown.
     */
    private void showQuestionAnswers() {

        if (questionTimer != null) {

            questionTimer.cancel();
            questionLayout.setVisibility(View.GONE);

        }

        String questionJson = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "");

        if (!questionJson.equalsIgnoreCase("")) {

            KapchatQANotification question = new Gson().fromJson(questionJson, KapchatQANotification.class);
            questionTextView.setText(question.getQuestion());

            // Removes the buttons of an earlier question before the new options are added.
            answerLayout.removeAllViews();

            if (question.getOptions() != null && question.getOptions().length > 0) {

                for (String option : question.getOptions()) {

                    // Options equal to yes, ok or done after trimming, in any letter case, get the
                    // positive layout, and every other option gets the negative one. For example "
                    // OK " is positive and "Later" is negative. Both kinds send their own text as
                    // the answer.
                    if (option.toLowerCase().trim().equalsIgnoreCase("yes") || option.toLowerCase().trim().equalsIgnoreCase("ok") || option.toLowerCase().trim().equalsIgnoreCase("done")) {

                        View view = LayoutInflater.from(this).inflate(R.layout.kapchat_item_answer_layout_positive, null, false);

                        TextView answerView = view.findViewById(R.id.positive);
                        answerView.setText(option);
                        answerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The JSON is read again at click time, so the question stored at
                                // that moment is the one answered, not the one present when the
                                // buttons were built.
                                String questionJson = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "");
                                recordQuestionResponse(questionJson, true, option);

                            }
                        });

                        answerLayout.addView(view);

                    } else {

                        View view = LayoutInflater.from(this).inflate(R.layout.kapchat_itme_answer_layout_negative, null, false);

                        TextView answerView = view.findViewById(R.id.negative);
                        answerView.setText(option);
                        answerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String questionJson = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "");
                                recordQuestionResponse(questionJson, true, option);

                            }
                        });

                        answerLayout.addView(view);

                    }

                }

            }

            if (question != null) {

                // Example: with a timeout of 30000 ms sent 10000 ms ago, 10000 < 25000, so a timer
                // of 30000 - 10000 = 20000 ms ticking each second starts. Sent 26000 ms ago, the
                // test fails and the question is stored and cleared. A timeout under 5000 makes
                // the limit negative, so such a question always expires here.
                if (System.currentTimeMillis() - question.getSendTime() < (question.getTimeout() - 5000)) {
                    questionTimer = new KapchatTimer((question.getTimeout() - (System.currentTimeMillis() - question.getSendTime())), 1000, this);
                    questionTimer.start();
                    questionLayout.setVisibility(View.VISIBLE);
                } else {
                    questionLayout.setVisibility(View.GONE);
                    recordQuestionResponse(questionJson, false, "");
                }


            }
        }

    }

    /**
     * Stores the question as an incoming message. When needUpdate is true it also sends
     * updatedAnswer. When needUpdate is false it clears the stored question so it is not shown
     * again. An empty questionJson does nothing.
     */
    public void recordQuestionResponse(String questionJson, boolean needUpdate, String updatedAnswer) {

        // An empty string does nothing. The question is parsed afresh from the given JSON on each
        // call.
        if (!questionJson.equalsIgnoreCase("")) {

            KapchatQANotification question = new Gson().fromJson(questionJson, KapchatQANotification.class);

            if (question != null) {

                ArrayList<KapchatMessageList> messageList = new ArrayList<>();
                messageList.clear();
                // The question is stored with its original send time and type "1", the type the
                // sync code gives incoming messages, so it sorts where it was asked. Its stanza id
                // comes from the question's local note field.
                KapchatMessageList dbMessage = new KapchatMessageList();
                dbMessage.setTimestamp("" + question.getSendTime());
                dbMessage.setFrom("" + question.getFromJid());
                dbMessage.setTo(question.getToJid());
                dbMessage.setMessageType("1");
                dbMessage.setMessage(question.getQuestion());
                dbMessage.setThreadId("0");
                dbMessage.setPayload("0");
                dbMessage.setStatus("1");
                dbMessage.setGroupId("0");
                dbMessage.setSubject("0");
                dbMessage.setData(new byte[]{
                        0
                });
                dbMessage.setStanzaId(question.getLocalNote());


                messageList.add(dbMessage);

                // The insertion is queued on the thread pool with a null listener. The preference
                // is cleared after the task is queued, not after it finishes.
                new KapchatMessageInsertion(getApplicationContext(), null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);

                if (!needUpdate) {

                    SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                    editor.putString("QUESTION_ANSWER_JSON", "");
                    editor.commit();

                    questionLayout.setVisibility(View.GONE);

                }

            }

            // With needUpdate the answer is sent, and sendQuestionAnswer clears the stored
            // question itself.
            if (needUpdate) {

                sendQuestionAnswer(updatedAnswer);

            }

        }

    }

    /**
     * Sends the chosen option back as a TRIGGER message that carries the question marked as
     * answered. It then stores the answer locally as an outgoing record of type "2" and clears
     * QUESTION_ANSWER_JSON. The timer is cancelled and the panel hidden before anything else.
     * Nothing but the hide happens when the stored JSON parses to null.
     */
    private void sendQuestionAnswer(String inputMessage) {

        if (questionTimer != null) {

            questionTimer.cancel();

        }

        questionLayout.setVisibility(View.GONE);

        String questionJson = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "");


        KapchatQANotification question = new Gson().fromJson(questionJson, KapchatQANotification.class);

        if (question != null) {


            ArrayList<KapchatMessageList> messageList = new ArrayList<>();
            messageList.clear();
            KapchatMessageList dbMessage = new KapchatMessageList();
            dbMessage.setTimestamp("" + new Date().getTime());
            dbMessage.setFrom("" + question.getFromJid());
            dbMessage.setTo(question.getToJid());
            dbMessage.setMessageType("2");
            dbMessage.setMessage(inputMessage);
            dbMessage.setThreadId("0");
            dbMessage.setPayload("0");
            dbMessage.setGroupId("0");
            dbMessage.setSubject("0");

            // The question sent back takes the same from and to values as the local record, plus
            // the contactName preference.
            question.setFromJid(dbMessage.getFrom());
            question.setToJid(dbMessage.getTo());
            question.setContactName("" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", ""));

            dbMessage.setData(new byte[]{
                    0
            });
            //get connection status
            AbstractXMPPConnection connection = KapchatConnection.connection;
            // Status starts as "1" when the shared connection is authenticated and "2" otherwise.
            // The send block below can still set it to "2", the failed value named in its
            // comments.
            if (connection != null && connection.isAuthenticated()) {
                dbMessage.setStatus("1");
            } else {
                dbMessage.setStatus("2");
            }

            //send message via chat api
            try {

                Message message = new Message();
                KapchatSendMessageStructure messageStructure = new KapchatSendMessageStructure();
                messageStructure.fromJid = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "");
                int leadId = Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("leadId", "0"));
                messageStructure.message = "" + inputMessage;
                messageStructure.sentDate = System.currentTimeMillis();
                String name = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", "");
                String supportId = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
                String kapchatResource = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("kapchatresource", "");

                if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("guestsession", "").equalsIgnoreCase("true")) {
                    Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("taskId", ""));
                    getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("ticketId", "");
                }
                // Marking the question answered is what lets syncServerMessages store this trigger
                // later as an outgoing answer instead of an incoming question.
                question.setAnswer(inputMessage);
                question.answered = true;

                // The body is hand-built JSON. chatKey is placed inside quotes without escaping,
                // while the question and the message structure are serialised by Gson.
                String body = "{\"key\":\"" + KapchatHelper.chatKey + "\",\"supportChatTrigger\":" + new Gson().toJson(question) + ",\"supportChatMessage\":" + new Gson().toJson(messageStructure) + ",\"type\":\"TRIGGER\"}";
                message.setBody("" + body);
                message.setType(Message.Type.chat);

                // The message's own id gets a six-digit number appended. nextInt(900000) gives 0
                // to 899999, so adding 100000 yields 100000 to 999999. An id "abc" with a draw of
                // 42 becomes "abc100042". The same value goes into the markable extension and the
                // local record.
                String stanzaId = "" + message.getStanzaId();

                int randomInt = new Random().nextInt(900000) + 100000;

                stanzaId += randomInt;

                //set stanza  id
                message.setStanzaId(stanzaId);

                MarkableElement markableElement = new MarkableElement();
                markableElement.setId(stanzaId);
                message.addExtension(markableElement);

                dbMessage.setStanzaId(message.getStanzaId());

                // The message goes to chat only when the shared connection is both connected and
                // authenticated; otherwise the record is stored with status "2". A hand-off also
                // stamps the lastLogout preference with the local time as yyyy/MM/dd HH:mm:ss.
                if (KapchatConnection.connection != null && KapchatConnection.connection.isConnected() && KapchatConnection.connection.isAuthenticated()) {
                    chat.sendMessage(message);
                    SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                    editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                    editor.commit();
                } else {
                    dbMessage.setStatus("2");
                }

            } catch (Exception exe) {
                //update the message status as  failed
                dbMessage.setStatus("2");
                exe.printStackTrace();
            }

            //update into db
            messageList.add(dbMessage);


            // The record is stored whether or not the send worked, so the answer appears in
            // history. The question preference is cleared afterwards in both cases.
            new KapchatMessageInsertion(getApplicationContext(), null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);

            SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
            editor.putString("QUESTION_ANSWER_JSON", "");
            editor.commit();

        }
    }

    /**
     * Called from onResume. Shows the stored question if more than 5 seconds of its timeout remain
     * and otherwise records it as unanswered. With no stored question the panel is hidden. It uses
     * the same cutoff as showQuestionAnswers, which it calls to build the buttons and the timer.
     */
    private void showPendingQuestion() {

        String questionJson = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "");

        if (!questionJson.equalsIgnoreCase("")) {

            KapchatQANotification question = new Gson().fromJson(questionJson, KapchatQANotification.class);

            String str1 = "time 1: " + (System.currentTimeMillis() - question.getSendTime());
            String str2 = "time 2: " + (question.getTimeout() - 5000);

            if (question != null) {

                if (System.currentTimeMillis() - question.getSendTime() < (question.getTimeout() - 5000)) {
                    questionLayout.setVisibility(View.VISIBLE);
                    showQuestionAnswers();
                } else {

                    questionLayout.setVisibility(View.GONE);
                    recordQuestionResponse(questionJson, false, "");

                }

            }

        } else {
            questionLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Creates the Chat with the supportId preference as a bare JID when the shared connection is
     * connected, replacing any earlier chat object. The listener does nothing with incoming
     * messages. A pending template message is sent afterwards even when the connection is down;
     * sendTextMessage then stores it with status "2".
     */
    public void initChat() {
        AbstractXMPPConnection connection = KapchatConnection.connection;
        if (connection != null && connection.isConnected()) {
            ChatManager chatmanager = ChatManager.getInstanceFor(KapchatConnection.connection);
            try {
                String supportId = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
                // If JidCreate or createChat throws, the exception is printed and chat keeps its
                // previous value.
                chat = chatmanager.createChat(JidCreate.entityBareFrom(supportId),
                        new ChatStateListener() {
                            @Override
                            public void processMessage(Chat chat, Message message) {
                                try {
                                } catch (Exception e) {
                                    System.out.println("######### crzsh here2 : " + e.getMessage());
                                }
                            }

                            @Override
                            public void stateChanged(Chat chat, ChatState state, Message message) {

                            }
                        });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (hasTemplateMessage) {

            sendTextMessage(templateMessage);

        }
    }

    /**
     * Merges the given messages into the list, sorts everything by numeric timestamp in ascending
     * order, and reattaches the adapter. It then dismisses the loading dialog and sets
     * allMessagesLoaded, so the next scroll to the top may request another server page.
     */
    @Override
    public void onMessagesUpdated(Boolean doLoad, ArrayList<KapchatMessageList> filteredMessages) {

        messages.addAll(filteredMessages);
        Collections.sort(messages, new Comparator<KapchatMessageList>() {

            @Override
            public int compare(KapchatMessageList o1, KapchatMessageList o2) {
                // Timestamps are parsed as long values. If either one fails to parse, the pair
                // compares equal. Example: "1700" sorts before "1800", while "abc" against
                // anything returns 0.
                try {
                    Long firstTime = Long.parseLong(o1.getTimestamp());
                    Long secondTime = Long.parseLong(o2.getTimestamp());

                    if (firstTime < secondTime) {
                        return -1;
                    } else if (firstTime > secondTime) {
                        return 1;
                    } else {
                        return 0;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String str =  ("exception on comparison " + o1.getTimestamp() + " o2 senddate " + o2.getTimestamp());
                    return 0;
                }

            }

        });
        chatList.setAdapter(chatAdapter);
        // Scrolls to the index equal to the number of new messages. For example, 15 merged
        // messages scroll to position 15.
        chatList.scrollToPosition(filteredMessages.size());
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();

        }
        allMessagesLoaded = true;

    }

    /**
     * Replaces the whole list with the loaded messages in the reverse of the order given, resets
     * paging to offset 0, and scrolls to the last row. A null or empty result leaves the current
     * list and paging untouched.
     */
    @Override
    public void onMessagesReceived(ArrayList<KapchatMessageList> loadedMessages) {

        if (loadedMessages != null && loadedMessages.size() > 0) {

            messages.clear();
            pageOffset = 0;
            canLoadMore = true;
            messages.addAll(loadedMessages);
            Collections.reverse(messages);
            chatList.setAdapter(chatAdapter);
            chatList.scrollToPosition(messages.size() - 1);

        }

    }

    /**
     * Converts server messages into local records and queues them for insertion with this activity
     * as the callback. Only bodies starting with "{" are parsed. Non-TRIGGER bodies become chat,
     * notice or attachment records, and TRIGGER bodies become the question or its answer. Nothing
     * is queued when no record remains.
     */
    public void syncServerMessages(ArrayList<Message> serverMessages, ArrayList<DelayInformation> delays, Boolean fromServer) {

        if (serverMessages != null && serverMessages.size() > 0) {

            ArrayList<KapchatMessageList> messageList = new ArrayList<>();
            messageList.clear();

            for (int i = 0; i < serverMessages.size(); i++) {

                Message message = serverMessages.get(i);
                if (message.getBody() != null && !message.getBody().equalsIgnoreCase("") && message.getBody().startsWith("{")) {

                    KapchatMessageParsing parsing = new Gson().fromJson(message.getBody(), KapchatMessageParsing.class);

                    // Every parsed body but a TRIGGER is a chat message.
                    if (parsing != null && !"TRIGGER".equalsIgnoreCase(parsing.getType())) {

                        // A null type also takes this branch, because
                        // "TRIGGER".equalsIgnoreCase(null) is false. The TRIGGER branch below is
                        // therefore reached only for an actual TRIGGER type.
                        KapchatSendMessageStructure messageStructure = parsing.getChatMessage();
                        if (messageStructure != null) {

                            KapchatMessageList dbMessage = new KapchatMessageList();
                            // notice messages are stored only when they are marked visible
                            boolean isHidden = false;
                            // Plain text is used when there is no notification. A notification
                            // supplies its own text instead and starts out hidden.
                            if (messageStructure.getMessage() != null && messageStructure.getNotification() == null) {
                                dbMessage.setMessage(messageStructure.getMessage());
                            } else if (messageStructure.getNotification() != null) {
                                dbMessage.setMessage(messageStructure.getNotification().getText());
                                isHidden = true;
                            }
                            dbMessage.setTimestamp("" + messageStructure.getSentDate());
                            dbMessage.setLastActivity(messageStructure.getSentDate());
                            try {
                                // Sender numbers continue after the last row on screen. With a
                                // last sender of "40", the message at loop index 2 gets "43". If
                                // the list is empty or that sender is not numeric, the exception
                                // is printed and the sender stays unset.
                                dbMessage.setSender("" + (Integer.parseInt(messages.get(messages.size() - 1).getSender()) + 1 + i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Notices keep from and to swapped, get type "3", and are kept only
                            // when persistent. Otherwise the sender JID before any "/" is compared
                            // with the userName preference, so "user1/res" compares as "user1". A
                            // different user gives type "1" with from set to that JID; the same
                            // user gives type "2" with the fields swapped.
                            if (isHidden) {
                                if (messageStructure.getNotification() != null && messageStructure.getNotification().isPersistent()) {
                                    isHidden = false;
                                }
                                dbMessage.setTo("" + messageStructure.getFromJid());
                                dbMessage.setFrom(message.getTo().toString());
                                dbMessage.setMessageType("3");
                            } else if (!messageStructure.getFromJid().split("/")[0].equalsIgnoreCase(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", ""))) {
                                dbMessage.setFrom("" + messageStructure.getFromJid());
                                dbMessage.setTo(message.getTo().toString());
                                dbMessage.setMessageType("1");
                            } else {
                                dbMessage.setTo("" + messageStructure.getFromJid());
                                dbMessage.setFrom(message.getTo().toString());
                                dbMessage.setMessageType("2");
                            }

                            dbMessage.setThreadId("0");
                            dbMessage.setPayload("0");
                            dbMessage.setStatus("1");

                            // A mime value marks an attachment: the mime goes into the group id,
                            // the status becomes "9", and the label replaces the text. A URL goes
                            // into the subject. Both fields get "0" when their value is absent.
                            if (messageStructure.getMime() != null) {
                                dbMessage.setGroupId("" + messageStructure.getMime());
                                dbMessage.setStatus("9");
                                dbMessage.setMessage("" + messageStructure.getLabel());
                            } else {
                                dbMessage.setGroupId("0");
                            }

                            if (messageStructure.getUrl() != null) {
                                dbMessage.setSubject("" + messageStructure.getUrl());
                            } else {
                                dbMessage.setSubject("0");
                            }

                            dbMessage.setData(new byte[]{
                                    0
                            });
                            dbMessage.setStanzaId(message.getStanzaId());

                            if (!isHidden) {
                                messageList.add(dbMessage);
                            }

                        }

                    } else if (parsing != null && parsing.getType().equalsIgnoreCase("TRIGGER")) {

                        // An unanswered trigger is stored as the incoming question with type "1".
                        // An answered one is stored as the outgoing answer with type "2". Both use
                        // the question's send time, matching the types that recordQuestionResponse
                        // and sendQuestionAnswer store locally.
                        KapchatQANotification question = parsing.getChatTrigger();
                        if (question != null) {

                            KapchatMessageList dbMessage = new KapchatMessageList();
                            dbMessage.setMessage(!question.answered ? question.getQuestion() : question.getAnswer());
                            dbMessage.setTimestamp("" + question.getSendTime());

                            if (!question.answered) {
                                dbMessage.setFrom("" + question.getFromJid());
                                dbMessage.setTo(message.getTo().toString());
                                dbMessage.setMessageType("1");
                            } else {
                                dbMessage.setTo("" + question.getFromJid());
                                dbMessage.setFrom(message.getTo().toString());
                                dbMessage.setMessageType("2");
                            }

                            dbMessage.setThreadId("0");
                            dbMessage.setPayload("0");
                            dbMessage.setStatus("1");
                            dbMessage.setGroupId("0");
                            dbMessage.setSubject("0");
                            dbMessage.setData(new byte[]{
                                    0
                            });
                            dbMessage.setStanzaId(message.getStanzaId());
                            messageList.add(dbMessage);

                        }

                    }

                }

            }

            if (messageList.size() > 0) {

                // KapchatSyncMessageInsert receives this activity, so its results come back
                // through the IkapchatMessages callbacks.
                new KapchatSyncMessageInsert(getApplicationContext(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);

            }

        }

    }


    /**
     * Short snackbar anchored on the message list with white text. The 2000-character warning uses
     * it.
     */
    public void showShortSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(chatList, message, Snackbar.LENGTH_SHORT);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }

    /**
     * Handles the app-internal update broadcast registered in onCreate. Exactly one branch runs,
     * chosen by the first of these extras equal to "yes": chatlistener, updateStatus,
     * downloadStatus, uploadStatus. Any other intent reloads from offset 0. Row matching compares
     * the update's key with each message's sender field, ignoring case.
     */
    public class UpdateChatListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().getString("chatlistener") != null
                    && intent.getExtras().getString("chatlistener").equalsIgnoreCase("yes")) {
                initChat();
            } else if (intent != null && intent.getExtras() != null && intent.getExtras().getString("updateStatus") != null
                    && intent.getExtras().getString("updateStatus").equalsIgnoreCase("yes")) {

                // Copies the new status onto every row whose sender matches. Updates for rows not
                // in this list are ignored, and the adapter is refreshed once after all updates.
                ArrayList<KapchatMessageList> messagestatuslist = (ArrayList<KapchatMessageList>) intent.getSerializableExtra("updateList");
                if (messagestatuslist != null && messagestatuslist.size() > 0 && messages != null && messages.size() > 0) {
                    for (int i = 0; i < messagestatuslist.size(); i++) {

                        for (int j = 0; j < messages.size(); j++) {
                            if (messagestatuslist.get(i).getSender().equalsIgnoreCase(messages.get(j).getSender())) {

                                messages.get(j).setStatus(messagestatuslist.get(i).getStatus());

                            }
                        }
                    }

                    chatAdapter.notifyDataSetChanged();
                }
            } else if (intent != null && intent.getExtras() != null && intent.getExtras().getString("downloadStatus") != null
                    && intent.getExtras().getString("downloadStatus").equalsIgnoreCase("yes")) {

                // Download results replace status, subject, thread id, payload and data on each
                // matching row.
                ArrayList<KapchatMessageList> downloadList = (ArrayList<KapchatMessageList>) intent.getSerializableExtra("downloadList");
                if (downloadList != null && downloadList.size() > 0 && messages != null && messages.size() > 0) {
                    for (int i = 0; i < downloadList.size(); i++) {

                        for (int j = 0; j < messages.size(); j++) {
                            if (downloadList.get(i).getSender().equalsIgnoreCase(messages.get(j).getSender())) {

                                messages.get(j).setStatus(downloadList.get(i).getStatus());
                                messages.get(j).setStatus(downloadList.get(i).getStatus());
                                messages.get(j).setSubject(downloadList.get(i).getSubject());
                                messages.get(j).setThreadId(downloadList.get(i).getThreadId());
                                messages.get(j).setPayload(downloadList.get(i).getPayload());
                                messages.get(j).setData(downloadList.get(i).getData());

                            }
                        }

                    }

                    chatAdapter.notifyDataSetChanged();

                }

            } else if (intent != null && intent.getExtras() != null && intent.getExtras().getString("uploadStatus") != null
                    && intent.getExtras().getString("uploadStatus").equalsIgnoreCase("yes")) {

                // Upload results are matched by conversation id against the sender field. They
                // copy the uploaded file URL into the subject, along with the status.
                ArrayList<KapchatUpdateAttachments> uploadlist = (ArrayList<KapchatUpdateAttachments>) intent.getSerializableExtra("uploadList");
                if (uploadlist != null && uploadlist.size() > 0 && messages != null && messages.size() > 0) {
                    for (int i = 0; i < uploadlist.size(); i++) {

                        for (int j = 0; j < messages.size(); j++) {
                            if (uploadlist.get(i).getConversationId().equalsIgnoreCase(messages.get(j).getSender())) {

                                messages.get(j).setSubject(uploadlist.get(i).getMimeUrl());
                                messages.get(j).setStatus(uploadlist.get(i).getStatus());

                            }
                        }

                    }

                    chatAdapter.notifyDataSetChanged();

                }

            } else {

                // A plain broadcast first expires a question whose timer exists. It then reloads
                // from offset 0 unless selection mode is on, so the selected rows stay in the
                // list.
                hideQuestionTimer();

                if (!selectionMode) {

                    pageOffset = 0;
                    canLoadMore = true;
                    loadMessagesFromOffset(0);

                }

            }

        }
    }

    /**
     * Acts only when a timer has been created: it cancels the timer, hides the panel, and records
     * the stored question as unanswered, which clears it. The timer field stays non-null after the
     * first question, so later calls still record whatever question is stored; an empty preference
     * makes that step do nothing.
     */
    public void hideQuestionTimer() {
        if (questionTimer != null) {

            questionTimer.cancel();
            questionLayout.setVisibility(View.GONE);

            recordQuestionResponse(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", ""), false, "");

        }
    }

    /**
     * Toggles the row, then starts the contextual action mode when the first row is selected and
     * finishes it when the last one is cleared. The mode starts only if setupToolbar found a
     * toolbar. Finishing the mode runs onDestroyActionMode, which clears all selections and
     * enables input again. The title then shows the count, for example "3 selected".
     */
    private void updateSelectionMode(int currentPosition) {
        toggleMessageSelection(currentPosition);
        selectionMode = (selectedIds.size() > 0);
        if (selectionMode && actionMode == null) {

            if (toolbar != null) {

                actionMode = startSupportActionMode(new ActionMode.Callback() {
                    // called when the action mode is destroyed
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {

                        clearSelection();
                        clearActionMode();

                    }

                    // called when the action mode is prepared
                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        MenuItem deleteItem = menu.findItem(R.id.delete);
                        deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        return true;
                    }

                    // called when an action item is clicked
                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                        if (item.getItemId() == R.id.delete) {

                            deleteSelectedMessages();

                        }
                        return true;

                    }

                    // called when the action mode is created
                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                        // Typing is disabled while rows are selected; clearActionMode enables it
                        // again.
                        messageInput.setEnabled(false);
                        messageInput.setClickable(false);

                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.kapchatactionmode, menu);
                        return true;
                    }
                });

            }

        } else if (!selectionMode && actionMode != null) {

            actionMode.finish();

        }

        if (actionMode != null) {

            actionMode.setTitle(selectedIds.size() + " selected");

        }

    }

    /**
     * Unflags every selected row and empties selectedIds; the synced flag serves as the selection
     * marker on rows. Each row drops at most one matching id, and ids with no row in the list are
     * removed by the final clear.
     */
    public void clearSelection() {
        if (messages != null && messages.size() > 0 && selectedIds != null && selectedIds.size() > 0) {

            for (int i = 0; i < messages.size(); i++) {

                for (int j = (selectedIds.size() - 1); j >= 0; j--) {

                    if (selectedIds.get(j).equalsIgnoreCase(messages.get(i).getSender())) {

                        selectedIds.remove(j);
                        messages.get(i).setSynced(false);
                        break;

                    }

                }

            }

            chatAdapter.notifyDataSetChanged();

        }
        selectedIds.clear();
    }

    /**
     * Starts the multi-delete task with selectedIds and this activity as the callback. It then
     * clears the list and finishes the action mode, whose destroy callback resets the selection
     * state and the input.
     */
    public void deleteSelectedMessages() {
        new KapchatMultipleDelete(this, this, selectedIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        selectedIds.clear();
        actionMode.finish();

    }

    /**
     * Flips the row's synced flag, which marks selection here, and adds or removes the row's
     * sender in selectedIds. Removal scans from the end and stops at the first match, so one id
     * leaves per toggle. The position must lie inside messages.
     */
    public void toggleMessageSelection(int currentPosition) {

        if (messages != null && messages.size() > 0) {
            if (messages.get(currentPosition).synced) {

                messages.get(currentPosition).setSynced(false);
                for (int i = selectedIds.size() - 1; i >= 0; i--) {
                    if (selectedIds.get(i).equalsIgnoreCase(messages.get(currentPosition).getSender())) {

                        selectedIds.remove(i);
                        break;

                    }

                }

            } else {

                messages.get(currentPosition).setSynced(true);
                selectedIds.add(messages.get(currentPosition).getSender());

            }

            chatAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Resets selection state after the action mode is destroyed and lets the user type again.
     */
    public void clearActionMode() {
        actionMode = null;
        selectionMode = false;
        messageInput.setEnabled(true);
        messageInput.setClickable(true);
    }

    /**
     * Indefinite snackbar on the root layout that stays until its Ok action is pressed.
     */
    public void showSnackbar(String message) {
        final Snackbar snackbar = Snackbar.make(rootLayout, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }
    /**
     * Hides the keyboard when the input has focus, and any exception there is ignored. finish is
     * called in addition to the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (messageInput.hasFocus()) {
                InputMethodManager inputManager = (InputMethodManager)
                        this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }    }catch(Exception e){

        }

        finish();

    }

    /**
     * Marks the screen present and clears the stored notification list and popup flag first, so
     * OnlineStatusReceiver acts from the start. It then registers three receivers and starts the
     * chat service when needed. Finally it wires views and listeners and reads the optional
     * templateMessage extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kapchatscreenactivity);
        setupToolbar();
        messageListener = this;
        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
        editor.putString("screenPresent", "yes");
        editor.putString("kapchatNotificationList", "");
        editor.putString("popupPresent", "no");
        editor.commit();


        loadingDialog = new ProgressDialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setTitle("Loading");
        loadingDialog.setMessage("Please wait...");
        loadingDialog.setCancelable(false);

        chatUpdateReceiver = new UpdateChatListener();
        registerAppReceiver(chatUpdateReceiver, new IntentFilter(
                "com.solnebex.kapchatupdate"));

        onlineStatusReceiver = new OnlineStatusReceiver();
        registerReceiver(onlineStatusReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        notificationReceiver = new NotificationReceiver();
        registerAppReceiver(notificationReceiver, new IntentFilter("com.solnebex.NOTIFICATION_RECEIVED"));

        AbstractXMPPConnection connection = KapchatConnection.connection;

        // Starts the service when there is no connection or it is not connected, unless
        // KapchatService reports that it is running. Android O and later use
        // startForegroundService for this start.
        if (connection == null || connection != null && !connection.isConnected()) {

            if (!KapchatService.isRunning) {

                Intent intent = new Intent(KapchatScreenActivity.this, KapchatService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

            }

        }

        timeHeader = findViewById(R.id.timelayout);
        messageInput = findViewById(R.id.typemessage);
        sendButton = findViewById(R.id.sendbutton);
        onlineStatusView = findViewById(R.id.kapchatonlinestatus);
        rootLayout = findViewById(R.id.primaryView);
        popupLayout = findViewById(R.id.popupNotification);
        popupMessageView = findViewById(R.id.popupMessage);
        clearPopupView = findViewById(R.id.clearpopup);
        popupLayout.setVisibility(View.GONE);

        questionLayout = findViewById(R.id.interaction_layout);
        questionTextView = findViewById(R.id.timer_question);
        answerLayout = findViewById(R.id.answer_layout);
        questionLayout.setVisibility(View.GONE);


        chatList = findViewById(R.id.chatListView);
        layoutManager = new LinearLayoutManager(this);
        // Rows fill from the bottom of the list, so a short conversation sits just above the
        // input.
        layoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        chatAdapter = new KapchatListAdapter(this, messages, this);
        chatList.setAdapter(chatAdapter);

        chatList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, the floating date header animates away and is hidden when
                // the animation ends.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && timeHeader.getVisibility() == View.VISIBLE) {

                    Animation animation = AnimationUtils.loadAnimation(KapchatScreenActivity.this, R.anim.kapchatanimatetop);
                    timeHeader.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            timeHeader.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the top row requests an older local page, with pageOffset going 20, 40
                // and so on. canLoadMore is false until a non-empty page arrives, so one scroll
                // burst asks only once. Once local paging is off, the server is asked, but only
                // after its previous request has answered.
                int position = layoutManager.findFirstVisibleItemPosition();// first visible item position
                if (position == 0) {
                    //load new page
                    if(canLoadMore){
                        canLoadMore = false;
                        pageOffset +=20;
                        loadMessages(""+pageOffset);

                    }
                    else
                    {
                        if(allMessagesLoaded)
                        {
                            loadNextPage();
                        }
                    }
                    timeHeader.setVisibility(View.GONE);
                } else if (position > 0) {
                    timeHeader.setVisibility(View.VISIBLE);
                    try {
                        KapchatMessageList message = messages.get(position);
                        Long startTime = Long.parseLong(message.getTimestamp());
                        timeHeader.setText(KapchatHelper.getDisplayDate(KapchatScreenActivity.this, startTime));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }


            }
        });

        //add item click listner
        chatList.addOnItemTouchListener(new KapchatMessageListItemClickListener(this, chatList, new MessageListItemClickListner() {
            // A tap changes the selection only while the action mode is active. A long press
            // always toggles the row and can start the mode.
            @Override
            public void onItemClick(View v, int position) {

                if (actionMode != null) {
                    updateSelectionMode(position);
                }

            }

            @Override
            public void onItemLongClick(View v, int position) {

                updateSelectionMode(position);

            }
        }));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        if (isNetworkAvailable(getApplicationContext())) {
            onlineStatusView.setVisibility(View.GONE);
        } else {
            onlineStatusView.setVisibility(View.VISIBLE);
        }

        // The template text is held until initChat sends it, and while it is held onResume skips
        // its message load.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("templateMessage") != null) {

            hasTemplateMessage = true;
            templateMessage = getIntent().getExtras().getString("templateMessage");

        }

        clearPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupLayout.setVisibility(View.GONE);

            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The warning appears on every change once the text is 2000 characters or longer;
                // this listener only shows the warning.
                if (charSequence.length() >= 2000) {

                    showShortSnackbar("You have reached maximum of 2000 character");

                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * On Android 13 and later the app's own broadcast receivers are registered with
     * RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not reach them. Earlier versions use
     * the plain call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Called when the question countdown ends. It hides the panel and stores the question as
     * unanswered, which also clears it from preferences.
     */
    @Override
    public void onTimerFinished() {
        questionLayout.setVisibility(View.GONE);
        recordQuestionResponse(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", ""), false, "");
    }

    /**
     * isShowNotification "yes" with a non-empty msg shows the popup, and with an empty msg nothing
     * happens. isTriggerNotification "yes" rebuilds the question panel. "no" cancels the countdown
     * and hides the panel without recording the question. Any other intent hides the popup.
     */
    public class NotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getExtras() != null && intent.getExtras().getString("isShowNotification") != null
                    && intent.getExtras().getString("isShowNotification").equalsIgnoreCase("yes")) {

                if (intent != null && intent.getExtras() != null && intent.getExtras().getString("msg") != null
                        && !intent.getExtras().getString("msg").equalsIgnoreCase("")) {

                    showPopup("" + intent.getExtras().getString("msg"));

                }

            } else if (intent != null && intent.getExtras() != null && intent.getExtras().getString("isTriggerNotification") != null
                    && intent.getExtras().getString("isTriggerNotification").equalsIgnoreCase("yes")) {


                showQuestionAnswers();

            } else if (intent != null && intent.getExtras() != null && intent.getExtras().getString("isTriggerNotification") != null
                    && intent.getExtras().getString("isTriggerNotification").equalsIgnoreCase("no")) {

                if (questionTimer != null) {
                    questionTimer.cancel();
                }

                questionLayout.setVisibility(View.GONE);


            } else {

                popupLayout.setVisibility(View.GONE);

            }

        }
    }

    /**
     * Connectivity changes are acted on only while screenPresent is "yes". onCreate and onResume
     * set that value and onStop clears it.
     */
    public class OnlineStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            boolean screenPresent = false;

            String screen = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("screenPresent", "");
            if (screen != null && screen.equalsIgnoreCase("yes")) {
                screenPresent = true;
            }

            if (screenPresent) {

                refreshConnection(context);

            }

        }
    }

    /**
     * Shows or hides the offline banner from the current network state. When online, with a
     * supportId set and no shared connection object, it starts the chat service with reconnect
     * "yes". A connection object that exists but is disconnected does not cause a start here.
     */
    public void refreshConnection(Context context) {
        if (isNetworkAvailable(context)) {
            onlineStatusView.setVisibility(View.GONE);

            String supportId = "" + context.getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
            if (!supportId.equalsIgnoreCase("")) {
                Bundle bundle = new Bundle();
                bundle.putString("reconnect", "yes");

                Intent intent = new Intent(context, KapchatService.class);
                intent.putExtras(bundle);
                if (KapchatConnection.connection == null) {
                    context.startService(intent);
                }

            }

        } else {
            onlineStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.kapchatmenu, menu);
        return true;
    }

    /**
     * Unregisters the three receivers and unbinds any services bound earlier, using the
     * application context because both binds were made on it. All steps share one try block, so an
     * exception stops the remaining ones before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {

        try {

            unregisterReceiver(chatUpdateReceiver);

            unregisterReceiver(onlineStatusReceiver);

            unregisterReceiver(notificationReceiver);

            if (uploadBound) {

                getApplicationContext().unbindService(uploadConnection);

            }

            if (downloadBound) {

                getApplicationContext().unbindService(downloadConnection);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();


    }

    /**
     * Clear chat sets the firstIndex preference to "-1" and then runs the delete task with this
     * activity as the listener. The home button asks for confirmation only in a guest session,
     * where Ok closes that session and finishes. Otherwise home behaves like back. Every item
     * returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.clearchat) {

            AlertDialog.Builder alert = new AlertDialog.Builder(KapchatScreenActivity.this);
            alert.setMessage("Are you sure to clear the chat history ?");
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                    editor.putString("firstIndex", "-1");
                    editor.commit();
                    new KapchatDelteMessages(KapchatScreenActivity.this, messageListener, "KapchatScreenActivity").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.create().show();

        } else if (id == R.id.kapchat_camera) {

            requestCameraCapture();

        } else if (id == R.id.kapchat_gallery) {

            openGallery();

        } else if (id == R.id.endchat) {

            endChatSession();

        } else if (id == android.R.id.home) {

            if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("guestsession", "").equalsIgnoreCase("true")) {

                AlertDialog.Builder alert = new AlertDialog.Builder(KapchatScreenActivity.this);
                alert.setMessage("Are you sure to close this session ?");
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KapchatHelper.closeGuestSession(KapchatScreenActivity.this);
                        finish();
                    }
                });
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.create().show();


            } else {

                onBackPressed();

            }

        }

        return true;
    }

    /**
     * Needs a supportId. It stores a local notice of type "3" with fixed text and sends the
     * support side a message built from the contactName preference. The stanza id, status values
     * and storage follow the same steps as sendMessage, and the record is stored whether or not
     * the send worked.
     */
    public void endChatSession() {

        if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "").equalsIgnoreCase("")) {

            Toast.makeText(KapchatScreenActivity.this, "Chat Initialise Failed", Toast.LENGTH_SHORT).show();

        } else {

            ArrayList<KapchatMessageList> messageList = new ArrayList<>();
            messageList.clear();
            KapchatMessageList dbMessage = new KapchatMessageList();
            dbMessage.setTimestamp("" + new Date().getTime());
            dbMessage.setFrom(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + KapchatHelper.jidSuffix);
            dbMessage.setTo("" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
            dbMessage.setMessage("you have terminated the chat session.");
            dbMessage.setMessageType("3");
            dbMessage.setGroupId("0");
            dbMessage.setSubject("0");
            dbMessage.setThreadId("0");
            dbMessage.setPayload("0");
            dbMessage.setData(new byte[]{
                    0
            });
            //get connection status
            AbstractXMPPConnection connection = KapchatConnection.connection;
            if (connection != null && connection.isAuthenticated()) {
                dbMessage.setStatus("1");
            } else {
                dbMessage.setStatus("2");
            }

            //send message via chat api
            try {


                Message message = new Message();
                KapchatSendMessageStructure messageStructure = new KapchatSendMessageStructure();
                messageStructure.fromJid = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "");
                int leadId = Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("leadId", "0"));
                messageStructure.message = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", "") + "  has terminated the chat session. Please do the needful and close the chat session.";
                messageStructure.sentDate = System.currentTimeMillis();
                String name = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", "");
                String supportId = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
                String kapchatResource = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("kapchatresource", "");

                if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("guestsession", "").equalsIgnoreCase("true")) {
                    Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("taskId", ""));
                    getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("ticketId", "");
                }

                String body = "{\"key\":\"" + KapchatHelper.chatKey + "\",\"supportChatMessage\":" + new Gson().toJson(messageStructure) + ",\"type\":\"" + KapchatHelper.supportType + "\"}";
                message.setBody("" + body);
                message.setType(Message.Type.chat);

                String stanzaId = "" + message.getStanzaId();

                int randomInt = new Random().nextInt(900000) + 100000;

                stanzaId += randomInt;

                //set stanza  id
                message.setStanzaId(stanzaId);

                MarkableElement markableElement = new MarkableElement();
                markableElement.setId(stanzaId);
                message.addExtension(markableElement);

                dbMessage.setStanzaId(message.getStanzaId());

                // These three extensions are added only to this end-of-session message, not to the
                // other outgoing messages here.
                message.addExtension(new NoPermanantStoreElement());
                message.addExtension(new NoCopy());
                message.addExtension(new NoCarbon());


                if (KapchatConnection.connection != null && KapchatConnection.connection.isConnected() && KapchatConnection.connection.isAuthenticated()) {
                    chat.sendMessage(message);
                    SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                    editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                    editor.commit();
                } else {
                    dbMessage.setStatus("2");
                }

            } catch (Exception exe) {
                //update the message status as  failed
                dbMessage.setStatus("2");
                exe.printStackTrace();
            }

            //update into db
            messageList.add(dbMessage);


            new KapchatMessageInsertion(KapchatScreenActivity.this, null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);

        }

    }

    /**
     * Any permission result blocks the next full reload in onResume. The codes match the callers:
     * 1 from camera capture, 2 from opening the gallery, 3 from requestStoragePermission. An empty
     * result, as on cancellation, does nothing more, and only the first grant result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        reloadOnResume = false;

        // if request is cancelled, the result arrays are empty.
        if (grantResults.length == 0) {
            return;
        }

        switch (requestCode) {

            case 1:
                // After camera permission is granted, storage is checked under code 1. If that
                // prompts the user, this handler runs again and launches the camera once storage
                // is granted.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    if (checkStoragePermission(KapchatScreenActivity.this, 1)) {
                        //launch camera here
                        launchCamera();
                    }
                } else {

                    // On denial, when Android still allows a rationale, the snackbar's Ok action
                    // retries the request. Otherwise the action opens the app's settings page.
                    // Before Android M no rationale is checked. The other two codes follow the
                    // same pattern.
                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    }

                    if (showRationale) {

                        Snackbar snackbar = Snackbar
                                .make(rootLayout, getResources().getString(R.string.app_name) + " need permission to start camera", Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestCameraCapture();
                            }
                        });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {

                        Snackbar snackbar = Snackbar
                                .make(rootLayout, getResources().getString(R.string.app_name) + " need permission to start camera", Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", KapchatScreenActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                KapchatScreenActivity.this.startActivity(intent);
                            }
                        });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }

                }
                return;

            case 2:

                // Granted storage opens the attachment folder screen directly; the retry action on
                // denial goes through openGallery.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    openAttachmentFolder();
                } else {

                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    }

                    if (showRationale) {

                        Snackbar snackbar = Snackbar
                                .make(rootLayout, getResources().getString(R.string.app_name) + " need permission to attach images", Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openGallery();
                            }
                        });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {

                        Snackbar snackbar = Snackbar
                                .make(rootLayout, getResources().getString(R.string.app_name) + " need permission to attach images", Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", KapchatScreenActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                KapchatScreenActivity.this.startActivity(intent);
                            }
                        });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }

                }
                return;

            case 3:

                // For downloads a grant only asks the user to press download again; no download is
                // started here.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    Toast.makeText(KapchatScreenActivity.this, "Please click download button now, to download attachments", Toast.LENGTH_SHORT).show();
                } else {

                    boolean showRationale = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    }

                    if (showRationale) {

                        Snackbar snackbar = Snackbar
                                .make(rootLayout, getResources().getString(R.string.app_name) + " need permission to save downloaded image", Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.setAction("Ok", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestStoragePermission();
                            }
                        });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    } else {

                        Snackbar snackbar = Snackbar
                                .make(rootLayout, getResources().getString(R.string.app_name) + " need permission to save downloaded image", Snackbar.LENGTH_SHORT);
                        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
                        snackbar.setAction("Settings", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", KapchatScreenActivity.this.getPackageName(), null);
                                intent.setData(uri);
                                KapchatScreenActivity.this.startActivity(intent);
                            }
                        });
                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();

                    }

                }
                return;

            default:

                break;


        }

    }

    /**
     * Asks for the storage permissions under code 3, whose result is handled in
     * onRequestPermissionsResult.
     */
    public void requestStoragePermission() {

        androidx.core.app.ActivityCompat.requestPermissions(KapchatScreenActivity.this,
                storagePermissions,
                3);

    }

    /**
     * Needs a supportId. With storage permission it opens the attachment folder screen; otherwise
     * the result for code 2 opens the screen once storage is granted.
     */
    public void openGallery() {


        if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "").equalsIgnoreCase("")) {

            Toast.makeText(KapchatScreenActivity.this, "Chat Initialise Failed", Toast.LENGTH_SHORT).show();

        } else {

            if (checkStoragePermission(KapchatScreenActivity.this, 2)) {

                openAttachmentFolder();

            }
        }

    }


    /**
     * Marks the screen present and cancels every notification posted by the app. It then reloads
     * from offset 0 unless a template message is waiting or a permission or request-14 return
     * blocked it. initChat runs on every resume. A visible offline banner triggers a reconnect
     * check, and any pending question is shown or expired last.
     */
    @Override
    protected void onResume() {

        super.onResume();

        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
        editor.putString("screenPresent", "yes");
        editor.putString("kapchatNotificationList", "");
        editor.commit();

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // After a blocked reload, the list is loaded only when it is empty, and the flag is set
        // back for the next resume.
        if (!hasTemplateMessage) {

            //get all messages  from offset 0
            if (!reloadOnResume) {

                reloadOnResume = true;

                if (messages != null && messages.size() < 1) {


                    loadMessagesFromOffset(0);

                }

            } else {

                loadMessagesFromOffset(0);

            }

        }

        initChat();

        //check network connection and update the UI here
        if (onlineStatusView.getVisibility() == View.VISIBLE) {
            refreshConnection(KapchatScreenActivity.this);

        }

        showPendingQuestion();

    }

    /**
     * Reads the page at the current pageOffset field, which the onScrolled caller has already
     * advanced.
     */
    public void loadMessages(String offsetText) {

        new KapchatReadMessages(KapchatScreenActivity.this, KapchatScreenActivity.this, pageOffset).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Starts the reader at an explicit offset; every caller here passes 0 for a full reload.
     */
    public void loadMessagesFromOffset(int  offset) {

        new KapchatReadMessages(KapchatScreenActivity.this, KapchatScreenActivity.this, offset).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Sends the given text and empties the input. Unlike sendMessage it checks for emptiness
     * without trimming, leaves any question timer alone, and keeps the message's own stanza id
     * with no random suffix or markable extension. It clears hasTemplateMessage once a non-empty
     * text is handled.
     */
    public void sendTextMessage(String inputMessage){

        if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "").equalsIgnoreCase("")) {

            Toast.makeText(KapchatScreenActivity.this, "Chat Initialise Failed", Toast.LENGTH_SHORT).show();

        } else {

            if(!inputMessage.equalsIgnoreCase("")) {

                ArrayList<KapchatMessageList> messageList = new ArrayList<>();
                messageList.clear();
                KapchatMessageList dbMessage = new KapchatMessageList();
                dbMessage.setTimestamp("" + new Date().getTime());
                dbMessage.setFrom(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + KapchatHelper.jidSuffix);

                dbMessage.setTo("" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                dbMessage.setMessage(inputMessage);
                dbMessage.setMessageType("2");
                dbMessage.setGroupId("0");
                dbMessage.setSubject("0");
                dbMessage.setThreadId("0");
                dbMessage.setPayload("0");
                dbMessage.setData(new byte[]{
                        0
                });
                //get connection status
                AbstractXMPPConnection connection = KapchatConnection.connection;
                if (connection != null && connection.isAuthenticated()) {
                    dbMessage.setStatus("1");
                } else {
                    dbMessage.setStatus("2");
                }

                //send message via chat api
                try {


                    Message message = new Message();
                    KapchatSendMessageStructure messageStructure = new KapchatSendMessageStructure();
                    messageStructure.fromJid = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "");
                    int leadId = Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("leadId", "0"));
                    messageStructure.message = "" + inputMessage;
                    messageStructure.sentDate = System.currentTimeMillis();
                    String name = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", "");
                    String supportId = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
                    String kapchatResource = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("kapchatresource", "");

                    if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("guestsession", "").equalsIgnoreCase("true")) {
                        Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("taskId", ""));
                        getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("ticketId", "");
                    }

                    String body = "{\"key\":\"" + KapchatHelper.chatKey + "\",\"supportChatMessage\":" + new Gson().toJson(messageStructure) + ",\"type\":\"" + KapchatHelper.supportType + "\"}";
                    message.setBody("" + body);
                    message.setType(Message.Type.chat);

                    dbMessage.setStanzaId(message.getStanzaId());


                    if (KapchatConnection.connection != null && KapchatConnection.connection.isConnected() && KapchatConnection.connection.isAuthenticated()) {
                        chat.sendMessage(message);
                        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                        editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                        editor.commit();
                    } else {
                        dbMessage.setStatus("2");
                    }

                } catch (Exception exe) {
                    //update the message status as  failed
                    dbMessage.setStatus("2");
                    exe.printStackTrace();
                }

                //update into db
                messageList.add(dbMessage);

                new KapchatMessageInsertion(KapchatScreenActivity.this, null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);
                messageInput.setText("");

                hasTemplateMessage = false;

            }

        }

    }

    /**
     * Must run after setContentView. The toolbar field it sets is what updateSelectionMode checks
     * before it starts the action mode.
     */
    public void setupToolbar() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setElevation(0.0F);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Sends the input text. If a question timer exists, the stored question is recorded as
     * unanswered and the panel hidden first. The text is checked after trimming but stored and
     * sent untrimmed, so "  hi " goes out with its spaces. The input is cleared only when
     * something was sent.
     */
    public void sendMessage() {

        if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "").equalsIgnoreCase("")) {

            Toast.makeText(KapchatScreenActivity.this, "Chat Initialise Failed", Toast.LENGTH_SHORT).show();

        } else {

            if (!messageInput.getText().toString().trim().equalsIgnoreCase("")) {

                //hide question timer
                if (questionTimer != null) {

                    questionTimer.cancel();
                    questionLayout.setVisibility(View.GONE);

                    recordQuestionResponse(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", ""), false, "");
                }

                // Status values, stanza id, send conditions and storage follow the same steps as
                // sendQuestionAnswer.
                ArrayList<KapchatMessageList> messageList = new ArrayList<>();
                messageList.clear();
                KapchatMessageList dbMessage = new KapchatMessageList();
                dbMessage.setTimestamp("" + System.currentTimeMillis());
                dbMessage.setFrom(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + KapchatHelper.jidSuffix);

                dbMessage.setTo("" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                dbMessage.setMessage("" + messageInput.getText().toString() + "");
                dbMessage.setMessageType("2");
                dbMessage.setGroupId("0");
                dbMessage.setSubject("0");
                dbMessage.setThreadId("0");
                dbMessage.setPayload("0");
                dbMessage.setData(new byte[]{
                        0
                });
                //get connection status
                AbstractXMPPConnection connection = KapchatConnection.connection;
                if (connection != null && connection.isAuthenticated()) {
                    dbMessage.setStatus("1");
                } else {
                    dbMessage.setStatus("2");
                }

                //send message via chat api
                try {

                    Message message = new Message();
                    KapchatSendMessageStructure messageStructure = new KapchatSendMessageStructure();
                    messageStructure.fromJid = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "");
                    int leadId = Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("leadId", "0"));
                    messageStructure.message = "" + messageInput.getText().toString();
                    messageStructure.sentDate = System.currentTimeMillis();
                    String name = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("contactName", "");
                    String supportId = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "");
                    String kapchatResource = "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("kapchatresource", "");

                    if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("guestsession", "").equalsIgnoreCase("true")) {
                        Integer.parseInt(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("taskId", ""));
                        getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("ticketId", "");
                    }

                    String body = "{\"key\":\"" + KapchatHelper.chatKey + "\",\"supportChatMessage\":" + new Gson().toJson(messageStructure) + ",\"type\":\"" + KapchatHelper.supportType + "\"}";
                    message.setBody("" + body);

                    message.setType(Message.Type.chat);

                    String stanzaId = "" + message.getStanzaId();

                    int randomInt = new Random().nextInt(900000) + 100000;

                    stanzaId += randomInt;

                    //set stanza  id
                    message.setStanzaId(stanzaId);

                    MarkableElement markableElement = new MarkableElement();
                    markableElement.setId(stanzaId);
                    message.addExtension(markableElement);

                    dbMessage.setStanzaId(message.getStanzaId());


                    if (KapchatConnection.connection != null && KapchatConnection.connection.isConnected() && KapchatConnection.connection.isAuthenticated()) {
                        chat.sendMessage(message);
                        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                        editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                        editor.commit();
                    } else {
                        dbMessage.setStatus("2");
                    }

                } catch (Exception exe) {
                    //update the message status as  failed
                    dbMessage.setStatus("2");
                    exe.printStackTrace();
                }

                //update into db
                messageList.add(dbMessage);

                new KapchatMessageInsertion(KapchatScreenActivity.this, null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);
                messageInput.setText("");

            }

        }

    }

    /**
     * Marks the message with status "5" and stores fileUrl in the file URL field. After 20 ms it
     * starts uploads, binding the service if needed, and the connection callback then calls
     * loadAllMessages.
     */
    public void bindUploadService(String conversationId, String fileUrl) {

        // Status "5" and the file URL are written for the row keyed by conversationId through the
        // update task.
        ArrayList<KapchatMessageList> messageList = new ArrayList<>();
        KapchatMessageList statusUpdate = new KapchatMessageList();
        statusUpdate.setSender(conversationId);
        statusUpdate.setSubject(fileUrl);
        statusUpdate.setStatus("5");
        messageList.add(statusUpdate);
        new KapchatUpdateConversationId(getApplicationContext(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);

        // The 20 ms delay runs on a new Timer thread. The bind result goes into uploadBound, and
        // when the bind completes the connection callback calls loadAllMessages.
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (uploadBinder != null) {

                    uploadBinder.getService().loadAllMessages();

                }else{

                    Intent uploadIntent = new Intent(KapchatScreenActivity.this, KapchatUploadService.class);
                    uploadBound = getApplicationContext().bindService(uploadIntent, uploadConnection, Context.BIND_AUTO_CREATE);

                }

            }

        }, 20);

    }

    /**
     * Handles camera capture (10), a content pick (11), the attachment screen (13), request 14 and
     * the attachment folder screen (15). Captured or picked images are compressed into the
     * Kaphatsend folder under a millisecond-stamped name and passed to the attachment screen under
     * request 13.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 10 && resultCode == RESULT_OK) {

            String path = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                // On Android N and later the saved value is a FileProvider URI path, so its
                // "/external_files" segment is replaced by the external storage root. For example,
                // "/external_files/Kaphatcapture/x.jpg" becomes that root plus
                // "/Kaphatcapture/x.jpg". Earlier versions stored a file path already.
                path = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("savedimage", "").replace("/external_files", Environment.getExternalStorageDirectory().toString());

            } else {

                path = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("savedimage", "");

            }

            File sourceLocation = new File(path);
            if (sourceLocation.exists() && sourceLocation.length() > 0) {

                File cacheDir = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
                // mkdirs runs unless a plain file already has that name; an existing directory
                // makes it do nothing.
                if (!cacheDir.isFile()) {
                    cacheDir.mkdirs();
                }

                long timeStamp = Calendar.getInstance().getTimeInMillis();
                File destLocation = new File(cacheDir, "kapchatsend_3_" + timeStamp + ".jpg");
                // If compression fails, the original capture is kept. The file used must exist and
                // be under 5,000,000 bytes; exactly 5,000,000 is rejected.
                boolean result = KapchatImageUtils.compressImage(path, destLocation);
                if (result) {

                    path = destLocation.getAbsolutePath();

                }

                File pictureFile = new File(path);
                if (!pictureFile.exists() || pictureFile.length() >= 5000000L) {
                    Toast.makeText(KapchatScreenActivity.this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
                } else {

                    KapchatAttachmentStructure attachment = new KapchatAttachmentStructure();
                    attachment.setFilePath(path);
                    pendingAttachments.add(attachment);


                    Intent cropIntent = new Intent(KapchatScreenActivity.this, KapchatAttachmentActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("uri", path);
                    extras.putString("tojid", getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                    extras.putString("from", "camera");
                    extras.putString("type", "chat");
                    cropIntent.putExtras(extras);
                    startActivityForResult(cropIntent, 13);

                }

            } else {

                Toast.makeText(KapchatScreenActivity.this, "Image not available try another !! ", Toast.LENGTH_SHORT).show();

            }

        } else if (requestCode == 11 && data != null) {

            Uri uri = data.getData();
            if (uri == null || uri.getPath() == null || uri.getPath().equalsIgnoreCase("")) {

                return;

            }
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
            String path = "";

            if (cursor != null) {

                cursor.moveToFirst();
                int index = cursor.getColumnIndex(proj[0]);
                path = cursor.getString(index);
                cursor.close();

            } else {

                path = uri.getPath().replace("file://", "");

            }

            if (path == null || path.equalsIgnoreCase("")) {

                showSnackbar("The photo is currently not available in the device.");
                return;
            }

            File pictureFile = new File(path);
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
            if (!cacheDir.isFile()) {

                cacheDir.mkdirs();

            }
            long timeStamp = Calendar.getInstance().getTimeInMillis();
            File destinationFile = new File(cacheDir, "kapchatsend_3_" + timeStamp + ".jpg");
            boolean result = false;
            try {
                result = KapchatImageUtils.compressImage(pictureFile.getAbsolutePath(), destinationFile);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // When compression fails, the original file goes to the attachment screen without a
            // size check. Only a compressed file is checked against 5,000,000 bytes.
            if (!result) {

                Intent cropIntent = new Intent(KapchatScreenActivity.this, KapchatAttachmentActivity.class);
                Bundle extras = new Bundle();

                extras.putString("uri", pictureFile.getAbsolutePath());
                extras.putString("tojid", getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                extras.putString("from", "gallery");
                extras.putString("type", "chat");
                cropIntent.putExtras(extras);
                startActivityForResult(cropIntent, 13);

            } else {

                if (!destinationFile.exists() || destinationFile.length() >= 5000000L) {
                    Toast.makeText(KapchatScreenActivity.this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
                } else {

                    Intent cropIntent = new Intent(KapchatScreenActivity.this, KapchatAttachmentActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("uri", destinationFile.getAbsolutePath());
                    extras.putString("tojid", getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                    extras.putString("from", "gallery");
                    extras.putString("type", "chat");
                    cropIntent.putExtras(extras);
                    startActivityForResult(cropIntent, 13);

                }

            }

        } else if (requestCode == 13 && resultCode == RESULT_OK) {

            // A "Permission Failed" result shows a dialog whose Ok action runs openGallery again;
            // other result values are ignored. With no result extra, the upload service is told to
            // load its messages, or a bind is started whose callback does the same.
            if (data != null && data.getExtras() != null && data.getExtras().getString("result") != null) {

                if (data.getExtras().getString("result").equalsIgnoreCase("Permission Failed")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(getResources().getString(R.string.app_name) + " need permission to attach images , Please enable permission and then try attaching attachments");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            openGallery();

                        }
                    });
                    builder.create().show();

                }

            } else {

                if (uploadBinder != null && uploadBound) {

                    try {

                        uploadBinder.getService().loadAllMessages();

                    } catch (Exception ex) {

                        ex.printStackTrace();

                    }

                } else {

                    Intent uploadIntent = new Intent(KapchatScreenActivity.this, KapchatUploadService.class);
                    uploadBound = getApplicationContext().bindService(uploadIntent, uploadConnection, Context.BIND_AUTO_CREATE);

                }

            }

        } else if (requestCode == 14) {

            // Returning from request 14 keeps the current list on the next resume.
            reloadOnResume = false;

        } else if (requestCode == 15 && data != null && data.getExtras() != null
                && data.getExtras().getString("selectedImage") != null) {

            // Request 15 carries the file path chosen in the attachment folder screen as
            // selectedImage and is then handled like a gallery pick.
            String path = "" + data.getExtras().getString("selectedImage");
            if (path == null || path.equalsIgnoreCase("")) {
                showSnackbar("Not able to access the selected file. please try with some other");
                return;
            }

            File pictureFile = new File(path);
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "Kaphatsend");
            if (!cacheDir.isFile()) {

                cacheDir.mkdirs();

            }
            long timeStamp = Calendar.getInstance().getTimeInMillis();
            File destinationFile = new File(cacheDir, "kapchatsend_3_" + timeStamp + ".jpg");
            boolean result = false;
            try {
                result = KapchatImageUtils.compressImage(pictureFile.getAbsolutePath(), destinationFile);
            }catch (Exception ex){
                ex.printStackTrace();
            }
            if (!result) {

                Intent cropIntent = new Intent(KapchatScreenActivity.this, KapchatAttachmentActivity.class);
                Bundle extras = new Bundle();

                extras.putString("uri", pictureFile.getAbsolutePath());
                extras.putString("tojid", getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                extras.putString("from", "gallery");
                extras.putString("type", "chat");
                cropIntent.putExtras(extras);
                startActivityForResult(cropIntent, 13);

            } else {

                if (!destinationFile.exists() || destinationFile.length() >= 5000000L) {
                    Toast.makeText(KapchatScreenActivity.this, "File Size Should be less than 5MB", Toast.LENGTH_SHORT).show();
                } else {

                    Intent cropIntent = new Intent(KapchatScreenActivity.this, KapchatAttachmentActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("uri", destinationFile.getAbsolutePath());
                    extras.putString("tojid", getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                    extras.putString("from", "gallery");
                    extras.putString("type", "chat");
                    cropIntent.putExtras(extras);
                    startActivityForResult(cropIntent, 13);

                }

            }

        }

    }

    /**
     * Marks the screen absent so OnlineStatusReceiver ignores connectivity changes. It stops the
     * question countdown without recording the question; showPendingQuestion on the next resume
     * shows or expires it.
     */
    @Override
    protected void onStop() {

        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
        editor.putString("screenPresent", "no");
        editor.commit();

        if (questionTimer != null) {

            questionTimer.cancel();

        }

        super.onStop();

    }

    /**
     * Needs a supportId. It launches the camera only when camera and storage permissions are both
     * granted. A missing permission is requested under code 1, and onRequestPermissionsResult
     * continues from there.
     */
    public void requestCameraCapture() {

        if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", "").equalsIgnoreCase("")) {
            Toast.makeText(KapchatScreenActivity.this, "Chat Initialise Failed", Toast.LENGTH_SHORT).show();
        } else {

            if (checkCameraPermission(KapchatScreenActivity.this, 1)) {

                if (checkStoragePermission(KapchatScreenActivity.this, 1)) {

                    //launch camera here
                    launchCamera();

                }

            }

        }

    }

    /**
     * Names the target Kaphatcapture/kapchatimage_2_<ms>.jpg under external storage and gives the
     * camera a URI for it. Android N and later use a FileProvider URI whose authority is the
     * package name plus ".provider"; earlier versions use a file URI. The URI's path is saved as
     * savedimage for the request 10 handler.
     */
    public void launchCamera() {
        String fileName = "kapchatimage_2_";
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "Kaphatcapture");
        if (!cacheDir.isFile()) {
            cacheDir.mkdirs();
        }
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        File imageFile = new File(cacheDir, fileName + timeStamp + ".jpg");

        Uri cameraPictureUrl = Uri.parse("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            cameraPictureUrl = FileProvider.getUriForFile(KapchatScreenActivity.this, getApplicationContext()
                    .getPackageName() + ".provider", imageFile);

        } else {

            cameraPictureUrl = Uri.fromFile(imageFile);

        }

        capturedImagePath = cameraPictureUrl.getPath();
        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
        editor.putString("savedimage", capturedImagePath);
        editor.commit();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPictureUrl);
        startActivityForResult(intent, 10);
    }

    /**
     * Returns true when camera permission is already granted. Otherwise it requests the permission
     * under the given code and returns false, leaving the next step to onRequestPermissionsResult.
     */
    public boolean checkCameraPermission(Activity activity, int requestCode) {

        if (androidx.core.content.ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, cameraPermissions, requestCode);
            return false;
        } else {
            return true;
        }

    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE but requests the whole attachmentPermissions set. It
     * returns true and false on the same terms as checkCameraPermission.
     */
    public boolean checkStoragePermission(Activity activity, int requestCode) {

        if (androidx.core.content.ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, attachmentPermissions, requestCode);
            return false;
        } else {
            return true;
        }

    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Prepends an older page and scrolls to the first row after it. For example, 20 loaded rows
     * put position 20, the previous top row, in view. An empty page turns local paging off and
     * asks the server for more through loadNextPage.
     */
    @Override
    public void onMessagesLoaded(ArrayList<KapchatMessageList> loadedMessages) {

        if(loadedMessages != null && loadedMessages.size() > 0){

            canLoadMore = true;
            messages.addAll(0,loadedMessages);
            chatList.setAdapter(chatAdapter);

            chatList.scrollToPosition(loadedMessages.size());

        }else{

            canLoadMore = false;
            loadNextPage();

        }

    }

    /**
     * Clears allMessagesLoaded before starting the server pagination task, so onScrolled starts no
     * second request until onMessagesUpdated sets the flag again.
     */
    public void loadNextPage(){

        allMessagesLoaded = false;
        new KapchatPaginationFromServer(KapchatScreenActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    /**
     * The selectedImage result of this screen arrives under request 15.
     */
    public void openAttachmentFolder(){
        Intent intent = new Intent(KapchatScreenActivity.this, KapchatAttachmentFolderViewActivity.class);
        startActivityForResult(intent, 15);
    }

    /**
     * A true status empties the list and stops paging at offset 0 until a later page sets
     * canLoadMore again. A false status changes nothing.
     */
    @Override
    public void onLoadingChanged(Boolean status) {

        if(status){
            canLoadMore = false;
            pageOffset = 0;
            messages.clear();
            chatList.setAdapter(chatAdapter);

        }


    }

    /**
     * Removes each row whose sender matches a returned id, walking from the end so a removal does
     * not shift rows not yet visited. position ends as the lowest removed index, and the view
     * scrolls to the row just above it. Example: removing indexes 7 and 3 from 10 rows leaves 8
     * rows and scrolls to index 2.
     */
    @Override
    public void onIdsLoaded(Boolean status, ArrayList<String> ids) {

        if(status){

            if(messages != null && messages.size() > 0){

                int position = 0;
                for (int i = (messages.size() - 1); i >= 0; i--) {
                    for (int j = 0; j < ids.size(); j++) {

                        if (messages.get(i).getSender().equalsIgnoreCase(ids.get(j))) {

                            messages.remove(i);
                            position = i;
                            break;

                        }

                    }

                }

                chatList.setAdapter(chatAdapter);

                if(position <= messages.size()) {
                    chatList.scrollToPosition((position -1));
                }else{
                    chatList.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
                }

            }

        }

    }

    /**
     * Sets popupPresent to "yes" and shows the banner with the given text. The clear button and
     * the NotificationReceiver fallback hide the banner.
     */
    public void showPopup(String message){

        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
        editor.putString("popupPresent", "yes");
        editor.commit();

        popupLayout.setVisibility(View.VISIBLE);
        popupMessageView.setText(message);

    }

    /**
     * Status "11" marks the message, with fileUrl stored in the file URL field. After 20 ms
     * the conversation opens on the download service, binding it if needed, and the connect
     * callback uses currentConversationId.
     */
    public void updateConversation(String conversationId, String fileUrl) {

        ArrayList<KapchatMessageList> messageList = new ArrayList<>();
        KapchatMessageList statusUpdate = new KapchatMessageList();
        statusUpdate.setSender(conversationId);
        statusUpdate.setStatus("11");
        statusUpdate.setSubject(fileUrl);

        messageList.add(statusUpdate);
        new KapchatUpdateConversationId(KapchatScreenActivity.this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageList);

        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The field is set before the bind, so downloadConnection opens the same
                // conversation when a fresh bind completes.
                currentConversationId = conversationId;
                if (downloadBinder != null && downloadBound) {

                    try {

                        downloadBinder.getService().openConversation(conversationId);

                    } catch (Exception ex) {

                        ex.printStackTrace();

                    }

                } else {

                    Intent downloadIntent = new Intent(KapchatScreenActivity.this, Kapchatdownloadservice.class);
                    downloadBound = getApplicationContext().bindService(downloadIntent, downloadConnection, Context.BIND_AUTO_CREATE);

                }

            }

        }, 20);

    }

}
