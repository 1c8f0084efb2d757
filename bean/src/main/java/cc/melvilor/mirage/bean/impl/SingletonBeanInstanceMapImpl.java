package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.SingletonBeanInstanceMap;

/**
 * 单例 bean 实例 map 的默认实现
 */
public class SingletonBeanInstanceMapImpl extends AbstractBeanKeyMap<Object> implements SingletonBeanInstanceMap {
}
