/*
 * Compile-time feature switches for custom entries; of the five flags, only showPlan is enabled.
 */
package com.cytaren.app.control.fragment.custom;

public class CustomConfig {

    /** 流量包月畅听 */
    public static final boolean showPlan = true;

    public static final boolean showCailing = false;

    public static final boolean showXuanling = false;

    public static final boolean showQicai = false;

    public static final boolean showBlack = false;
}
