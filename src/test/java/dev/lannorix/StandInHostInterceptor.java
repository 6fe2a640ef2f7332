// Part of the stand-in host: runs JUnit's launcher with the transforming loader, so tests see the mixed-in game.
package dev.lannorix;

import net.neoforged.fml.loading.MixinBoot;
import org.junit.platform.launcher.LauncherInterceptor;

/** Boots mixin once, then runs each launcher call (discovery, execution) with the transforming loader as context loader. */
public class StandInHostInterceptor implements LauncherInterceptor {
    @Override
    public <T> T intercept(Invocation<T> invocation) {
        // Surefire also lists the test classes inside Maven's own JVM (forks per test class);
        // there the tests are not on the system class path, and nothing must be booted.
        if (getClass().getClassLoader() != ClassLoader.getSystemClassLoader()) return invocation.proceed();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(MixinBoot.boot());
        try {
            return invocation.proceed();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    @Override
    public void close() {
    }
}
