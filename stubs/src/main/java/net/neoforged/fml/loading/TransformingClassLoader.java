// Part of the stand-in host: the child-first class loader that applies mixins as classes are defined.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class TransformingClassLoader extends URLClassLoader {
    /** Shared with the parent: the JDK, mixin and ASM, logging, JUnit, and this boot package. */
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.",
        "org.slf4j.", "org.apache.logging.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "net.neoforged.fml.loading.",
    };

    static { registerAsParallelCapable(); }

    public TransformingClassLoader(URL[] urls, ClassLoader parent) {
        super("standin-host", urls, parent);
    }

    /**
     * Unlike URLClassLoader's parent-first lookup, a class outside PARENT_FIRST is found and
     * defined here first, with its bytes passed through the mixin transformer. Only a class
     * missing from this class path falls back to the parent.
     */
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException notOurs) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = StandInMixinService.transformer().transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Child and parent share the class path: list each resource once, not twice. */
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Map<String, URL> unique = new LinkedHashMap<>();
        for (URL url : Collections.list(super.getResources(name))) unique.putIfAbsent(url.toExternalForm(), url);
        return Collections.enumeration(unique.values());
    }
}
