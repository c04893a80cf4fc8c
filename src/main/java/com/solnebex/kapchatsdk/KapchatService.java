/*
 * Keeps an XMPP support-chat session alive from an Android foreground service and copies its chat
 * traffic into the app's local message store. onStartCommand saves the account from the start
 * intent into the "kapchatpreference" shared preferences and calls startConnection, which runs
 * KapchatConnect on a thread pool to build a Smack TCP connection and store it in the shared
 * static KapchatConnection.connection. The connection listener logs in once the stream is up,
 * turns on carbons and ping, and after authentication sends presence and pulls missed messages
 * from the server's message archive into storeArchivedMessages. Live chat stanzas flow from
 * registerStanzaListener into handleIncomingMessage, which parses the JSON body with Gson into
 * KapchatMessageList rows for KapchatMessageInsertion and sends broadcasts to the UI. The static
 * connecting flag and the close callbacks coordinate reconnects, so a connect attempt is started
 * only while the service runs, a network is up and a user is stored.
 */
package com.solnebex.kapchatsdk;

import android.app.Service;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import com.solnebex.kapchatsdk.structure.KapchatQANotification;
import com.solnebex.kapchatsdk.structure.MarkableElement;
import com.solnebex.kapchatsdk.structure.Received;

import de.measite.minidns.DNSClient;

import de.measite.minidns.dnsserverlookup.AndroidUsingExec;

import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.carbons.CarbonManager;
import org.jivesoftware.smackx.carbons.packet.CarbonExtension;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.forward.packet.Forwarded;
import org.jivesoftware.smackx.forward.provider.ForwardedProvider;
import org.jivesoftware.smackx.mam.MamManager;
import org.jivesoftware.smackx.mam.element.MamFinIQ;
import org.jivesoftware.smackx.mam.element.MamPrefsIQ;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.rsm.packet.RSMSet;
import org.jivesoftware.smackx.xdata.FormField;
import org.jivesoftware.smackx.xdata.packet.DataForm;

public class KapchatService extends Service {
    /**
     * Set true just before a connect attempt is launched (startConnection, onStartCommand) and
     * cleared in onPostExecute, the connected callback and both close callbacks; the ping-failed
     * handler and onStartCommand test it so they do not launch a second KapchatConnect while one
     * is pending. It is a boxed Boolean read with !, so it must never be set to null.
     */
    public static Boolean connecting = false;
    /** True from the service's creation to its destruction. */
    public static boolean isRunning = false;
    /**
     * Parses the stored "lastLogout" value in the authenticated callback; every writer formats
     * with a fresh SimpleDateFormat using this same pattern, so the pattern here must change
     * together with them or the parse throws and the archive fetch is skipped.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered; clients drive the service only through start intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The close callbacks read this flag to decide whether to reconnect, so it must be true
        // before any connection can be opened.
        isRunning = true;

        // These are static defaults applied to every XMPPTCPConnection built afterwards, so they
        // must be set before KapchatConnect creates one; a dropped session is replaced by a fresh
        // connection from startConnection rather than resumed.
        XMPPTCPConnection.setUseStreamManagementDefault(false);
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);

        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        RingtoneManager.getRingtone(getApplicationContext(), notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing isRunning before disconnecting matters: the disconnect fires connectionClosed,
        // which checks isRunning and would otherwise start a new connection for a service that is
        // going away.
        isRunning = false;
        if (KapchatConnection.connection != null) {
            KapchatConnection.connection.disconnect();
            // Nulling the shared reference makes the next onStartCommand treat the service as
            // disconnected and connect again.
            KapchatConnection.connection = null;
        }
    }


    /**
     * Builds a new XMPPTCPConnection from the given credentials and opens the stream off the main
     * thread; login is not done here but in the connected callback registered before connect().
     * Only doInBackground touches the network, while onPostExecute runs on the main thread after
     * it returns.
     */
    public class KapchatConnect extends AsyncTask<Void, Void, Void> {
        String userName = "";
        String password = "";

