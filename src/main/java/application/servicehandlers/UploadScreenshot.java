package application.servicehandlers;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import application.asynctasks.CommandReportHelper;
import application.classlib.FileObj;
import application.classlib.UploadScreenshotRequest;
import application.helpers.HttpHelper;
import application.helpers.PDec;
import application.helpers.Prefs;
import application.helpers.ScreenShotHelper;
import application.productme.R;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads the screenshot file, then reports the outcome against the given MQTT message id.
 */
public class UploadScreenshot extends AsyncTask<String, Integer, String>{
	
	String mqttMessageId;
	
	public UploadScreenshot(String mqttMessageId)
	{
		this.mqttMessageId = mqttMessageId;
	}
	
	@Override
	protected String doInBackground(String... params) 
	{
		try 
		{ // Wait until file have been created (if not already existing).
			File file = new File(MyApplication.getAppCntx().getFilesDir() + "/" + ScreenShotHelper.SCREENSHOT_FILE_NAME);

			// Polls up to 10 times, 1 s apart (about 10 s at most), until the file exists with a
			// nonzero size that matches the previous check. For sizes 0, 5000, 8000, 8000 it stops
			// on the fourth check.
			long prevFileSize = 0;
			for (int i = 0; i < 10; i++) 
	        {
		        if (file.exists()) 
		        {
		            long curFileSize = file.length();
		            
		            if (curFileSize > 0	&& curFileSize == prevFileSize) 
		            {
		                // File exists and its size hasn't changed
		                break;
		            }
		            prevFileSize = curFileSize;
		        }
		        
		        Thread.sleep(1000);
			}
	        
			// When the loop runs out, a file that is still growing is uploaded anyway. Only a
			// missing file aborts.
			if (!file.exists())
			{
				Log.w("SERVER_REQUEST", "UploadScreenshot----------Screenshot file not found.");
				return null;
			}
	        
			String requestBody = createRequest();
			if (requestBody == null)
			{
				return null;
			}
			
			String url = ServiceHandlersHelper.getClientsServerUrl() + "UploadScreenshot";
			// The response body goes to onPostExecute. Every failure path yields null instead.
			return HttpHelper.makeHttpRequest(url, "POST", ServiceHandlersHelper.getBaseHeaders(), requestBody, 300000, 300000).getResponseBody();
		} 
		catch (Exception e) 
        {
            Log.d("SERVER_REQUEST", "UploadScreenshot----------" + e.getMessage());
        }
		return null;
	}
	
	private String createRequest()
	{
		String path = MyApplication.getAppCntx().getFilesDir() + "/" + ScreenShotHelper.SCREENSHOT_FILE_NAME;
		File file = new File(path);
		
		// Sent as CntName, and empty when the preference is unset.
		String orientationValue = Prefs.getString(PDec.SCREENSHOT_CNTNAME, "");

		UploadScreenshotRequest request = new UploadScreenshotRequest();
		
		FileObj fileObj = new FileObj();
		fileObj.Base64ByteArray = fileToBase64(path);
		
		// Null means the file could not be read, so null is returned and no request is sent.
		if (fileObj.Base64ByteArray != null)
		{
			fileObj.Name = file.getName();
			
			request.File = fileObj;
			// Last-modified time of the file, in milliseconds since the epoch.
			request.Timestamp = file.lastModified();
			request.BranchID = MyApplication.getPmUser()._BranchID;
			request.DeviceID = MyApplication.getDevice()._ID;
			request.CompanyID = MyApplication.getPmUser()._CompanyID;
			request.Environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
			request.CntName = orientationValue;
			
			Gson gson = new Gson();
	        // Convert request object to JSON string
	        return gson.toJson(request);
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(String result) 
	{
        try
		{
			// A non-empty body is parsed as JSON. If parsing throws, the empty catch below
			// swallows it and no report is sent.
			if (result != null && !result.isEmpty()) 
			{
		        Gson gson = new Gson();
				Result fromJson = gson.fromJson(result, Result.class);
				boolean succeded_responce = fromJson.Succedded;
				
				// Reports are sent only when a message id was given. A failure always carries the
				// reason "unknown".
				if (succeded_responce && mqttMessageId != null)
				{
					// Send success MQTT report message.
					new CommandReportHelper().execute(mqttMessageId, true, null, MyApplication.getDevice()._ID, false);
				}
				else if (mqttMessageId != null)
				{
					//Send failed MQTT report message.
					new CommandReportHelper().execute(mqttMessageId, false, "unknown", MyApplication.getDevice()._ID, false);
				}
			}
			else if (mqttMessageId != null)
			{
				//Send failed MQTT report message.
				new CommandReportHelper().execute(mqttMessageId, false, "unknown", MyApplication.getDevice()._ID, false);
			}
		}
		catch(Exception e){}
		super.onPostExecute(result);
	}
	
	/**
	 * Returns null instead of throwing when the file cannot be read.
	 */
	public static String fileToBase64(String path)
    {
        byte[] bytes = fileToByteArray(path);

        if (bytes != null)
        {
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        else
        {
            return null;
        }
    }

    public static byte[] fileToByteArray(String path)
    {
        try
        {
            File file = new File(path);
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            fis.read(bytes);
            fis.close();
            return bytes;
        }
        catch(Exception ex)
        {
            return null;
        }
    }
	
	/**
	 * Gson fills Succedded by that exact field name. A response without it leaves the field false,
	 * which counts as failure.
	 */
	private static class Result
	{
		boolean Succedded;
	}
}
