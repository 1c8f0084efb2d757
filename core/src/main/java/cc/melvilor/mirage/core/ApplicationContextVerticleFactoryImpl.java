package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.exception.NoSuchBeanException;

import io.vertx.core.Promise;
import io.vertx.core.Verticle;
import io.vertx.core.spi.VerticleFactory;

import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * 上下文感知 Verticle 工厂实现
 */
@Component
public class ApplicationContextVerticleFactoryImpl implements ApplicationContextVerticleFactory {
    /**
     * Injected through ApplicationContextAware before use. Both prefix() and createVerticle
     * dereference it.
     */
    private ApplicationContext applicationContext;

    @Override
    public String prefix() {
        return applicationContext.getApplicationName();
    }

    /**
     * 为特定名称的 Verticle 创建一个或多个实例。
     *
     * @param verticleName 标识要创建的 Verticle 的名称
     * @param classLoader  创建 Verticle 实例时要使用的类装入器
     * @param promise      当 Verticles 被创建时，或者创建失败时，回调完成。
     */
    @Override
    public void createVerticle(String verticleName, ClassLoader classLoader, Promise<Callable<Verticle>> promise) {
        try {
            final String verticleBeanName = VerticleFactory.removePrefix(verticleName);

            Callable<Verticle> verticleCallable = null;
            // 尝试通过名称搜索
            if (applicationContext.containsBean(verticleBeanName)) {
                // The bean is looked up again each time Vert.x invokes the callable, rather than
                // once here.
                verticleCallable = () -> applicationContext.getBean(verticleBeanName);
            }

            // 尝试通过类型搜索
            if (Objects.isNull(verticleCallable)) {
                try {
                    // Fallback: the name is treated as a fully qualified class name. Any failure
                    // here, such as an unknown class, is swallowed so the not-found error below is
                    // reported instead.
                    Class<?> clazz = Class.forName(verticleBeanName);
                    if (applicationContext.containsBean(clazz)) {
                        // Looked up on every invocation, as by name, so each deployed instance
                        // is its own bean.
                        verticleCallable = () -> (Verticle) applicationContext.getBean(clazz);
                    }
                } catch (Exception ignored) {/*ignored*/}
            }

            if (Objects.isNull(verticleCallable)) {
                throw new NoSuchBeanException("无法从对象工厂中装载 Verticle[" + verticleName + "] 对应的实例！");
            }

            promise.complete(verticleCallable);
        } catch (Exception e) {
            // Every error is reported through the promise, never thrown to Vert.x.
            promise.fail(e);
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

}
