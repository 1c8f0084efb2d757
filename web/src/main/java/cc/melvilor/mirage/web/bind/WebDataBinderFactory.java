package cc.melvilor.mirage.web.bind;

import cc.melvilor.mirage.web.HttpRequest;

import org.jetbrains.annotations.Nullable;

/**
 * 创建一个 {@link WebDataBinder} 实例。
 */
public interface WebDataBinderFactory {

	/**
	 * 为指定特定目标对象和对象名称。
	 * @param request 当前的请求对象
	 * @param target 要通过数据绑定进行数据填充的对象；如果为null，则期望目标对象通过类型转换从请求参数（如请求路径变量）创建。
	 * @param objectName 目标对象的名称
	 * @return 创建的 WebDataBinder 实例，已填充请求的初始值和验证器
	 */
	WebDataBinder createBinder(HttpRequest request, @Nullable Object target, String objectName);
}
