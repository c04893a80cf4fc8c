/*
 * Builds an InvoiceReply from colon- and comma-separated item counts when the text has more than
 * two colon-separated parts and no brace. Otherwise it defers to the next parser, or returns an
 * UndefinedReply when none is set. ReplyParserChain calls it directly, with no next parser.
 */
package com.torsalix.bbinstant.socket.reply.parser;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.ReplyParser;
import com.torsalix.bbinstant.socket.reply.model.InvoiceReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;
import com.torsalix.bbinstant.util.FormatUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class InvoiceParser implements ReplyParser {
    protected ReplyParser next;

    private HashMap<String, Integer> parseCounts(String text) {
        try {
            LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
            // Drops everything up to and including the first colon; without a colon, indexOf gives
            // -1 and the whole text is kept.
            text = text.substring(text.indexOf(":") + 1);
            String[] tokens = text.split(",");

            for (String token : tokens) {

                // For inv:a:2,b:0 the tokens are a:2 and b:0. a maps to 2, while b is skipped
                // because only positive quantities are kept. A repeated key keeps its last value,
                // and LinkedHashMap preserves token order.
                String[] parts = token.split(":");
                if (parts.length > 1) {

                    int quantity = FormatUtils.parseIntOrMin(parts[1]);
                    if (quantity > 0) {
                        counts.put(parts[0], quantity);
                    }
                }
            }

            return counts;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, which InvoiceReply then holds as its counts.
            return null;
        }
    }

    @Override
    public Reply parse(String text) {
        try {
            // Text containing a brace is never treated as an invoice, even when it has enough
            // colons.
            if (text.split(":").length > 2 && !text.contains("{")) {
                return new InvoiceReply(parseCounts(text));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        if (next != null) {
            return next.parse(text);
        }
        return new UndefinedReply();
    }

    @Override
    public ReplyParser setNext(ReplyParser next) {
        this.next = next;
        return this.next;
    }
}
