/*
 * Captures recent log output by running logcat on the main buffer with -t 1000, which prints at
 * most the last 1000 lines and then exits. Its standard output is read line by line to the end of
 * the stream. An IOException while starting or reading is logged, and the lines read so far are
 * still returned, so a failure gives a partial or empty string instead of an exception. The reader
 * is closed and the child process destroyed in the finally block whatever happens.
 */
package com.lorbedex.oos.android.ui;

import com.lorbedex.oos.common.util.IOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class LogcatUtil {

    // slf4j:
    private static Logger logger = LoggerFactory.getLogger(LogcatUtil.class);

    public static String readLogcat() {
        // discover ourselves
        int pid = android.os.Process.myPid();
        String pidString = pid > 0 ? Integer.toString(pid) : "0";
        // build up command array for the logcat process
        List<String> cmdList = new ArrayList<>();
        cmdList.add("logcat");
        cmdList.add("-b");
        cmdList.add("main");
        cmdList.add("-t");
        cmdList.add("1000");
        List<String> log = new ArrayList<>();
        Process logcat = null;
        BufferedReader br = null;
        try {
            logger.info("EXEC:" + cmdList);
            // exec process:
            logcat = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
            br = new BufferedReader(new InputStreamReader(logcat.getInputStream()), 1204 * 1024);
            String line;
            // readLine returns null once logcat has finished dumping and exited, which ends the
            // loop.
            while ((line = br.readLine()) != null) {
                log.add(line + "\n");
            }
        } catch (IOException e) {
            logger.error("logcat failed", e);
        } finally {
            IOUtils.closeQuietly(br);
            if (logcat != null) {
                logcat.destroy();
            }
        }
        StringBuilder formattedLogs = new StringBuilder();
        for (String logline : log) {
            if (formattedLogs.length() > 0) {
                formattedLogs.append("\n");
            }
            formattedLogs.append(logline);
        }
        return formattedLogs.toString();
    }

}
