// Stand-in for the game platform's message header: a transaction number and the answer's status.
package com.ixrorio.hsp.xdr.hsp13;

public class MessageHeader {
    public int transactionId;
    public int status;
}
