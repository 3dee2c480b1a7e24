/*
 * Gathers the device's pending report records (device state logs, crash reports, counts,
 * external-device counts, proof-of-play entries, try-me sessions and quest results) into one
 * IntervalDataRequest, sends it on a background thread, and removes the records the server
 * confirms. doInBackground drives a run: createRequest builds the request and its JSON sections,
 * each section is parsed back into a list field, one of two transports sends it, and jobCompleted
 * deletes or updates stored rows from those lists. The list fields and TimeInMillis are shared
 * across these steps, so the read and the later cleanup refer to the same records and instant.
 * onPostExecute then notifies the running service.
 */
package application.servicehandlers;

import RalvoNor.IntervalDataRequest;
import RalvoNor.IntervalDataResponse;

import android.os.AsyncTask;
import android.util.Log;

import application.classlib.Apps.DbCountExtDev;
import application.classlib.Apps.DbCountExtDevJson;
import application.classlib.CrashReport;
import application.classlib.DbCount;
import application.classlib.DbCountJson;
import application.classlib.DbProofOfPlayJson;
import application.classlib.Device;
import application.classlib.DeviceStateLog;
import application.classlib.DeviceStateLogJson;
import application.classlib.IntervalDataPrefs;
import application.classlib.PmUser;
import application.classlib.ProofOfPlay;
import application.classlib.QuestResult;
import application.classlib.QuestResultJson;
import application.classlib.TryMeSession;
import application.classlib.TryMeSessionJson;
import application.classlib.db.CrashReportTable;
import application.classlib.db.DbCountExtDevTable;
import application.classlib.db.DbCountTable;
import application.classlib.db.DeviceStateLogTable;
import application.classlib.db.ProofOfPlayTable;
import application.classlib.db.QuestResultTable;
import application.classlib.db.TryMeSessionTable;
import application.helpers.DeviceStateLogHelper;
import application.helpers.HttpHelper;
import application.helpers.HttpResponse;
import application.helpers.MyExceptionHandler;
import application.helpers.PDec;
import application.helpers.PmHelper;
import application.helpers.Prefs;
import application.productme.R;
import application.productmedev.MyApplication;
import application.services.ProductMeService;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import networking.ServerLib;

/**
 * @brief This class to collect all data that needed to be sent to the server to reports, like proof of play, dbcounts,
 * device state logs ,crash reports , try me sessions and quest results..etc .
 */

public class IntervalDataAsync extends AsyncTask<String, Integer, IntervalDataResponse> {

    /**
     * Upper bound on crash reports per run. The same value limits both the rows kept for deletion
     * and the rows written into the request JSON, so the two sets line up.
     */
    private static final int CRASH_REPORTS_NUMBER = 20;
    /**
     * Each list holds one section's records as they were sent, parsed back from the request JSON.
     * jobCompleted deletes or updates exactly these once the server confirms that section.
     */
    ArrayList<DbCount> allCounts;
    ArrayList<DbCountExtDev> allCountsExtDev;
    ArrayList<DeviceStateLog> deviceStateLogs;
    ArrayList<CrashReport> crashReports;
    IntervalDataRequest request;
    /**
     * Instant captured once per run. The count, external-device count and proof-of-play reads and
     * their later delete-or-update calls all receive this value.
     */
    long TimeInMillis;
    ArrayList<ProofOfPlay> allProofOfPlays;
    ArrayList<TryMeSession> tryMeSessions;
    ArrayList<QuestResult> questResults;

