/*
 * Abstract index bean adding a pyCity string, with getter and setter, to BaseIndexTagBean.
 */
package com.sybeto.yidingdong.ui.indexbar;

public abstract class BaseIndexPinyinBean extends BaseIndexTagBean implements IIndexTargetInterface {
    private String pyCity;

    public String getPyCity() {
        return pyCity;
    }

    public void setPyCity(String pyCity) {
        this.pyCity = pyCity;
    }
}
