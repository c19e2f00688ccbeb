package com.sybeto.yidingdong.provider;

import androidx.core.content.FileProvider;

/**
 * The app's own FileProvider, so that its authority and paths do not clash with a library's.
 */
public class YLFileProvider extends FileProvider {
}
