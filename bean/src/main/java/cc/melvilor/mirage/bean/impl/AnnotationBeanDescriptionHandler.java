/*
 * Builds a BeanDescription for a bean key by reflecting over its class. It picks one constructor,
 * collects field and method injection points, asks the ScopeHandler whether the bean is a
 * singleton, and reads laziness from the key's @Component annotation. Constructor and method
 * parameters become BeanKeys through the inherited getExecutableParameters, while each field
 * builds its key in createFieldInjectionPoint. getBeanDescription is the entry point, and each
 * protected step can be overridden on its own.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.BeanDescriptionHandler;
import cc.melvilor.mirage.bean.QualifierHandler;
import cc.melvilor.mirage.bean.ScopeHandler;
import cc.melvilor.mirage.bean.bind.Autowired;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.meta.BeanConstructor;
import cc.melvilor.mirage.bean.meta.BeanConstructorImpl;
import cc.melvilor.mirage.bean.meta.BeanDescription;
import cc.melvilor.mirage.bean.meta.BeanDescriptionImpl;
import cc.melvilor.mirage.bean.meta.BeanInjectionPoint;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FieldInjectionPoint;
import cc.melvilor.mirage.bean.meta.MethodInjectionPoint;
import cc.melvilor.mirage.utils.ResolvableType;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.reflection.ReflectUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

/**
 * bean元数据描述符接口的注解描述符实现
 */
public class AnnotationBeanDescriptionHandler extends AbstractBeanHandler implements BeanDescriptionHandler {

    public AnnotationBeanDescriptionHandler(@NotNull QualifierHandler qualifierHandler,
                                            @NotNull ScopeHandler scopeHandler) {
        super(qualifierHandler, scopeHandler);
    }

    @Override
    public BeanDescription getBeanDescription(@NotNull BeanKey beanKey) {
        // The class comes from the key, so two keys for the same class get separate but equal
        // reflective analysis.
        var beanClass = beanKey.getBeanClass();

        // 预处理方法
        Method[] allMethods = ReflectUtil.getMethods(beanClass);
        // 预处理属性，仅由字段属性或方法属性组成
        Member[] allMembers = ReflectUtil.getMembers(beanClass);

        // 解析构造函数
        BeanConstructor beanConstructor = createConstructorDescription(beanClass);

        // 注入字段和方法
        List<BeanInjectionPoint> injectionPoints = findInjectionPoints(allMethods, allMembers);

        // 是否为单例
        boolean singleton = scopeHandler.isSingleton(beanClass);

        var component = beanKey.getAnnotation(COMPONENT_ANNOTATION);

        // A key without @Component is treated as lazy; only @Component(lazy = false) on the key
        // makes it eager. Example: a component with lazy = false gives false here, and a key with
        // no @Component gives true.
        return new BeanDescriptionImpl(beanKey, beanConstructor, injectionPoints, singleton,
                Objects.isNull(component) || component.lazy());
    }


    /**
     * 创建构造函数实例
     *
     * @param beanClass bean对象类型
     * @return 构造函数描述
     */
    @NotNull
    protected BeanConstructor createConstructorDescription(@NotNull Class<?> beanClass) {
        Constructor<?> constructor = findConstructor(beanClass);

        // Each constructor parameter becomes one dependency key, in parameter order.
        return new BeanConstructorImpl(constructor, getExecutableParameters(constructor));
    }

    /**
     * 查询构造函数，需要满足如下条件
     *
     * <ul>
     *     <li>构造函数必须是public</li>
     *     <li>构造函数满足特定条件，具体查看 {@link #isConstructorNeedsInjection(Constructor)}</li>
     *     <li>如果仅存在一个public构造函数，则直接使用该构造函数</li>
     * </ul>
     *
     * @param beanClass bean对象类型
     * @return 构造函数
     */
    protected Constructor<?> findConstructor(@NotNull Class<?> beanClass) {

        Constructor<?>[] declaredConstructors = ReflectUtil.getConstructors(beanClass);
        // A lone public constructor is used even without @Inject or @Autowired, so a class whose
        // only constructor is a public no-arg one needs no annotation.
        if (declaredConstructors.length == 1 && ReflectUtil.isPublic(declaredConstructors[0])) {
            return declaredConstructors[0];
        }

        List<Constructor<?>> matches = new ArrayList<>();
        // Otherwise exactly one public annotated constructor must exist. Example: a class with one
        // private constructor skips the shortcut, finds no match and throws; a class with two
        // public @Inject constructors also throws.
        for (Constructor<?> constructor : declaredConstructors) {
            if (isConstructorNeedsInjection(constructor)) {
                matches.add(constructor);
            }
        }

        if (matches.size() > 1) {
            throw new UnsupportedOperationException(String.format("在类型 %s 中找到多个满足注入的构造函数：%s", beanClass, matches));
        } else if (matches.size() == 0) {
            throw new UnsupportedOperationException(String.format("在类型 %s 中找不到满足注入的构造函数：%s", beanClass, matches));
        }

        return matches.get(0);
    }

    /**
     * 获取注入点字段和方法
     *
     * @param allMethods 所有的方法
     * @param allMembers 所有成员属性
     * @return 注入点集合
     */
    protected List<BeanInjectionPoint> findInjectionPoints(@NotNull Method[] allMethods,
                                                           @NotNull Member @NotNull [] allMembers) {

        List<BeanInjectionPoint> injectionPoints = new ArrayList<>();

        for (Member member : allMembers) {
            // Injection points are added in the order of allMembers, which sets the order in which
            // they appear in the description.
            if (member instanceof Field) {
                Field field = (Field) member;
                if (isFieldNeedsInjection(field)) {
                    injectionPoints.add(createFieldInjectionPoint(field));
                }
            } else if (member instanceof Method) {
                Method method = (Method) member;
                // 排除重写的方法
                if (isMethodNeedsInjection(method) && !ReflectUtil.isOverridden(method, allMethods)) {
                    injectionPoints.add(createMethodInjectionPoint(method));
                }
            } else {
                // Members are expected to be fields or methods only; anything else throws, and no
                // description is built.
                throw new UnsupportedOperationException("不支持的成员类型： " + member);
            }
        }

        return injectionPoints;
    }

    /**
     * 创建方法注入点实例
     *
     * @param method 方法
     * @return 方法注入点
     */
    protected MethodInjectionPoint createMethodInjectionPoint(@NotNull Method method) {
        // The method's parameters, not its return value, define what this injection point needs.
        return new MethodInjectionPoint(method, getExecutableParameters(method));
    }

    /**
     * 创建字段注入实例
     *
     * @param field 字段
     * @return 字段注入点
     */
    @Contract("_ -> new")
    @NotNull
    protected FieldInjectionPoint createFieldInjectionPoint(@NotNull Field field) {
        String qualifier = qualifierHandler.getQualifier(field);

        Autowired autowired = AnnotatedElementUtils.getAnnotation(field, Autowired.class);
        // This follows the same rule as parameters: a missing @Autowired means required.
        boolean required = (Objects.isNull(autowired) || autowired.required());

        // The field's type goes through createBeanKey, so a Provider-typed field gets a
        // ProviderBeanKey.
        return new FieldInjectionPoint(field, createBeanKey(ResolvableType.forField(field), qualifier, required));
    }

}
