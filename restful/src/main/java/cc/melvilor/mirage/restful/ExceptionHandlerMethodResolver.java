/*
 * Collects the @ExceptionHandler methods of one handler object at construction, building a map
 * from exception type to method. For a thrown exception it picks the method whose mapped type is
 * the nearest class in the exception's superclass chain. Mapping one type to two different methods
 * fails at construction.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.annotation.ExceptionHandler;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.reflection.ReflectUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 一个异常处理器中 {@link ExceptionHandler} 方法与异常类型的映射，按异常类型在继承层次上的距离选出最近的方法
 */
public class ExceptionHandlerMethodResolver {

    /**
     * 异常处理器实例
     */
    @NotNull
    private final Object exceptionHandler;

    /**
     * 异常类型到处理方法的映射
     */
    private final Map<Class<? extends Throwable>, Method> mappedMethods = new HashMap<>();

    @SuppressWarnings("unchecked")
    public ExceptionHandlerMethodResolver(@NotNull Object exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        for (Method method : ReflectUtil.getMethods(exceptionHandler.getClass())) {
            ExceptionHandler annotation = AnnotatedElementUtils.getAnnotation(method, ExceptionHandler.class);
            if (Objects.isNull(annotation)) {
                continue;
            }
            Class<? extends Throwable>[] exceptionTypes = annotation.value();
            // An empty annotation value falls back to the method's parameters assignable to
            // Throwable, so a method taking (IllegalArgumentException e, HttpResponse r) maps
            // IllegalArgumentException.
            if (exceptionTypes.length == 0) {
                exceptionTypes = Arrays.stream(method.getParameterTypes())
                        .filter(Throwable.class::isAssignableFrom).toArray(Class[]::new);
            }
            for (Class<? extends Throwable> exceptionType : exceptionTypes) {
                // putIfAbsent keeps the first method; the equals check tolerates the same method
                // listing a type twice.
                Method existing = mappedMethods.putIfAbsent(exceptionType, method);
                if (Objects.nonNull(existing) && !existing.equals(method)) {
                    throw new IllegalStateException("异常 " + exceptionType + " 存在多个处理方法：" + existing + "，" + method);
                }
            }
        }
    }

    /**
     * 是否有异常处理方法
     */
    public boolean hasExceptionMappings() {
        return !mappedMethods.isEmpty();
    }

    /**
     * 找到处理该异常的方法：声明的异常类型离抛出的异常类型最近者，没有时为 null
     */
    @Nullable
    public Method resolveMethodByThrowable(@NotNull Throwable exception) {
        Method match = null;
        int matchDepth = Integer.MAX_VALUE;
        for (Map.Entry<Class<? extends Throwable>, Method> entry : mappedMethods.entrySet()) {
            int depth = 0;
            // Only the superclass chain is walked, and classes are matched by identity, so depth
            // counts steps up from the thrown class. For example, a NumberFormatException against
            // mapped IllegalArgumentException and RuntimeException gives depths 1 and 2, and the
            // first is picked.
            for (Class<?> type = exception.getClass(); type != null; type = type.getSuperclass(), depth++) {
                if (type == entry.getKey()) {
                    if (depth < matchDepth) {
                        match = entry.getValue();
                        matchDepth = depth;
                    }
                    // Stopping at the first hit is enough because a class appears at most once in
                    // a chain; a type outside the chain leaves match unchanged.
                    break;
                }
            }
        }
        return match;
    }

    /**
     * 异常处理器实例
     */
    @NotNull
    public Object getExceptionHandler() {
        return exceptionHandler;
    }

}
