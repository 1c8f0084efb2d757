package cc.melvilor.mirage.bean;

/**
 * Implemented by beans that need a setup call once created; any exception thrown is left to the
 * caller.
 */
public interface InitializingBean {


    /**
     * 初始化 bean 事件
     */
    void init() throws Exception;

}
