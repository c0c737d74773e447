// Stand-in for the game platform's answer: each asked account id with its member number (0 without an account).
package com.ixrorio.hsp.xdr.hsp13.response;

import com.ixrorio.hsp.xdr.hsp13.MessageHeader;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnsGetMemberNoListByOauthIdList {
    public final MessageHeader header = new MessageHeader();
    public final Map<String, Long> memberNoMap = new LinkedHashMap<String, Long>();
}
