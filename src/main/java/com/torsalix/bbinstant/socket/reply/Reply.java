package com.torsalix.bbinstant.socket.reply;

/**
 * A parsed socket message; getText identifies the kind of reply.
 */
public interface Reply {
    /**
     * Get the text of reply.
     *
     * @return string
     */
    String getText();
}
