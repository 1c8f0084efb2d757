/*
 * Turns the reflective members of a bean class into injection metadata. It decides which
 * constructors, fields and methods are injection targets, and it turns each parameter into a
 * BeanKey that carries a type, a qualifier and a required flag. Subclasses call
 * getExecutableParameters for a chosen constructor or method, and that method passes each
 * parameter through createBeanKey and isProvider. Both handlers passed to the constructor are
 * shared with subclasses. In this class, qualifierHandler is read, while scopeHandler is only
 * stored.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.QualifierHandler;
import cc.melvilor.mirage.bean.ScopeHandler;
import cc.melvilor.mirage.bean.bind.Autowired;
import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.ProviderBeanKey;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.ResolvableType;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.reflection.ReflectUtil;

import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * bean元数据处理器的抽象基础实现，提供注入判断和 bean key 创建等通用逻辑
 */
public abstract class AbstractBeanHandler {

    protected static final Class<Inject> INJECTION_ANNOTATION = Inject.class;
    protected static final Class<Autowired> AUTOWIRED_ANNOTATION = Autowired.class;
    protected static final Class<Bean> BEAN_ANNOTATION = Bean.class;
    protected static final Class<Component> COMPONENT_ANNOTATION = Component.class;

    /**
     * 限定符解析器
     */
    @NotNull
    protected final QualifierHandler qualifierHandler;

    /**
     * 作用域处理程序，用于确定是否是单例或者计算其他属性
     */
    @NotNull
    protected final ScopeHandler scopeHandler;

    public AbstractBeanHandler(@NotNull QualifierHandler qualifierHandler, @NotNull ScopeHandler scopeHandler) {
        this.qualifierHandler = qualifierHandler;
        this.scopeHandler = scopeHandler;
    }

    /**
     * 获取可执行程序的参数信息
     *
     * @param executable 可执行程序
     * @return bean key集合
     */
    protected List<BeanKey> getExecutableParameters(@NotNull Executable executable) {
        var count = executable.getParameterCount();

        // One key is added per parameter in declaration order, so index i of the result matches
        // parameter i of the executable.
        List<BeanKey> dependencies = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            MethodParameter methodParameter;
            // Only constructors and methods are handled; any other Executable subtype throws on
            // its first parameter.
            if (executable instanceof Constructor) {
                methodParameter = new MethodParameter((Constructor<?>) executable, i);
            } else if (executable instanceof Method) {
                methodParameter = new MethodParameter((Method) executable, i);
            } else {
                throw new UnsupportedOperationException("不支持的类型：" + executable);
            }

            ResolvableType methodType = ResolvableType.forMethodParameter(methodParameter);

            Autowired autowired = AnnotatedElementUtils.getAnnotation(methodParameter.getParameter(), Autowired.class);
            // A parameter without @Autowired is required; only @Autowired(required = false) makes
            // it optional. Example: parameters (Foo a, @Autowired(required = false) Provider<Bar>
            // b) give [BeanKey(Foo, qa, true), ProviderBeanKey(Provider<Bar>, qb, false)].
            boolean required = (Objects.isNull(autowired) || autowired.required());

            // 解析参数限定名称
            String qualifier = qualifierHandler.getQualifier(methodParameter.getParameter());
            dependencies.add(createBeanKey(methodType, qualifier, required));
        }
        return dependencies;
    }

    /**
     * 创建 bean key
     *
     * @param type      bean类型
     * @param qualifier 限定名称
     * @param required  是否必须
     * @return bean key对象
     */
    @NotNull
    protected BeanKey createBeanKey(@NotNull ResolvableType type, @Nullable String qualifier, boolean required) {
        // Provider-typed dependencies get a ProviderBeanKey, so callers can tell them apart by key
        // type; the type, qualifier and required flag are passed on unchanged either way.
        if (isProvider(type)) {
            return new ProviderBeanKey(type, qualifier, required);
        }
        return new BeanKey(type, qualifier, required);
    }

    /**
     * 判断Bean类型是否是 {@link Provider} 的子类
     *
     * @param type bean类型
     * @return 判断结果
     */
    protected boolean isProvider(@NotNull ResolvableType type) {
        var rawClass = type.getRawClass();
        // A type whose raw class is null counts as not a Provider instead of failing.
        return Objects.nonNull(rawClass) && ClassUtil.isAssignable(Provider.class, rawClass);
    }

    /**
     * 判断字段是否需要注入
     *
     * @param field 待判断字段
     * @return 是否是注入字段
     */
    protected boolean isFieldNeedsInjection(@NotNull Field field) {
        // Static and final fields are never injected, even when annotated; the annotations are
        // checked directly on the field.
        return !ReflectUtil.isStatic(field) && !ReflectUtil.isFinal(field) &&
                (field.isAnnotationPresent(INJECTION_ANNOTATION) || field.isAnnotationPresent(AUTOWIRED_ANNOTATION));
    }

    /**
     * 判断方法是否需要注入
     *
     * @param method 待判断方法
     * @return 是否是注入方法
     */
    protected boolean isMethodNeedsInjection(Method method) {
        // A method must be public and non-static as well as annotated, so a private or static
        // @Inject method is not treated as an injection point.
        return !ReflectUtil.isStatic(method) && ReflectUtil.isPublic(method)
                && (method.isAnnotationPresent(INJECTION_ANNOTATION) || method.isAnnotationPresent(AUTOWIRED_ANNOTATION));
    }

    /**
     * 判断构造函数是否是注入构造函数
     *
     * @param constructor 待判断构造函数
     * @return 是否是注入构造函数
     */
    protected boolean isConstructorNeedsInjection(@NotNull Constructor<?> constructor) {
        // Only public annotated constructors qualify;
        // AnnotationBeanDescriptionHandler.findConstructor relies on this when a class has several
        // constructors or a single non-public one.
        return ReflectUtil.isPublic(constructor)
                && (constructor.isAnnotationPresent(INJECTION_ANNOTATION) || constructor.isAnnotationPresent(AUTOWIRED_ANNOTATION));
    }
}
