/*
 * Smack extension that writes the empty private element in the carbons namespace, which asks the
 * server not to send carbon copies of this message.
 */
package com.solnebex.kapchatsdk.structure;

import org.jivesoftware.smack.packet.ExtensionElement;

public class NoCarbon implements ExtensionElement {


    @Override
    public String getElementName() {
        return "private";
    }

    @Override
    public String getNamespace() {
        return "private";
    }

    @Override
    public CharSequence toXML() {
        return "<private xmlns='urn:xmpp:carbons:2'/>";
    }
}
