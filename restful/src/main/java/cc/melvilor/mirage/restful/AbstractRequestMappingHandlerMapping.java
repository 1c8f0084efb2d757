/*
 * Builds RequestMappingInfo for controller methods from @RequestMapping annotations, treating a
 * bean type as a handler when it carries @Controller. For each method, the class-level path is
 * worked out once per class and kept in a static cache shared by all instances. That path is then
 * merged in front of every path on the method's annotation. HTTP methods, consumes, produces and
 * pathPatterns are copied from the method's annotation into the builder. A method without
 * @RequestMapping yields null.
 */
package cc.melvilor.mirage.restful;

import cc.melvilor.mirage.restful.bind.annotation.Controller;
import cc.melvilor.mirage.restful.bind.annotation.RequestMapping;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import io.vertx.core.http.HttpMethod;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * {@link RequestMapping }的映射基类
 *
 *
 */
public abstract class AbstractRequestMappingHandlerMapping extends AbstractHandlerMethodMapping<RequestMappingInfo> {

    /**
     * 路径分隔符
     */
    private static final String PATH_SEPARATOR = "/";

    /**
     * 缓存类上的映射路径
     */
    private static final Map<Class<?>, String> PATH_PREFIX_MAP = new HashMap<>();


    @Override
    protected boolean isHandler(Class<?> beanType) {
        return (AnnotatedElementUtils.hasAnnotation(beanType, Controller.class));
    }


    @Override
    protected RequestMappingInfo getMappingInfoForMethod(Method method, Class<?> handlerType) {
        // computeIfAbsent runs getPathPrefix only the first time a handler type is seen; later
        // methods of the same class reuse the stored prefix.
        String prefix = PATH_PREFIX_MAP.computeIfAbsent(handlerType,this::getPathPrefix);
        return createRequestMappingInfo(method,prefix);
    }


    /**
     * 合并路径
     */
    private String mergePath(String prefix,String path){
        // Without a prefix the path only gains a leading slash, so "users" becomes "/users" and ""
        // becomes "/".
        if (prefix == null || prefix.isEmpty()) {
            return path.startsWith(PATH_SEPARATOR) ? path : PATH_SEPARATOR + path;
        }

        // Examples: prefix "api/" with path "/users" drops one slash and gives "/api/users";
        // prefix "/api" with path "users" inserts one and gives the same result; path "" returns
        // "/api".
        prefix =  prefix.startsWith(PATH_SEPARATOR) ? prefix : PATH_SEPARATOR + prefix;

        if (path.equals("")) {
            return prefix;
        }

        boolean prefixEndsWithSeparator = prefix.endsWith(PATH_SEPARATOR);
        boolean pathStartsWithSeparator = path.startsWith(PATH_SEPARATOR);

        if (prefixEndsWithSeparator && pathStartsWithSeparator) {
            path = path.substring(PATH_SEPARATOR.length());
        } else if (!prefixEndsWithSeparator && !pathStartsWithSeparator) {
            path = PATH_SEPARATOR + path;
        }

        return prefix + path;
    }

    protected String getPathPrefix(Class<?> handlerType) {
        // The class path is merged with a null prefix, so "api" becomes "/api" and an annotation
        // with no path becomes "/". A class without the annotation yields "", and method paths
        // then only gain a leading slash.
        RequestMappingInfo mappingInfo = createRequestMappingInfo(handlerType,null);
        if (mappingInfo != null) {
            String[] paths = mappingInfo.getPaths();
            // The class path list is never empty here because an empty path array is replaced by
            // one empty path, so paths[0] exists.
            if (paths.length > 1) {
                throw new IllegalArgumentException("处理程序级别的 @RequestMapping 注解不支持多个路径：" + handlerType.getName());
            }
            return paths[0];
        }
        return "";
    }

    /**
     * 创建请求 {@link RequestMappingInfo}
     *
     * @param element the element to check (can be null)
     * @param prefix 映射的路径前缀
     */
    @Nullable
    private RequestMappingInfo createRequestMappingInfo(AnnotatedElement element, String prefix) {
        RequestMapping requestMapping = AnnotatedElementUtils.getAnnotation(element, RequestMapping.class);
        return (requestMapping != null ? createRequestMappingInfo(requestMapping, prefix) : null);
    }

    /**
     * 创建请求 {@link  RequestMappingInfo}
     * <p>应用程序不应直接调用.此方法在自定义子类中公开，以基于自定义注解类型创建{@link RequestMappingInfo}.
     *
     * @param requestMapping a matching requestMapping annotation
     * @param prefix 映射的路径前缀
     */
    protected RequestMappingInfo createRequestMappingInfo(RequestMapping requestMapping, String prefix) {
        String[] paths = requestMapping.path();
        // An annotation without paths maps to the prefix alone, or to "/" when there is no prefix.
        if (paths.length == 0) paths = new String[]{""};
        return RequestMappingInfo.builder()
                .paths(Arrays.stream(paths).map(p -> mergePath(prefix,p)).toArray(String[]::new))
                .methods(Arrays.stream(requestMapping.method()).map(m -> HttpMethod.valueOf(m.name())).toArray(HttpMethod[]::new))
                .consumes(requestMapping.consumes())
                .produces(requestMapping.produces())
                .pathPatterns(requestMapping.pathPatterns())
                .build();
    }
}
