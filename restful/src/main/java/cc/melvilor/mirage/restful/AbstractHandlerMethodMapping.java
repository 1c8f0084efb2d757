/*
 * Base class for handler method mappings. Subclasses decide which bean types are handlers and
 * derive the mapping info for each method. registerHandlerMethod creates the HandlerMethod,
 * rejects a mapping already held by a different method, records it in mappingLookup and then hands
 * it to the subclass's own registration.
 */
package cc.melvilor.mirage.restful;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 处理器方法映射的基类：把处理器中的方法与其映射信息注册起来，同一映射只能对应一个处理器方法
 *
 * @param <T> 映射信息的类型
 */
public abstract class AbstractHandlerMethodMapping<T> extends AbstractApplicationContextAware {

    /**
     * 已注册的映射
     */
    private final Map<T, HandlerMethod> mappingLookup = new HashMap<>();

    /**
     * 初始化映射，默认什么也不做
     */
    public void init() {
    }

    /**
     * 类型是否为处理器
     */
    protected abstract boolean isHandler(Class<?> beanType);

    /**
     * 方法的映射信息，不是处理器方法时为 null
     */
    @Nullable
    protected abstract T getMappingInfoForMethod(Method method, Class<?> handlerType);

    /**
     * 注册处理器方法：创建 {@link HandlerMethod}、校验映射后注册
     *
     * @param handler 处理器 bean 的名称或实例
     */
    protected void registerHandlerMethod(Object handler, Method method, T mapping) {
        // Validation must run before put because it looks in mappingLookup for an earlier entry.
        // Registering an equal HandlerMethod (same bean and method) again passes and overwrites
        // that entry.
        HandlerMethod handlerMethod = createHandlerMethod(handler, method);
        validateMethodMapping(handlerMethod, mapping);
        mappingLookup.put(mapping, handlerMethod);
        registerHandlerMethod(handlerMethod, mapping);
    }

    /**
     * 注册已创建的处理器方法
     */
    protected abstract void registerHandlerMethod(HandlerMethod handlerMethod, T mapping);

    /**
     * 创建处理器方法
     */
    protected HandlerMethod createHandlerMethod(Object handler, Method method) {
        return new HandlerMethod(handler, method);
    }

    /**
     * 校验映射：同一映射已注册给其他方法时失败
     */
    protected void validateMethodMapping(@NotNull HandlerMethod handlerMethod, T mapping) {
        // mappingLookup is a HashMap, so T needs consistent equals and hashCode for duplicate
        // mappings to be found.
        HandlerMethod existing = mappingLookup.get(mapping);
        if (Objects.nonNull(existing) && !existing.equals(handlerMethod)) {
            throw new IllegalStateException("映射不明确，无法把 " + handlerMethod + " 映射到 " + mapping
                    + "，已有映射到它的方法 " + existing);
        }
    }

    /**
     * 格式化一个处理器类的映射，用于日志
     */
    protected String formatMappings(Class<?> handlerType, Map<Method, T> methods) {
        // Builds the class name and a colon, then one tab-indented line per method, e.g. a
        // GreetingController line followed by a line with the mapping, a colon and hello.
        StringBuilder builder = new StringBuilder(handlerType.getName()).append(':');
        methods.forEach((method, mapping) -> builder.append("\n\t").append(mapping).append(": ").append(method.getName()));
        return builder.toString();
    }

}
