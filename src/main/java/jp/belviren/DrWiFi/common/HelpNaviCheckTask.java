/*
 * Runs an HTTP check of one device in the background and reports the outcome to a listener.
 * doInBackground hands the device array to checkDevice, which builds a URL from the first device's
 * IP address and urlPath and asks a HelpNaviSupportChecker for a Result. onPostExecute then passes
 * that Result through deliverResult to the listener, together with the device and its service. As
 * a dialog click handler, onClick stops that checker and cancels the task, so the checker and
 * targetDevice fields are shared between the background run and the UI thread.
 */
package jp.belviren.DrWiFi.common;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.util.EventListener;

import app.log.RadarLog;
import jp.belviren.stationradar.device.DeviceInfo;
import jp.belviren.stationradar.device.DeviceService;

public class HelpNaviCheckTask extends AsyncTask implements DialogInterface.OnClickListener {
	public interface ResultListener extends EventListener {
		public void onCheckResult(HelpNaviSupportChecker.Result result, DeviceInfo targetDevice, DeviceService deviceService);
	};
	
	/**
	 * May be null, in which case deliverResult drops the result.
	 */
	private ResultListener listener = null;
	DeviceInfo targetDevice = null;
	ProgressDialog progressDialog = null;
	HelpNaviSupportChecker checker = null;
	String urlPath;
	
	
	public HelpNaviCheckTask(ResultListener listener, String urlPath) {
		this.listener = listener;
		this.urlPath = urlPath;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	/**
	 * Returns HTTP_CONNECTION_FAILURE without any request when no device is given, when the first
	 * one is null, or when it has no service instance. Only element 0 is used.
	 */
	public HelpNaviSupportChecker.Result  checkDevice(DeviceInfo... targetDevice) {
	    HelpNaviSupportChecker.Result result = HelpNaviSupportChecker.Result.HTTP_CONNECTION_FAILURE;
		
		if(targetDevice == null || targetDevice.length <= 0){
			return result;
		}
		this.targetDevice = targetDevice[0];
		
	    if(this.targetDevice == null || this.targetDevice.getDeviceServiceInstance() == null) {
	        return result;
	    }

	    RadarLog.logWithCaller(Log.DEBUG, "destinated AP existence check is OK!!!");
	    
	    checker = new HelpNaviSupportChecker();
	    String target = "http://" + this.targetDevice.getIpAddress() + this.urlPath;
	    result = checker.checkConnection(target);
	    
	    RadarLog.logWithCaller(Log.DEBUG, "start HTTP check!!!");
	    
	    return result;
	}
	
	public void deliverResult(HelpNaviSupportChecker.Result result ) {
	    super.onPostExecute(result);
	    
	    if(listener!= null) {
	        // targetDevice stays null when no device was given.
	        listener.onCheckResult(result, this.targetDevice,
	                this.targetDevice == null ? null : this.targetDevice.getDeviceServiceInstance());
	    }
	}

	@Override
	public Object doInBackground(Object[] p) {
		// The cast succeeds only when execute() was handed an actual DeviceInfo[], as
		// fetchHelperPage does; a plain Object[] throws ClassCastException.
		return checkDevice((DeviceInfo[])p);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Stops the checker in use; it is null until the check has started.
		try{
			checker.forceStop();
		}catch (NullPointerException e) {
			e.printStackTrace();
		}
		// cancel(true) may interrupt the background thread, and a cancelled AsyncTask runs
		// onCancelled instead of onPostExecute, so the listener is not called.
		cancel(true);
	}

	@Override
	public void onPostExecute(Object p) {
		deliverResult((HelpNaviSupportChecker.Result)p);
	}
}
