/*
 * Before a bean's init, hands it the environment and the context if it implements the matching
 * aware interfaces, then scans its members for @EnvValue. Each annotated field is set, and each
 * annotated method invoked, with the property named by the annotation. The value is converted to
 * the field's type or the method's first parameter type. A property that resolves to null is
 * skipped, leaving the member untouched, and the same bean is returned.
 */
package cc.melvilor.mirage.core.impl;

import cc.melvilor.mirage.bean.BeanPostProcessor;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.core.ApplicationContextAware;
import cc.melvilor.mirage.core.ConfigurableApplicationContext;
import cc.melvilor.mirage.env.Environment;
import cc.melvilor.mirage.env.EnvironmentAware;
import cc.melvilor.mirage.env.bind.EnvValue;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.converter.TypeDescriptor;
import cc.melvilor.mirage.utils.reflection.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * bean 创建时注入上下文与环境：{@link EnvironmentAware}、{@link ApplicationContextAware}，
 * 以及标注 {@link EnvValue} 的字段与单参数方法（属性转换为其类型，不存在时不注入）
 */
public class ApplicationContextAwareProcessor implements BeanPostProcessor {

    @NotNull
    private final ConfigurableApplicationContext applicationContext;

    public ApplicationContextAwareProcessor(@NotNull ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    @NotNull
    @Override
    public Object postProcessBeforeInitialization(@NotNull String beanName, @NotNull Object bean) throws BeanException {
        // Fetched once per bean and shared by the aware callback and every @EnvValue lookup.
        Environment environment = applicationContext.getEnvironment();
        if (bean instanceof EnvironmentAware) ((EnvironmentAware) bean).setEnvironment(environment);
        if (bean instanceof ApplicationContextAware) ((ApplicationContextAware) bean).setApplicationContext(applicationContext);
        // Aware callbacks have already run, so @EnvValue members are filled after them.
        for (Member member : ReflectUtil.getMembers(bean.getClass())) {
            try {
                if (member instanceof Field && ((Field) member).isAnnotationPresent(EnvValue.class)) {
                    Field field = (Field) member;
                    // The descriptor built from the field gives the environment the type to
                    // convert the property into.
                    Object value = environment.getProperty(field.getAnnotation(EnvValue.class).value(), new TypeDescriptor(field));
                    if (Objects.isNull(value)) {
                        continue;
                    }
                    // Opens access so non-public fields can be written.
                    field.setAccessible(true);
                    field.set(bean, value);
                } else if (member instanceof Method && ((Method) member).isAnnotationPresent(EnvValue.class)) {
                    Method method = (Method) member;
                    // Only the first parameter's type guides conversion, and the method is called
                    // with that single value.
                    Object value = environment.getProperty(method.getAnnotation(EnvValue.class).value(),
                            new TypeDescriptor(new MethodParameter(method, 0)));
                    if (Objects.isNull(value)) {
                        continue;
                    }
                    method.setAccessible(true);
                    method.invoke(bean, value);
                }
            } catch (ReflectiveOperationException e) {
                // Reflection failures, including an exception thrown by an annotated method, are
                // wrapped with the bean name and the member.
                throw new BeanException("注入 bean " + beanName + " 的 @EnvValue 成员 " + member + " 失败", e);
            }
        }
        return bean;
    }

}
