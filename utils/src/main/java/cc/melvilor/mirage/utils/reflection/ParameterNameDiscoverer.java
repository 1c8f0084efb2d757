package cc.melvilor.mirage.utils.reflection;

/**
 * 方法与构造函数的参数名发现器
 */
public interface ParameterNameDiscoverer extends org.springframework.core.ParameterNameDiscoverer {
}
