package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.FactoryPoint;

/**
 * 方法工厂注册表
 */
public interface FactoryPointMap extends BeanKeyMap<FactoryPoint> {

}
