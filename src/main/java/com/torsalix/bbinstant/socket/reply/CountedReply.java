package com.torsalix.bbinstant.socket.reply;

import java.util.Map;

/**
 * Reply that also carries per-item quantities, as produced for invoices.
 */
public interface CountedReply extends Reply {
    /**
     * Get the item counts in the reply.
     * @return map
     */
    Map<String, Integer> getCounts();
}
