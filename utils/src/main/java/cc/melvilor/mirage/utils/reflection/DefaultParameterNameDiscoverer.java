package cc.melvilor.mirage.utils.reflection;

/**
 * 默认的参数名发现器，读取编译时保留的参数名（-parameters），实现由 spring 提供
 */
public class DefaultParameterNameDiscoverer extends org.springframework.core.DefaultParameterNameDiscoverer
        implements ParameterNameDiscoverer {
}
