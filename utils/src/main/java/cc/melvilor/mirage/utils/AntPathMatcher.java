package cc.melvilor.mirage.utils;

/**
 * Ant 风格的路径匹配器（{@code ?}、{@code *}、{@code **} 与 {@code {name}}），实现由 spring 提供
 */
public class AntPathMatcher extends org.springframework.util.AntPathMatcher implements PathMatcher {
}
