/*
 * Queries and drives a CEC-connected display by running shell commands, most of them in a root
 * shell, against the /sys/class/cec interface. getStatus first sends the status request through
 * runCecShellCommand. It then reads the second-to-last line of the register dump and maps a
 * five-character field of it to a CecMonitorStatus value, logging each result through logWriter to
 * an app-private file. handlePowerStatus sends a command off the calling thread, while checkReboot
 * and executeSleep run other root commands. The static flag is shared across getStatus calls and
 * limits an unrecognised reply to one retry.
 */
package application.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import application.productmedev.MyApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CecHelper {
    /**
     * Every getStatus pass that parses a reply sets it back to true, so the limit applies to one
     * call chain, not for the app's lifetime.
     */
    public static boolean flag = true; // true while one retry of an unrecognised reply is still allowed

    /**
     * Returns a CecMonitorStatus value, or 0 (UNKNOWN) in three cases: the dump output is empty,
     * the reply is unrecognised twice in a row, or any exception is thrown, including for a dump
     * line shorter than 51 characters. It blocks for at least the second spent in
     * runCecShellCommand; CecService calls it from a background executor.
     */
    public static int getStatus(){
        try {
            int status = 0; // by default 0 (unknown)
            StringBuilder error = new StringBuilder();
            runCecShellCommand(CecCommand.GET_STATUS);
            // tail -2 | head -1 picks the second-to-last line of the register dump; this read runs
            // through plain sh, not su.
            Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "tail -2 /sys/class/cec/dump_reg | head -1"});
            InputStreamReader reader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            int read;
            char[] buffer = new char[5000];
            StringBuilder output = new StringBuilder();
            while ((read = bufferedReader.read(buffer)) > 0) {
                output.append(buffer, 0, read);
            }
            bufferedReader.close();

            if(process!=null) {
                try {
                    Log.d("CEC wait for: ", String.valueOf(process.waitFor()));
                    if (process.exitValue() != 0) {
                        InputStream in = process.getErrorStream();

                        int c;
                        while ((c = in.read()) != -1) {
                            error.append((char) c);
                        }
                    }

                }catch (InterruptedException ex){
                    Log.d("Inter", ex.getMessage());
                }
            }
            // destroyForcibly exists only from API 26 (Android O); older versions fall back to
            // destroy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                process.destroyForcibly();
            }else{
                process.destroy();
            }

            String res = output.toString();
            if(!res.isEmpty()) {
                //0 unknown 1:off 2:standby 3: on
                String status_cec = res.substring(46,51);
                // Characters 46 to 50 form a field such as "36 00"; this first switch maps it to
                // an intermediate code, with 0 for "90 00" and -1 for anything unrecognised.
                switch (status_cec) {
                    case "36 00":
                        status = CecMonitorStatus.STATUS_OFF;
                        break;

                    case "90 00":
                        status = 0;
                        break;

                    case "90 01":
                        status = CecMonitorStatus.STATUS_STANDBY;
                        break;
                    default:
                        status = -1;
                }
                // This switch logs each result and turns the intermediate 0 into STATUS_ON (3);
                // the log prefix is 0 for on and 3 for unrecognised, unlike the returned codes.
                switch (status) {
                    case 0:
                        // "90 00" means the monitor is on
                        logWriter("0 ("+status_cec+")",null);
                        status = CecMonitorStatus.STATUS_ON;
                        flag = true;
                        break;

                    case CecMonitorStatus.STATUS_OFF:
                        logWriter("1 ("+status_cec+")",null);
                        flag = true;
                        break;

                    case CecMonitorStatus.STATUS_STANDBY:
                        logWriter("2 ("+status_cec+")",null);
                        flag = true;
                        break;

                    default:
                        // if unknown try 1 more, once
                        logWriter("3 ("+status_cec+")",null);
                        // Trace: on the first unrecognised reply flag is true, so it becomes false
                        // and getStatus recurses, sending a second request. If that reply is also
                        // unrecognised, the inner call sees false and returns 0. Both levels then
                        // restore flag to true, so one call makes at most two requests.
                        if(flag == true){
                            flag = false;
                            status = getStatus();
                        }else {
                            status = 0;
                        }
                        flag = true;
                        break;
                }
            }
            return status;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reboots through su when local time, formatted as zero-padded HH:mm, lies between 00:00 and
     * 00:02 inclusive. String comparison works because both sides share that fixed format, e.g.
     * "00:01" passes and "00:03" does not. It takes effect only if called within that window, and
     * all exceptions are ignored.
     */
    public static void checkReboot(){
        String timeReb;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        StringBuilder error = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        timeReb = dateFormat.format(cal.getTime());

        if(timeReb.compareTo("00:00") >= 0 && timeReb.compareTo("00:02") <= 0) {
            logWriter("Rebooted!!",null);
            Process process;
            try {
                process = Runtime.getRuntime().exec("su");
                DataOutputStream os = new DataOutputStream(process.getOutputStream());
                // Commands go to the root shell's stdin; the trailing exit lets the shell end so
                // waitFor can return.
                os.writeBytes("reboot" + "\n");
                os.flush();
                os.writeBytes("exit\n");
                os.flush();
                if (process != null) {
                    Log.d("CEC wait for: ", String.valueOf(process.waitFor()));
                    if (process.exitValue() != 0) {
                        InputStream in = process.getErrorStream();

                        int c;
                        while ((c = in.read()) != -1) {
                            error.append((char) c);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Runs sleep 1 in a root shell and waits for it, blocking the caller for about a second;
     * exceptions are ignored.
     */
    public static void executeSleep(){
        StringBuilder error = new StringBuilder();
        Process process;
        try {
            process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("sleep 1" + "\n");
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            if (process != null) {
                Log.d("CEC wait for: ", String.valueOf(process.waitFor()));
                if (process.exitValue() != 0) {
                    InputStream in = process.getErrorStream();

                    int c;
                    while ((c = in.read()) != -1) {
                        error.append((char) c);
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                process.destroyForcibly();
            }else{
                process.destroy();
            }
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Appends one line to cecLogs.txt in app-private storage: the message, the current time and,
     * when ex is given, its class and stack trace. MODE_APPEND keeps earlier entries, and every
     * failure is ignored so logging never affects the caller.
     */
    private static void logWriter(String str, Exception ex){
        try {
            str += " --- " + PmHelper.displayLong2Date(PmHelper.GetTimeInMillisNowLong());
            if(ex!=null) {
                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));
                str = str + " --- " + ex.getClass().getName() + " --- " + errors.toString();
            }
            FileOutputStream outputStreamWriter = MyApplication.getAppCntx().openFileOutput("cecLogs.txt", Context.MODE_PRIVATE | Context.MODE_APPEND);
            outputStreamWriter.write((str + "\n").getBytes());
            outputStreamWriter.close();

        } catch (Exception e) {
        }
    }


    /**
     * Echoes the command text into /sys/class/cec/cmd from a root shell, waits for the shell to
     * exit and logs its error output on a nonzero exit. The sleep 1 holds the shell a second
     * longer, so callers return only after that delay. Exceptions are swallowed, giving callers no
     * failure signal.
     */
    private static void runCecShellCommand(String command) {
        try {
            String cmd = "echo " + command + " > /sys/class/cec/cmd && sleep 1\n";
            StringBuilder error = new StringBuilder();
            Process process = Runtime.getRuntime().exec("su");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmd);
            os.flush();
            os.writeBytes("exit\n");
            os.flush();
            if(process!=null) {
                Log.d("CEC wait for: ", String.valueOf(process.waitFor()));
                if (process.exitValue() != 0) {
                    InputStream in = process.getErrorStream();

                    int c;
                    while ((c = in.read()) != -1) {
                        error.append((char) c);
                    }
                    Log.d("Error Command", error.toString());
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                process.destroyForcibly();
            }else{
                process.destroy();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the command text on an AsyncTask background thread and returns at once;
     * runCecShellCommand catches its own exceptions, so the task result is true in practice, and
     * onPostExecute ignores it.
     */
    static void handlePowerStatus(String powerStatus) {
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... sStatus) {
                try {
                    runCecShellCommand(sStatus[0]);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
            }
        }.execute(powerStatus);

    }


    /**
     * Strings passed unchanged to echo by runCecShellCommand.
     */
    public static class CecCommand {
        final static String POWER_OFF = "0x40 0x36";
        final static String POWER_ON = "0x40 0x04";
        final static String GET_STATUS = "0x40 0x8f";
    }


    /**
     * Values getStatus returns; CecService stores only 1 to 3.
     */
    public static class CecMonitorStatus {
        public static final int UNKNOWN = 0;
        public static final int STATUS_OFF = 1;
        public static final int STATUS_STANDBY = 2;
        public static final int STATUS_ON = 3;
    }

}
