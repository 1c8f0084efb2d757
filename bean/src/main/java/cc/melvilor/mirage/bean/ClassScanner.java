package cc.melvilor.mirage.bean;

import java.util.Set;

/**
 * Bean 对象扫描器
 */
public interface ClassScanner {

    /**
     * 得到类加载器
     */
    ClassLoader getClassLoader();

    /**
     * 工厂范围内的包中所有类
     */
    Set<Class<?>> findClasses(String... packageNames);

}
