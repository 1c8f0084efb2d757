/*
 * Turns each @Bean method of a bean class into a factory point. The return key is the method's
 * return type with the @Bean name and is required. The scope comes from the method's own
 * annotations, and every factory point of one class shares that class's lazy flag.
 */
package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.FactoryPointHandler;
import cc.melvilor.mirage.bean.QualifierHandler;
import cc.melvilor.mirage.bean.ScopeHandler;
import cc.melvilor.mirage.bean.bind.Bean;
import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FactoryPoint;
import cc.melvilor.mirage.bean.meta.MethodFactoryPoint;
import cc.melvilor.mirage.utils.ResolvableType;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.reflection.ReflectUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 把 bean 类中标注 {@link Bean} 的方法解析为工厂点：返回值以 {@link Bean} 的名称（为空时为方法名）注册，
 * 与声明它的 bean 同样懒加载或急加载
 */
public class AnnotationFactoryPointHandler extends AbstractBeanHandler implements FactoryPointHandler {

    public AnnotationFactoryPointHandler(@NotNull QualifierHandler qualifierHandler, @NotNull ScopeHandler scopeHandler) {
        super(qualifierHandler, scopeHandler);
    }

    @Override
    @NotNull
    public List<FactoryPoint> getFactoryPoints(@NotNull BeanKey beanKey) {
        List<FactoryPoint> factoryPoints = new ArrayList<>();
        // 与 AnnotationBeanDescriptionHandler 相同：没有 @Component 或 lazy = true 时懒加载
        var component = beanKey.getAnnotation(COMPONENT_ANNOTATION);
        boolean lazy = Objects.isNull(component) || component.lazy();
        Method[] methods = ReflectUtil.getMethods(beanKey.getBeanClass());
        for (Method method : methods) {
            Bean bean = AnnotatedElementUtils.getAnnotation(method, BEAN_ANNOTATION);
            // Methods without @Bean, or reported overridden within the collected method list,
            // produce no factory point.
            if (Objects.isNull(bean) || ReflectUtil.isOverridden(method, methods)) {
                continue;
            }
            // An empty value falls back to the method name, e.g. @Bean on dataSource() registers
            // the name dataSource.
            String name = bean.value().isEmpty() ? method.getName() : bean.value();
            // The key uses the method's return type rather than the declaring class, so the
            // produced bean is found by that type.
            BeanKey returnType = new BeanKey(ResolvableType.forMethodReturnType(method), name, true);
            // The declaring bean's key is kept so that creation can fetch the instance the method
            // is invoked on.
            factoryPoints.add(new MethodFactoryPoint(beanKey, method, getExecutableParameters(method), returnType,
                    scopeHandler.isSingleton(method), lazy));
        }
        return factoryPoints;
    }

}
