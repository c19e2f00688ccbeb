/*
 * Sends one SMS through an HTTP GET to an SMS web service. The account fields, the URL-encoded
 * prefixed message and the number go into the query string, and the first line of the reply is
 * logged. Returns false when any exception occurs and true otherwise.
 */
package com.sybeto.yidingdong.util;

import android.util.Log;

import com.sybeto.common.http.ServerSetting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

public  class SendMessageUtil {
    
    public static boolean sendSMS(String Mobile ,String Content ,String send_time) {
        String doc;
        try
        {
            String Name = "YOUR_SMS_ACCOUNT";	//用户账号
            String Pwd = "YOUR_SMS_PASSWORD";	//用户密码
            String Mobiles = URLEncoder.encode(Mobile,"utf-8");	//号码
            Content = "【示例公司】"+Content;	//短信内容
            Content = URLEncoder.encode(Content,"utf-8");	//短信内容
			String url=ServerSetting.url("http://sms.gknet.com.cn:8180/service.asmx/SendMessageStr?Id=YOUR_SMS_ID&Name="+Name+"&Psw="+Pwd+"&Message="+Content+"&Phone="+Mobiles+"&Timestamp="+0);
			URL url1 = new URL(url);
            Log.i("sendSMS", "开始发送短信手机号码为 ："+Mobile);
			// The request runs on the calling thread; on Android's main thread the network call
			// throws, and the catch turns that into false.
			BufferedReader reader = new BufferedReader(new InputStreamReader(url1.openStream()));
			try {
				doc = reader.readLine();
			} finally {
				reader.close();
			}
			Log.i("sendSMS",doc+"*************");
        }catch(Exception e){
            Log.i("sendSMS","网络异常,发送短信失败！"+e.toString());
            return false;
        }
        Log.i("sendSMS","结束发送短信返回值：  "+doc);
        // True means a reply was read, not that the service accepted the message.
        return true;
    }
}
