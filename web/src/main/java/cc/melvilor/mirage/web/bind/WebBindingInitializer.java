package cc.melvilor.mirage.web.bind;

/**
 * 初始化 {@link WebDataBinder} 实例以使用共享配置。
 */
public interface WebBindingInitializer {

	/**
	 * 初始化给定的 DataBinder。
	 * @param binder 要配置的 DataBinder
	 */
	void initBinder(WebDataBinder binder);

}
