/*
 * Reflection helpers that gather declared methods or fields and methods across a class hierarchy,
 * which stops before Object, plus modifier tests. The two hierarchy walks differ in order:
 * getMethods puts subclass methods first, getMembers puts superclass members first. isOverridden
 * is meant to be used with an array such as the one getMethods returns.
 */
package cc.melvilor.mirage.utils.reflection;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 反射工具类
 */
public final class ReflectUtil {

    private ReflectUtil() {
    }

    /**
     * 类声明的所有构造函数
     */
    @NotNull
    public static Constructor<?>[] getConstructors(@NotNull Class<?> clazz) {
        // Declared constructors include private ones.
        return clazz.getDeclaredConstructors();
    }

    /**
     * 类及其父类声明的所有方法，子类的方法在前
     */
    @NotNull
    public static Method[] getMethods(@NotNull Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        // The walk stops before Object, so Object's methods are never included. For an interface,
        // getSuperclass is null, so only the interface's own declared methods are returned.
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        return methods.toArray(Method[]::new);
    }

    /**
     * 类及其父类声明的字段与方法，父类的成员在前，同一类中字段在方法前
     */
    @NotNull
    public static Member[] getMembers(@NotNull Class<?> clazz) {
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> type = clazz; type != null && type != Object.class; type = type.getSuperclass()) {
            // Inserting at index 0 reverses the walk, so the topmost superclass below Object comes
            // first.
            hierarchy.add(0, type);
        }
        List<Member> members = new ArrayList<>();
        for (Class<?> type : hierarchy) {
            members.addAll(Arrays.asList(type.getDeclaredFields()));
            members.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        return members.toArray(Member[]::new);
    }

    /**
     * 方法是否被 methods 中子类的方法重写
     */
    public static boolean isOverridden(@NotNull Method method, @NotNull Method[] methods) {
        for (Method other : methods) {
            // Another method counts as an override when it has the same name and parameter types
            // and is declared in the method's class or a subclass. Private and static methods
            // never count. Example: for Sub extends Base with both declaring run(),
            // isOverridden(Base.run, getMethods(Sub)) is true.
            if (other != method && !other.equals(method)
                    && other.getName().equals(method.getName())
                    && Arrays.equals(other.getParameterTypes(), method.getParameterTypes())
                    && method.getDeclaringClass().isAssignableFrom(other.getDeclaringClass())
                    && !Modifier.isPrivate(method.getModifiers()) && !isStatic(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 成员是否为 public
     */
    public static boolean isPublic(@NotNull Member member) {
        return Modifier.isPublic(member.getModifiers());
    }

    /**
     * 成员是否为 static
     */
    public static boolean isStatic(@NotNull Member member) {
        return Modifier.isStatic(member.getModifiers());
    }

    /**
     * 字段是否为 final
     */
    public static boolean isFinal(@NotNull Field field) {
        return Modifier.isFinal(field.getModifiers());
    }

}
