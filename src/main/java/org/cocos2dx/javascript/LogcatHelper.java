/*
 * Copies this app's logcat output into a file under the app's private files directory. One
 * instance, created by getInstance from the first context, creates the "logcat" folder and records
 * the process id. start launches a background thread that runs logcat, keeps the lines containing
 * that id and prefixes each with a MyDate timestamp. stop only raises a flag, and the thread
 * closes the process, the reader and the file on its way out.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper {

    private static LogcatHelper INSTANCE = null;
    /**
     * Static, so it is set by init and read by every LogDumper created afterwards.
     */
    private static String PATH_LOGCAT;
    private LogDumper mLogDumper = null;
    private int mPId;

    public void init(Context context) {
        PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "logcat";
        Log.i("log path",PATH_LOGCAT);
        Log.i("log path","PUSH=> 1111"+PATH_LOGCAT);
        File file = new File(PATH_LOGCAT);
        if (!file.exists()) {
            Log.i("log path","000");
            file.mkdirs();
            Log.i("log path","111");
        }
    }

    /**
     * Only the first context is used; later calls return the existing instance and ignore their
     * argument.
     */
    public static LogcatHelper getInstance(Context context) {
        Log.i("log path","PUSH=>");
        if (INSTANCE == null) {
            Log.i("log path","PUSH=> 1111");
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    private LogcatHelper(Context context) {
        // init has to run before start, because each LogDumper builds its file path from
        // PATH_LOGCAT.
        init(context);
        mPId = android.os.Process.myPid();
    }

    public void start() {
        // A dumper is created only when none exists. stop clears the field, so the next start
        // builds a new thread writing to a new file.
        if (mLogDumper == null)
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        mLogDumper.start();
    }

    public void stop() {
        if (mLogDumper != null) {
            // Only clears the flag. The thread ends once its next read returns or logcat exits.
            mLogDumper.stopDumping();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {

        private Process process;
        private BufferedReader reader = null;
        /**
         * volatile, so a write from the stopping thread is seen by the dumping thread.
         */
        private volatile boolean running = true;
        String[] command = null;
        private String processId;
        private FileOutputStream output = null;

        public LogDumper(String pid, String dir) {
            processId = pid;
            try {
                // If the file cannot be opened, output stays null; the thread still reads logcat
                // but writes nothing.
                output = new FileOutputStream(new File(dir, "logcat-" + MyDate.getFileName()+".log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // exec runs no shell: the lines of this process are picked by the loop below
            command = new String[]{"logcat"};
        }

        public void stopDumping() {
            running = false;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line = null;
                while (running && (line = reader.readLine()) != null) {
                    // Checked again after a blocking read, so a stop that arrives during the read
                    // discards the line that was just read.
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Only keep lines that belong to this process
                    if (output != null && line.contains(processId)) {
                        // Each kept line gets a timestamp and a newline. getBytes uses the
                        // platform's default charset.
                        output.write((MyDate.getDateEN() + "  " + line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on a normal end, after a stop, and after an IOException.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }
    }

}
