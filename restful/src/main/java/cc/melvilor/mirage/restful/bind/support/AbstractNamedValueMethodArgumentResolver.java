/*
 * Resolves a handler argument found by a name. resolveArgument takes cached NamedValueInfo (name,
 * required flag, default) and asks the subclass's resolveName for the raw value. It then applies
 * the default or the missing-value rules, converts the value through a binder when a factory is
 * given, and ends with handleResolvedValue from the parent for validation and Optional wrapping.
 * Subclasses supply createNamedValueInfo and resolveName; resolveStringValue and
 * handleMissingValue are overridable hooks. The metadata cache is shared by all calls on one
 * instance.
 */
package cc.melvilor.mirage.restful.bind.support;

import cc.melvilor.mirage.restful.HandleMethodArgumentResolver;
import cc.melvilor.mirage.restful.HttpRequest;
import cc.melvilor.mirage.restful.bind.WebDataBinder;
import cc.melvilor.mirage.restful.bind.WebDataBinderFactory;
import cc.melvilor.mirage.restful.exception.HttpRequestBindMissingException;
import cc.melvilor.mirage.restful.exception.HttpRequestBindingException;
import cc.melvilor.mirage.restful.exception.MethodArgumentTypeMismatchException;
import cc.melvilor.mirage.utils.MethodParameter;
import cc.melvilor.mirage.utils.converter.TypeDescriptor;
import cc.melvilor.mirage.utils.converter.TypeMismatchException;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.Future;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 抽象命名参数的方法参数解析器
 * @see QueryParamsAndFormAttributesMethodArgumentResolver
 */
public abstract class AbstractNamedValueMethodArgumentResolver extends AbstractArgumentValidateResolver implements HandleMethodArgumentResolver {

	/**
	 * A concurrent map keeps lookups and inserts from overlapping calls consistent. It starts with
	 * capacity 256.
	 */
	private final Map<MethodParameter, NamedValueInfo> namedValueInfoCache = new ConcurrentHashMap<>(256);

	@Override
	public Future<Object> resolveArgument(@NotNull HttpRequest request, @NotNull MethodParameter parameter, @Nullable WebDataBinderFactory binderFactory) {

		NamedValueInfo namedValueInfo = getNamedValueInfo(parameter);
		// For an Optional<T> parameter, missing-value and null checks use T rather than Optional.
		MethodParameter nestedParameter = parameter.nestedIfOptional();

		// The default resolveStringValue returns its input, so this fails only if an override
		// returns null.
		String resolvedName = resolveStringValue(namedValueInfo.getName());
		if (resolvedName == null) {
			throw new IllegalArgumentException(
					"指定的名称不能解析为 null: [" + namedValueInfo.getName() + "]");
		}

		return resolveName(resolvedName,nestedParameter, request).compose(arg -> {

			// A default wins over required, and the required check is skipped for Optional.
			// handleMissingValue throws, which fails the future returned by compose. For example,
			// a required int with no value and no default gives 400 and
			// HttpRequestBindMissingException. A non-required boolean with no value gives
			// Boolean.FALSE.
			if (arg == null) {
				if (namedValueInfo.getDefaultValue() != null) {
					arg = resolveStringValue(namedValueInfo.getDefaultValue());
				}
				else if (namedValueInfo.isRequired() && !nestedParameter.isOptional()) {
					handleMissingValue(namedValueInfo.getName(), nestedParameter, request);
				}
				arg = handleNullValue(namedValueInfo.getName(), arg, nestedParameter.getNestedParameterType());
			}
			else if ("".equals(arg) && namedValueInfo.getDefaultValue() != null) {
				arg = resolveStringValue(namedValueInfo.getDefaultValue());
			}

			// With no factory the binder stays null, so there is no type conversion and
			// handleResolvedValue skips validation.
			WebDataBinder binder = null;
			if (binderFactory != null) {
				binder = binderFactory.createBinder(request, null, namedValueInfo.getName());
				try {
					// The target type comes from the original parameter, not the nested one.
					arg = binder.convertIfNecessary(arg, new TypeDescriptor(parameter));
				}
				catch (TypeMismatchException ex) {
					// Thrown inside compose, so the caller sees a failed future carrying the raw
					// value, the name and the original cause.
					throw new MethodArgumentTypeMismatchException(arg, ex.getRequiredType(), namedValueInfo.getName(),
						parameter, ex);
				}
				// The converted value becomes the binder target, so validation in
				// handleResolvedValue checks it.
				binder.setTarget(arg);
			}

			return handleResolvedValue(arg, namedValueInfo.getName(), binder, parameter, request);
		});
	}

