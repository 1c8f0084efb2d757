/*
 * Builds the lines logged around startup for the entry class. logStarting writes an info line with
 * host, JDK, application name, version, PID and a bracketed context of user, start directory and
 * source path, plus a debug line with the framework version. logStarted writes the startup time
 * and JVM uptime. Each piece comes from a Callable run through callIfPossible, so a lookup that
 * throws or yields nothing leaves that piece out instead of breaking startup.
 */
package cc.melvilor.mirage.starter;

import cc.melvilor.mirage.utils.AppUtil;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.charSequence.StrUtil;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动信息日志
 */
class StartupInfoLogger {

    private static final Logger log = LoggerFactory.getLogger(StartupInfoLogger.class);

    /**
     * 启动类
     */
    private final Class<?> sourceClass;

    StartupInfoLogger(Class<?> sourceClass) {
        this.sourceClass = sourceClass;
    }

    void logStarting(@NotNull Logger applicationLog) {
        if (applicationLog.isInfoEnabled()) {
            // The message is built only when the level is enabled, which skips host, PID and file
            // lookups when info logging is off.
            applicationLog.info(getStartingMessage().toString());
        }

        if (applicationLog.isDebugEnabled()) {
            applicationLog.debug(getRunningMessage().toString());
        }
    }

    void logStarted(@NotNull Logger applicationLog, Duration timeTakenToStartup) {
        if (applicationLog.isInfoEnabled()) {
            applicationLog.info(getStartedMessage(timeTakenToStartup).toString());
        }
    }

    @NotNull
    private CharSequence getStartingMessage() {
        StringBuilder message = new StringBuilder();
        appendLocalHost(message);
        appendJavaVersion(message);
        message.append(" 启动 ");
        appendApplicationName(message);
        appendVersion(message, sourceClass);
        appendPid(message);
        appendContext(message);
        return message;
    }

    @NotNull
    private CharSequence getRunningMessage() {
        StringBuilder message = new StringBuilder();
        message.append("Mirage ");
        appendVersion(message, MirageApplication.class);
        return message;
    }

    @NotNull
    private CharSequence getStartedMessage(@NotNull Duration timeTakenToStartup) {
        StringBuilder message = new StringBuilder();
        message.append("应用 ");
        appendApplicationName(message);
        message.append(" 启动成功，耗时：");
        // Milliseconds divided by 1000.0 give seconds with millisecond precision, for example 1534
        // ms is written as 1.534.
        message.append(timeTakenToStartup.toMillis() / 1000.0);
        message.append(" 秒");
        try {
            // A failure to read the runtime MXBean only drops the uptime suffix; the success
            // message is still logged.
            double uptime = ManagementFactory.getRuntimeMXBean().getUptime() / 1000.0;
            message.append(" (JVM 运行 ").append(uptime).append("秒)");
        } catch (Throwable ignore) {
        }
        return message;
    }

    private void appendApplicationName(@NotNull StringBuilder message) {
        // Falls back to AppUtil.getStartClass when no source class was given, and to the literal
        // "应用" if that also yields null.
        Class<?> startClass = Objects.isNull(sourceClass) ? AppUtil.getStartClass() : sourceClass;
        String name = Objects.nonNull(startClass) ? ClassUtil.getShortName(startClass) : "应用";
        message.append(name);
    }

    private void appendVersion(StringBuilder message, Class<?> source) {
        // getImplementationVersion reads the package's manifest entry and is null when none is
        // present, and getPackage() can be null. Either case leaves the version out, because the
        // resulting exception or null is absorbed by append.
        append(message, "v", () -> source.getPackage().getImplementationVersion());
    }

    private void appendLocalHost(StringBuilder message) {
        append(message, "在节点 ", AppUtil::getHostName);
    }

    private void appendPid(StringBuilder message) {
        append(message, "PID ", AppUtil::getPid);
    }

    private void appendContext(StringBuilder message) {
        // Context items go into a separate builder so that the surrounding " (" and ")" are
        // written only when at least one item produced a value.
        StringBuilder context = new StringBuilder();
        append(context, "当前用户 ", AppUtil::getUserName);
        append(context, "启动目录 ", () -> AppUtil.getStartDir(sourceClass));

        File source = AppUtil.findSource(sourceClass);
        // The application path is added only when findSource locates a file for the source class.
        if (Objects.nonNull(source)) {
            append(context, "应用 ", source::getAbsolutePath);
        }

        if (context.length() > 0) {
            message.append(" (");
            message.append(context);
            message.append(")");
        }
    }

    private void appendJavaVersion(StringBuilder message) {
        append(message, "使用 Jdk ", AppUtil::getJdkVersion);
    }

    private void append(StringBuilder message, String prefix, Callable<Object> call) {
        // An empty default means a null or empty result adds nothing, prefix included.
        append(message, prefix, call, "");
    }

    private void append(StringBuilder message, String prefix, Callable<Object> call, String defaultValue) {
        Object result = callIfPossible(call);
        String value = ((result != null) ? result.toString() : null);
        if (StrUtil.isEmpty(value)) {
            value = defaultValue;
        }

        if (StrUtil.isNotEmpty(value)) {
            // A space is inserted only if the builder already has text. For example, an empty
            // message plus host "h1" becomes "在节点 h1", and the next piece then starts with a
            // space.
            message.append((message.length() > 0) ? " " : "");
            message.append(prefix);
            message.append(value);
        }
    }

    /**
     * Call the specified callable only if a single call does not throw.
     *
     * @param call the callable to call
     * @return the result or {@code null}
     */
    @Nullable
    private Object callIfPossible(Callable<Object> call) {
        try {
            // Only Exception is caught, so an Error thrown by a lookup still propagates to the
            // caller.
            return call.call();
        } catch (Exception ex) {
            return null;
        }
    }

}
