/*
 * Reply with fixed text; getText ignores the inherited text field.
 */
package com.torsalix.bbinstant.socket.reply.model;

public class MachineUnavailableReply extends BaseReply {
    @Override
    public String getText() {
        return "Machine not available";
    }
}
