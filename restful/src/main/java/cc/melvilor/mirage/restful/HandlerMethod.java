/*
 * Pairs a handler, either an instance or a bean name together with the bean factory that can
 * supply it, with one of its methods. A MethodParameter is built for each parameter at
 * construction. createWithResolvedBean swaps a bean name for the real instance, and equality rests
 * only on bean and method.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.bean.BeanFactory;
import cc.melvilor.mirage.utils.MethodParameter;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 处理器方法：处理器（实例，或 bean 名称与 bean 工厂）与其方法
 */
public class HandlerMethod {

    /**
     * 处理器实例或 bean 名称
     */
    @NotNull
    private final Object bean;

    @Nullable
    private final BeanFactory beanFactory;

    @NotNull
    private final Class<?> beanType;

    @NotNull
    private final Method method;

    @NotNull
    private final MethodParameter[] parameters;

    public HandlerMethod(@NotNull Object bean, @NotNull Method method) {
        this(bean, null, bean.getClass(), method);
    }

    public HandlerMethod(@NotNull String beanName, @NotNull BeanFactory beanFactory, @NotNull Method method) {
        // For a bean name, the type is asked of the factory by name rather than read from an
        // instance.
        this(beanName, beanFactory, beanFactory.getBeanType(beanName), method);
    }

    protected HandlerMethod(@NotNull HandlerMethod handlerMethod) {
        // Copies the fields but rebuilds the parameter array through the private constructor.
        this(handlerMethod.bean, handlerMethod.beanFactory, handlerMethod.beanType, handlerMethod.method);
    }

    private HandlerMethod(@NotNull Object bean, @Nullable BeanFactory beanFactory, @NotNull Class<?> beanType, @NotNull Method method) {
        this.bean = bean;
        this.beanFactory = beanFactory;
        this.beanType = beanType;
        this.method = method;
        // One MethodParameter per index from 0 to count minus one; a method without parameters
        // gets an empty array.
        this.parameters = new MethodParameter[method.getParameterCount()];
        for (int i = 0; i < parameters.length; i++) {
            parameters[i] = new MethodParameter(method, i);
        }
    }

    /**
     * 处理器实例，或处理器的 bean 名称
     */
    @NotNull
    public Object getBean() {
        return bean;
    }

    /**
     * 处理器类型
     */
    @NotNull
    public Class<?> getBeanType() {
        return beanType;
    }

    /**
     * 处理器方法
     */
    @NotNull
    public Method getMethod() {
        return method;
    }

    /**
     * 方法的参数
     */
    @NotNull
    public MethodParameter[] getMethodParameters() {
        // The internal array itself is returned, so every caller shares it.
        return parameters;
    }

    /**
     * 方法的返回值类型
     */
    @NotNull
    public MethodParameter getReturnType() {
        // A new MethodParameter with index -1, instead of a parameter position, is built on each
        // call.
        return new MethodParameter(method, -1);
    }

    /**
     * 返回值对应的返回类型：与返回值无关，总是方法声明的返回类型
     */
    @NotNull
    public MethodParameter getReturnValueType(@Nullable Object returnValue) {
        return getReturnType();
    }

    /**
     * 处理器为 bean 名称时，从 bean 工厂取得实例后返回新的处理器方法，否则返回自身
     */
    @NotNull
    public HandlerMethod createWithResolvedBean() {
        if (!(bean instanceof String) || Objects.isNull(beanFactory)) {
            return this;
        }
        // The new instance carries no factory, so calling createWithResolvedBean on it again
        // returns it unchanged; beanType stays the one looked up by name.
        return new HandlerMethod(beanFactory.getBean((String) bean), null, beanType, method);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HandlerMethod)) {
            return false;
        }
        HandlerMethod that = (HandlerMethod) o;
        // beanFactory and beanType are not compared, and a name-based handler never equals its
        // resolved form, because a String bean differs from the instance.
        return bean.equals(that.bean) && method.equals(that.method);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bean, method);
    }

    @Override
    public String toString() {
        // E.g. cc.melvilor.mirage.example.GreetingController#hello(String).
        return beanType.getName() + "#" + method.getName() + Arrays.stream(method.getParameterTypes())
                .map(Class::getSimpleName).collect(Collectors.joining(", ", "(", ")"));
    }

}
