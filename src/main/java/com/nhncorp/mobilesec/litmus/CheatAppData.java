/*
 * A plain holder for one cheat app; keywords starts as an empty raw list, so callers can add to it
 * without a null check.
 */
package com.nhncorp.mobilesec.litmus;

import java.util.ArrayList;
import java.util.List;

/**
 * One listed cheat app: its package, the MD5 of its APK, and the process names it runs.
 */
public class CheatAppData {
	public String packageName;
	public String signature;
	public List keywords = new ArrayList();
}