        public KapchatConnect(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared whether the attempt succeeded or failed, so a later ping failure or start
            // intent can try again.
            connecting = false;
            if (KapchatConnection.connection != null && KapchatConnection.connection.isConnected()) {
                KapchatConnection.connection.isAuthenticated();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // With a null or empty user name or password the task does nothing and the shared
                // connection is left as it was; onPostExecute still clears connecting.
                if (userName != null && !userName.equalsIgnoreCase("") && password != null && !password.equalsIgnoreCase("")) {
                    
                    // The resource name is generated once and reused on every later connect so the
                    // server sees the same resource; nextInt(900000) + 100000 always yields six
                    // digits in 100000..999999, giving for example "CMApp-android-mobile-123456"
                    // when no "resourcePrefix" is stored.
                    if (getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("kapchatresource", "").equalsIgnoreCase("")) {
                        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).edit();
                        // isTablet decides between the "-android-tablet-" and "-android-mobile-"
                        // parts of the name.
                        if (isTablet(getApplicationContext())) {
                            editor.putString("kapchatresource", "" + getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("resourcePrefix", "CMApp") + "-android-tablet-" + (new Random().nextInt(900000) + 100000));
                        } else {
                            editor.putString("kapchatresource", "" + getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("resourcePrefix", "CMApp") + "-android-mobile-" + (new Random().nextInt(900000) + 100000));
                        }
                        // commit writes synchronously, so the new resource is already stored when
                        // the builder below reads "kapchatresource"; blocking is acceptable
                        // because this runs on the background thread.
                        editor.commit();
                    }
                    // xmppHost supplies the XMPP domain while chatHost is resolved by
                    // InetAddress.getByName into the socket address; an unresolvable host throws
                    // here and ends in the catch below.
                    DomainBareJid serviceName = JidCreate.domainBareFrom(KapchatHelper.xmppHost);

                    // Port 5222 with SecurityMode.required means the connect fails unless the
                    // server offers TLS; the resource comes from the preference written just
                    // above.
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder().setUsernameAndPassword(userName, password)
                            .setServiceName(serviceName).setHostAddress(InetAddress.getByName(KapchatHelper.chatHost))
                            .setPort(5222).setDebuggerEnabled(false).setResource(getSharedPreferences("kapchatpreference", Context.MODE_PRIVATE).getString("kapchatresource", "")).setXmppDomain(serviceName).setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                            .build();

                    // Each run stores a brand-new connection in the shared static field that the
                    // listeners, the ping handler and onDestroy all read.
                    KapchatConnection.connection = new XMPPTCPConnection(config);
                    // Replies to requests such as login and the archive queries are awaited for up
                    // to 15 seconds (1000 * 15 milliseconds) before Smack gives up.
                    KapchatConnection.connection.setPacketReplyTimeout(1000 * 15);
                    // re-register the exec based DNS server lookup
                    DNSClient.removeDNSServerLookupMechanism(AndroidUsingExec.INSTANCE);
                    DNSClient.addDnsServerLookupMechanism(AndroidUsingExec.INSTANCE);
                    // The listener must be attached before connect() so the connected callback,
                    // which performs the login, is not missed.
                    registerConnectionListener();

                    // connect() blocks until the stream is established and then fires the
                    // connected callback on the listener registered above.
                    KapchatConnection.connection.connect();
                }
            } catch (Exception e) {
                System.out.println("###### crash is here 5 : " + e.getMessage());
                e.printStackTrace();
                // Any failure (DNS, TLS, socket) drops the reference, so onStartCommand sees no
                // connection and will start a new attempt on the next start intent.
                KapchatConnection.connection = null;
            }

