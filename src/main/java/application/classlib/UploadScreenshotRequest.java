/*
 * Request body for uploading one screenshot file, tagged with its time, branch, device, company,
 * environment and content name.
 */
package application.classlib;

public class UploadScreenshotRequest {
    public FileObj File;
    public long Timestamp;
    public String BranchID;
    public String DeviceID;
    public String CompanyID;
    public String Environment;
    public String CntName;
}
