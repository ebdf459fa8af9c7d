/*
 * Application subclass that publishes itself through a static instance. Only in the process whose
 * name matches the package does it read channel and version, start the MeiChat client, build the
 * shared Volley request queue and image loader, start TalkingData and Umeng, and optionally enable
 * strict mode. Activities queue their requests on requestQueue through getInstance().
 */
package com.car.slave.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BitmapCache;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.LogUtil;
import com.car.slave.utils.UmengUtil;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.tendcloud.tenddata.TCAgent;

import java.util.Iterator;
import java.util.List;

public class CzlApplication extends Application {

    /**
     * Assigned at the start of onCreate, so getInstance returns null before then and returns a
     * value in every process afterwards.
     */
    private static CzlApplication instance;
    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    /**
     * True only after the latest MeiChat init reported success, and a failure resets it.
     */
    public boolean isMeiChatInit;
    public static boolean debug = false;
    /**
     * A default that onCreate replaces with CommonUtil.getCurrentVersion in the main process, and
     * that result may be null.
     */
    public String version = "2.2.1";
    public String channel;
    private boolean appActive;

	
    public static CzlApplication getInstance() {
		return instance;
	}
    
    public boolean getAppActive() {
        return appActive;
    }

    public void setAppActive(boolean appActive) {
        this.appActive = appActive;
    }

    /**
     * Clears Volley's cache through the queue itself, and the completion callback then rebuilds
     * the queue and image loader. It needs initVolley to have run, which happens only in the main
     * process.
     */
    public void clearVolleyCache(){
    	ClearCacheRequest request = new ClearCacheRequest(
				requestQueue.getCache(),
				new Runnable() {
					@Override
					public void run() {
						initVolley();
					}
				});
		requestQueue.add(request);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		String processAppName = getAppName();
		// getAppName returns null when no running process has this pid or the lookup throws.
		// equalsIgnoreCase then returns false, and all SDK setup is skipped.
		if(getPackageName().equalsIgnoreCase(processAppName))
		{ 
		    channel = CommonUtil.getMetaData(getApplicationContext());
		    version = CommonUtil.getCurrentVersion(getApplicationContext());
		    initMeiChat(null);
	        initVolley();
	        initTalkingData();
	        UmengUtil.getInstance(this).init();
	        setStrictMode();
		}
	}

	private void initTalkingData() {
		TCAgent.LOG_ON = true;  
		TCAgent.init(this);  
		TCAgent.setReportUncaughtExceptions(true);  
	}

	/**
	 * Wraps the caller's callback so that isMeiChatInit is updated before forwarding. With a null
	 * proxyCallback, as onCreate passes, only the flag is updated.
	 */
	public void initMeiChat(final OnInitCallback proxyCallback) {
		MCClient.init(this, Constant.getMeiChatKey(), new OnInitCallback() {
			
			@Override
			public void onSuccess(String success) {
				isMeiChatInit=true;
				if(proxyCallback != null) {
					proxyCallback.onSuccess(success);
				}
				LogUtil.v("init MCSDK success");
			}
			
			@Override
			public void onFailed(String fail) {
				isMeiChatInit=false;
				if(proxyCallback != null) {
					proxyCallback.onFailed(fail);
				}
				LogUtil.v("init MCSDK failed");
			}
		});
	}
	
	private void initVolley() {
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, new BitmapCache());
	}
	
	/***
	 * 开启严苛模式
	 */
	private void setStrictMode() {
		ApplicationInfo appInfo = getApplicationContext().getApplicationInfo();
		int appFlags = appInfo.flags;
		// Both the static debug switch and the manifest debuggable flag must be set, and since
		// debug defaults to false, strict mode stays off unless it is changed.
		if (debug && (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectNetwork().penaltyLog().penaltyDialog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyLog().build());
		}
	}
	
	private String getAppName() {
		String processName = null;
		ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		try {
			List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				ActivityManager.RunningAppProcessInfo runningAppProcess = iterator.next();
				if (runningAppProcess.pid == android.os.Process.myPid()) {
					processName = runningAppProcess.processName;
					return processName;
				}
			}
		} catch (Exception e) {
			
		}
		return processName;
	}

}
