/*
 * Process-wide uncaught-exception handler. init stores the Context and the previous default
 * handler, then installs this object as the default. On a crash it starts a thread that shows a
 * toast, appends the stack trace and its cause chain to a timestamped log on external storage,
 * waits two seconds and kills the process. getInstance returns the single instance held by
 * PayExceptionHolder.
 */
package sdk.pay;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayException implements Thread.UncaughtExceptionHandler {
    /**
     * Raw ThreadLocal whose initial value is a per-thread SimpleDateFormat, so the result of get
     * is cast in saveCrashLog.
     */
    private static final ThreadLocal dateFormatHolder = new DateFormatThreadLocal();
    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    PayException() {
    }

    /**
     * Writes nothing when external storage is not mounted. Otherwise the log goes to a folder
     * named after the package under the storage root, and the file name comes from the per-thread
     * date pattern.
     */
    private void saveCrashLog(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        Throwable cause;
        // Appends the trace of each nested cause after the top-level trace.
        for (cause = throwable.getCause(); cause != null; cause = cause.getCause())
            cause.printStackTrace(printWriter);
        printWriter.close();
        String crashInfo = stringWriter.toString();
        SimpleDateFormat dateFormat = (SimpleDateFormat) dateFormatHolder.get();
        String fileName = "crash_" + dateFormat.format(new Date()) + ".log";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.context.getPackageName();
            PayLogUtil.log("canWrite = " + Environment.getExternalStorageDirectory().canWrite());
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(dir, fileName);
            FileWriter fileWriter = null;
            try {
                // Opens in append mode, so a second crash within the same second adds to the same
                // file instead of replacing it.
                fileWriter = new FileWriter(file, true);
                fileWriter.write(crashInfo);
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                // Runs on both paths, so the writer is closed even after an IOException.
                PayAutoClose.quietClose(fileWriter);
            }
        }
    }

    public static PayException getInstance() {
        return PayExceptionHolder.instance;
    }

    /**
     * Must run before any crash is handled. The stored context is read by CrashToastRunnable and
     * is used to build the log path.
     */
    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Only a null throwable is passed on to the previous handler. Every non-null throwable is
        // handled here and ends in killProcess.
        boolean handled;
        if (throwable == null) {
            handled = false;
        } else {
            handled = true;
            // Started before the log is written, so the toast can appear while saveCrashLog runs.
            new Thread(new CrashToastRunnable(this)).start();
            saveCrashLog(throwable);
            // Let the crash toast show before the process is killed.
            SystemClock.sleep(2000);
        }
        if (!handled && (this.defaultHandler != null)) {
            this.defaultHandler.uncaughtException(thread, throwable);
            return;
        }
        // Reached for every handled crash, and for a null throwable when no previous handler was
        // saved.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
