package com.solnebex.kapchatsdk.structure;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Extension element used for
 * saying to the server not to be permanent
 * the message.
 * */
public class NoPermanantStoreElement implements ExtensionElement {



    @Override
    public String getElementName() {
        return "no-permanent-store";
    }

    @Override
    public String getNamespace() {
        return "no-permanent-store";
    }

    @Override
    public CharSequence toXML() {
        // Fixed XML in the hints namespace; getNamespace reports "no-permanent-store", not the
        // xmlns written.
        return "<no-permanent-store xmlns='urn:xmpp:hints'/>";
    }
}
