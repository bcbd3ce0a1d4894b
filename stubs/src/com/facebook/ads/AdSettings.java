// Stand-in for Audience Network's AdSettings and its TestAdType.
package com.facebook.ads;

public class AdSettings {
    public enum TestAdType {
        DEFAULT;

        public String getAdTypeString() {
            return name();
        }
    }

    /**
     * Does nothing here; in Audience Network it picks the kind of test ad served.
     */
    public static void setTestAdType(TestAdType type) {
    }
}
