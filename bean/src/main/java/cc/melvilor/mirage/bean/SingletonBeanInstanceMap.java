package cc.melvilor.mirage.bean;

/**
 * 单例 bean 实例 map
 */
public interface SingletonBeanInstanceMap extends BeanKeyMap<Object> {

}
