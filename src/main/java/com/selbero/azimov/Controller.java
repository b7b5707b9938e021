package com.selbero.azimov;

import android.app.Application;
import android.content.Context;

import com.pritelor.core.model.ProductCore;

import app.events.Nav;
import app.res2.ClassNameHelper;
import app.database2.ProductComponent;
import app.util.AppLog;
import app.util.FileCache;

public class Controller extends Application {

	/**
	 * Set only in onCreate, so getInstance throws when it is called before the Application has
	 * been created.
	 */
	private static Application application = null;

	/**
	 * Get the app context
	 *
	 * @return The app context
	 */
	public static Context getAppContext() {
		return Controller.getInstance().getApplicationContext();
	}

	/**
	 * Get the app object for the running instance
	 *
	 * @return The app object
	 */
	public static Application getInstance() {
		// This fails loudly instead of returning null, so a caller running too early sees the
		// cause at once.
		if(application == null) {
			throw new IllegalStateException("Application not created yet!");
		}
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final Context appContext = getApplicationContext();

		// store a reference to the instance
		application = this;

		// init logger
		AppLog.init(this);
		// The logger is initialised just before this line, so nothing may log earlier in onCreate.
		AppLog.verbose("eb.Controller", "onCreate");

		// init content roots
		Nav.initRoutes(appContext);

		// init the product core
		ProductCore.init(appContext);

		// custom class names
		ClassNameHelper.init(appContext);

		// start all modules (refresh)
		ProductCore.getInstance().startAll();

		// init the app info
		ClassNameHelper.setAppInfoStore(ProductCore.getInstance().getComponent(ProductComponent.class).createAppInfoStore());
	}

	@Override
	public void onLowMemory() {
		// Low memory always clears the in-memory file cache, whatever trim level was last
		// reported.
		AppLog.info("eb.Controller", "x THE CACHE FROM LOW MEMORY");
		FileCache.getInstance().clearMemory();
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int i) {
		// clear the cache from the critical trim level on
		if (i >= TRIM_MEMORY_RUNNING_CRITICAL) {
			// Lower trim levels keep the cache; only running-critical and the more severe levels
			// drop it.
			AppLog.info("eb.Controller", "CLEARING THE CACHE FROM LOW MEMORY TRIM LEVEL: " + i);
			FileCache.getInstance().clearMemory();
		}
		super.onTrimMemory(i);
	}

}
