// Stand-in for the game platform SDK's result: a domain and a code, 0 meaning success.
package com.ixrorio.hsp;

public class HSPResult {
    private final String domain;
    private final int code;
    private final String detail;

    private HSPResult(String domain, int code, String detail) {
        this.domain = domain;
        this.code = code;
        this.detail = detail;
    }

    public static HSPResult getSuccessResult(String domain) {
        return new HSPResult(domain, 0, null);
    }

    public static HSPResult getResult(String domain, int code) {
        return new HSPResult(domain, code, null);
    }

    public static HSPResult getResult(String domain, int code, String detail) {
        return new HSPResult(domain, code, detail);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return domain + " 0x" + Integer.toHexString(code) + (detail == null ? "" : " " + detail);
    }
}
