/*
 * Saves the application context in a static field during onCreate, so code without a Context of
 * its own can fetch it through getAppContext.
 */
package com.obreno.apps.pregnancy;

import android.app.Application;
import android.content.Context;

public abstract class ContextApplication extends Application {

	private static Context appContext;

	public static Context getAppContext(){
		
		return appContext;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		appContext = getApplicationContext();
	}
}
