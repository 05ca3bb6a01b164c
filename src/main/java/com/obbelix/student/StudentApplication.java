/*
 * Startup code for the app's main process: it records version upgrades in preferences, then
 * initializes the database manager, push service, page router, HTTP client, image loader, crash
 * capture, logging and reporting, the e-book reader and Umeng analytics, in that fixed order.
 * Secondary processes and the LeakCanary analyzer process return before any of it runs. On
 * termination the logger is released and the report manager is shut down.
 */
package com.obbelix.student;

import cn.jpush.android.api.JPushInterface;

import com.au.util.AuUtils;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.MobclickAgent;
import com.obbelix.comm_lib.AppContext;
import com.obbelix.comm_lib.util.Prefs;
import com.obbelix.student_lib.dao.StudentDaoManager;
import com.obbelix.student_lib.log.CrashHandler;
import com.obbelix.student_lib.log.Logger;
import com.obbelix.student_lib.log.ReportManager;
import com.obbelix.student_lib.router.RouterHelper;
import com.obbelix.student_lib.util.DeviceInfo;
import com.obbelix.student_lib.util.UiUtils;
import com.obbelix.student_lib.web.HttpClient;
import com.obbelix.student_lib.web.ImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.ebookdroid.EBookDroidApp;

public class StudentApplication extends AppContext {

    /**
     * Fixed to false, so the push SDK and the HTTP client are both set up in non-debug mode.
     */
    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate once per process, so returning here keeps every SDK and manager
        // below from being initialized again in helper processes.
        if (!isMainProcess()) {
            return;
        }
        // LeakCanary's heap analysis runs in its own process, which must neither install
        // LeakCanary nor start the app's services.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);

        checkVersionUpgrade();

        // Initialize DaoManager
        StudentDaoManager.initialize(this);

        JPushInterface.setDebugMode(isDebug());
        JPushInterface.init(this);

        //注册页面
        loadRouterConfig("activity://", "activity_routerconfig.txt");

        AuUtils.init();

        //初始化Http Client
        HttpClient.init(this, isDebug());

        //初始化图片加载器
        ImageLoader.getInstance(this);

        //初始化crash本地捕获
        CrashHandler.getInstance().init(this);

        //初始化Logger
        Logger.init();
        ReportManager.init();

        //初始化EBookDroid
        new EBookDroidApp().init(this);

        MobclickAgent.openActivityDurationTrack(false);
        // Analytics is configured with the distribution channel that DeviceInfo reports for this
        // install.
        String channelName = DeviceInfo.getChannel(this);
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", channelName, MobclickAgent.EScenarioType.E_UM_NORMAL));
    }

    private void loadRouterConfig(String prefix, String filePath) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        try {
            inputReader = new InputStreamReader(getAssets().open(filePath));
            bufReader = new BufferedReader(inputReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                String data = line.substring(0, line.length() - 1);
                String[] str = data.split(":");
                RouterHelper.bind(prefix + str[0], Class.forName(str[1]));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputReader.close();
                bufReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isMainProcess() {
        String packgeName = getPackageName();
        String processName = UiUtils.getProcessName(this);
        return packgeName.equals(processName);
    }

    /**
     * The default of -1 makes a first install count as an upgrade. When the installed version code
     * exceeds the stored one, for example stored 5 and installed 6, it stores 6, turns the
     * reminder flag on and clears the remembered reminder version. An equal or lower code changes
     * nothing.
     */
    private void checkVersionUpgrade() {
        int oldVersion = Prefs.getInt("user_prefs", "cur_version", -1);
        int newVersion = DeviceInfo.getVersionCode(this);
        if (newVersion > oldVersion) {
            Prefs.putInt("user_prefs", "cur_version", newVersion);
            Prefs.putBoolean("user_prefs", "remind_status", true);
            Prefs.putString("user_prefs", "remind_version", "");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.release();
        ReportManager.shutdown();
    }
}
