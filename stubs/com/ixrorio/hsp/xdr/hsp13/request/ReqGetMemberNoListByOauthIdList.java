// Stand-in for the game platform's request for the member numbers of a provider's account ids.
package com.ixrorio.hsp.xdr.hsp13.request;

import com.ixrorio.hsp.xdr.hsp13.MessageHeader;

import java.util.ArrayList;
import java.util.List;

public class ReqGetMemberNoListByOauthIdList {
    public final MessageHeader header = new MessageHeader();
    public String serviceDomain;
    public String oauthProvider;
    public int gameNo;
    public final List<String> oauthIdList = new ArrayList<String>();
}
