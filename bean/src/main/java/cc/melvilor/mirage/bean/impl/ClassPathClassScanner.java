/*
 * Finds loadable, non-annotation classes under given packages and their subpackages by asking the
 * class loader for every root that holds the package path. Jar roots are searched entry by entry
 * by prefix, file roots by walking directories recursively, and other URL protocols are ignored.
 * Every candidate name goes through load, which skips info files and classes that fail to link.
 * Results collect in a LinkedHashSet, which keeps discovery order and drops repeats when packages
 * overlap.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.ClassScanner;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 在类路径（目录与 jar 包）中扫描包及其子包下的所有类，注解类型（如组合注解）除外
 */
public class ClassPathClassScanner implements ClassScanner {

    private static final Logger log = LoggerFactory.getLogger(ClassPathClassScanner.class);

    private static final String CLASS_SUFFIX = ".class";

    @NotNull
    private final ClassLoader classLoader;

    public ClassPathClassScanner(@NotNull ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    @Override
    public Set<Class<?>> findClasses(String... packageNames) {
        Set<Class<?>> classes = new LinkedHashSet<>();
        for (String packageName : packageNames) {
            // Package names become resource paths, e.g. com.example to com/example.
            String path = packageName.replace('.', '/');
            try {
                // getResources returns every root holding the path, so a package split over
                // several jars or directories is scanned completely.
                Enumeration<URL> resources = classLoader.getResources(path);
                while (resources.hasMoreElements()) {
                    URL url = resources.nextElement();
                    URLConnection connection = url.openConnection();
                    if (connection instanceof JarURLConnection) {
                        scanJar(((JarURLConnection) connection).getJarFile(), path, classes);
                    } else if ("file".equals(url.getProtocol())) {
                        scanDirectory(new File(url.toURI()), packageName, classes);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("扫描包 " + packageName + " 失败", e);
            } catch (URISyntaxException e) {
                throw new IllegalArgumentException("扫描包 " + packageName + " 失败", e);
            }
        }
        return classes;
    }

    private void scanDirectory(File directory, String packageName, Set<Class<?>> classes) {
        File[] files = directory.listFiles();
        // listFiles gives null when the path is not a readable directory, which is treated as
        // empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The subdirectory name is appended, so nested packages are reached with their
                // full names.
                scanDirectory(file, packageName + "." + file.getName(), classes);
            } else if (file.getName().endsWith(CLASS_SUFFIX)) {
                // Strips the suffix, e.g. Foo.class in com.example gives com.example.Foo;
                // Outer$Inner.class keeps the binary name that forName accepts.
                load(packageName + "." + file.getName().substring(0, file.getName().length() - CLASS_SUFFIX.length()), classes);
            }
        }
    }

    private void scanJar(JarFile jarFile, String path, Set<Class<?>> classes) {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            // The trailing slash stops com/example from also matching com/examples; deeper
            // subpackages still match the prefix.
            if (name.startsWith(path + "/") && name.endsWith(CLASS_SUFFIX)) {
                load(name.substring(0, name.length() - CLASS_SUFFIX.length()).replace('/', '.'), classes);
            }
        }
    }

    private void load(String className, Set<Class<?>> classes) {
        // module-info and package-info have class files but are not loadable types.
        if (className.endsWith("module-info") || className.endsWith("package-info")) {
            return;
        }
        try {
            // initialize is false, so static initializers do not run merely because a class was
            // scanned.
            Class<?> clazz = Class.forName(className, false, classLoader);
            if (!clazz.isAnnotation()) classes.add(clazz);
        } catch (ClassNotFoundException | LinkageError e) {
            // 依赖缺失的类无法加载，跳过
            if (log.isDebugEnabled()) {
                log.debug("跳过无法加载的类 {}：{}", className, e.toString());
            }
        }
    }

}
