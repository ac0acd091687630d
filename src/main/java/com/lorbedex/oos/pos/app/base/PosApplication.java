/*
 * Application entry point of the POS app. onCreate builds the object graph from PosModule, injects
 * the service fields and points crash reports at the configured host. It then runs POS
 * initialization and starts WebSocket reconnection and the print queue. The static instance set in
 * onCreate is how getInstance, the restart helpers, PosAsyncTask and the fragments reach the
 * application and its graph. initializePosManager is shared by onCreate, onPosOpened and the soft
 * restarts; it runs on an AsyncTask but blocks its caller until the task ends.
 */
package com.lorbedex.oos.pos.app.base;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.provider.Settings;

import com.lorbedex.oos.android.ui.NotificationUtil;
import com.lorbedex.oos.pos.BuildConfig;
import com.lorbedex.oos.pos.R;
import com.lorbedex.oos.pos.app.service.BessaConnectionService;
import com.lorbedex.oos.pos.app.service.WebSocketConnectionService;
import com.lorbedex.oos.pos.app.setup.SplashActivity;
import com.lorbedex.oos.pos.business.engine.PrintQueueService;
import com.lorbedex.oos.pos.business.fiscal.TseService;
import com.lorbedex.oos.pos.business.setup.PosManager;
import com.lorbedex.oos.pos.entity.config.HostConfiguration;

import dagger.ObjectGraph;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.acra.ACRA;
import org.acra.config.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static ACRA settings: reports are sent as a JSON POST with the listed fields and the last 1000
 * logcat lines of this process, and the user sees a dialog. onCreate overwrites formUri and the
 * login at runtime.
 */
@ReportsCrashes(
		formUri = "xxxformUrixxx",
		formUriBasicAuthLogin = "",
		formUriBasicAuthPassword = "",
		reportType = HttpSender.Type.JSON,
		httpMethod = HttpSender.Method.POST,
		buildConfigClass = BuildConfig.class,
		applicationLogFileLines = 500, 
		logcatArguments = { "-t","1000", "-v", "time"}, 
        logcatFilterByPid = true,
		customReportContent = {ReportField.PACKAGE_NAME, ReportField.APP_VERSION_NAME, ReportField.BRAND, ReportField.PHONE_MODEL, 
		  ReportField.PRODUCT, ReportField.ANDROID_VERSION, ReportField.INSTALLATION_ID, ReportField.USER_EMAIL, ReportField.USER_COMMENT,
		  ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.REPORT_ID, ReportField.STACK_TRACE, ReportField.LOGCAT,
		  ReportField.CUSTOM_DATA },
		mode = ReportingInteractionMode.DIALOG,
		resToastText = R.string.crash_toast_text,
        resDialogText = R.string.crash_dialog_text,
        resDialogIcon = android.R.drawable.ic_dialog_alert,
        resDialogTitle = R.string.crash_dialog_title, 
        resDialogCommentPrompt = R.string.crash_dialog_comment_prompt, 
        resDialogEmailPrompt=R.string.crash_dialog_email,
        resDialogOkToast = R.string.crash_dialog_ok_toast,
        forceCloseDialogAfterToast = false
		)

public class PosApplication extends Application {

	private static Logger log = LoggerFactory.getLogger(PosApplication.class);
    // Only onCreate assigns it and nothing clears it; before that, the restart methods would
    // dereference null.
    private static PosApplication instance;
	private ObjectGraph objectGraph;
    @Inject
    PosManager posManager;
    @Inject BootstrapConfiguration bootstrapConfiguration;
    @Inject WebSocketConnectionService webSocketService;
    @Inject TseService tseService;
    @Inject BessaConnectionService bessaService;
    @Inject PrintQueueService printQueueService;
	
	public static PosApplication getInstance() {
		return instance;
	}
	
	// Soft restart: reruns initialization synchronously, then relaunches the launcher activity
	// with CLEAR_TOP, so activities above it in the task are finished while the process keeps
	// running.
	public static void restartApplication() {
		log.info("restartApplication()");

		instance.initializePosManager();
		
        Context context = instance.getBaseContext();
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        instance.startActivity(mStartActivity);
    }

    // Same as restartApplication, but the launcher activity is started from the given service's
    // context.
    public static void restartApplicationFromService(IntentService service) {
        log.info("restartApplication(" + service + ")");
        getInstance().initializePosManager();

        Context context = service.getBaseContext();
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        service.startActivity(mStartActivity);
    }
    
