// Stand-in for the game platform SDK's page registry: any name gives a page address.
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

public class HSPUiFactory {
    private static final Map<String, String[]> registry = new HashMap<String, String[]>();

    /**
     * Registers a ContentViewContainer class for a page, with default parameters such as "a=1&b=2".
     */
    public static void registerUiUri(String name, String className, String parameters) {
        registry.put(name, new String[] { className, parameters });
    }

    public static HSPUiUri getUiUri(String name) {
        String[] entry = registry.get(name);
        HSPUiUri uri = new HSPUiUri(name, entry == null ? null : entry[0]);
        if (entry != null && entry[1] != null) {
            for (String pair : entry[1].split("&")) {
                String[] keyValue = pair.split("=", 2);
                uri.setParameter(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return uri;
    }
}
