/*
 * Data binder for web request parameters; it only forwards the target and object name to
 * DataBinder.
 */
package cc.melvilor.mirage.restful.bind;

import cc.melvilor.mirage.restful.bind.validation.DataBinder;

import org.jetbrains.annotations.Nullable;

/**
 * web 请求参数的数据绑定器
 */
public class WebDataBinder extends DataBinder {

    public WebDataBinder(@Nullable Object target, String objectName) {
        super(target, objectName);
    }

}
