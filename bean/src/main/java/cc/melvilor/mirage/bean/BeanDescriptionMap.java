package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanDescription;

/**
 * bean 描述注册表
 */
public interface BeanDescriptionMap extends BeanKeyMap<BeanDescription> {

}
