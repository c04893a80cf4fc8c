/*
 * Single entry point that routes text either to an InvoiceParser or to a fixed chain of keyword
 * parsers, from DoorOpenedParser to OrderAckParser. The first match in the chain wins, so chain
 * order decides the reply when text holds several keywords.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;

public class ReplyParserChain {
    protected String[] tokens;
    protected InvoiceParser invoiceParser;
    protected ReplyParser head;

    public ReplyParserChain() {
        invoiceParser = new InvoiceParser();
        head = new DoorOpenedParser();
        // Each setNext returns the parser it was given, so every call appends after the previous
        // link.
        head.setNext(new BusyParser())
                .setNext(new ClosedParser())
                .setNext(new CloudParser())
                .setNext(new RequestRetryParser())
                .setNext(new FreeParser())
                .setNext(new MachineUnavailableParser())
                .setNext(new MessageUndeliveredParser())
                .setNext(new TimeExpiredParser())
                .setNext(new OrderAckParser());
    }

    public Reply parse(String text) {
        // Any text containing lowercase id, even inside a word such as valid, skips the invoice
        // route and goes straight to the chain.
        if (text.contains("id")) {
            return head.parse(text);
        }
        tokens = text.split(":");
        // For a:b:c there are three parts, so the text goes to InvoiceParser. That parser has no
        // next link, so a non-invoice there becomes an UndefinedReply.
        if (tokens.length > 2) {
            return invoiceParser.parse(text);
        } else {
            return head.parse(text);
        }
    }
}
