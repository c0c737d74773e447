/*
 * Abstract base that subclasses complete with licence storage, saving and cheat-list loading,
 * while requestLicense hands the licence to LicenseServer. Nothing here assigns the shared static
 * context, so it must be set before any static scan reads it.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;

/**
 * The licence steps of a cheat check. The context is static because the static scan methods read
 * it.
 */
public abstract class CheatCheckBase {
	static Context context;

	boolean initialized;
	String licenseString;

	protected abstract boolean hasStoredDataId();

	protected abstract boolean matchesStoredDataId(String dataId);

	protected abstract boolean saveLicenseData();

	protected abstract boolean loadCheatAppDatas();

	/**
	 * Asks the licence server for the cheat list of this licence. Null means it refused.
	 */
	protected String requestLicense(String licence) {
		return LicenseServer.request(licence);
	}
}
