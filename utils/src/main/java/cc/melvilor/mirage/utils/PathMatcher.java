package cc.melvilor.mirage.utils;

/**
 * 路径模式匹配器
 */
public interface PathMatcher extends org.springframework.util.PathMatcher {
}
