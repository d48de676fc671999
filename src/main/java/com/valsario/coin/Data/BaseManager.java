/*
 * Gives each manager a plugin info holding its name, which is null until setName is called.
 */
package com.valsario.coin.Data;

/**
 * A manager that the application keeps by the name in its pluginInfo.
 */
public class BaseManager {
    /**
     * This field is final, so the same PluginInfo is always returned, and setName on it renames
     * the manager in place.
     */
    protected final PluginInfo pluginInfo = new PluginInfo();

    public PluginInfo getPluginInfo() {
        return pluginInfo;
    }

    public static class PluginInfo {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
