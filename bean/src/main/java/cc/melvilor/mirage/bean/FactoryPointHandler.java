package cc.melvilor.mirage.bean;

import cc.melvilor.mirage.bean.meta.BeanKey;
import cc.melvilor.mirage.bean.meta.FactoryPoint;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 工厂点处理器
 */
public interface FactoryPointHandler {

    /**
     * 通过 beanKey 解析对应的方法工厂点
     *
     * @param beanKey bean key
     */
    @NotNull
    List<FactoryPoint> getFactoryPoints(@NotNull BeanKey beanKey);

}
