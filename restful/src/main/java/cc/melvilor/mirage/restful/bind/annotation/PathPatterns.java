package cc.melvilor.mirage.restful.bind.annotation;

/**
 * 路径参数的专用模式
 *
 */
public enum PathPatterns {

    /**
     * 路径（ /path/{id} ）
     */
    PATH,

    /**
     * 正则表达式（ /path/{id:[a-z]+} ）
     */
    REGEX;

}
