// Stand-in for the game platform SDK's page address: a page name, the container class registered for it, and parameters.
package com.ixrorio.hsp.ui;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class HSPUiUri implements Serializable {
    final String name;
    /** The registered ContentViewContainer class, null for the platform's own pages. */
    final String className;
    private final LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

    HSPUiUri(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    @Override
    public String toString() {
        return name + " " + parameters;
    }
}
