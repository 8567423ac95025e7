/*
 * Extends the context holder so that startup also loads a typeface from the app's assets into a
 * static field, which getTypeface returns.
 */
package com.obreno.apps.pregnancy;

import android.graphics.Typeface;

public class SproutApplication extends ContextApplication {

	private static Typeface typeface;

	public Typeface getTypeface() {

		return typeface;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		typeface = Typeface.createFromAsset(getAssets(), "NunitoSans-ExtraBold.ttf");
	}
}
