package com.solnebex.kapchatsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.solnebex.kapchatsdk.database.KapchatDatabaseInstance;
import com.solnebex.kapchatsdk.interfaces.IkapchatMessages;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The chat screen's local history: pages of 20, newest first, then older pages in time order. */
@RunWith(RobolectricTestRunner.class)
public class LocalHistoryTest {
    private final ArrayList<KapchatMessageList> received = new ArrayList<>();
    private final ArrayList<KapchatMessageList> loaded = new ArrayList<>();

    private final IkapchatMessages listener = new IkapchatMessages() {
        @Override public void onLoadingChanged(Boolean isloading) { }
        @Override public void onIdsLoaded(Boolean isloadable, ArrayList<String> ids) { }
        @Override public void onMessagesLoaded(ArrayList<KapchatMessageList> page) { loaded.addAll(page); }
        @Override public void onMessagesUpdated(Boolean isupdated, ArrayList<KapchatMessageList> page) { }
        @Override public void onMessagesReceived(ArrayList<KapchatMessageList> page) { received.addAll(page); }
    };

    @Test
    public void pagesThroughStoredMessages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 25; i++) {
            KapchatDatabaseInstance.getInstance(context).insertMessage("user@chat", "support@chat",
                    String.valueOf(1000 + i), "text " + i, "2", "1", "0", "0", "0", "0", new byte[0], "s" + i);
        }
        new KapchatReadMessages(context, listener, 0).execute().get();
        new KapchatReadMessages(context, listener, 20).execute().get();
        ShadowLooper.idleMainLooper();

        assertEquals(20, received.size());
        assertEquals("text 24", received.get(0).message);
        assertEquals(5, loaded.size());
        assertEquals("text 0", loaded.get(0).message);
        assertEquals("text 4", loaded.get(4).message);
    }
}
