/*
 * Looks up the game member numbers of Kakao accounts and hands out the shared Kakao client.
 * Outside a Kakao game service domain, the query sends nothing and reports error 4109 to the
 * callback on the UI thread. Otherwise it fills a request with the header, service domain,
 * provider name, game number and the given IDs, and sends it. The answer goes to a result handler,
 * which decodes it into either a map or an error result for the callback.
 */
package com.ixrorio.hsp.kakao;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthProviderData;
import com.ixrorio.hsp.auth.login.kakao.KakaoLoginService;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMemberNoListByOauthIdList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMemberNoListByOauthIdList;
import com.kakao.api.Kakao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HSPKakao {
    /**
     * Only static members are used, so instances are never made.
     */
    private HSPKakao() {

    }

    public static Kakao getKakaoInstance() {
        // Returns the client held by the Kakao login service, so callers here use the same
        // instance as login.
        return KakaoLoginService.getKakaoInstance();
    }

    public static interface HSPQueryHSPMemeberNosCB {
        /**
         * IDP ID와 HSP memberNo간 맵리스트를 받는다.
         *
         * @param idpIdMemberNoMap
         *            key = Kakao ID. value = HSP memberNo
         */
        public void onHSPMemberNosReceive(final Map<String, Long> idpIdMemberNoMap, HSPResult result);

    }

    /**
     * 주어진 카카오 ID 리스트로부터 가입된 게임 유저의 memberNo를 조회한다.
     *
     * @param idpIdList
     *            카카오 ID 리스트
     * @param cb
     *            결과 콜백
     */
    public static void queryHSPMemberNos(final List<String> idpIdList, final HSPQueryHSPMemeberNosCB cb) {
        if (HSPServiceDomain.isKakaoGame()==false) {
            if (cb != null) {
                // The error is posted to the UI thread, so this callback runs on that thread as
                // well as the normal answer path.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errMsg = "Unsupported service domain : " + HSPServiceDomain.getServiceDomain();
                        cb.onHSPMemberNosReceive(null, HSPResult.getResult("SERVICEDOMAIN", 4109, errMsg));
                    }
                });
            }
            return;
        }


        HSPResHandler resHandler = new HSPUiResHandler() {
            @Override
            public void onReceive(Object param, HSPResult result, byte[] buf) {
                // With a null callback the answer is dropped without being decoded.
                if (cb != null) {

                    // On a transport failure the map is null and the original result is passed
                    // through unchanged.
                    if (result.isSuccess()==false) {
                        cb.onHSPMemberNosReceive(null, result);
                        return;
                    }

                    AnsGetMemberNoListByOauthIdList ansMsg = new AnsGetMemberNoListByOauthIdList();
                    MashupMessageUtil.load(ansMsg, buf);
                    // A transport success can still carry a server error in the header status: a
                    // nonzero status becomes a MASHUP result with that code, and the map is null.
                    if (ansMsg.header.status == 0) {
                        // Copied into a LinkedHashMap, so the caller gets its own map in the
                        // decoded iteration order.
                        Map<String, Long> idpIdMemberNoMap = new LinkedHashMap<String, Long>(ansMsg.memberNoMap);
                        cb.onHSPMemberNosReceive(idpIdMemberNoMap, result);
                    }
                    else {
                        cb.onHSPMemberNosReceive(null, HSPResult.getResult("MASHUP", ansMsg.header.status));
                    }
                }
            }
        };

        ReqGetMemberNoListByOauthIdList reqMsg = new ReqGetMemberNoListByOauthIdList();
        MashupMessageUtil.makeHeader(reqMsg.header);
        reqMsg.serviceDomain = HSPServiceDomain.getServiceDomain();
        reqMsg.oauthProvider = OAuthProviderData.KAKAO.getName();
        reqMsg.gameNo = HSPCore.getInstance().getGameNo();
        reqMsg.oauthIdList.addAll(idpIdList);
        // The result reaches the callback only through resHandler.
        MashupMessageUtil.request(reqMsg, resHandler);
    }
}
