/*
 * Sends one HTTP GET to a URL and sorts the reply into a Result. A 2xx reply counts as success
 * only when the first line of its body contains "HELPER_VERSION". Other statuses, an I/O error or
 * a missing marker give failure, and a socket timeout gives timeout. forceStop sets a flag that
 * checkConnection checks before it connects, which is how HelpNaviCheckTask stops a check from its
 * dialog.
 */
package jp.belviren.DrWiFi.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import app.helper.Logger;

public class HelpNaviSupportChecker {
	public enum Result {
	    HTTP_CONNECTION_SUCCESS,
	    HTTP_CONNECTION_FAILURE,
	    HTTP_CONNECTION_TIMEOUT,
	    HTTP_CONNECTION_DEVICE_NOT_FOUND,				//HelpNaviSupportCheckerからはこの種別の値は返されない
	}
	
	/**
	 * Set by forceStop from another thread and read only once, just before connect(). A stop that
	 * comes after that point has no effect on the request already under way.
	 */
	private Boolean cancelled = false;
    
	public void forceStop(){
		Logger.logWithCaller(Log.DEBUG, "force stop...");
		cancelled = true;
	}
	
	public Result checkConnection(String urlStr)
    {
    	Logger.logWithCaller(Log.DEBUG, "!!!start doGet"); // for debug
        
    	// Returned when conn is null, when the check was stopped, or when an IOException other
    	// than a timeout occurs.
    	Result res = Result.HTTP_CONNECTION_FAILURE;
    	
        HttpURLConnection conn = null;
        try {
        	// A malformed string throws MalformedURLException, which is an IOException, so it ends
        	// in HTTP_CONNECTION_FAILURE.
        	URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                conn.setRequestMethod("GET");
                // The connect and each read have a limit (5 * 1000 = 5000 ms); a timeout ends in
                // HTTP_CONNECTION_TIMEOUT.
                conn.setConnectTimeout(5 * 1000); // 5seconds(ms)
                conn.setReadTimeout(5 * 1000);

                if(cancelled){
                	Logger.logWithCaller(Log.DEBUG, "HTTP_CONNECTION_FAILURE");
                	return res;
                }

                conn.connect();
                Logger.logWithCaller(Log.DEBUG, "response = "+ conn.getResponseCode());
                // For example, 204 / 100 = 2 takes the success branch, while 404 gives 4 and 301
                // gives 3, both of which end in failure.
                switch (conn.getResponseCode() / 100) {				// (/100)を使うことで、HTTPステータスコードを推測
                case 2:
                    // Success
                	Logger.logWithCaller(Log.DEBUG, "HTTP_STATUS_CODE_OK");
                	Logger.logWithCaller(Log.DEBUG, "HTTP_STATUS_CODE_OK content length = "+ conn.getContentLength());
                    InputStream in = conn.getInputStream();
                    // Content-Encoding names a compression, not a charset; the body is read as UTF-8.
                    final InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
                    final BufferedReader bufReader = new BufferedReader(inReader);
                    // readLine returns null for an empty body, and isOK turns that into failure.
                    String line = bufReader.readLine(); // only 1-line.
                	Logger.logWithCaller(Log.DEBUG, "HTTP_STATUS_CODE_OK line = "+ line);
                    bufReader.close();
                    inReader.close();
                    in.close();
                    
                    // The marker may sit anywhere in the first line and is matched
                    // case-sensitively.
                    boolean isOK = (null != line) && (line.indexOf("HELPER_VERSION") >= 0);
                    if(isOK){
                        Logger.logWithCaller(Log.DEBUG, "HTTP_CONNECTION_SUCCESS");
                        return Result.HTTP_CONNECTION_SUCCESS;
                    }else{
                    	Logger.logWithCaller(Log.DEBUG, "HTTP_STATUS_CODE_OK : no header");
                    	return Result.HTTP_CONNECTION_FAILURE;
                    }
                case 4:
                case 5:
                	Logger.logWithCaller(Log.DEBUG, "HTTP_CONNECTION_FAILURE");
                    return Result.HTTP_CONNECTION_FAILURE;
                default:
                	Logger.logWithCaller(Log.DEBUG, "HTTP_CONNECTION_FAILURE");
                    return Result.HTTP_CONNECTION_FAILURE;
                }
            }
        }
        catch (SocketTimeoutException e){
        	Logger.logWithCaller(Log.DEBUG, "HTTP_CONNECTION_TIMEOUT");
        	return Result.HTTP_CONNECTION_TIMEOUT;
        }
        catch (IOException e) {
        	Logger.logWithCaller(Log.DEBUG, "HTTP connection check, IOException!!!");
            e.printStackTrace();
        }
        finally {
            // Releases the connection on every path, the early returns included.
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        Logger.logWithCaller(Log.DEBUG, "HTTP_CONNECTION_FAILURE");
        return res;
    }
}
