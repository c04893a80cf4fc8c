/*
 * Smack extension for a chat-markers received element, acknowledging the message whose id is given
 * to the constructor and written into the id attribute by toXML.
 */
package com.solnebex.kapchatsdk.structure;

import org.jivesoftware.smack.packet.ExtensionElement;

public class Received implements ExtensionElement {

    public String messageId = "";

    public Received(String messageId){

        this.messageId = messageId;
    }


    @Override
    public String getElementName() {
        return "received";
    }

    @Override
    public String getNamespace() {
        return "received";
    }

    @Override
    public CharSequence toXML() {
        return  "<received xmlns='urn:xmpp:chat-markers:0' id='"+ messageId+"'/>";
    }
}
