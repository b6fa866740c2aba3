/*
 * Chooses the directory path for images. When external storage is mounted, it uses an
 * "ehomeagent_images" folder there; otherwise it uses the app's internal files directory.
 * getSDPath and getTmpSDPath run identical steps and return the same path. Neither method creates
 * the directory.
 */
package com.braberio.ehomeagent.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 功能：获取图片存放目录，SD卡不可用时使用应用内部目录
 */
public class SDPathUtil {
	public static String getSDPath(Context context){ 
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount falls back to internal
        // storage.
        boolean sdCardExist = Environment.getExternalStorageState()  
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        String  dirString = "";
        if(sdCardExist)   
        {                               
        	dirString = Environment.getExternalStorageDirectory() +"/ehomeagent_images";
        }else{
        	// Appending the File to the empty string uses its path text; the internal case gets no
        	// image subfolder.
        	dirString += context.getFilesDir();
        }
        return dirString;
    }
	
	public static String getTmpSDPath(Context context){ 
        boolean sdCardExist = Environment.getExternalStorageState()  
                            .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
        String  dirString = "";
        if(sdCardExist)   
        {                               
        	dirString = Environment.getExternalStorageDirectory() + "/ehomeagent_images";
        }else{
        	dirString += context.getFilesDir();
        }
        return dirString;
    }
}
