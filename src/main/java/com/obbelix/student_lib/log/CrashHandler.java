/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * that was there before. On a crash it logs the stack-trace text, cancels all notifications, and
 * passes the throwable to the earlier handler. It then kills its own process. Crashes are only
 * caught after init has run.
 */
package com.obbelix.student_lib.log;

import android.content.Context;
import android.os.Process;

import com.obbelix.student_lib.util.UiUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 捕获未被捕获的异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * Handler installed before init; it still receives each crash after logging, so the platform's
     * own crash handling runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private static CrashHandler instance;

    /**
     * Created lazily on first call, without locking.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String stack = stackTraceToString(e);
        Logger.log(TAG, stack);
        //取消所有通知
        UiUtils.cancelAllNotifications();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
        //杀死进程，释放资源
        Process.killProcess(Process.myPid());
    }

    /**
     * Prints the full trace, with its cause chain, through a PrintWriter into an in-memory
     * StringWriter and returns the collected text.
     */
    private String stackTraceToString(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

}
