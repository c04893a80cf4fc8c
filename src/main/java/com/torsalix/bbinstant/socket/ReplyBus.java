/*
 * Singleton that turns each raw socket text into a Reply using one ReplyParserChain and publishes
 * it on a shared stream. SocketClient feeds it through dispatch, and subscribers read the parsed
 * replies from getReplies.
 */
package com.torsalix.bbinstant.socket;

import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.parser.ReplyParserChain;
import com.torsalix.bbinstant.rx.SubjectHolder;

import io.reactivex.Observable;

public class ReplyBus {
    private static ReplyBus instance;
    private ReplyParserChain parser;
    private SubjectHolder<Reply> replies;

    private ReplyBus() {
        this.parser = new ReplyParserChain();
        this.replies = new SubjectHolder<>();
    }

    public static ReplyBus getInstance() {
        if (instance == null) {
            instance = new ReplyBus();
        }
        return instance;
    }

    public Observable<Reply> getReplies() {
        return replies.getSubject();
    }

    /**
     * Parsing runs on the caller's thread before publish, so subscribers only ever see Reply
     * objects, never the raw payload.
     */
    public void dispatch(String payload) {
        replies.publish(parser.parse(payload));
    }
}
