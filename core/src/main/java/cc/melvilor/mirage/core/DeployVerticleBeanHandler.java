/*
 * Deploys beans annotated with DeployVerticle once the context reports that startup has finished.
 * onApplicationEvent looks up the annotated bean names and turns each Verticle bean into a
 * DeployVerticleDescriptor through parseVerticleBean. It hands each descriptor to deploy, which
 * calls Vert.x with the factory-made name and the descriptor as deployment options. The returned
 * future settles after all deployments finish, and fails if any of them failed.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.core.event.ContextFinishStartEvent;
import cc.melvilor.mirage.utils.Utils;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;
import cc.melvilor.mirage.utils.annotation.AnnotationAttributes;
import cc.melvilor.mirage.utils.charSequence.StrUtil;
import cc.melvilor.mirage.utils.collection.ArrayUtil;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Verticle;
import io.vertx.core.Vertx;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 被{@link DeployVerticle} 注解的 vertx 实例管理器
 */
@Component
public class DeployVerticleBeanHandler implements ApplicationListener<ContextFinishStartEvent> {

    private static final Logger log = LoggerFactory.getLogger(DeployVerticleBeanHandler.class);

    private final Vertx vertx;
    private final ApplicationContextVerticleFactory verticleFactory;

    public DeployVerticleBeanHandler(Vertx vertx, ApplicationContextVerticleFactory verticleFactory) {
        this.vertx = vertx;
        this.verticleFactory = verticleFactory;
    }

    @Override
    public @NotNull Future<Void> onApplicationEvent(@NotNull ContextFinishStartEvent event) {
        ApplicationContext applicationContext = event.getApplicationContext();
        String[] beanNames = applicationContext.getBeanNamesForAnnotation(DeployVerticle.class);
        if (ArrayUtil.isEmpty(beanNames)) return Future.succeededFuture();

        // Each deployment starts without waiting on the previous one; its future is kept so all
        // results can be joined below.
        List<Future> futures = new ArrayList<>();
        for (String beanName : beanNames) {
            // bean 解析
            Object bean = applicationContext.getBean(beanName);
            DeployVerticleDescriptor deployVerticleDescriptor = parseVerticleBean(beanName, bean);
            // Beans that are not a Verticle, or whose class yields no DeployVerticle attributes,
            // are skipped and add no future.
            if (Objects.isNull(deployVerticleDescriptor)) continue;

            // bean 执行部署
            Future<String> deployFuture = deploy(deployVerticleDescriptor)
                    .onFailure(cause -> {
                        // The failure is logged here with its bean name, because the combined
                        // failure below carries only a generic message.
                        if (log.isErrorEnabled()) {
                            log.error("部署Bean名称为 {} 的 Verticle 时发生例外！",
                                    beanName, cause);
                        }
                    });
            futures.add(deployFuture);
        }

        Promise<Void> promise = Promise.promise();
        // join waits for every future to complete, even after one has failed, so the returned
        // future settles only when all deployments are done; any failure turns it into a failure.
        CompositeFuture.join(futures)
                .onComplete(ar -> {
                    if (ar.succeeded()) {
                        promise.complete();
                    } else {
                        promise.fail("站点部署部分发生例外！");
                    }
                });

        return promise.future();
    }

    /**
     * 部署 DeployVerticle 的站点
     *
     * @param verticleDescriptor DeployVerticle 描述
     * @return 回复部署标识
     */
    protected Future<String> deploy(@NotNull DeployVerticleDescriptor verticleDescriptor) {
        String verticleName = verticleDescriptor.getVerticleName();
        if (log.isInfoEnabled()) {
            log.info(String.format("部署站点[%s]，实例数量：%s，Worker Pool：%s，是否高可用：%s",
                    verticleName,
                    verticleDescriptor.getInstances(),
                    StrUtil.isEmpty(verticleDescriptor.getWorkerPoolName()) ? verticleDescriptor.getWorkerPoolSize() : "使用全局共享",
                    verticleDescriptor.isHa()));
        }
        // The descriptor is passed where Vert.x expects deployment options, so instances, ha and
        // the worker pool settings reach the deployment through it.
        return vertx.deployVerticle(verticleName, verticleDescriptor);
    }

    /**
     * 解析 Verticle 的站点定义
     *
     * @param beanName bean 名称
     * @param bean     bean
     * @return 站点定义
     */
    @Nullable
    protected DeployVerticleDescriptor parseVerticleBean(String beanName, Object bean) {
        // Only Verticle instances can be deployed; the null return makes onApplicationEvent skip
        // the bean.
        if (!(bean instanceof Verticle)) return null;
        Class<?> targetClass = bean.getClass();

        // 获取 DeployVerticle 注解描述
        AnnotationAttributes annotationAttributes =
                AnnotatedElementUtils.getAnnotationAttributes(targetClass, DeployVerticle.class);
        if (Objects.isNull(annotationAttributes)) return null;

        // 组装 DeployVerticle 描述
        DeployVerticleDescriptor descriptor = new DeployVerticleDescriptor();
        // The name comes from the verticle factory for this bean name, and it is the name deploy
        // hands to Vert.x.
        descriptor.setVerticleName(verticleFactory.verticleName(beanName));
        descriptor.setInstances(annotationAttributes.getNumber("instances"));
        descriptor.setHa(annotationAttributes.getBoolean("ha"));
        // The fallback supplier returns null, so the pool name is either the annotation's string
        // or null.
        descriptor.setWorkerPoolName(Utils.emptyOrDefault(
                annotationAttributes.getString("workerPoolName"),
                () -> null
        ));
        descriptor.setWorkerPoolSize(annotationAttributes.getNumber("workerPoolSize"));
        descriptor.setMaxWorkerExecuteTime(annotationAttributes.getNumber("maxWorkerExecuteTime"));
        // The unit is fixed to seconds to match the annotation's documented unit, so the default
        // 60 means 60 seconds.
        descriptor.setMaxWorkerExecuteTimeUnit(TimeUnit.SECONDS);

        return descriptor;
    }
}