    // Hard restart: schedules SplashActivity two seconds ahead, then kills the process, so the
    // next start runs onCreate again with a fresh object graph. FLAG_IMMUTABLE is added only from
    // API 23, where it exists. FLAG_CANCEL_CURRENT replaces any earlier pending intent with
    // request code 0.
    public static void restartApplicationHard() {
        log.info("restartApplicationHARD()");
        
        // schedule the splash screen and kill the current process
        PendingIntent intent = PendingIntent.getActivity(
                instance.getApplicationContext(), 0,
                new Intent(instance.getApplicationContext(), SplashActivity.class),
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0) |
                        PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alrm= (AlarmManager) instance.getSystemService(Context.ALARM_SERVICE);
        // The alarm must be set before killProcess, since no code after that call runs.
        alrm.set(AlarmManager.RTC, System.currentTimeMillis() + 2000 , intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

	public ObjectGraph getObjectGraph() {
		return objectGraph;
	}
	
	// Runs posManager.initialize and tseService.start on the AsyncTask thread while the caller
	// waits up to five minutes. Any failure, including a timeout, reaches the caller wrapped in a
	// RuntimeException.
	public void initializePosManager() {
		AsyncTask<Void, Void, Void> initTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// skip initialization if posManager is not open
				if (posManager.isOpen()) {
					try {
						posManager.initialize();
						// start or restart Tse
						tseService.start();
					} catch (RuntimeException e) {
						// The exception is reported silently, so the report exists even if the
						// caller catches the error; the rethrow makes initTask.get throw an
						// ExecutionException.
						ACRA.getErrorReporter().handleSilentException(new RuntimeException("initializePosManager() failed", e));
						throw e;
					}
				} else {
					log.info("POS initialization skipped as POS is not open.");
				}
				return null;
			}
		};
		
		initTask.execute();
		try {
			// wait for async execution to complete (block thread)
			initTask.get(5, TimeUnit.MINUTES);
		} catch (Exception e) {
			// Covers the five-minute TimeoutException, interruption and the ExecutionException
			// from a failed initialize; the background task is not cancelled on timeout.
			throw new RuntimeException(e);
		}
	}

	// Called once the POS has been opened. The initialization that onCreate skipped while the POS
	// was closed runs now, blocking like in onCreate.
	public void onPosOpened() {
		log.info("onPosOpened()");
		initializePosManager();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.info("onCreate()");
		instance = this;
		
		// ACRA.init must come before the getConfig calls below, which change the configuration it
		// loaded from the annotation.
		ACRA.init(this);
		
		// disable StrictMode checks for release build
		StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		log.info("StrictMode all checks deactivated for release build");
		
		// Injection must come before the ACRA reconfiguration and initializePosManager, which
		// both use injected fields.
		objectGraph = ObjectGraph.create(new PosModule(this));
		objectGraph.inject(this);

		// dynamically configure location of ACRA error reports from context host URI
		HostConfiguration hostConfig = bootstrapConfiguration.getHostConfiguration();
		ACRAConfiguration config = ACRA.getConfig();
		config.setFormUri(hostConfig.urlFor("if/posconnect/crash001/postCrash"));
		config.setFormUriBasicAuthLogin(hostConfig.getUsername());
		config.setFormUriBasicAuthPassword(hostConfig.getPassword());
		log.info("ACRA reports directed to " + config.formUriBasicAuthLogin() + "@" + config.formUri());

        // This default is reported when reading ANDROID_ID throws an Error; only Error is caught,
        // so a RuntimeException propagates out of onCreate.
        String androidID = "na";
        try {
            androidID = Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Error e) {
            // error ignored
            log.warn("failed setting deviceId to ACRA", e);
        }

        ACRA.getErrorReporter().putCustomData("ANDROID_ID", androidID);
			
		// Blocks the main thread, so the services started below see an initialized PosManager
		// whenever the POS is open.
		initializePosManager();
		
		// setup notification channel
        NotificationUtil.createNotificationChannel(this, "OOS-POS-Notifications", getString(R.string.app_name));

		log.info("app started");

		// enable WebSocket communication
        webSocketService.scheduleReconnect();

		// start print queue service
		printQueueService.start();
	}

}
