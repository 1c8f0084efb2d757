package cc.melvilor.mirage.core;

/**
 * 应用程序事件
 */
public interface ApplicationEvent {

}
