package application.servicehandlers;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import application.classlib.FileObj;
import application.classlib.FilesUploadRequest;
import application.fileUtils.FileDeleter;
import application.helpers.HttpHelper;
import application.productme.R;
import application.productmedev.MyApplication;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Uploads every file under this folder's "_FINAL" directory with one POST per file, and deletes
 * each file the server acknowledges.
 */
public class UploadFilesHandlerAsync extends AsyncTask<String, Integer, String>
{
    String FolderName;

    public static String CAMERA_HTML_IMAGES_FOLDER_NAME = "CameraHtmlImgs";

    public UploadFilesHandlerAsync(String folderName)
    {
        this.FolderName = folderName;
    }

    @Override
    protected String doInBackground(String... strings)
    {
        try
        {
            // For folder name "abc" this is <filesDir>/CameraHtmlImgs/abc_FINAL.
            String dir = MyApplication.getAppCntx().getFilesDir()+"/" + CAMERA_HTML_IMAGES_FOLDER_NAME +"/"+this.FolderName + "_FINAL";
            ArrayList<String> pathes =  new ArrayList<String>();
            // listf creates the directory when it is missing, so a first run finds it empty and
            // sends nothing.
            listf(dir, pathes);

            if (!pathes.isEmpty())
            {
                for (String path : pathes)
                {
                    // UploadFile catches its own exceptions, so one failed file does not stop the
                    // rest of the loop.
                    UploadFile(path);
                }
            }

            // Returns an empty string when the loop finishes and null only if listing the
            // directory throws.
            return "";
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
    }

    public void UploadFile(String path)
    {
        try
        {
            String url = ServiceHandlersHelper.getClientsServerUrl() + "UploadFiles";

            String requestBody = createRequest(path);
            // Null means the file could not be read or serialized, so nothing is sent for it.
            if (requestBody == null)
            {
                return;
            }

            String responseBody = HttpHelper.makeHttpRequest(url, "POST", ServiceHandlersHelper.getBaseHeaders(), requestBody, 300000, 300000).getResponseBody();

            // Only a body of "true", in any letter case, deletes the local file. Any other answer
            // leaves the file in the folder for the next run to pick up.
            if (responseBody.equalsIgnoreCase("true"))
            {
                deleteFile(path);
            }

        } catch (Exception e) {
            Log.d("SERVER_REQUEST", "Login----------" + e.getMessage());
        }
    }

    private String createRequest(String path)
    {
        try
        {
            String Environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));

            FilesUploadRequest filesUploadRequest = new FilesUploadRequest();

            FileObj fileObj = new FileObj();
            // The whole file is held in memory and sent Base64-encoded inside the JSON body.
            fileObj.Base64ByteArray = fileToBase64(path);
            File file = new File(path);
            fileObj.Name = file.getName();

            filesUploadRequest.File = fileObj;
            filesUploadRequest.BranchID = MyApplication.getPmUser()._BranchID;
            filesUploadRequest.FolderName = this.FolderName;
            filesUploadRequest.Environment = Environment;

            Gson gson = new Gson();
            // Convert request object to JSON string
            return gson.toJson(filesUploadRequest);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public void deleteFile(String filePath)
    {
        File file = new File(filePath);
        FileDeleter.deleteFile(file);
    }

    public  String fileToBase64(String path) throws IOException {
        byte[] bytes = fileToByteArray(path);
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    public byte[] fileToByteArray(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = new FileInputStream(file);
        fis.read(bytes);
        fis.close();
        return bytes;
    }

    /**
     * Walks the tree recursively and appends absolute paths of regular files only. Subdirectories
     * are descended into but never added.
     */
    public void listf(String directoryName, ArrayList<String> files)
    {
        File directory = new File(directoryName);
        // A missing directory is created readable, writable and executable for the owner only
        // (ownerOnly is true).
        if (!directory.exists())
        {
            directory.mkdirs();
            directory.setReadable(true, true);
            directory.setWritable(true, true);
            directory.setExecutable(true, true);
        }
        // get all the files from a directory
        File[] fList = directory.listFiles();
        for (File file : fList)
        {
            if (file.isFile())
            {
                files.add(file.getAbsolutePath());
            }
            else if (file.isDirectory()) {
                listf(file.getAbsolutePath(), files);
            }
        }
    }
}
