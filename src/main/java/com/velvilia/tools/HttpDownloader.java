/*
 * Downloads a URL into a file under the data directory, using HttpURLConnection for the stream and
 * FileUtils to write it. downFile returns 0 on success and -1 on any failure, and it closes the
 * stream in every case.
 */
package com.velvilia.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {  
    private URL url = null;  
    public HttpDownloader(){  
    	
    }  
    
    /* 
     * 将String类型的url 指定URL，并将文件内容保存到指定文件中 
     * @param urlStr 指定的URL 
     * @param path   指定存在本地的Path
     * @param fileName  文件名
     * @return 下载的状态码。0表示下载成功，-1表示下载失败或出现异常 
     */  
    public int downFile(String urlStr, String path, String fileName){  
    	InputStream inputStream = null;
    	int eCode = -1;
        try{  
        	FileUtils fileUtils = new FileUtils(); 
            // The existence check and the delete both resolve path + fileName against the
            // FileUtils base directory.
            if(fileUtils.isFileExist(path + fileName)){
                fileUtils.DeleteFile(path+fileName);
            }  
            inputStream = getInputStreamFromUrl(urlStr);
            File resultFile = fileUtils.write2SDFromInput(path,fileName,inputStream);  
            if(resultFile == null){  
                return eCode;
            }  
    	   eCode = 0;
        }
        catch(Exception e){      	
            e.printStackTrace();  
        }finally{
        	try {
				// inputStream is still null when the connection failed; the exception this raises
				// is caught here.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        return eCode;
    }  
  
    //根据URL得到输入流  
    public InputStream getInputStreamFromUrl(String urlStr) throws MalformedURLException,IOException{  
        // The connection uses its default GET request; an error status makes getInputStream throw.
        url = new URL(urlStr);  
        HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();  
        InputStream inputStream = urlConn.getInputStream();  
        return inputStream;  
    }         
}
