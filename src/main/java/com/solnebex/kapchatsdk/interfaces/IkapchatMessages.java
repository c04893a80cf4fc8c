package com.solnebex.kapchatsdk.interfaces;

import com.solnebex.kapchatsdk.KapchatMessageList;

import java.util.ArrayList;

/**
 * Inteface  for the callback from the Kapchat db for the  getting conversation Ids , messages , notifying changes to view.
 */
public interface IkapchatMessages {
    void onLoadingChanged(Boolean isloading);
    void onIdsLoaded(Boolean isloadable, ArrayList<String> ids);
    void onMessagesLoaded(ArrayList<KapchatMessageList> datafordb);
    void onMessagesUpdated(Boolean isupdated, ArrayList<KapchatMessageList> datafordb);
    void onMessagesReceived(ArrayList<KapchatMessageList> messageLists);

}
