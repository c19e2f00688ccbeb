/*
 * Empty FileProvider subclass; both installers call its inherited static getUriForFile to get
 * content URIs for APK files.
 */
package com.galtedex.updatemanager;

import androidx.core.content.FileProvider;

public class UpdateFileProvider extends FileProvider {
}
