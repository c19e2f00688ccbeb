package com.sybeto.yidingdong.io;

import android.content.Context;

import com.sybeto.common.base.io.AbsSharePreference;

/**
 * Local settings of this device in the "local_setting" preference file.
 */
public class LocalSettingSharePrefer extends AbsSharePreference {

    private final String SHOW_PROPERTY = "show_property";

    public LocalSettingSharePrefer(Context context) {
        super(context);
    }

    @Override
    protected String getFileName() {
        return "local_setting";
    }

    /**
     * Whether the intro gallery is still shown; true until the user chose "don't show again".
     */
    public boolean getShowProperty() {
        return getBoolean(SHOW_PROPERTY, true);
    }

    public void saveShowProperty(boolean show) {
        putBoolean(SHOW_PROPERTY, show);
    }
}
