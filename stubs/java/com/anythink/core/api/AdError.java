/*
 * Stand-in for TopOn's ad error (com.anythink, not served here).
 */
package com.anythink.core.api;

public class AdError {

    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
