package calvizo.sds;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash recorder: installed as the default uncaught-exception handler, it writes each crash (time, thread, app and
 * device versions, stack trace) to a file in the app's files folder, then hands the exception on to the handler that
 * was installed before it, so the platform still reports the crash.
 */
public final class R2ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(R2ExceptionHandler.class);

    /** Folder under Context.getFilesDir() that holds one file per crash. */
    public static final String REPORT_DIR = "calvizo_sds";

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPrevious;

    private R2ExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        mContext = context;
        mPrevious = previous;
    }

    /**
     * Installs the handler. Calling it again replaces the installed one without chaining it twice.
     */
    public static void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = current instanceof R2ExceptionHandler
                ? ((R2ExceptionHandler) current).mPrevious : current;
        Thread.setDefaultUncaughtExceptionHandler(new R2ExceptionHandler(context.getApplicationContext(), previous));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            record(thread, throwable);
        } catch (Throwable t) {
            // Recording must never hide the crash itself.
            LOG.error("crash report not written", t);
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, throwable);
        }
    }

    private void record(Thread thread, Throwable throwable) throws IOException {
        File dir = new File(mContext.getFilesDir(), REPORT_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        long now = System.currentTimeMillis();
        File file = new File(dir, "crash-" + now + ".txt");
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            out.println("time: " + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(now)));
            out.println("thread: " + thread.getName());
            out.println("package: " + mContext.getPackageName() + " " + getVersion());
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                    + " (" + Build.VERSION.SDK_INT + ")");
            out.println();
            throwable.printStackTrace(out);
        } finally {
            out.close();
        }
    }

    private String getVersion() {
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            return info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "?";
        }
    }
}
