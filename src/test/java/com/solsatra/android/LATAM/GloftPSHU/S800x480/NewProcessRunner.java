package com.solsatra.android.LATAM.GloftPSHU.S800x480;

import com.solsatra.android.LATAM.GloftPSHU.GameTestRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

/**
 * The runner of the tests that play the game from its first start: each test has a sandbox of its own, so that
 * the game's static state starts anew as in a new process, whatever ran before.
 */
public class NewProcessRunner extends GameTestRunner {
    public NewProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected String sandboxName(FrameworkMethod method) {
        return "-" + method.getDeclaringClass().getName() + "." + method.getName();
    }
}
