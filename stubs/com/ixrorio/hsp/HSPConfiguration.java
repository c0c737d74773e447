// Stand-in for the game platform SDK's configuration: keeps what the game sets.
package com.ixrorio.hsp;

import android.content.Context;

public class HSPConfiguration {
    private static HSPConfiguration instance;

    private String marketCode;
    private String addressLaunching;
    private String locale;
    private String debugLevel;
    private String launchingZone;
    private boolean usePush;
    private boolean showUiVersionCheck;
    private boolean showUiMaintenance;

    public static synchronized HSPConfiguration getInstance(Context context) {
        if (instance == null) {
            instance = new HSPConfiguration();
        }
        return instance;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    /**
     * The address the launching answer is read from: a file: or loopback http: URL.
     */
    public void setAddressLaunching(String addressLaunching) {
        this.addressLaunching = addressLaunching;
    }

    public String getAddressLaunching() {
        return addressLaunching;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setIsUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public void setShowUiVersionCheck(boolean show) {
        this.showUiVersionCheck = show;
    }

    public void setShowUiMaintenance(boolean show) {
        this.showUiMaintenance = show;
    }

    public void setDebugLevel(String debugLevel) {
        this.debugLevel = debugLevel;
    }

    public String getDebugLevel() {
        return debugLevel;
    }

    public void setLaunchingZone(String launchingZone) {
        this.launchingZone = launchingZone;
    }
}
