// Stand-in for the JumpTap SDK: makes empty widget settings.
package com.jumptap.adtag;

public final class JtAdWidgetSettingsFactory {
    public static JtAdWidgetSettings createWidgetSettings() {
        return new JtAdWidgetSettings();
    }
}