            return null;
        }

    }


    /**
     * Attaches the listener that drives each session: connected registers the stanza listener,
     * logs in and sets up carbons and ping; authenticated sends presence, notifies the UI and
     * syncs the archive; both close callbacks clear the shared connection and reconnect. Does
     * nothing when no connection exists yet.
     */
    public void registerConnectionListener() {
        if (KapchatConnection.connection != null) {
            KapchatConnection.connection.addConnectionListener(new ConnectionListener() {
                @Override
                public void authenticated(XMPPConnection connection, boolean resumed) {
                    // An available presence marks the session online so the server starts routing
                    // chat messages to this resource.
                    final Presence presence = new Presence(Presence.Type.available);
                    presence.setStatus("online");


                    // Registers parsers for forwarded stanzas (used by archive results and
                    // carbons) and chat-marker markable elements; handleIncomingMessage casts the
                    // "markable" extension to MarkableElement, which depends on this registration
                    // having happened.
                    ProviderManager.addExtensionProvider("forwarded","urn:xmpp:forward:0", new ForwardedProvider());
                    ProviderManager.addExtensionProvider("markable","urn:xmpp:chat-markers:0", new MarkableElement.Provider());

                    try{
                        // Presence goes out before the broadcast, and a failure here skips the
                        // broadcast but not the archive sync below.
                        KapchatConnection.connection.sendStanza(presence);

                        Bundle bundle = new Bundle();

                        bundle.putString("chatlistener", "yes");

                        // The "chatlistener" = "yes" extra tells the UI that the session is
                        // authenticated; the intent carries no package, so any receiver registered
                        // for this action gets it.
                        Intent intent = new Intent("com.solnebex.kapchatupdate");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                    // The created object is not kept, so any work it does must come from its
                    // constructor.
                    new KapchatOfflineMessage(getApplicationContext(), "");


                    try {
                        // The archive sync runs only when the server supports message archiving;
                        // any exception anywhere in this block is caught at the end and only
                        // logged, leaving the session itself up.
                        MamManager mamManager = MamManager.getInstanceFor(KapchatConnection.connection);
                        if (mamManager.isSupportedByServer()) {

                            SharedPreferences prefs = getSharedPreferences("kapchatpreference", MODE_PRIVATE);
                            String lastLogoutTime = prefs.getString("lastLogout", "");
                            // The server's existing "never" list is kept, the "always" list is
                            // replaced by the support JID and the user's own bare JID, and the
                            // default becomes "always"; valueOf needs the exact enum constant
                            // name, and a mismatch would throw into the catch and skip the fetch.
                            MamPrefsIQ mamArchivingPreferences = mamManager.retrieveArchivingPreferences().mamPrefs;
                            List<Jid> neverJids = mamArchivingPreferences.getNeverJids();

                            List<Jid> jids = new ArrayList<Jid>();
                            // supportId is stored with the domain suffix already appended by
                            // onStartCommand, while the user's JID is built here from userName
                            // plus xmppDomain.
                            Jid supportJid =  JidCreate.bareFrom(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                            jids.add(supportJid);

                            Jid userJid =  JidCreate.bareFrom(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + KapchatHelper.xmppDomain);
                            jids.add(userJid);

                            mamManager.updateArchivingPreferences(jids, neverJids, MamPrefsIQ.DefaultBehavior.valueOf("always"));

                            // A stored "lastLogout" means an earlier session existed, so a
                            // time-window query is used; without it the latest page of the support
                            // conversation is fetched instead.
                            if (!lastLogoutTime.equalsIgnoreCase("")) {
                                // query the archive from shortly before the last logout until a few minutes from now
                                Date lastLogoutTimeDt = dateFormat.parse(lastLogoutTime);
                                final Date currentDt = new Date();
                                Calendar endTimeCal = Calendar.getInstance();
                                endTimeCal.setTime(currentDt);
                                endTimeCal.add(Calendar.MINUTE, 5);

                                Calendar startTimeCal = Calendar.getInstance();
                                startTimeCal.setTime(lastLogoutTimeDt);
                                // The window is widened at both ends: a last logout at 10:00:00
                                // with the current time 12:00:00 queries from 09:58:00 to
                                // 12:05:00; the overlap this causes is filtered by the stanza-id
                                // check below.
                                startTimeCal.add(Calendar.MINUTE, -2);


                                MamManager.MamQueryResult mamQueryResult = mamManager.queryArchive(startTimeCal.getTime(), endTimeCal.getTime());

                                prefs = getSharedPreferences("kapchatpreference", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The marker is moved to now before the results are stored, so the
                                // next login's window starts from this sync even if storing fails.
                                editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                                editor.commit();

                                if (mamQueryResult != null) {
                                    List<Forwarded> forwardedList = mamQueryResult.forwardedMessages;
                                    if (forwardedList != null && forwardedList.size() > 0) {
                                        ArrayList<Message> messageArrayList = new ArrayList<>();
                                        ArrayList<DelayInformation> delayInformationArrayList = new ArrayList<>();
                                        for (int i = 0; i < forwardedList.size(); i++) {
                                            Message archived = (Message) forwardedList.get(i).getForwardedStanza();
                                            DelayInformation delayInformation = forwardedList.get(i).getDelayInformation();


                                            /**
                                             * duplication check logic for mam start
                                             * */
                                            if (archived.getStanzaId() != null) {
                                                // Messages without a stanza id are dropped, the
                                                // first one is always kept, and later ones are kept
                                                // only if no earlier kept message has the same id
                                                // (compared case-insensitively); ids A, B, A give A,
                                                // B. Both lists grow together, so a message and its
                                                // delay information share an index.
                                                if (i > 0) {
                                                    int found = 0;
                                                    for (int j = 0; j < messageArrayList.size(); j++) {
                                                        if (messageArrayList.get(j) != null && archived.getStanzaId().equalsIgnoreCase(messageArrayList.get(j).getStanzaId())) {
                                                            found = 1;
                                                            break;
                                                        }
                                                    }
                                                    if (found == 0) {
                                                        messageArrayList.add(archived);
                                                        delayInformationArrayList.add(delayInformation);
                                                    }
                                                } else {
                                                    messageArrayList.add(archived);
                                                    delayInformationArrayList.add(delayInformation);
                                                }
                                            }
                                            /**
                                             * duplication check logic for mam end
                                             * */
                                        }
                                        if (messageArrayList.size() > 0) {
                                            // The window result is stored with isMultiple true,
                                            // while the first-run page further down passes false.
                                            storeArchivedMessages(messageArrayList, delayInformationArrayList, true);
                                        }
                                    }
                                }
                            } else {
                                /**
                                 * if lastLogoutTime is empty then check for last 30 messages using query
                                 * */
                                DataForm dataForm = new DataForm(DataForm.Type.submit);

                                FormField formField = new FormField(FormField.FORM_TYPE);
                                formField.setType(FormField.Type.hidden);
                                formField.addValue("urn:xmpp:mam:1");
                                dataForm.addField(formField);

                                FormField withField = new FormField("with");
                                withField.addValue(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("supportId", ""));
                                dataForm.addField(withField);

                                // A page of at most 30 items with an empty "before" value asks for
                                // the last page of the result set under the result set management
                                // protocol, so this returns the newest 30 messages with the
                                // support JID.
                                RSMSet rsmSet = new RSMSet(30, "", RSMSet.PageDirection.before);
                                MamManager.MamQueryResult mamQueryResult = mamManager.page(dataForm, rsmSet);

                                prefs = getSharedPreferences("kapchatpreference", MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                // The marker is written right after the query, so the next login
                                // takes the time-window branch above.
                                editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
                                editor.commit();

                                if (mamQueryResult != null) {
                                    List<Forwarded> forwardedList = mamQueryResult.forwardedMessages;

                                    MamFinIQ mamFinIQ = mamQueryResult.mamFin;
                                    // The RSM "first" id of the returned page is saved as
                                    // "firstIndex"; when getFirst returns null the concatenation
                                    // stores the text "null".
                                    if (mamFinIQ != null && mamFinIQ.getRSMSet() != null) {

                                        SharedPreferences.Editor firstIndexEditor = prefs.edit();
                                        firstIndexEditor.putString("firstIndex", "" + mamFinIQ.getRSMSet().getFirst());
                                        firstIndexEditor.commit();


                                    }

                                    ArrayList<Message> messageArrayList = new ArrayList<>();
                                    ArrayList<DelayInformation> delayInformationArrayList = new ArrayList<>();
                                    for (int i = 0; i < forwardedList.size(); i++) {
                                        Message archived = (Message) forwardedList.get(i).getForwardedStanza();
                                        DelayInformation delayInformation = forwardedList.get(i).getDelayInformation();


                                        /**
                                         * duplication check logic for mam start
                                         * */
                                        if (archived.getStanzaId() != null) {
                                            // Same stanza-id filter as the time-window branch:
                                            // entries without an id are skipped and repeats of an
                                            // already kept id are dropped, keeping both lists
                                            // index-aligned.
                                            if (i > 0) {
                                                int found = 0;
                                                for (int j = 0; j < messageArrayList.size(); j++) {
                                                    if (messageArrayList.get(j) != null && archived.getStanzaId().equalsIgnoreCase(messageArrayList.get(j).getStanzaId())) {
                                                        found = 1;
                                                        break;
                                                    }
                                                }
                                                if (found == 0) {
                                                    messageArrayList.add(archived);

                                                    delayInformationArrayList.add(delayInformation);
                                                }
                                            } else {
                                                messageArrayList.add(archived);

                                                delayInformationArrayList.add(delayInformation);
                                            }
                                        }
                                        /**
                                         * duplication check logic for mam end
                                         * */
                                    }
                                    if (messageArrayList.size() > 0) {
                                        // Only deduplicated messages reach storage, and nothing is
                                        // stored when every entry was filtered out.
                                        storeArchivedMessages(messageArrayList, delayInformationArrayList, false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }



                @Override
                public void connected(XMPPConnection connection) {
                    // The stanza listener is added before login so no chat message that arrives
                    // right after authentication is missed; the login reads the same preference
                    // credentials that startConnection passed to KapchatConnect.
                    connecting = false;
                    registerStanzaListener();

                    // Advertising the carbons and offline features through service discovery lets
                    // the server and peers see that this client handles them.
                    ServiceDiscoveryManager serviceDiscoveryManager = ServiceDiscoveryManager.getInstanceFor(KapchatConnection.connection);
                    serviceDiscoveryManager.addFeature("urn:xmpp:carbons:2");
                    serviceDiscoveryManager.addFeature("http://jabber.org/protocol/offline");
                    try {
                        KapchatConnection.connection.login(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", ""), getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("password", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        CarbonManager carbonManager = CarbonManager.getInstanceFor(KapchatConnection.connection);
                        // With carbons on, messages this account exchanges through its other
                        // resources arrive here wrapped in a carbon extension, which
                        // registerStanzaListener unwraps.
                        carbonManager.enableCarbons();

                        PingManager pingManager = PingManager.getInstanceFor(KapchatConnection.connection);
                        // The product evaluates to 150000 and sets how often the ping manager
                        // checks the server.
                        pingManager.setPingInterval(1000 * 60 * 2 + 1000 * 30);
                        pingManager.registerPingFailedListener(new PingFailedListener() {
                            @Override
                            public void pingFailed() {
                                // Reconnects only when a network is up, no connect is already
                                // pending and a user is stored; with no network the failed
                                // connection is left alone.
                                if (isNetworkAvailable(getApplicationContext()) && !connecting && !getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "").equalsIgnoreCase("")) {
                                    if (KapchatConnection.connection != null) {
                                        KapchatConnection.connection.disconnect();
                                    }
                                    // connecting is read again because the disconnect just above
                                    // may already have run connectionClosed, whose startConnection
                                    // call sets the flag.
                                    if (!connecting) {
                                        startConnection();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void connectionClosed() {
                    // Dropping the shared reference lets onStartCommand treat the service as
                    // disconnected; a reconnect is started only while the service is still running
                    // (not after onDestroy), a network is up and a user is stored.
                    connecting = false;
                    KapchatConnection.connection = null;
                    if (isRunning && isNetworkAvailable(getApplicationContext())) {
                        if (!connecting && !getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "").equalsIgnoreCase("")) {
                            startConnection();
                        }
                    }
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    // Error closes follow the same rules as a normal close: clear the reference
                    // and reconnect through startConnection when the service runs, a network is up
                    // and a user is stored.
                    connecting = false;
                    KapchatConnection.connection = null;
                    if (isRunning && isNetworkAvailable(getApplicationContext())) {
                        if (!connecting && !getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "").equalsIgnoreCase("")) {
                            startConnection();
                        }
                    }


                }

                // These callbacks take no action; reconnecting is handled by the two close
                // callbacks above through startConnection.
                @Override
                public void reconnectionSuccessful() {

                }

                @Override
                public void reconnectionFailed(Exception e) {

                }

                @Override
                public void reconnectingIn(int seconds) {

                }
            });
        }
    }

    /**
     * Holds the chat most recently created to send a delivery marker; it is replaced on every
     * marker sent.
     */
    Chat chat = null;

    /**
     * Turns one chat stanza into local rows and broadcasts: the body must be JSON for
     * KapchatMessageParsing, so a non-JSON body makes Gson throw into the final catch and the
     * message is ignored. Non-trigger messages become a stored row or a notification broadcast,
     * and TRIGGER messages replace the pending question kept under "QUESTION_ANSWER_JSON". Carbon
     * copies arrive with isCarbonEnabled true and get no delivery marker.
     */
    public void handleIncomingMessage(Message message, boolean isCarbonEnabled) {

        if (message.getBody() != null && !message.getBody().equalsIgnoreCase("")) {
            try {
                KapchatMessageParsing kapchatMessageParsing = new Gson().fromJson(message.getBody(), KapchatMessageParsing.class);
                // A null type also takes this branch, because "TRIGGER".equalsIgnoreCase(null) is
                // false.
                if (kapchatMessageParsing != null && !"TRIGGER".equalsIgnoreCase(kapchatMessageParsing.getType())) {
                    KapchatSendMessageStructure kapchatSendMessageStructure = kapchatMessageParsing.getChatMessage();
                    if (kapchatSendMessageStructure != null) {

                        ArrayList<KapchatMessageList> kapchatMessageLists = new ArrayList<>();
                        kapchatMessageLists.clear();
                        KapchatMessageList kapchatMessageList = new KapchatMessageList();
                        boolean isNotification = false;
                        // The text is the plain message when no notification is attached and the
                        // notification text otherwise; with both missing the row keeps no message
                        // text.
                        if (kapchatSendMessageStructure.getMessage() != null && kapchatSendMessageStructure.getNotification() == null) {
                            kapchatMessageList.setMessage(kapchatSendMessageStructure.getMessage());

                        } else if (kapchatSendMessageStructure.getNotification() != null) {
                            isNotification = true;
                            kapchatMessageList.setMessage(kapchatSendMessageStructure.getNotification().getText());
                        }
                        // For notifications this sent time is replaced by the local receive time
                        // further down.
                        kapchatMessageList.setTimestamp("" + kapchatSendMessageStructure.getSentDate());
                        String msgFrom = message.getFrom().toString();
                        // Element 0 is the sender's bare JID, the part before the resource, which
                        // decides between incoming and own messages below.
                        String[] msgFromArray = msgFrom.split("/");
                        if (isNotification) {
                            // A persistent notification is handled like a regular message (stored,
                            // no notification broadcast) but keeps type "3" and its addressing; a
                            // non-persistent one is only broadcast and never stored.
                            if (kapchatSendMessageStructure.getNotification() != null && kapchatSendMessageStructure.getNotification().isPersistent()) {
                                isNotification = false;
                            }
                            kapchatMessageList.setTo("" + kapchatSendMessageStructure.getFromJid());
                            kapchatMessageList.setFrom(message.getTo().toString());
                            kapchatMessageList.setMessageType("3");
                            kapchatMessageList.setTimestamp("" + new Date().getTime());
                        } else {
                            // A sender other than the user's own bare JID makes the row type "1"
                            // with the payload's fromJid as sender; the user's own JID, as on a
                            // carbon of a message sent elsewhere, makes it type "2" with fromJid
                            // as recipient.
                            if (!msgFromArray[0].equalsIgnoreCase(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "") + KapchatHelper.xmppDomain)) {
                                kapchatMessageList.setFrom("" + kapchatSendMessageStructure.getFromJid());
                                kapchatMessageList.setTo(message.getTo().toString());
                                kapchatMessageList.setMessageType("1");
                            } else {
                                kapchatMessageList.setTo("" + kapchatSendMessageStructure.getFromJid());
                                kapchatMessageList.setFrom(message.getTo().toString());
                                kapchatMessageList.setMessageType("2");
                            }
                        }
                        // Payload and thread id are always "0" and status starts at "1"; a message
                        // with a mime value gets status "9", that mime as group id and its label
                        // as text, replacing any message text set above.
                        kapchatMessageList.setPayload("0");
                        kapchatMessageList.setThreadId("0");
                        kapchatMessageList.setStatus("1");
                        if (kapchatSendMessageStructure.getMime() != null) {
                            kapchatMessageList.setGroupId("" + kapchatSendMessageStructure.getMime());
                            kapchatMessageList.setStatus("9");

                            kapchatMessageList.setMessage("" + kapchatSendMessageStructure.getLabel());
                        } else {
                            kapchatMessageList.setGroupId("0");
                        }
                        if (kapchatSendMessageStructure.getUrl() != null) {
                            kapchatMessageList.setSubject("" + kapchatSendMessageStructure.getUrl());
                        } else {
                            kapchatMessageList.setSubject("0");
                        }
                        // Rows always carry a one-byte array holding 0 and the stanza's own id,
                        // which is also written to "laststanzaid" below.
                        kapchatMessageList.setData(new byte[]{0});
                        kapchatMessageList.setStanzaId(message.getStanzaId());
                        // Type "1" is only assigned when isNotification is false, so this fires
                        // for every message that will be stored, and only when the "popupPresent"
                        // preference is "yes".
                        if (kapchatMessageList.getMessageType().equalsIgnoreCase("1") || !isNotification) {

                            if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("popupPresent", "").equalsIgnoreCase("yes")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("isShowNotification", "No");
                                Intent intent = new Intent("com.solnebex.NOTIFICATION_RECEIVED");
                                intent.putExtras(bundle);
                                sendBroadcast(intent);
                            }
                        }

                        if (!isNotification) {
                            // Only stored messages enter the list; non-persistent notifications
                            // leave it empty.
                            kapchatMessageLists.add(kapchatMessageList);
                        } else {
                            /**
                             * for notification
                             * */
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", "" + kapchatSendMessageStructure.getNotification().getText());
                            bundle.putString("isShowNotification", "yes");
                            Intent intent = new Intent("com.solnebex.NOTIFICATION_RECEIVED");
                            // Unlike the other broadcasts here, this one is limited to the app's
                            // own package.
                            intent.setPackage(getPackageName());
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                        }

                        // Insertion runs on the thread pool with isMultiple true, and is still
                        // started when the list is empty.
                        new KapchatMessageInsertion(getApplicationContext(),null, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, kapchatMessageLists);

                        /**
                         * saving time and stanza id
                         * */
                        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                        final Date currentDt = new Date();
                        editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(currentDt));
                        editor.putString("laststanzaid", message.getStanzaId());
                        editor.commit();

                        /*marker*/
                        if (message.getExtension("markable") != null && !isCarbonEnabled) {
                            try {
                                MarkableElement markableElement = (MarkableElement) message.getExtension("markable");
                                if (markableElement != null) {
                                    Message markerMessage = new Message();

                                    markerMessage.setBody("");
                                    markerMessage.setType(Message.Type.chat);
                                    // The marker reuses the incoming stanza id and carries a
                                    // Received element with the markable id of the message being
                                    // acknowledged.
                                    markerMessage.setStanzaId(message.getStanzaId());
                                    markerMessage.addExtension(new Received(markableElement.getMarkableId()));
                                    String to = kapchatSendMessageStructure.getFromJid() + "";


                                    // The domain suffix is appended only when the payload's
                                    // fromJid does not already contain it, so both short names and
                                    // full JIDs end up as a full bare JID.
                                    if (!to.contains("" + KapchatHelper.xmppDomain)) {
                                        to = to + KapchatHelper.xmppDomain;
                                    }
                                    EntityBareJid jid = JidCreate.entityBareFrom(to);
                                    ChatManager chatManager = ChatManager.getInstanceFor(KapchatConnection.connection);
                                    // A new chat is created for each marker through the legacy
                                    // ChatManager, and its listener callbacks take no action on
                                    // replies.
                                    chat = chatManager.createChat(jid, new ChatStateListener() {

                                        @Override
                                        public void stateChanged(Chat chat, ChatState state, Message message) {

                                        }

                                        @Override
                                        public void processMessage(Chat chat, Message message) {
                                            try {
                                            } catch (Exception e) {
                                                System.out.println("######### crzsh here3 : " + e.getMessage());
                                            }
                                        }
                                    });

                                    chat.sendMessage(markerMessage);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // After any non-trigger message, even one without a chat payload, a pending
                    // question is flushed into the message store, the preference is cleared and
                    // the UI is told through "isTriggerNotification" = "no"; with nothing pending
                    // the method returns here.
                    if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "").equalsIgnoreCase("")) {
                        return;
                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                        if (!getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "").equalsIgnoreCase("")) {
                            insertQANotification(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", ""));
                        }

                        editor.putString("QUESTION_ANSWER_JSON", "");
                        editor.commit();

                        Bundle bundle = new Bundle();
                        bundle.putString("isTriggerNotification", "no");
                        Intent intent = new Intent("com.solnebex.NOTIFICATION_RECEIVED");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                } else if (kapchatMessageParsing != null && kapchatMessageParsing.getType().equalsIgnoreCase("TRIGGER")) {
                    try {
                        KapchatQANotification kapchatQANotification = kapchatMessageParsing.getChatTrigger();
                        // Triggers without a question, with an empty question or already answered
                        // are ignored.
                        if (kapchatQANotification == null || kapchatQANotification.getQuestion() == null || kapchatQANotification.getQuestion().equalsIgnoreCase("") || kapchatQANotification.answered) {
                            return;
                        }
                        // The stanza id is kept in localNote, and insertQANotification later uses
                        // it as the stored row's stanza id.
                        kapchatQANotification.setLocalNote(message.getStanzaId());

                        SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                        // Only one question is held pending: an earlier one is written to the
                        // message store before the new one replaces it, and the UI is told through
                        // "isTriggerNotification" = "Yes".
                        if (!getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", "").equalsIgnoreCase("")) {
                            insertQANotification(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("QUESTION_ANSWER_JSON", ""));
                        }
                        editor.putString("QUESTION_ANSWER_JSON", new Gson().toJson(kapchatQANotification));
                        editor.commit();

                        Bundle bundle = new Bundle();
                        bundle.putString("isTriggerNotification", "Yes");
                        Intent intent = new Intent("com.solnebex.NOTIFICATION_RECEIVED");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reports true for screens in the large or extra-large size class; a null context or an
     * exception while reading the configuration gives false.
     */
    public boolean isTablet(Context context) {
        boolean large = false;
        if (context != null) {
            try{
                large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            }catch (Exception e){
                large = false;
            }
        }
        return large;
    }


    /**
     * True only when an active network exists and reports itself connected; the context must not
     * be null.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Sets connecting before launching so callers that check the flag do not launch a second
     * attempt; the thread-pool executor keeps the task from waiting behind other AsyncTasks on the
     * default serial executor.
     */
    public void startConnection() {

        try {
            connecting = true;
            String userName = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "");
            String password = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("password", "");
            new KapchatConnect(userName, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Converts archived messages into rows like handleIncomingMessage, but sends no broadcasts or
     * markers and accepts only bodies starting with "{". TRIGGER entries also become rows: an
     * unanswered question as type "1" from its sender, an answer as type "2" to it. The method has
     * no try block, so a parse error aborts the whole batch and reaches the caller's catch in the
     * authenticated callback before anything is inserted.
     */
    public void storeArchivedMessages(ArrayList<Message> messageArrayList, ArrayList<DelayInformation> delayInformationArrayList, Boolean isMultiple) {
        if (messageArrayList != null && messageArrayList.size() > 0) {
            ArrayList<KapchatMessageList> kapchatMessageLists = new ArrayList<>();
            kapchatMessageLists.clear();
            for (int i = 0; i < messageArrayList.size(); i++) {
                Message message = messageArrayList.get(i);
                if (message.getBody() != null && !message.getBody().equalsIgnoreCase("") && message.getBody().startsWith("{")) {
                    KapchatMessageParsing kapchatMessageParsing = new Gson().fromJson(message.getBody(), KapchatMessageParsing.class);
                    if (kapchatMessageParsing != null && !"TRIGGER".equalsIgnoreCase(kapchatMessageParsing.getType())) {
                        KapchatSendMessageStructure kapchatSendMessageStructure = kapchatMessageParsing.getChatMessage();
                        if (kapchatSendMessageStructure != null) {

                            KapchatMessageList kapchatMessageList = new KapchatMessageList();
                            boolean isNotification = false;
                            if (kapchatSendMessageStructure.getMessage() != null && kapchatSendMessageStructure.getNotification() == null) {
                                kapchatMessageList.setMessage(kapchatSendMessageStructure.getMessage());

                            } else if (kapchatSendMessageStructure.getNotification() != null) {
                                isNotification = true;
                                kapchatMessageList.setMessage(kapchatSendMessageStructure.getNotification().getText());
                            }
                            // Archived notifications keep the payload's sent time; only live
                            // notifications are restamped.
                            kapchatMessageList.setTimestamp("" + kapchatSendMessageStructure.getSentDate());
                            if (isNotification) {
                                if (kapchatSendMessageStructure.getNotification() != null && kapchatSendMessageStructure.getNotification().isPersistent()) {
                                    isNotification = false;
                                }
                                kapchatMessageList.setTo("" + kapchatSendMessageStructure.getFromJid());
                                kapchatMessageList.setFrom(message.getTo().toString());
                                kapchatMessageList.setMessageType("3");
                            } else {
                                // Here the part of fromJid before "/" is compared with the stored
                                // userName as it stands, without appending the domain suffix.
                                if (!kapchatSendMessageStructure.getFromJid().split("/")[0].equalsIgnoreCase(getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", ""))) {
                                    kapchatMessageList.setFrom("" + kapchatSendMessageStructure.getFromJid());
                                    kapchatMessageList.setTo(message.getTo().toString());
                                    kapchatMessageList.setMessageType("1");
                                } else {
                                    kapchatMessageList.setTo("" + kapchatSendMessageStructure.getFromJid());
                                    kapchatMessageList.setFrom(message.getTo().toString());
                                    kapchatMessageList.setMessageType("2");
                                }
                            }
                            kapchatMessageList.setPayload("0");
                            kapchatMessageList.setThreadId("0");
                            kapchatMessageList.setStatus("1");

                            if (kapchatSendMessageStructure.getMime() != null) {
                                kapchatMessageList.setGroupId("" + kapchatSendMessageStructure.getMime());
                                kapchatMessageList.setStatus("9");

                                kapchatMessageList.setMessage("" + kapchatSendMessageStructure.getLabel());
                            } else {
                                kapchatMessageList.setGroupId("0");
                            }
                            if (kapchatSendMessageStructure.getUrl() != null) {
                                kapchatMessageList.setSubject("" + kapchatSendMessageStructure.getUrl());
                            } else {
                                kapchatMessageList.setSubject("0");
                            }
                            kapchatMessageList.setData(new byte[]{0});
                            kapchatMessageList.setStanzaId(message.getStanzaId());
                            // As with live messages, non-persistent notifications are dropped
                            // while persistent ones are stored with type "3".
                            if (!isNotification) {
                                kapchatMessageLists.add(kapchatMessageList);
                            }
                        }
                    } else if (kapchatMessageParsing != null && kapchatMessageParsing.getType().equalsIgnoreCase("TRIGGER")) {

                        KapchatQANotification kapchatQANotification = kapchatMessageParsing.getChatTrigger();

                        if (kapchatQANotification == null) {
                            // Triggers without a payload are skipped, while any other unparsed
                            // type falls to the continue below.
                            continue;
                        }
                        KapchatMessageList kapchatMessageList = new KapchatMessageList();
                        // The stored text is the question while unanswered and the answer once
                        // answered.
                        kapchatMessageList.setMessage(!kapchatQANotification.answered ? kapchatQANotification.getQuestion() : kapchatQANotification.getAnswer());
                        kapchatMessageList.setTimestamp("" + kapchatQANotification.getSendTime());
                        if (!kapchatQANotification.answered) {
                            kapchatMessageList.setFrom("" + kapchatQANotification.getFromJid());
                            kapchatMessageList.setTo(message.getTo().toString());
                            kapchatMessageList.setMessageType("1");
                        } else {
                            kapchatMessageList.setTo("" + kapchatQANotification.getFromJid());
                            kapchatMessageList.setFrom(message.getTo().toString());
                            kapchatMessageList.setMessageType("2");
                        }
                        kapchatMessageList.setPayload("0");
                        kapchatMessageList.setThreadId("0");
                        kapchatMessageList.setStatus("1");
                        kapchatMessageList.setGroupId("0");
                        kapchatMessageList.setSubject("0");


                        kapchatMessageList.setData(new byte[]{0});
                        kapchatMessageList.setStanzaId(message.getStanzaId());
                        kapchatMessageLists.add(kapchatMessageList);

                    } else {
                        continue;
                    }
                }
            }
            // All rows are inserted in one task, and nothing is inserted when every message was
            // filtered out.
            if (kapchatMessageLists.size() > 0) {
                new KapchatMessageInsertion(getApplicationContext(), null, isMultiple).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, kapchatMessageLists);


                // Each pass commits a new "laststanzaid", so the value left is the last row's id:
                // rows with ids A then B leave B, and "lastLogout" ends at the current time.
                for (int jj = 0; jj < kapchatMessageLists.size(); jj++) {
                    SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                    final Date currentDt = new Date();
                    editor.putString("lastLogout", "" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(currentDt));
                    editor.putString("laststanzaid", kapchatMessageLists.get(jj).getStanzaId());
                    editor.commit();
                }
            }
        }
    }

    /**
     * Turns one pending question JSON into a single type "1" row from the question's sender,
     * stored with the stanza id kept in localNote and isMultiple false; an empty string is
     * ignored.
     */
    public void insertQANotification(String questionJson) {
        if (!questionJson.equalsIgnoreCase("")) {
            KapchatQANotification kapchatQANotification = new Gson().fromJson(questionJson, KapchatQANotification.class);
            if (kapchatQANotification != null) {
                ArrayList<KapchatMessageList> kapchatMessageLists = new ArrayList<>();
                kapchatMessageLists.clear();
                KapchatMessageList kapchatMessageList = new KapchatMessageList();

                kapchatMessageList.setTimestamp("" + kapchatQANotification.getSendTime());
                kapchatMessageList.setFrom("" + kapchatQANotification.getFromJid());

                kapchatMessageList.setTo(kapchatQANotification.getToJid());
                kapchatMessageList.setMessageType("1");
                kapchatMessageList.setMessage(kapchatQANotification.getQuestion());
                kapchatMessageList.setPayload("0");
                kapchatMessageList.setThreadId("0");
                kapchatMessageList.setStatus("1");
                kapchatMessageList.setGroupId("0");

                kapchatMessageList.setSubject("0");
                kapchatMessageList.setData(new byte[]{0});
                kapchatMessageList.setStanzaId(kapchatQANotification.getLocalNote());
                kapchatMessageLists.add(kapchatMessageList);
                new KapchatMessageInsertion(getApplicationContext(),null, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, kapchatMessageLists);
            }
        }
    }


    /**
     * Registers a synchronous listener for chat-type messages only; synchronous listeners run on
     * the connection's own processing thread, so the preference commits and broadcasts in
     * handleIncomingMessage run there too. Called from the connected callback before login, once
     * per connection.
     */
    public void registerStanzaListener() {

        KapchatConnection.connection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
                boolean isCarbonEnabled = false;
                Message message = (Message) stanza;



                CarbonExtension carbonExtension = CarbonExtension.from(message);
                // carbon copies carry the actual message as a forwarded stanza
                if (carbonExtension != null) {

                    message = (Message) carbonExtension.getForwarded().getForwardedStanza();
                    String mf = "msg body " + message.getBody();
                    // The flag tells handleIncomingMessage not to send a delivery marker for the
                    // copy.
                    isCarbonEnabled = true;
                }

                handleIncomingMessage(message, isCarbonEnabled);

            }
        }, MessageTypeFilter.CHAT);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start goes to the foreground first, before any early return below.
        startInForeground();

        // Without a connection, account data from the intent is saved only when its user name
        // differs from the stored one; the call then returns without connecting when no user is
        // stored or a connect is already pending.
        if (KapchatConnection.connection == null) {

            if (intent != null && intent.getExtras() != null && intent.getExtras().getString("userName") != null) {
                if (!getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "").equalsIgnoreCase(intent.getExtras().getString("userName"))) {
                    SharedPreferences.Editor editor = getSharedPreferences("kapchatpreference", MODE_PRIVATE).edit();
                    editor.putString("userName", intent.getExtras().getString("userName"));
                    editor.putString("password", intent.getExtras().getString("password"));
                    editor.putString("contactName", intent.getExtras().getString("contactName"));
                    // supportId is stored with the domain suffix appended, so later readers use it
                    // as a full JID.
                    editor.putString("supportId", intent.getExtras().getString("supportId") + KapchatHelper.xmppDomain);
                    editor.putString("kapchatNotificationList", "");
                    // A changed account also gets a fresh resource name, in the same format
                    // KapchatConnect generates.
                    if (isTablet(getApplicationContext())) {
                        editor.putString("kapchatresource", "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("resourcePrefix", "CMApp") + "-android-tablet-" + (new Random().nextInt(900000) + 100000));
                    } else {
                        editor.putString("kapchatresource", "" + getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("resourcePrefix", "CMApp") + "-android-mobile-" + (new Random().nextInt(900000) + 100000));
                    }

                    // A missing extra is stored as the text "null", since the value is
                    // concatenated to an empty string.
                    editor.putString("bucketName", ""+intent.getExtras().getString("bucketName"));
                    editor.putString("uploadSecretKey", ""+intent.getExtras().getString("uploadSecretKey"));
                    editor.putString("uploadAccessKey", ""+intent.getExtras().getString("uploadAccessKey"));
                    editor.commit();
                }
            }

            if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "").equalsIgnoreCase("")) {
                return Service.START_NOT_STICKY;
            }
            if (connecting) {
                return Service.START_NOT_STICKY;
            }
            // Set here so another start intent arriving before startConnection returns sees a
            // pending attempt.
            connecting = true;

            String userName = getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "");

            if (userName == null || userName.equalsIgnoreCase(""))
                return Service.START_NOT_STICKY;




        } else {
            // With a live connection, only a "reconnect" extra starts a new attempt, which
            // replaces the shared connection reference; any other start intent leaves the session
            // as it is.
            if (intent != null && intent.getExtras() != null && intent.getExtras().getString("reconnect") != null) {
                if (getSharedPreferences("kapchatpreference", MODE_PRIVATE).getString("userName", "").equalsIgnoreCase("")) {
                    return Service.START_NOT_STICKY;
                }
                connecting = true;
            } else {
                return Service.START_NOT_STICKY;
            }
        }

        startConnection();

        // Not sticky: if the system kills the process, the service is not recreated until
        // something starts it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * The chat screen starts this service with startForegroundService on API 26 and later, so every
     * start puts it in the foreground with an ongoing notification.
     */
    private void startInForeground() {
        // Notification channels exist only from API 26, so the channel is created there before the
        // notification that refers to it; low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel("0102", "Support chat", NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, "0102")
                .setSmallIcon(R.drawable.kapchatnotification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Support chat")
                .build();
        // The ongoing notification is shown each time a start intent arrives, and the id given to
        // startForeground must be non-zero.
        startForeground(102, notification);
    }

}
