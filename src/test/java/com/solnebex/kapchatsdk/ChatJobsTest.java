package com.solnebex.kapchatsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.solnebex.kapchatsdk.activity.KapchatAttachmentActivity;
import com.solnebex.kapchatsdk.activity.KapchatRegistrationActivity;
import com.solnebex.kapchatsdk.activity.KapchatScreenActivity;
import com.solnebex.kapchatsdk.customattachments.KapchatAttachmentFolderViewActivity;
import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.service.Kapchatdownloadservice;
import com.solnebex.kapchatsdk.standin.KapchatBackendStandIn;
import com.solnebex.kapchatsdk.standin.S3StandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The chat jobs as the app joins them, against the XMPP server of tools/xmpp-server.sh (started by
 * .ci/run) and the stand-ins of stubs/ for the login server and S3. The test plays the support side
 * through its own XMPP session, and the system where Robolectric does not: it runs the services the
 * SDK starts or binds and hands back the results of the activities it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    static final String SUPPORT_KEY = "bbinstant-support";
    static final String ENCRYPTION_KEY = "bbinstant-aes-16";
    static KapchatBackendStandIn backend;
    static S3StandIn s3;
    /** Keeps the send dates of the support side's messages apart: Robolectric's clock stands still. */
    static int sent;

    Application app;
    XMPPTCPConnection support;
    KapchatService chatService;
    final BlockingQueue<Message> toSupport = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startStandIns() throws Exception {
        backend = new KapchatBackendStandIn(SUPPORT_KEY, ENCRYPTION_KEY);
        s3 = new S3StandIn();
        File trustStore = new File(System.getenv().getOrDefault("KAPCHAT_XMPP_DIR", "/tmp/kapchat-xmpp"), "truststore.p12");
        assertTrue("no XMPP server: run tools/xmpp-server.sh start", trustStore.exists());
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @AfterClass
    public static void stopStandIns() {
        backend.stop();
        s3.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetDatabase();
        KapchatHelper.baseUrl = backend.baseUrl();
        KapchatHelper.s3Endpoint = s3.endpoint();
        KapchatHelper.s3PublicUrl = s3.endpoint() + "/chat-file-attachments/";
        KapchatService.connecting = false;
        Environment.getExternalStorageDirectory().mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        support = connect("support");
        support.addSyncStanzaListener(stanza -> toSupport.add((Message) stanza), MessageTypeFilter.CHAT);
    }

    @After
    public void tearDown() throws Exception {
        forgetDatabase();
        app.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit().clear().commit();
        if (KapchatConnection.connection != null) {
            KapchatConnection.connection.disconnect();
        }
        KapchatConnection.connection = null;
        support.disconnect();
    }

    @Test
    public void logsInAndOpensTheChatAndStaysConnected() throws Exception {
        String[] result = new String[1];
        KapchatHelper.login(app, "user-42", "wrong-key", ENCRYPTION_KEY, r -> result[0] = r);
        await("refusal", () -> result[0] != null);
        assertEquals("Invalid support key", result[0]);
        assertNull(shadowOf(app).getNextStartedService());

        KapchatScreenActivity screen = loginAndOpenChat().get();
        assertEquals("user-42", prefs("contactName"));
        assertEquals("support@localhost", prefs("supportId"));
        assertEquals("false", prefs("guestsession"));
        assertTrue(KapchatConnection.connection.getUser().toString().startsWith("kapuser@localhost/BBInstant-android-"));
        assertFalse(screen.isFinishing());
        assertNotNull(shadowOf(chatService).getLastForegroundNotification());

        AbstractXMPPConnection dropped = KapchatConnection.connection;
        Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
        socket.setAccessible(true);
        ((Socket) socket.get(dropped)).close();
        await("reconnected", () -> KapchatConnection.connection != null && KapchatConnection.connection != dropped
                && KapchatConnection.connection.isAuthenticated());
    }

    @Test
    public void sendsTextAndShowsTheSupportReply() throws Exception {
        KapchatScreenActivity screen = loginAndOpenChat().get();
        ((EditText) screen.findViewById(R.id.typemessage)).setText("Where is my refund?");
        screen.findViewById(R.id.sendbutton).performClick();
        Message question = awaitToSupport("Where is my refund?");
        assertTrue(question.getBody().contains("\"type\":\"SUPPORT\""));

        supportSays(chatBody("It is on its way", ""));
        await("reply shown", () -> shown(screen, "It is on its way") != null);
        assertEquals("1", shown(screen, "It is on its way").getMessageType());
        assertEquals("1", shown(screen, "Where is my refund?").getStatus());
    }

    @Test
    public void pagesBackThroughLocalHistoryAndTheArchive() throws Exception {
        XMPPTCPConnection otherDevice = connect("kapuser");
        for (int i = 0; i < 35; i++) {
            supportSays(chatBody("archived " + i, ""));
        }
        otherDevice.disconnect();

        KapchatScreenActivity screen = loginAndOpenChat().get();
        RecyclerView list = screen.findViewById(R.id.chatListView);
        await("local pages, then the archive's, as the list is scrolled to the top", () -> {
            list.scrollToPosition(0);
            layOut(list);
            return shown(screen, "archived 0") != null;
        });
        for (int i = 1; i < 35; i++) {
            assertTrue(shownMessages(screen).indexOf(shown(screen, "archived " + (i - 1))) < shownMessages(screen).indexOf(shown(screen, "archived " + i)));
        }
    }

    @Test
    public void deletesSelectedClearsAndEndsTheChat() throws Exception {
        KapchatScreenActivity screen = loginAndOpenChat().get();
        supportSays(chatBody("first", ""));
        supportSays(chatBody("second", ""));
        await("two messages", () -> shown(screen, "first") != null && shown(screen, "second") != null);

        Method select = KapchatScreenActivity.class.getDeclaredMethod("updateSelectionMode", int.class);
        select.setAccessible(true);
        select.invoke(screen, shownMessages(screen).indexOf(shown(screen, "first")));
        screen.deleteSelectedMessages();
        await("first deleted", () -> shown(screen, "first") == null && stored("first") == null);
        assertNotNull(stored("second"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.endchat));
        assertTrue(awaitToSupport("has terminated the chat session").getBody().contains("kapuser"));
        await("end notice stored", () -> stored("you have terminated the chat session.") != null);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.clearchat));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("history cleared", () -> storedMessages().isEmpty() && shownMessages(screen).isEmpty());
        assertEquals("-1", prefs("firstIndex"));
    }

    @Test
    public void answersAQuestionTrigger() throws Exception {
        KapchatScreenActivity screen = loginAndOpenChat().get();
        supportSays("{\"key\":\"kapchat\",\"type\":\"TRIGGER\",\"supportChatTrigger\":{\"question\":\"Was this helpful?\","
                + "\"answerList\":[\"Yes\",\"No\"],\"sentDate\":" + System.currentTimeMillis() + ",\"expiration\":600000,"
                + "\"isAnswer\":false,\"fromJid\":\"support@localhost\",\"toJid\":\"kapuser@localhost\"}}");
        ViewGroup answers = screen.findViewById(R.id.answer_layout);
        await("question shown", () -> screen.findViewById(R.id.interaction_layout).getVisibility() == View.VISIBLE);
        assertEquals("Was this helpful?", ((TextView) screen.findViewById(R.id.timer_question)).getText().toString());
        assertEquals(2, answers.getChildCount());

        answers.getChildAt(0).performClick();
        String answer = awaitToSupport("\"type\":\"TRIGGER\"").getBody();
        assertTrue(answer.contains("\"answer\":\"Yes\"") && answer.contains("\"isAnswer\":true"));
        await("question and answer stored", () -> stored("Was this helpful?") != null && stored("Yes") != null);
        assertEquals(View.GONE, screen.findViewById(R.id.interaction_layout).getVisibility());
    }

    @Test
    public void sendsAPictureFromTheGalleryAsAttachment() throws Exception {
        KapchatUploadService upload = Robolectric.buildService(KapchatUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KapchatUploadService.class), upload.onBind(null));
        KapchatScreenActivity screen = loginAndOpenChat().get();
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/receipt.jpg");
        picture.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.kapchat_gallery));
        Intent folders = shadowOf(screen).getNextStartedActivityForResult().intent;
        KapchatAttachmentFolderViewActivity picker = Robolectric.buildActivity(KapchatAttachmentFolderViewActivity.class, folders).setup().get();
        picker.returnSelectedImage(picture.getPath());
        shadowOf(screen).receiveResult(folders, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent preview = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("support@localhost", preview.getStringExtra("tojid"));
        KapchatAttachmentActivity attachment = Robolectric.buildActivity(KapchatAttachmentActivity.class, preview).setup().get();
        ((EditText) attachment.findViewById(R.id.attachmentCaption)).setText("my receipt");
        attachment.findViewById(R.id.attachmentSend).performClick();
        await("queued", attachment::isFinishing);
        shadowOf(screen).receiveResult(preview, Activity.RESULT_OK, null);

        String body = awaitToSupport("\"mime\":\"image/jpeg\"").getBody();
        assertTrue(body.contains("\"label\":\"my receipt\""));
        String key = body.replaceAll(".*\"url\":\"" + s3.endpoint() + "/([^\"]+)\".*", "$1");
        assertArrayEquals(Files.readAllBytes(new File(preview.getStringExtra("uri")).toPath()), s3.objects.get(key));
        await("sent row", () -> "1".equals(stored("my receipt").getStatus()));
    }

    @Test
    public void downloadsAReceivedAttachment() throws Exception {
        Kapchatdownloadservice download = Robolectric.buildService(Kapchatdownloadservice.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Kapchatdownloadservice.class), download.onBind(null));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        byte[] image = jpeg.toByteArray();
        s3.objects.put("chat-file-attachments/agent.jpg", image);
        KapchatScreenActivity screen = loginAndOpenChat().get();
        supportSays(chatBody("invoice.jpg", ",\"mime\":\"image/jpeg\",\"label\":\"invoice.jpg\",\"url\":\""
                + s3.endpoint() + "/chat-file-attachments/agent.jpg\""));
        await("attachment offered", () -> shown(screen, "invoice.jpg") != null);
        assertEquals("9", shown(screen, "invoice.jpg").getStatus());

        RecyclerView list = screen.findViewById(R.id.chatListView);
        KapchatListAdapter adapter = (KapchatListAdapter) list.getAdapter();
        int position = shownMessages(screen).indexOf(shown(screen, "invoice.jpg"));
        KapchatListAdapter.viewholder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.download).performClick();
        await("downloaded", () -> "1".equals(stored("invoice.jpg").getStatus()));
        KapchatMessageList row = stored("invoice.jpg");
        assertEquals("Yes", row.getPayload());
        assertArrayEquals(image, Files.readAllBytes(new File(Environment.getExternalStorageDirectory() + row.getThreadId()).toPath()));
    }

    @Test
    public void registersAGuestThroughTheForm() {
        Intent form = new Intent(app, KapchatRegistrationActivity.class).putExtra("supportKey", SUPPORT_KEY);
        KapchatRegistrationActivity activity = Robolectric.buildActivity(KapchatRegistrationActivity.class, form).setup().get();
        EditText name = activity.findViewById(R.id.name);
        EditText query = activity.findViewById(R.id.message);
        int requests = backend.requests.size();
        activity.findViewById(R.id.submitBtn).performClick();
        assertEquals("Enter Name", name.getError().toString());
        name.setText("Asha");
        activity.findViewById(R.id.submitBtn).performClick();
        assertEquals("Enter your Query", query.getError().toString());
        assertEquals(requests, backend.requests.size());

        query.setText("My card was charged twice");
        activity.findViewById(R.id.submitBtn).performClick();
        await("registered", activity::isFinishing);
        assertEquals("true", prefs("guestsession"));
        assertEquals("T-7", prefs("ticketId"));
        Robolectric.buildService(KapchatService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await("guest connected", () -> KapchatConnection.connection != null && KapchatConnection.connection.isAuthenticated());
        Robolectric.buildActivity(KapchatScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(awaitToSupport("My card was charged twice").getFrom().toString().startsWith("kapguest@localhost"));
    }

    @Test
    public void notifiesWhileTheScreenIsAway() throws Exception {
        loginAndOpenChat().pause().stop();
        supportSays(chatBody("Your refund is done", ""));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(manager).getNotification(0) != null
                && "Your refund is done".contentEquals(shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        PendingIntent open = shadowOf(manager).getNotification(0).contentIntent;
        assertEquals(KapchatScreenActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        assertTrue((shadowOf(open).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    /** What HelpPresenter does for the signed-in user, then the system's part: the service and the screen. */
    ActivityController<KapchatScreenActivity> loginAndOpenChat() {
        String[] result = new String[1];
        KapchatHelper.login(app, "user-42", SUPPORT_KEY, ENCRYPTION_KEY, r -> {
            result[0] = r;
            if ("success".equals(r.toLowerCase())) {
                KapchatHelper.openChat(app);
            }
        });
        await("login", () -> result[0] != null);
        assertEquals("success", result[0]);
        chatService = Robolectric.buildService(KapchatService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        await("XMPP session and archive sync", () -> KapchatConnection.connection != null && KapchatConnection.connection.isAuthenticated()
                && prefs("firstIndex") != null);
        return Robolectric.buildActivity(KapchatScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** KapchatDatabaseInstance keeps its helper in a static field, which outlives each test's application. */
    static void forgetDatabase() throws Exception {
        Field instance = KapchatDatabaseInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 320);
    }

    static XMPPTCPConnection connect(String account) throws Exception {
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account, account + "-pass").setXmppDomain("localhost")
                .setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222).setResource("test").build());
        connection.connect().login();
        return connection;
    }

    void supportSays(String body) throws Exception {
        Message message = new Message(JidCreate.from("kapuser@localhost"), Message.Type.chat);
        message.setBody(body);
        support.sendStanza(message);
    }

    static String chatBody(String text, String attachment) {
        return "{\"key\":\"kapchat\",\"type\":\"SUPPORT\",\"supportChatMessage\":{\"sentDate\":" + (System.currentTimeMillis() + sent++)
                + ",\"fromJid\":\"support\",\"message\":\"" + text + "\"" + attachment + "}}";
    }

    Message awaitToSupport(String part) {
        Message[] found = new Message[1];
        await("support gets " + part, () -> {
            for (Message message; (message = toSupport.poll()) != null; ) {
                if (message.getBody() != null && message.getBody().contains(part)) {
                    found[0] = message;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    String prefs(String key) {
        return app.getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString(key, null);
    }

    static ArrayList<KapchatMessageList> shownMessages(KapchatScreenActivity screen) {
        return ((KapchatListAdapter) ((RecyclerView) screen.findViewById(R.id.chatListView)).getAdapter()).messages;
    }

    static KapchatMessageList shown(KapchatScreenActivity screen, String text) {
        for (KapchatMessageList message : shownMessages(screen)) {
            if (text.equals(message.getMessage())) {
                return message;
            }
        }
        return null;
    }

    /** The stored rows, newest first. */
    ArrayList<KapchatMessageList> storedMessages() {
        ArrayList<KapchatMessageList> rows = new ArrayList<>();
        try (Cursor cursor = KapchatDatabaseInstance.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT message, messagestatus, download, downloadpath FROM kapchatmessages ORDER BY conversationid DESC", null)) {
            while (cursor.moveToNext()) {
                KapchatMessageList row = new KapchatMessageList();
                row.setMessage(cursor.getString(0));
                row.setStatus(cursor.getString(1));
                row.setPayload(cursor.getString(2));
                row.setThreadId(cursor.getString(3));
                rows.add(row);
            }
        }
        return rows;
    }

    KapchatMessageList stored(String text) {
        for (KapchatMessageList row : storedMessages()) {
            if (text.equals(row.getMessage())) {
                return row;
            }
        }
        return null;
    }

    /** Runs the main looper, as the system would, until the condition holds (about 30 s at most). */
    static void await(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }
}
