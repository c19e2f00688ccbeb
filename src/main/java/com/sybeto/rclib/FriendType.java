/*
 * Source-retained int annotation for the friend categories PHONE, TV and NONE.
 */
package com.sybeto.rclib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 好友分类
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FriendType {
    int PHONE = 0;
    int TV = 2;
    int NONE = -1;
}
