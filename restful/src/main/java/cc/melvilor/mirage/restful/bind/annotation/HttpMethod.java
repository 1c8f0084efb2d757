/*
 * Enumerates the eight HTTP methods, from GET through TRACE, as constants.
 */
package cc.melvilor.mirage.restful.bind.annotation;

/**
 * 可支持的 Http方法
 *
 */
public enum HttpMethod {
    GET,
    HEAD,
    POST,
    PUT,
    PATCH,
    DELETE,
    OPTIONS,
    TRACE
}
