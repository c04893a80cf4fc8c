package com.solnebex.kapchatsdk;

import org.jivesoftware.smack.AbstractXMPPConnection;

/**
 * Holds the one XMPP connection that KapchatService opens; the screens and tasks read it from here.
 */
public class KapchatConnection {
    public static AbstractXMPPConnection connection = null;
}
