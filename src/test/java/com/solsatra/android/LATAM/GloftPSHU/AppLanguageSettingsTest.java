/*
 * Checks how a game language code becomes the saved wrapper language. The result also depends on
 * the device locale: the same code gives different languages under pt-BR and es-ES.
 */
package com.solsatra.android.LATAM.GloftPSHU;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.solsatra.android.wrapper.GameWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Locale;

/** The wrapper language: the game's code mapped, saved and applied as the locale. */
@RunWith(GameTestRunner.class)
public class AppLanguageSettingsTest {

    /**
     * The device locale is set before applying, since the mapping reads it. The check then makes
     * sure the saved preference and the language LocaleHelper reports agree.
     */
    private static String apply(String code, Locale device) {
        Locale.setDefault(device);
        AppLanguageSettings.applyLanguage(code, false);
        assertEquals(Utils.getPropertyString("PREFERENCES_GAME_LANGUAGE"), LocaleHelper.getLocale().getLanguage());
        return Utils.getPropertyString("PREFERENCES_GAME_LANGUAGE");
    }

    @Test
    public void gameCodesMapToWrapperLanguages() {
        GameWrapper.handleLaunch(Robolectric.buildActivity(Activity.class).get(), "");
        GameState.localeHelper = new LocaleHelper();
        Locale brazil = new Locale("pt", "BR");
        Locale spain = new Locale("es", "ES");
        assertEquals("es", apply("SP", brazil));
        assertEquals("ec", apply("LATAM", spain));
        assertEquals("zt", apply("SC", brazil));
        assertEquals("br", apply("PT", brazil));
        // PT gives br under pt-BR but pt under es-ES. ES likewise gives ec under pt-BR and es
        // under es-ES.
        assertEquals("pt", apply("PT", spain));
        assertEquals("ec", apply("ES", brazil));
        assertEquals("es", apply("ES", spain));
        // Restores a US default so later tests in the shared sandbox don't start under es-ES.
        Locale.setDefault(Locale.US);
    }
}
