package com.xy.bizport.util;

import cn.com.xy.sms.sdk.log.LogManager;

import java.security.MessageDigest;

public class Signaturer {
    /**
     * Returns 64 lowercase hex chars of the UTF-8 digest. Null input or any failure gives "".
     */
    public static String sha256Hex(String src)
    {
        String strDes = "";
        try
        {
            if(src == null)
                return strDes;

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bt = md.digest(src.getBytes("UTF-8"));
            StringBuffer des = new StringBuffer();

            for(int i=0; i<bt.length; i++){
                int tempInt = bt[i] & 0xff;
                if (tempInt < 0x10)
                    des.append("0");
                des.append(Integer.toHexString(tempInt));
            }

            return des.toString();
        }
        catch(Throwable e)
        {
            LogManager.e("VENDORSDK", "sha256Encode error ", e);
        }

        return strDes;
    }
}
