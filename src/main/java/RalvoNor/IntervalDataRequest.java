package RalvoNor;

/**
 * Each *Json field holds a JSON string built from the local tables; the reply says which of them were stored.
 */
public class IntervalDataRequest {

    public String ApplicationCode;
    public String Environment;
    public String CompanyID;
    public String CompanyTitle;
    public String CountryID;
    public String CountryName;
    public String DeviceID;
    public String DeviceName;
    public String BranchID;
    public String BranchName;
    public String DeviceStateLogsJson;
    public String CrashReportJson;
    public String Log;
    public String CountMeJson;
    public String CountMeExtDevJson;
    public String TryMeSessionsJson;
    public String ProofOfPlayJson;
    public String QuestResultsJson;
    public String SimSerial;
}
