/*
 * Appends timestamped text to crash.log in the crash folder given by TtsFiles, and starts a new
 * empty file once the log grows past about 1000 KB. appendLog finds the file through getLogFile,
 * which first runs rotateLogIfNeeded, then opens it in append mode. I/O failures are printed, not
 * thrown.
 */
package com.zj.lib.tts;

import android.content.Context;
import android.text.format.Time;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 记录tts 的错误
 */
public class CrashLogger {
	public synchronized static void appendLog(Context context, String text) {
		try{
	        File file = getLogFile(context);
	        
	        // Each entry starts on a new line as the timestamp, then "-->", then the text; the
	        // text bytes use the platform default charset.
	        String newLine = "\r\n"+getTimestamp() +"-->";
	        FileOutputStream fos = new FileOutputStream(file, true);
	        try {
				fos.write(newLine.getBytes());
				fos.write(text.getBytes());
		        fos.flush();
	        } finally {
		        fos.close();
	        }
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static String getTimestamp() {
		Time time = new Time();
		time.setToNow();
		// Time.month counts from 0, hence the +1; fields are not zero-padded, so minute 7 prints
		// as "7".
		return time.year+"-"+(time.month+1)+"-"+time.monthDay+" "+time.hour+":"+time.minute+":"+time.second;
	}
	
	public static void rotateLogIfNeeded(Context context) throws IOException {
		File f = new File(TtsFiles.getCrashFolder(context)+"/crash.log");
		if(f.exists()) {
			FileInputStream is = new FileInputStream(f);
			int size = is.available();
			is.close();
			
			// will cause log to be rotated of its size > constrains
			if(size / 1024.0 > 1000.0) {
				// The limit is size/1024 above 1000, that is over 1,024,000 bytes; a
				// 1,100,000-byte log gives 1074.2 and is replaced by an empty file.
				f.delete();
				f.createNewFile();
			}
		}else{
			f.createNewFile();
		}
	}
	    
	public static File getLogFile(Context context) {
		try {
			rotateLogIfNeeded(context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return new File(TtsFiles.getCrashFolder(context)+"/crash.log");
	}
}
