/*
 * Reports facts about the running process: the class holding a main method on the current stack,
 * the jar or class directory a class was loaded from, the directory to start in, and the host
 * name, pid, user name and JDK version. getStartDir builds on findSource and falls back to the
 * working directory when no source is found.
 */
package cc.melvilor.mirage.utils;

import java.io.File;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.CodeSource;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * 应用进程信息工具类
 */
public final class AppUtil {

    private AppUtil() {
    }

    /**
     * 启动类：主线程栈底 main 方法所在的类，找不到时为 null
     */
    @Nullable
    public static Class<?> getStartClass() {
        // Walks the current thread's stack from the innermost frame. The first frame whose method
        // is named main decides the result. A call from a thread with no main frame returns null.
        for (StackTraceElement element : new RuntimeException().getStackTrace()) {
            if ("main".equals(element.getMethodName())) {
                try {
                    // Loads the class without running its static initializers.
                    return Class.forName(element.getClassName(), false, ClassUtil.getDefaultClassLoader());
                } catch (ClassNotFoundException ignore) {
                    // A class that cannot be loaded ends the search with null; deeper frames are
                    // not checked.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * 应用来源：类所在的 jar 文件或类目录，找不到时为 null
     */
    @Nullable
    public static File findSource(@Nullable Class<?> sourceClass) {
        try {
            // A null class, or a class without a code source, leads to null.
            CodeSource codeSource = Objects.isNull(sourceClass) ? null : sourceClass.getProtectionDomain().getCodeSource();
            if (Objects.isNull(codeSource) || Objects.isNull(codeSource.getLocation())) {
                return null;
            }
            File source = new File(codeSource.getLocation().toURI());
            // A location that no longer exists on disk gives null.
            return source.exists() ? source.getAbsoluteFile() : null;
        } catch (URISyntaxException | SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 启动目录：应用来源所在的目录，找不到时为当前工作目录
     */
    public static String getStartDir(@Nullable Class<?> sourceClass) {
        File source = findSource(sourceClass);
        // A jar file maps to its parent directory, and a class directory is used as it is. For
        // example, /app/lib/x.jar gives /app/lib.
        File dir = Objects.nonNull(source) && source.isFile() ? source.getParentFile() : source;
        return (Objects.nonNull(dir) ? dir : new File(System.getProperty("user.dir"))).getAbsolutePath();
    }

    /**
     * 本机主机名
     */
    public static String getHostName() throws UnknownHostException {
        return InetAddress.getLocalHost().getHostName();
    }

    /**
     * 当前进程号
     */
    public static long getPid() {
        return ProcessHandle.current().pid();
    }

    /**
     * 当前用户名
     */
    public static String getUserName() {
        return System.getProperty("user.name");
    }

    /**
     * 当前 JDK 版本
     */
    public static String getJdkVersion() {
        return System.getProperty("java.version");
    }

}
