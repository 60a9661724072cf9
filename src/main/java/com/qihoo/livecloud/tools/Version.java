package com.qihoo.livecloud.tools;

public class Version {
    /**
     * Version of the tools module.
     */
    public static final String VERSION = "2.0.3.0";

    /**
     * Fails when this module is older than the required version. Parts are compared numerically,
     * so "2.0.10" is newer than "2.0.9".
     */
    public static void check(String required) {
        String[] have = VERSION.split("\\.");
        String[] need = required.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            // A part that isn't a number throws NumberFormatException. Against "2.0.10", 3 < 10
            // makes this version older.
            int h = i < have.length ? Integer.parseInt(have[i]) : 0;
            int n = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (h != n) {
                if (h < n) {
                    throw new IllegalStateException("livecloud tools " + VERSION + " is older than the required " + required);
                }
                return;
            }
        }
    }
}
