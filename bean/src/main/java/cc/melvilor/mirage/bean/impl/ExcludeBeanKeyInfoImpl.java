package cc.melvilor.mirage.bean.impl;

import cc.melvilor.mirage.bean.ExcludeBeanKeyInfo;

/**
 * 排除的 bean key 信息的默认实现
 */
public class ExcludeBeanKeyInfoImpl extends AbstractBeanKeyMap<Object> implements ExcludeBeanKeyInfo {
}
