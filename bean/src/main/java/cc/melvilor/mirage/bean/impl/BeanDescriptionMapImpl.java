package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.BeanDescriptionMap;
import cc.melvilor.mirage.bean.meta.BeanDescription;

/**
 * bean 描述注册表的默认实现
 */
public class BeanDescriptionMapImpl extends AbstractBeanKeyMap<BeanDescription> implements BeanDescriptionMap {
}
