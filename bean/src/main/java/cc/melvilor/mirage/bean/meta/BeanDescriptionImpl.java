/*
 * Describes one bean: its key, how it is constructed, the injection points applied after
 * construction, and its singleton and lazy flags, all set once in the constructor. The full
 * dependency list is built once, at construction, by merging the constructor's dependencies with
 * those of every injection point. getFields and getMethods give typed views of the same injection
 * points. Lombok's @Getter generates the accessors that the interface requires.
 */
package cc.melvilor.mirage.bean.meta;

import lombok.Getter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Getter
public class BeanDescriptionImpl implements BeanDescription {

    @NotNull
    private final BeanKey beanKey;

    @NotNull
    private final BeanConstructor beanConstructor;

    @NotNull
    private final List<BeanInjectionPoint> injectionPoints;

    @NotNull
    private final List<BeanKey> dependencies;

    private final boolean singleton;
    private final boolean lazy;

    public BeanDescriptionImpl(@NotNull BeanKey beanKey,
                               @NotNull BeanConstructor beanConstructor,
                               @NotNull List<BeanInjectionPoint> injectionPoints,
                               boolean singleton,
                               boolean lazy) {
        this.beanKey = beanKey;
        this.beanConstructor = beanConstructor;
        this.injectionPoints = injectionPoints;
        this.singleton = singleton;
        this.lazy = lazy;

        // Order is constructor dependencies first, then each injection point's in list order, and
        // duplicates are kept: a constructor needing A plus a field needing A gives [A, A]. The
        // injection list is stored by reference, so points added to it later do not appear here.
        dependencies = new ArrayList<>();
        dependencies.addAll(beanConstructor.getDependencies());

        for (BeanInjectionPoint injectionPoint : injectionPoints) {
            dependencies.addAll(injectionPoint.getDependencies());
        }
    }

    /**
     * @return 获取包含的属性
     */
    public List<FieldInjectionPoint> getFields() {
        List<FieldInjectionPoint> fields = new ArrayList<>();
        for (BeanInjectionPoint injectionPoint : injectionPoints) {
            // Each call builds a new list, and injection points that are neither fields nor
            // methods show up in neither getFields nor getMethods.
            if (injectionPoint instanceof FieldInjectionPoint) {
                fields.add((FieldInjectionPoint) injectionPoint);
            }
        }
        return fields;
    }

    /**
     * @return 获取包含的方法
     */
    public List<MethodInjectionPoint> getMethods() {
        List<MethodInjectionPoint> methods = new ArrayList<>();
        for (BeanInjectionPoint injectionPoint : injectionPoints) {
            if (injectionPoint instanceof MethodInjectionPoint) {
                methods.add((MethodInjectionPoint) injectionPoint);
            }
        }
        return methods;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeanDescriptionImpl that = (BeanDescriptionImpl) o;
        // lazy is not compared, so two descriptions that differ only in laziness are equal, and
        // hashCode leaves it out to match.
        return singleton == that.singleton && beanKey.equals(that.beanKey) && beanConstructor.equals(that.beanConstructor) && injectionPoints.equals(that.injectionPoints) && dependencies.equals(that.dependencies);
    }

    @Override
    public int hashCode() {
        return Objects.hash(beanKey, beanConstructor, injectionPoints, dependencies, singleton);
    }

    @Override
    public String toString() {
        // Only the singleton flag and key are shown, so two different descriptions can print the
        // same.
        return "[singleton=" + isSingleton() + "] " + beanKey;
    }

}