    @Override
    protected IntervalDataResponse doInBackground(String... params) {
        try {
            // The shared fields are reset before createRequest runs, because createRequest may
            // itself assign crashReports.
            crashReports = null;
            allCounts = null;
            allCountsExtDev = null;
            allProofOfPlays = null;
            questResults = null;
            tryMeSessions = null;
            request = null;
            // Must be set before createRequest, which passes it to the table reads.
            TimeInMillis = PmHelper.GetTimeInMillis();
            request = createRequest();

            if (request != null) {
                // The JSON that was actually sent is parsed instead of re-reading the tables, so
                // only rows included in the request can be deleted later. Gson gives null for a
                // null section, which falls back to an empty list here and in the sections below.
                DeviceStateLogJson deviceStateLogsObj = new Gson().fromJson(request.DeviceStateLogsJson, DeviceStateLogJson.class);
                if (deviceStateLogsObj != null) {
                    deviceStateLogs = deviceStateLogsObj._DeviceStateLogs;
                } else {
                    deviceStateLogs = new ArrayList<>();
                }

                // Crash reports are read from the table in createRequest just before their JSON
                // is built. A section that was disabled or failed gives an empty list here.
                if (crashReports == null) {
                    crashReports = new ArrayList<>();
                }
                DbCountJson dbCountobj = new Gson().fromJson(request.CountMeJson, DbCountJson.class);
                if (dbCountobj != null) {
                    allCounts = dbCountobj._DbCountList;
                } else {
                    allCounts = new ArrayList<>();
                }

                DbCountExtDevJson dbCountExtDevobj = new Gson().fromJson(request.CountMeExtDevJson, DbCountExtDevJson.class);
                if (dbCountExtDevobj != null) {
                    allCountsExtDev = dbCountExtDevobj._DbCountExtDevList;
                } else {
                    allCountsExtDev = new ArrayList<>();
                }

                DbProofOfPlayJson proofOfPlayobj = new Gson().fromJson(request.ProofOfPlayJson, DbProofOfPlayJson.class);
                if (proofOfPlayobj != null) {
                    allProofOfPlays = proofOfPlayobj._ProofOfPlays;
                } else {
                    allProofOfPlays = new ArrayList<>();
                }

                TryMeSessionJson dbTryMeobj = new Gson().fromJson(request.TryMeSessionsJson, TryMeSessionJson.class);
                if (dbTryMeobj != null) {
                    tryMeSessions = dbTryMeobj._TryMeSessions;
                } else {
                    tryMeSessions = new ArrayList<>();
                }

                QuestResultJson questResultObj = new Gson().fromJson(request.QuestResultsJson, QuestResultJson.class);
                if (questResultObj != null) {
                    questResults = questResultObj._QuestResults;
                } else {
                    questResults = new ArrayList<>();
                }
                IntervalDataResponse response;
                // checkBestServer picks the transport: true posts to the local best server, false
                // to the cloud endpoint. Either returns null on failure, and jobCompleted then
                // deletes nothing.
                if (ServerLib.checkBestServer())
                    response = callLocal(request);
                else
                    response = callCloud(request);
                return jobCompleted(response);
            }

            // Reached when createRequest returned null because no user or device is available.
            // Nothing is sent.
            return null;
        } catch (Exception ex) {
            // Any unexpected failure is recorded and yields null. The nested try stops a failure
            // inside SaveCrash itself from escaping the background thread.
            try {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.doInBackground");
            } catch (Exception ignored) {
            }
            return null;
        }
    }

