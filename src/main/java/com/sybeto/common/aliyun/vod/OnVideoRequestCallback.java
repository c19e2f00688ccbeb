package com.sybeto.common.aliyun.vod;

/**
 * Receiver of a VideoInfoRequester's result.
 */
public interface OnVideoRequestCallback {
}
