/*
 * Smack extension for the chat-markers markable element: toXML writes it with the stored id, and
 * the nested Provider rebuilds an instance from a parsed element's id attribute.
 */
package com.solnebex.kapchatsdk.structure;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;

/**
 * Extension element
 * for marking the message as markable.
 * */
public class MarkableElement implements ExtensionElement {

    private String markableId;

    public String getMarkableId() {
        return markableId;
    }

    public void setId(String markableId) {
        this.markableId = markableId;
    }

    @Override
    public String getElementName() {
        return "markable";
    }

    @Override
    public String getNamespace() {
        return "markable";
    }

    @Override
    public CharSequence toXML() {
        // The id is concatenated as is; a null markableId prints as id='null'.
        return "<markable xmlns='urn:xmpp:chat-markers:0' id='"+markableId+"'/>";
    }

    public static class Provider extends EmbeddedExtensionProvider<MarkableElement> {

        @Override
        protected MarkableElement createReturnExtension(String name, String namespace, Map<String, String> attributes,
                                                      List<? extends ExtensionElement> content) {
            MarkableElement element = new MarkableElement();

            // If the element has no id attribute, the map lookup gives null and markableId stays
            // null.
            element.setId(attributes.get("id"));

            return element;
        }
    }
}