    /**
     * Sends the whole request as form field "data" to the best server's /intervalData path. An
     * empty reply or any exception gives null, and failures here are only logged, not saved as
     * crashes.
     */
    private IntervalDataResponse callLocal(IntervalDataRequest param) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("data", new Gson().toJson(param));
            String callRes = ServerLib.callWebService(ProductMeService.bestServerAddress.ip + "/intervalData", params, true);
            if (!callRes.isEmpty())
                return new Gson().fromJson(callRes, IntervalDataResponse.class);
        } catch (Exception ex) {
            Log.d("SERVER_REQUEST", "IntervalData local----------" + ex.getMessage());
        }
        return null;
    }

    /**
     * Posts the request JSON as the body to the clients server's IntervalData endpoint with the
     * base headers, passing 300000 ms (five minutes) for both timeout arguments. A failure is
     * saved as a crash and gives null.
     */
    private IntervalDataResponse callCloud(IntervalDataRequest param) {
        IntervalDataResponse response;
        try {
            String url = ServiceHandlersHelper.getClientsServerUrl() + "IntervalData";
            String json = new Gson().toJson(param);
            HttpResponse httpResponse = HttpHelper.makeHttpRequest(
                    url,
                    "POST", ServiceHandlersHelper.getBaseHeaders(), json,
                    300000, 300000);

            String responseBody = httpResponse.getResponseBody();
            // A null body parses to null. Malformed JSON throws and is handled below.
            response = new Gson().fromJson(responseBody, IntervalDataResponse.class);
            return response;
        } catch (Exception ex) {
            MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.callCloud");
        }
        return null;
    }

    @Override
    protected void onPostExecute(IntervalDataResponse result) {
        // Runs on the UI thread and ignores the result, so the service is told the interval
        // finished even when the run failed or sent nothing.
        ProductMeService.pmservice.onIntervalDataCompleted();
    }

    /**
     * Builds the request from the current user, device and pending table data. It returns null
     * only when the user or device is missing. A failure in one section is saved and leaves that
     * field unset. A failure elsewhere still returns the partly filled request.
     */
    private IntervalDataRequest createRequest() {
        IntervalDataRequest res = new IntervalDataRequest();

        try {
            PmUser pmu = MyApplication.getPmUser();
            Device dev = MyApplication.getDevice();

            if (pmu == null || dev == null)
                return null;

            res.Environment = String.format(MyApplication.getAppCntx().getResources().getString(R.string.Environment));
            String Log = "";
            // PMLOG_COUNTER cycles through six runs. Values 0 to 3 only increment, 4 starts
            // AsyncLog and moves to 5, and 5 resets to 0 and picks up the stored PMLOG text.
            // Starting from 0, runs one to four increment, run five starts AsyncLog and run six
            // takes the log, so it goes out once every six runs. Any value outside 0 to 5 is reset
            // to 0 without sending.
            int count = Prefs.getInt(PDec.PMLOG_COUNTER, 0);
            if (count >= 0 && count < 4) {
                count++;
                Prefs.setPref(PDec.PMLOG_COUNTER, count);
            } else if (count == 4) {
                new AsyncLog().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                count++;
                Prefs.setPref(PDec.PMLOG_COUNTER, count);
            } else if (count == 5) {
                Prefs.setPref(PDec.PMLOG_COUNTER, 0);
                Log = Prefs.getString(PDec.PMLOG, "");
            } else {
                Prefs.setPref(PDec.PMLOG_COUNTER, 0);
            }

            res.ApplicationCode = String.valueOf(0);
            res.CompanyID = pmu._CompanyID;
            res.CompanyTitle = pmu._CompanyTitle;
            res.CountryID = pmu._CountryID;
            res.CountryName = pmu._CountryName;
            res.DeviceID = dev._ID;
            res.DeviceName = dev._Name;
            res.BranchID = pmu._BranchID;
            res.BranchName = pmu._BranchName;
            // Each data section has its own try, so a failure in one leaves only that field unset
            // and the remaining sections are still collected.
            try {
                res.DeviceStateLogsJson = DeviceStateLogHelper.GetDeviceStateLogsInJson();
            } catch (Exception ex) {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequestidr.DeviceStateLogsJson");
            }

            IntervalDataPrefs prefs = IntervalDataPrefs.getPrefs();
            // The stored prefs can turn off the crash, log and count sections. A turned-off
            // section stays unset, and doInBackground then parses it to an empty list.
            if (!prefs.disableCrash)
                try {
                    // crashReports is assigned only after both calls succeed. If the JSON build
                    // fails, it stays null and no crash report is deleted in this run.
                    ArrayList<CrashReport> olderCrashReports = CrashReportTable.getOlderCrashReports(CRASH_REPORTS_NUMBER);
                    res.CrashReportJson = CrashReportTable.GetCrashReportsInJson(CRASH_REPORTS_NUMBER);
                    crashReports = olderCrashReports;
                } catch (Exception ex) {
                    MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest.idr.CrashReportJson");
                }

            // With logs disabled, res.Log stays unset even on the sixth run. The counter has
            // already been reset, so that stored log is skipped for this cycle.
            if (!prefs.disableLogs)
                res.Log = Log;

            if (!prefs.disableCount)
                try {
                    // Uses the same TimeInMillis that is later passed to
                    // deleteOrUpdateSelectedUserCounts.
                    res.CountMeJson = DbCountTable.GetCountMeDataInJson(TimeInMillis);
                } catch (Exception ex) {
                    MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest.idr.CountMeJson");
                }

            try {
                res.CountMeExtDevJson = DbCountExtDevTable.GetCountMeExtDevDataInJson(TimeInMillis);
            } catch (Exception ex) {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest.idr.CountMeExtDevJson");
            }

            try {
                res.TryMeSessionsJson = TryMeSessionTable.GetTryMeSessionsInJson();
            } catch (Exception ex) {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest.idr.TryMeSessionsJson");
            }

            try {
                res.ProofOfPlayJson = ProofOfPlayTable.GetProofOfPlayDataInJson(TimeInMillis);
            } catch (Exception ex) {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest.idr.ProofOfPlayJson");
            }

            try {
                res.QuestResultsJson = QuestResultTable.GetQuestResultsInJson();
            } catch (Exception ex) {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest.idr.QuestResultsJson");
            }
            res.SimSerial = PmHelper.getSimSerial(MyApplication.getAppCntx());
        } catch (Exception ex) {
            try {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.createRequest");
            } catch (Exception ignored) {
            }
        }
        return res;
    }

    /**
     * Acts only when the LOGED_IN pref is true and a response arrived. Each flag the server sets
     * removes or updates just the records of that section that were sent, so unconfirmed sections
     * stay stored for a later run. Each section has its own try, so one failed delete does not
     * stop the others. The response is returned unchanged.
     */
    private IntervalDataResponse jobCompleted(IntervalDataResponse response) {
        try {
            Boolean logged_in = Prefs.getBoolean(PDec.LOGED_IN, false);
            if (logged_in && response != null) {
                if (response._DeviceStateLogUpdated)
                    try {
                        DeviceStateLogTable.deleteDeviceSatateLogList(deviceStateLogs);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteDeviceSatateLogList");
                    }
                if (response._TryMeSessionsUpdated)
                    try {
                        TryMeSessionTable.deleteTryMeSessions(tryMeSessions);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteTryMeSessions");
                    }
                // External-device counts, proof of play and counts take TimeInMillis as well as
                // the sent list, matching the instant used when they were read.
                if (response._CountMeExtDevUpdated)
                    try {
                        DbCountExtDevTable.deleteOrUpdateSelectedUserCountsExtDev(TimeInMillis, allCountsExtDev);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteOrUpdateSelectedUserCountsExtDev");
                    }
                if (response._ProofOfPlaysUpdated)
                    try {
                        ProofOfPlayTable.deleteOrUpdateSelectedProofOfPlays(TimeInMillis, allProofOfPlays);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteOrUpdateSelectedProofOfPlays");
                    }
                if (response._CountMeUpdated)
                    try {
                        DbCountTable.deleteOrUpdateSelectedUserCounts(TimeInMillis, allCounts);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteOrUpdateSelectedUserCounts");
                    }

                if (response._QuestResultsUpdated)
                    try {
                        QuestResultTable.deleteQuestResultsList(questResults);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteQuestResultsList-");
                    }

                if (response._CrashReportsUpdated)
                    try {
                        CrashReportTable.deleteCrashReportsList(crashReports);
                    } catch (Exception ex) {
                        MyExceptionHandler.SaveCrash(ex,
                                "IntervalDataAsync.jobCompleted.deleteCrashReportsList");
                    }
            }
        } catch (Exception ex) {
            try {
                MyExceptionHandler.SaveCrash(ex, "IntervalDataAsync.jobCompleted");
            } catch (Exception ignored) {
            }
        }

        return response;
    }
}