	@NotNull
	private NamedValueInfo getNamedValueInfo(MethodParameter parameter) {
		// Check-then-put is not atomic. Concurrent first calls may each build an info, and the
		// later put replaces the earlier; both come from the same parameter.
		NamedValueInfo namedValueInfo = namedValueInfoCache.get(parameter);
		if (namedValueInfo == null) {
			namedValueInfo = createNamedValueInfo(parameter);
			namedValueInfo = updateNamedValueInfo(parameter, namedValueInfo);
			namedValueInfoCache.put(parameter, namedValueInfo);
		}
		return namedValueInfo;
	}

	/**
	 * 为给定参数创建 {@link NamedValueInfo}
	 * <p>
	 * 此方法可能会返回成员变量而无需重新创建
	 */
    protected abstract NamedValueInfo createNamedValueInfo(MethodParameter parameter);

	/**
	 * 创建新的NamedValueInfo，名称为空时使用方法参数名，空的默认值视为 {@code null}
	 */
	@Contract("_, _ -> new")
	@NotNull
	private NamedValueInfo updateNamedValueInfo(MethodParameter parameter, @NotNull NamedValueInfo info) {
		String name = info.getName();
		// An empty name falls back to the method parameter's name: QueryParam with name "" on
		// parameter page reads "page". When that name is not available it is null, and setup fails
		// with IllegalArgumentException.
		if (info.getName().isEmpty()) {
			name = parameter.getParameterName();
			if (name == null) {
				throw new IllegalArgumentException(
						 "" + parameter.getNestedParameterType().getName() +
						"] 不可用，并且在类文件中也找不到参数名称信息。");
			}
		}
		// An empty default becomes null, so a default of "" means no default at all.
		String defaultValue = ("".equals(info.defaultValue)) ? null : info.defaultValue;
		return new NamedValueInfo(name, info.required, defaultValue);
	}

	/**
	 * 需要时为NamedValueInfo的名称和默认值应用字符串值解析器
	 */
	@Nullable
	protected String resolveStringValue(String value) {
		// Identity hook that subclasses can override to expand names and defaults.
		return value;
	}

	/**
	 * 解析给定的命名值。
	 *
	 * @param name 要解析的名称
	 * @param parameter 方法参数
	 * @param request 请求
	 * @return 解析出的命名参数值，未找到时为 {@code null}
	 */
	protected abstract Future<Object> resolveName(String name, MethodParameter parameter, HttpRequest request);

	/**
	 * 当命名值不存在时调用。子类可以提供默认的判断或者抛出异常.
	 *
	 * @param name 期望的值名称
	 * @param parameter 方法参数
	 * @param request 当前请求
	 * @throws HttpRequestBindingException 如果在没有默认值时需要进行抛出另外的异常
	 */
	protected void handleMissingValue(String name, MethodParameter parameter, @NotNull HttpRequest request) throws HttpRequestBindingException {
		// The 400 is set before throwing, so the exception resolver's 2xx check keeps it instead
		// of mapping the exception again.
		request.response().setStatusCode(HttpResponseStatus.BAD_REQUEST.code());
		handleMissingValue(name, parameter);
	}

	/**
	 * 当命名值不存在时调用。子类可以提供默认的判断或者抛出异常.
	 *
	 * @param name 期望的值名称
	 * @param parameter 方法参数
	 * @throws HttpRequestBindMissingException 如果在没有默认值时需要进行抛出另外的异常
	 */
	protected void handleMissingValue(String name, @NotNull MethodParameter parameter) throws HttpRequestBindMissingException {
		throw new HttpRequestBindMissingException("无法匹配参数类型为[" + parameter.getNestedParameterType().getSimpleName() + "" +
				name + "");
	}

	@Nullable
	private Object handleNullValue(String name, @Nullable Object value, Class<?> paramType) {
		// boolean maps to Boolean.FALSE, other primitives such as int throw IllegalStateException,
		// and wrapper or object types stay null.
		if (value == null) {
			if (Boolean.TYPE.equals(paramType)) {
				return Boolean.FALSE;
			}
			else if (paramType.isPrimitive()) {
				throw new IllegalStateException("" + paramType.getSimpleName() + "" + name + "' 存在，但由于声明为原始类型，无法转换为空值。考虑将其声明为对应原语类型的对象包装器。");
			}
		}
		return value;
	}


	/**
	 * 持有带注释值的元数据。
	 */
	protected static class NamedValueInfo {

		/**
		 * Immutable metadata. updateNamedValueInfo always builds a new instance, so cached values
		 * are never changed.
		 */
		private final String name;

		private final boolean required;

		@Nullable
		private final String defaultValue;

		public NamedValueInfo(String name, boolean required, @Nullable String defaultValue) {
			this.name = name;
			this.required = required;
			this.defaultValue = defaultValue;
		}

		public String getName() {
			return this.name;
		}

		public boolean isRequired() {
			return this.required;
		}

		@Nullable
		public String getDefaultValue() {
			return this.defaultValue;
		}
	}

}
