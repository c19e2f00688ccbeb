/*
 * Holds the table name and column-name strings for a content table as constants, so queries can
 * refer to them by field instead of by literal. Each constant's value is the column name itself,
 * covering ids and position, icon, app name and package, download URL and path, size, coordinates,
 * version, page, memo and control type.
 */
package com.galtedex.updatemanager;

public class Table_Customized_Content {
	public static final String TABLE_NAME = "Table_Customized_Content";
	public static final String ID = "id";
	public static final String CategoryID = "categoryID";
	public static final String Position = "position";

	public static final String IconUrl = "iconUrl";
	public static final String IconPath = "iconPath";

	public static final String AppName = "appName";
	public static final String PackName = "packName";
	public static final String AppDownLoadUrl = "appDownLoadUrl";
	public static final String AppDownLoadPath = "appDownLoadPath";
	public static final String fileSize = "fileSize";
	public static final String POSX = "posx";
	public static final String POSY = "posy";
	public static final String Version = "version";
	public static final String PAGEINDEX = "pageindex";
	public static final String MEMO = "memo";
	public static final String CONTROL_TYPE = "control_type";
}
