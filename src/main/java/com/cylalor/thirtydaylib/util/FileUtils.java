/*
 * Small file helpers: they choose and create the log directory, overwrite or append text, and read
 * a file back as one string. Every helper catches its own I/O errors and only prints them, so
 * callers get no failure signal. readFile returns whatever text it gathered, which is "" if
 * opening fails.
 */
package com.cylalor.thirtydaylib.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * Uses a LoseWeight folder on external storage when it is mounted, otherwise one under the app
     * cache directory. mkdirs failures are not reported, so the returned path may not exist.
     */
    public static String getLogDirectory(Context context) {
        File dir ;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir=new File(Environment.getExternalStorageDirectory()+ "/LoseWeight/");
        } else {
            dir=new File(context.getCacheDir().getAbsolutePath() + "/LoseWeight/");
        }
        if(!dir.exists()) {
            dir.mkdirs();
            if(!dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        return dir.getAbsolutePath();
    }


    public static void writeFile(String path,String data ) {
        FileOutputStream fileoutputstream = null;
        try {
            File file = new File(path);
            // FileOutputStream truncates an existing file, so earlier contents are replaced. Use
            // appendFile to add text instead.
            fileoutputstream=new FileOutputStream(file);
            // getBytes encodes with the platform default charset.
            fileoutputstream.write(data.getBytes());
            fileoutputstream.flush();
        } catch(Exception exception) {
            exception.printStackTrace();
        } finally {
            if(fileoutputstream!=null) {
                try {
                    fileoutputstream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void appendFile(String path, String data) {
        // The true flag opens the file in append mode. try-with-resources closes the writer even
        // when write throws.
        try (FileWriter writer = new FileWriter(path, true)) {
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile(String path) {
        String result="";
        File file = new File(path);
        BufferedReader reader=null;
        try {
            reader=new BufferedReader(new FileReader(file));
            String line;
            while((line=reader.readLine())!=null) {
                // Line terminators are dropped, so a file holding "a\nb" reads back as "ab".
                result=result+line;
            }
            reader.close();
        } catch(Exception exception) {
            exception.printStackTrace();
        } finally {
            if(reader!=null) {
                try {
                    reader.close();
                } catch(IOException e) {
                }
            }
        }
        return result;
    }

}
