package com.solsatra.android.LATAM.GloftPSHU;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The wrapper's locale: the wrapper language with the device's country.
 */
public final class LocaleHelper {

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/** Makes the code the language of the locale and of the app's resources. */
	public static void setLanguage(String language) {
		Locale locale = new Locale(language, getLocale().getCountry());
		Locale.setDefault(locale);
		Resources resources = Utils.getContext().getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(locale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}
}
