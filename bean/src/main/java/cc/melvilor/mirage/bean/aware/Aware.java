package cc.melvilor.mirage.bean.aware;

/**
 * 标记超级接口，表明bean具有通过回调方法运行特定框架组件的资格。实际的方法签名由各个子接口确定，但通常应该只包含一个返回 void 的方法，并接受单个参数
 */
public interface Aware {
}
