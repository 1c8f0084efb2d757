/*
 * Resolves parameters annotated with QueryParam or FormAttribute from the query string or the form
 * body, on top of the named-value resolver. createNamedValueInfo takes name, required flag and
 * default from whichever annotation is present, checking QueryParam first. resolveName then picks
 * a read strategy from the declared parameter type. A type that is not a MultiMap, list, simple
 * array or simple value is built from all parameters, which are gathered into a map and converted
 * with the injected ObjectMapper.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.annotation.FormAttribute;
import cc.melvilor.mirage.restful.bind.annotation.QueryParam;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.Utils;
import cc.melvilor.mirage.utils.collection.CollUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.vertx.core.Future;
import io.vertx.core.MultiMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 处理 {@link QueryParam}以及 {@link FormAttribute} 参数
 *
 */
public class QueryParamsAndFormAttributesMethodArgumentResolver
		extends AbstractNamedValueMethodArgumentResolver {

	private final ObjectMapper objectMapper;

	public QueryParamsAndFormAttributesMethodArgumentResolver(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	@Override
	public boolean supportsParameter(@NotNull MethodParameter parameter) {
		// Either annotation is enough. createNamedValueInfo relies on this check having passed.
		return parameter.hasParameterAnnotation(QueryParam.class) || parameter.hasParameterAnnotation(FormAttribute.class);
	}

	@Override
	protected NamedValueInfo createNamedValueInfo(@NotNull MethodParameter parameter) {
		// If both annotations are present, QueryParam wins here and in resolveName, so the two
		// stay consistent.
		QueryParam queryParam = parameter.getParameterAnnotation(QueryParam.class);
		if (queryParam != null) {
			return new QueryParamsAndFormAttributesNamedValueInfo(queryParam);
		}
		FormAttribute formAttribute = parameter.getParameterAnnotation(FormAttribute.class);
		if (formAttribute != null) {
			return new QueryParamsAndFormAttributesNamedValueInfo(formAttribute);
		}

		// Reached only when supportsParameter was not consulted first.
		throw new IllegalStateException("不支持处理当前方法，请先执行 supportsParameter 方法进行判断：" + Utils.methodDescription(parameter.getDeclaringClass(),parameter.getMethod()));
	}

	@Override
	protected Future<Object> resolveName(String name, @NotNull MethodParameter parameter, HttpRequest request) {

		Object arg = null;

		Class<?> parameterType = parameter.getParameterType();
		// Without QueryParam the parameter is taken as FormAttribute, as supportsParameter
		// guarantees.
		boolean isQueryParam = parameter.hasParameterAnnotation(QueryParam.class);
		if (MultiMap.class.isAssignableFrom(parameterType)) {
			// A MultiMap parameter receives the whole source, and the name is ignored.
			arg = isQueryParam ? request.queryParams() : request.formAttributes();
		} else if ((List.class.isAssignableFrom(parameterType)) || (parameterType.isArray() && ClassUtil.isSimpleValueType(parameterType.getComponentType()))) {
			// Lists, and arrays of simple values, receive every value for the name. Turning them
			// into the declared type is left to the binder.
			arg = isQueryParam ? request.queryParams(name) : request.formAttributes(name);
		} else if (ClassUtil.isSimpleValueType(parameterType)) {
			arg = isQueryParam ? request.queryParam(name) : request.formAttribute(name);
		} else {
			// Bean binding ignores the name. A key with one value maps to a String, and a repeated
			// key maps to a List. For example, "?id=3&tag=a&tag=b" gives {id:"3", tag:["a","b"]}.
			// A repeated key is visited once per entry, and each put writes the same list again.
			MultiMap multiMap = isQueryParam ? request.queryParams() : request.formAttributes();
			Iterator<Map.Entry<String, String>> iterator = multiMap.iterator();
			Map<String, Object> params = new HashMap<>();
			while (iterator.hasNext()) {
				String key = iterator.next().getKey();
				List<String> values = multiMap.getAll(key);
				if (CollUtil.isNotEmpty(values)) {
					params.put(key, values.size() == 1 ? values.get(0) : values);
				}
			}
			// ObjectMapper throws IllegalArgumentException on a mismatch. Because resolveArgument
			// calls resolveName outside compose, that error is thrown rather than returned as a
			// failed future.
			arg = objectMapper.convertValue(params, parameterType);
		}

		// Always a succeeded future. A null value means nothing was found and sends
		// resolveArgument down its default and missing-value path.
		return Future.succeededFuture(arg);
	}

	/**
	 * Copies either annotation's attributes. updateNamedValueInfo later replaces an empty name
	 * with the parameter name and an empty default with null.
	 */
	private static class QueryParamsAndFormAttributesNamedValueInfo extends NamedValueInfo {

		public QueryParamsAndFormAttributesNamedValueInfo(@NotNull QueryParam annotation) {
			super(annotation.name(), annotation.required(), annotation.defaultValue());
		}

		public QueryParamsAndFormAttributesNamedValueInfo(@NotNull FormAttribute annotation) {
			super(annotation.name(), annotation.required(), annotation.defaultValue());
		}
	}
}
