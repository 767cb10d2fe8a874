/*
 * Loads and saves a java.util.Properties key-value set in a file under the app's private files
 * directory. The four-argument constructor builds the path and has init create the directory and
 * an empty file if needed. It then either loads the file (READ) or opens an output stream on it
 * (WRITE). getValue, setValue and clear act only on the in-memory set, and nothing reaches disk
 * until saveFile or saveAsFile stores the whole set.
 */
package com.landicorp.emv;

import android.content.Context;

import com.landicorp.util.LogS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class PropConfiguration {

    private Properties propertie;
    private FileInputStream inputFile;
    private FileOutputStream outputFile;
    private String path;
    private static final String TAG = "PropConfiguration";
    // open modes for the constructor's type argument
    private static final int READ  = 1;
    private static final int WRITE = 2;

    /**
     * This constructor leaves propertie null, so getValue, setValue and clear throw
     * NullPointerException on an object built this way; the same holds when the other constructor
     * gets a null context.
     */
    public  PropConfiguration(){
        LogS.d("EmvProviderImpl", "PropConfiguration");
    }

    public  PropConfiguration(Context contxt,String filePath, String name, int type) {
        int ret = -1;
        if(contxt == null)
            return;
        // The parts are joined by plain concatenation, so filePath must begin and end with a
        // separator for name to land inside that directory.
        path = contxt.getFilesDir() + filePath + name;
        LogS.d(TAG, "path:" + path);
        LogS.d(TAG, "filepath:" + filePath);
        propertie = new Properties();
        ret = init(filePath,name,contxt);
        LogS.d(TAG, " init ret:" + ret);
        // If init fails, propertie stays empty and no stream is opened; the caller gets no error,
        // only a log line.
        if(ret != 0)
            return;
        if(type == READ){
            try {
                inputFile = new FileInputStream(path);
                propertie.load(inputFile);
                inputFile.close();
                LogS.d(TAG,"READ:");
            } catch (FileNotFoundException ex) {
                LogS.d(TAG,"PropConfiguration ex:" + ex);
                ex.printStackTrace();
            } catch (IOException ex) {
                LogS.d(TAG,"PropConfiguration ex1:" + ex);
                ex.printStackTrace();
            }

        }else if(type == WRITE){
            try {
                // Opening the stream here already truncates the file, so the entries on disk are
                // gone even if saveFile is never called.
                outputFile = new FileOutputStream(path);
                LogS.d(TAG,"WRITE:");
            } catch (FileNotFoundException e) {
                LogS.d(TAG,"PropConfiguration e1:" + e);
                e.printStackTrace();
            }
        }

    }
    public int init(String filePath,String name,Context context) {
        int ret = 0;
        // mkdir creates only the last directory level, so a missing parent makes this return -1.
        // An existing path returns 0 without any check that it is a directory.
        ret = makeRootDirectory(context.getFilesDir() + filePath);
        LogS.d(TAG," makeRootDirectory ret:" + ret);
        if(ret != 0 )
            return -1;
        File file = new File(context.getFilesDir() + filePath + name);
        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogS.d(TAG,"init:" + e);
                ret= -1;
                e.printStackTrace();
            }
        }

        return ret;
    }
    public String getValue(String key){
        LogS.d(TAG,"getValue");
        if (propertie.containsKey(key)) {
            String value = propertie.getProperty(key);
            LogS.d(TAG,"getValue key:" + key + " value:" + value);
            return value;
        } else {
            return null;
        }
    }

    public void clear(){
        propertie.clear();
    }

    public void setValue(String key, String value) {
        LogS.d(TAG,"setValue key:" + key + " value:" + value);
        propertie.setProperty(key, value);
    }

    public void saveFile(String description) {
        try {
            if(outputFile == null)
                outputFile = new FileOutputStream(path);
            propertie.store(outputFile, description);
            outputFile.close();
            // Clearing the field after closing makes the next saveFile open the file again instead
            // of writing to a closed stream.
            outputFile = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public void saveAsFile(String fileName, String description) {
        try {
            // fileName is used as a full path and is not joined to the files directory.
            outputFile = new FileOutputStream(fileName);
            propertie.store(outputFile, description);
            outputFile.close();
            outputFile = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static int makeRootDirectory(String filePath){
        File file = null;
        int ret = 0 ;
        try{
            file = new File(filePath);
            if(!file.exists()){
                LogS.d("Login","new filePath:" + filePath);
                boolean success =  file.mkdir();
                if(success)
                    ret = 0;
                else
                    ret = -1;
            }
        }catch(Exception e){
            LogS.d("Login","new filePath:" + filePath);
            ret = -1;
        }
        LogS.d("Login","1makeRootDirectory:" + ret);
        return ret;
    }
}
