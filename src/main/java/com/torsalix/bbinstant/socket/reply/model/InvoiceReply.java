/*
 * Reply holding per-item quantities from InvoiceParser, with the fixed text "invoice".
 */
package com.torsalix.bbinstant.socket.reply.model;

import com.torsalix.bbinstant.socket.reply.CountedReply;

import java.util.HashMap;
import java.util.Map;

public class InvoiceReply extends BaseReply implements CountedReply {
    protected HashMap<String, Integer> counts;

    /**
     * The map is stored as given, not copied. It is null when InvoiceParser's count parsing failed
     * with an exception.
     */
    public InvoiceReply(HashMap<String, Integer> counts) {
        super();
        this.text = "invoice";
        this.counts = counts;
    }

    @Override
    public Map<String, Integer> getCounts() {
        return counts;
    }

    @Override
    public String getText() {
        return text;
    }
}
