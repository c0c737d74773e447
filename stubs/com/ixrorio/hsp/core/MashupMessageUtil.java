// Stand-in for the game platform's message server: answers the member-number query from the sign-in accounts, as JSON bytes.
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.xdr.hsp13.MessageHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMemberNoListByOauthIdList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMemberNoListByOauthIdList;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MashupMessageUtil {
    private static final AtomicInteger transactions = new AtomicInteger();

    public static void makeHeader(MessageHeader header) {
        header.transactionId = transactions.incrementAndGet();
    }

    /**
     * Answers on a worker thread with {"status": 0, "memberNoMap": {id: memberNo}}.
     */
    public static void request(final ReqGetMemberNoListByOauthIdList request, final HSPResHandler handler) {
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject memberNos = new JSONObject();
                    for (String id : request.oauthIdList) {
                        memberNos.put(id, HSPSilosService.findMemberNo(request.oauthProvider, id));
                    }
                    JSONObject answer = new JSONObject().put("status", 0).put("memberNoMap", memberNos);
                    HandlerDelegator.delegate(handler, null, HSPResult.getSuccessResult("MASHUP"), answer.toString().getBytes(StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    HandlerDelegator.delegate(handler, null, HSPResult.getResult("MASHUP", 0x1007, e.toString()), null);
                }
            }
        });
    }

    public static void load(AnsGetMemberNoListByOauthIdList answer, byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            answer.header.status = json.getInt("status");
            JSONObject memberNos = json.getJSONObject("memberNoMap");
            for (Iterator<String> ids = memberNos.keys(); ids.hasNext();) {
                String id = ids.next();
                answer.memberNoMap.put(id, memberNos.getLong(id));
            }
        } catch (JSONException e) {
            answer.header.status = 0x1007;
        }
    }
}
