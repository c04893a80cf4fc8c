package com.torsalix.bbinstant.socket.reply;

/**
 * Node of a chain of responsibility; each node matches or delegates to next.
 */
public interface ReplyParser {
    /**
     * Pass the reply text to interpreter.
     * @param text string
     * @return Reply
     */
    Reply parse(String text);

    /**
     * Set the parser tried when this one does not match.
     *
     * @param next node
     * @return parser
     */
    ReplyParser setNext(ReplyParser next);
}
