/*
 * Reads every phone-number row from the device contacts provider, normalizes each number and keeps
 * only those matching an 11-digit mobile pattern starting with 1. The result is a new list of
 * unchecked ContactInfo entries. A contact with two matching numbers yields two entries.
 */
package com.sybeto.yidingdong.ui.indexbar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.sybeto.yidingdong.model.ContactInfo;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsUtils {

    public static final ArrayList<ContactInfo> contactInfoArrayList = new ArrayList<>();

    public static ArrayList<ContactInfo> getAllPhoneContacts(Context mContext) {
        ArrayList<ContactInfo> mPhoneContactList = new ArrayList<>();

        //得到ContentResolver对象
        ContentResolver cr = mContext.getContentResolver();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        };
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                null);
        // A null cursor gives an empty list rather than an error.
        if(cursor == null) return mPhoneContactList;

        try {
            while(cursor.moveToNext()){
                String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                String contactPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips a leading +86 or 86, then dashes and spaces: "+86 138-0000-1111" becomes
                // "13800001111".
                contactPhone = contactPhone.replaceAll("^(\\+86)","");
                contactPhone = contactPhone.replaceAll("^(86)","");
                contactPhone = contactPhone.replaceAll("-","");
                contactPhone = contactPhone.replaceAll(" ","");
                contactPhone = contactPhone.trim();
                // Numbers that still fail the pattern, such as landlines or other prefixes, are
                // skipped.
                if(!isMobile(contactPhone)) continue;
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setContactName(contactName);
                contactInfo.setPhone(contactPhone);
                contactInfo.setCheck(false);
                mPhoneContactList.add(contactInfo);
            }
        } finally {
            // Closed in finally so the cursor is released even if a row throws.
            cursor.close();
        }

        return mPhoneContactList;
    }

    private static boolean isMobile(String str) {
        // Accepts exactly 11 digits: a 1, then 3 to 9, then nine more digits; the pattern is
        // compiled on each call.
        Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$"); // 验证手机号
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
