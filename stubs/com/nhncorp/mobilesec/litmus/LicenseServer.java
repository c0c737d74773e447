// Stand-in for the litmus licence server: it always refuses, so no licence data is ever issued.
package com.nhncorp.mobilesec.litmus;

final class LicenseServer {
	/**
	 * Answers the licence's cheat list data, or null when refused: always null here.
	 */
	static String request(String licence) {
		return null;
	}
}
