/*
 * Logging helpers. formatValue delegates to Spring's value formatter. traceDebug builds a message
 * only when debug is enabled, and lets the factory produce a fuller text when trace is enabled.
 */
package cc.melvilor.mirage.utils;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * 日志格式化工具类
 */
public final class LogFormatUtils {

    private LogFormatUtils() {
    }

    /**
     * 把值格式化为日志文本，limitLength 为 true 时截断过长的文本
     */
    @NotNull
    public static String formatValue(@Nullable Object value, boolean limitLength) {
        return org.springframework.core.log.LogFormatUtils.formatValue(value, limitLength);
    }

    /**
     * 开启 debug 时记录消息：开启 trace 时以 trace 级别记录完整消息，否则以 debug 级别记录；
     * 函数的参数表示是否开启了 trace
     */
    public static void traceDebug(@NotNull Logger logger, @NotNull Function<Boolean, String> messageFactory) {
        // With debug off, the factory is never called, so an expensive message is never built.
        if (!logger.isDebugEnabled()) {
            return;
        }
        boolean traceOn = logger.isTraceEnabled();
        // The factory receives the trace flag. For example, true produces a message that is logged
        // at trace level, and false one that is logged at debug level.
        String message = messageFactory.apply(traceOn);
        if (traceOn) logger.trace(message);
        else logger.debug(message);
    }

}
