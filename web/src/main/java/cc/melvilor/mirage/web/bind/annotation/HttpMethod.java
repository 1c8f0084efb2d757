package cc.melvilor.mirage.web.bind.annotation;

/**
 * http 请求方式
 */
public enum HttpMethod {

    /**
     * 正如名称的含义，GET 方法请求一个指定资源的表示形式。
     * 使用 GET 的请求应该只被用于获取数据.
     */
    GET,

    /**
     * HEAD 方法请求一个与 GET 请求的响应相同的响应，
     * 但没有响应体。
     */
    HEAD,

    /**
     * POST 方法用于将实体提交到指定的资源，通常导致在服务器上的状态变化或副作用。
     */
    POST,

    /**
     * PUT 方法用请求有效载荷替换目标资源的所有当前表示。
     * 其实就相当于编辑。
     */
    PUT,

    /**
     * PATCH 方法用于对资源应用部分修改。
     */
    PATCH,

    /**
     * DELETE 方法删除指定的资源。
     */
    DELETE,

    /**
     * OPTIONS 方法用于描述目标资源的通信选项。
     */
    OPTIONS,

    /**
     * TRACE 方法沿着到目标资源的路径执行一个消息环回测试。
     */
    TRACE,
    ;

}
