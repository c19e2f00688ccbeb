package com.sybeto.yidingdong.ui.indexbar;

/**
 * Base of the beans that a list shows under an index letter.
 */
public abstract class BaseIndexTagBean {
}
