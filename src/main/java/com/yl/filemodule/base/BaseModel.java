/*
 * Row kinds a list model reports; the file adapter uses their ordinals as view types.
 */
package com.yl.filemodule.base;

public interface BaseModel {
    TYPE getType();

    enum TYPE {
        IMAGE,
        VIDEO,
        File,
        TITLE
    }
}
