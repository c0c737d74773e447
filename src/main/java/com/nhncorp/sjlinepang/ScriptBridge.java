/*
 * Builds a shop detail deep link from a package id and opens it through a view intent, reporting
 * whether anything was launched.
 */
package com.nhncorp.sjlinepang;

import android.content.Intent;
import android.net.Uri;

import com.ixrorio.hsp.line.HSPLine;
import com.ixrorio.hsp.util.AppUtil;

public class ScriptBridge
{
    public static boolean launchLineShop(String packageId)
    {
        boolean result = false;
        String deepLinkUrl = "line://shop/detail/";
        
        // 프로덕트 id 지정
        deepLinkUrl += packageId;

		// When HSPLine reports no install, no intent is sent and the method returns false.
		if(HSPLine.isInstalled())
		{
			Intent popupIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl));
			AppUtil.launchApp(popupIntent);
			result = true;
		}
		
		return result;
	}
}
