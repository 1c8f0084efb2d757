package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.FactoryPointMap;
import cc.melvilor.mirage.bean.meta.FactoryPoint;

/**
 * 方法工厂注册表的默认实现
 */
public class FactoryPointMapImpl extends AbstractBeanKeyMap<FactoryPoint> implements FactoryPointMap {
}
