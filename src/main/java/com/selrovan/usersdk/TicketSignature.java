package com.selrovan.usersdk;

import com.fentenix.core.util.HashUtils;

/**
 * Builds the sig of a ticket call: the MD5 of "clientTime=..&ticket=..&key=" plus the login key.
 */
class TicketSignature {
    private String ticket;
    private long clientTime;

    TicketSignature setTicket(String ticket) {
        this.ticket = ticket;
        return this;
    }

    TicketSignature setClientTime(long clientTime) {
        this.clientTime = clientTime;
        return this;
    }

    String toSignedString() {
        // The field order is fixed. A null ticket is signed as the text "null", and an unset
        // clientTime as 0.
        return HashUtils.hash("clientTime=" + clientTime + "&ticket=" + ticket
                + "&key=" + GlobalUtils.getLoginKey());
    }
}
