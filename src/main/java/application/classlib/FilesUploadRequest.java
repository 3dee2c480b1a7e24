/*
 * Request body for uploading one file into a named branch folder.
 */
package application.classlib;

public class FilesUploadRequest {
    public FileObj File;
    public String BranchID;
    public String FolderName;
    public String Environment;
}
