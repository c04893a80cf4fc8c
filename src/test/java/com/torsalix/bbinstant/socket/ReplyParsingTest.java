package com.torsalix.bbinstant.socket;

import static org.junit.Assert.assertEquals;

import com.torsalix.bbinstant.socket.reply.CountedReply;
import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.model.BusyReply;
import com.torsalix.bbinstant.socket.reply.model.ClosedReply;
import com.torsalix.bbinstant.socket.reply.model.CustomReply;
import com.torsalix.bbinstant.socket.reply.model.FreeReply;
import com.torsalix.bbinstant.socket.reply.model.InvoiceReply;
import com.torsalix.bbinstant.socket.reply.model.MachineUnavailableReply;
import com.torsalix.bbinstant.socket.reply.model.MessageUndeliveredReply;
import com.torsalix.bbinstant.socket.reply.model.OpenReply;
import com.torsalix.bbinstant.socket.reply.model.OrderAckReply;
import com.torsalix.bbinstant.socket.reply.model.RequestRetryReply;
import com.torsalix.bbinstant.socket.reply.model.TimeExpiredReply;
import com.torsalix.bbinstant.socket.reply.model.UndefinedReply;
import com.torsalix.bbinstant.socket.reply.parser.ReplyParserChain;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** How the machine's text replies are read (socket/reply/parser). */
public class ReplyParsingTest {
    private final ReplyParserChain chain = new ReplyParserChain();

    private Class<?> kind(String text) {
        return chain.parse(text).getClass();
    }

    @Test
    public void eachReplyIsReadByItsKeyword() {
        assertEquals(OpenReply.class, kind("DoorOpened"));
        assertEquals(BusyReply.class, kind("busy"));
        assertEquals(ClosedReply.class, kind("closed"));
        assertEquals(RequestRetryReply.class, kind("request_retry"));
        assertEquals(FreeReply.class, kind("free"));
        assertEquals(MachineUnavailableReply.class, kind("machine not available"));
        assertEquals(MessageUndeliveredReply.class, kind("messageundelivered"));
        assertEquals(TimeExpiredReply.class, kind("timeexpired"));
        assertEquals(UndefinedReply.class, kind("hello"));
        // Earlier links of the chain win: busy is tried before free.
        assertEquals(BusyReply.class, kind("busy, free soon"));
        // A BLE notification carries its command id in front.
        assertEquals(ClosedReply.class, kind("4711:closed"));
    }

    @Test
    public void cloudTimeCarriesTheServersClock() {
        Reply reply = chain.parse("cloud:1700000000000");
        assertEquals(CustomReply.class, reply.getClass());
        assertEquals("1700000000000", reply.getText());
        // Without a value the chain goes on and finds nothing.
        assertEquals(UndefinedReply.class, kind("cloud"));
    }

    @Test
    public void anInvoiceCountsThePickedSlots() {
        Reply reply = chain.parse("invoice:A1:2,B2:0,C3:x,B1:1");
        assertEquals(InvoiceReply.class, reply.getClass());
        Map<String, Integer> picked = new LinkedHashMap<>();
        picked.put("A1", 2);
        picked.put("B1", 1);
        assertEquals(picked, ((CountedReply) reply).getCounts());
        assertEquals(Collections.singletonMap("A1", 1), ((CountedReply) chain.parse("invoice:A1:1")).getCounts());
        // Braces mark a JSON payload, which is no invoice, and the invoice parser has no next link.
        assertEquals(UndefinedReply.class, kind("{\"tray\":\"A1\":\"busy\"}"));
    }

    @Test
    public void anOrderAckCarriesTheOrderId() {
        Reply reply = chain.parse("{\"id\":\"order\":\"ORD1001\",\"tray\":\"A1\"}");
        assertEquals(OrderAckReply.class, reply.getClass());
        assertEquals("ORD1001", ((OrderAckReply) reply).getOrderId());
        // Too few fields before the first comma give an empty id.
        assertEquals("", ((OrderAckReply) chain.parse("{\"id\":\"ORD1001\",\"tray\":\"A1\"}")).getOrderId());
        // Text holding "id" is never read as an invoice, however many colons it has.
        assertEquals(OpenReply.class, kind("id:7:A1:dooropened"));
    }
}
