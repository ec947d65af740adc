package com.solsatra.android.LATAM.GloftPSHU;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * The runner of every Robolectric test of the game. Robolectric never loads javax.* classes into its sandbox, so
 * the game's MIDlet layer (javax.microedition.*, the base of its activity and screen) would see a second, bare
 * Android; this runner's sandbox loads that package like the rest of the app. And as on a device, the app is signed.
 */
public class GameTestRunner extends RobolectricTestRunner {
    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration.Builder b =
                new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method));
        // A name of no class, so that this configuration, and its sandbox, differ from plain Robolectric's.
        b.doNotAcquireClass("javax.microedition.-GameTestRunner" + sandboxName(method));
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            @Override
            public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }

    /** What sets a test's sandbox apart from the others': nothing, the tests share one. */
    protected String sandboxName(FrameworkMethod method) {
        return "";
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        super.beforeTest(sandbox, method, bootstrappedMethod);
        sandbox.bootstrappedClass(SignedApp.class).getMethod("sign").invoke(null);
    }

    /** An installed app has a signing certificate (the game's Facebook set-up reads it); Robolectric's app gets one. */
    public static final class SignedApp {
        public static void sign() {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    new Signature[] {new Signature("3082")};
        }
    }
}
