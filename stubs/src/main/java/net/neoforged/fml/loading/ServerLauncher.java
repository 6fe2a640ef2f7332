// Part of the stand-in host: the dedicated server's entry point, run through the transforming loader.
package net.neoforged.fml.loading;

import java.lang.reflect.InvocationTargetException;

public final class ServerLauncher {
    private ServerLauncher() {}

    public static void main(String[] args) throws Throwable {
        ClassLoader loader = MixinBoot.boot();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.server.MinecraftServer", true, loader)
                    .getMethod("main", String[].class)
                    .invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
