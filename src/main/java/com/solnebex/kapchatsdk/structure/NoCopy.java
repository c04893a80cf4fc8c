package com.solnebex.kapchatsdk.structure;

import org.jivesoftware.smack.packet.ExtensionElement;

/**
 * Extension element for saying
 * to the server to not make a copy of the message.
 * */
public class NoCopy implements ExtensionElement {



    @Override
    public String getElementName() {
        return "no-copy";
    }

    @Override
    public String getNamespace() {
        return "no-copy";
    }

    @Override
    public CharSequence toXML() {
        // Fixed XML in the hints namespace; getNamespace reports "no-copy" instead.
        return "<no-copy xmlns='urn:xmpp:hints'/>";
    }
}
