/*
 * Writes a bitmap as a full-quality PNG into a tmp_img folder on external storage and returns the
 * file's path, or null when compression fails.
 */
package com.selvovel.www.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class V7BitmapUtil {

	/**  
     *   
     * <p>用途:把Bitmap保存到设备的文件</p>  
     * @param bmp 图片对象  
     * @param filename 文件名
     * @return 保存成功返回文件路径，压缩失败返回null
     */  
    public static String saveBitmap2file(Bitmap bmp, String filename) throws Exception    
    {    
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;    
        int quality = 100;    
        OutputStream stream = null;    
        
        String path = Environment.getExternalStorageDirectory()+"/tmp_img/";
        try    
        {    
        	// 目录不存在则创建
        	File f = new File(path);
        	// Creates the folder and any missing parents so opening the file does not fail on a
        	// fresh device.
        	if(!f.exists())
        		f.mkdirs();
            stream = new FileOutputStream(path+filename);    
        }    
        catch (FileNotFoundException e)    
        {
            throw e;    
        }  
        boolean isPress;
        try
        {
            isPress = bmp.compress(format, quality, stream);  
        }
        finally
        {
            // Closes the stream even if compress throws; stream is non-null here because a failure
            // to open it was rethrown above.
            stream.close();
        }
        return isPress ? path+filename : null;
        
    }  
	
}
