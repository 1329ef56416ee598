/*
 * Creates, checks and deletes files under the device data directory and copies a stream into such
 * a file. Each instance fixes its base path when constructed; most methods prepend that base to a
 * relative name, while isFileExistNotbase and DeleteDir take full paths. write2SDFromInput chains
 * the others: make the directory, remove any old file, create a new one, then copy.
 */
package com.velvilia.tools;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {  
    private String SDPATH;  
    public static String basePath="";
  
    public String getSDPATH(){  
        return SDPATH;  
    }  

    public FileUtils() {  
    	// The base always ends with a slash, so callers pass names without a leading one, e.g.
    	// "app/a.apk" becomes the data directory path plus "/app/a.apk".
    	SDPATH = Environment.getDataDirectory().getAbsolutePath() + "/";//data
    }  
    /** 
     * 在基础目录下创建文件 
     *  
     * @throws IOException 
     */  
    public File creatSDFile(String fileName) throws IOException {  
        File file = new File(SDPATH + fileName);  
        file.createNewFile();  
        return file;  
    }  
    //在基础目录下创建目录  
    public File creatSDDir(String dirName) {  
        File dir = new File(SDPATH + dirName);  
        dir.mkdir();  //注意啊，如果上一级不有这个目录没法创建啊
        return dir;  
    }  
  //判断基础目录下的文件是否存在  
    public boolean isFileExist(String fileName) {  
        File file = new File(SDPATH + fileName);  
        return file.exists();  
    }  
    
    public boolean isFileExistNotbase(String fileName){
    	File file = new File(fileName);
    	return file.exists();
    }
    
    //删除基础目录下的文件  
    public boolean DeleteFile(String fileName) {  
        File file = new File(SDPATH + fileName);  
        return file.delete();  
    }  
    /**
     * Deletes a directory's contents depth-first, recursing into subdirectories before deleting
     * them; the directory itself is deleted only when it was already empty. Always returns true,
     * even when the path does not exist.
     */
    public boolean DeleteDir(String filepath){
    	File f=new File(filepath);
    	if(f.exists()&& f.isDirectory()){
		    	if(f.listFiles().length==0){
		    		f.delete();
		    	}else{
		    		File delFile[]=f.listFiles();
		    		int i = f.listFiles().length;
		    		for(int j=0;j<i;j++){
		    		                                                                       if(delFile[j].isDirectory()){
		    		               DeleteDir(delFile[j].getAbsolutePath());
		    		           }
		    		           delFile[j].delete();
		    		       }
		    	}
    	}
    	return true;
    }
    
  //将一个InputStream里面的数据写入到基础目录下的文件中  
    public File write2SDFromInput(String path,String fileName,InputStream input){  
        File file = null;  
        OutputStream output = null;  
        try{  
            creatSDDir(path);  
            // Clears any earlier file so that createNewFile starts from an empty file.
            DeleteFile(path+fileName);
            file = creatSDFile(path + fileName);   
            output = new FileOutputStream(file);  
            byte buffer [] = new byte[1024];    
            int temp;
            int i=0;
            while((temp=(input.read(buffer)))>0){
            	output.write(buffer,0,temp);
            	i++;
            	// Logs progress every tenth 1024-byte read, roughly every 10 KB.
            	if(i%10==0){
            		Log.i("dd",i+"");
            	}
            }
            output.flush();  
        }  
        catch(Exception e){  
            e.printStackTrace();  
            file = null;
        }  
        finally{  
            try{  
                output.close();  
            }  
            catch(Exception e){  
                e.printStackTrace();  
            }  
        }  
        return file;
    }
}
