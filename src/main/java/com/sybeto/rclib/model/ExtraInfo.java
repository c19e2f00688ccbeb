/*
 * Serializable base for message extra data, carrying an immutable integer type fixed by each
 * subclass at construction.
 */
package com.sybeto.rclib.model;

import java.io.Serializable;

/**
 * 消息额外信息类
 */
public abstract class ExtraInfo implements Serializable {
    public final int type;

    public ExtraInfo(int type) {
        this.type = type;
    }
}
