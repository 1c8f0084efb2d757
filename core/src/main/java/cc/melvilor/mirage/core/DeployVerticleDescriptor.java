package cc.melvilor.mirage.core;

import io.vertx.core.DeploymentOptions;

/**
 * {@link DeployVerticle} bean 的部署描述：部署选项与带工厂前缀的 Verticle 名称
 */
public class DeployVerticleDescriptor extends DeploymentOptions {

    /**
     * Verticle 名称，形如 {@code 应用名称:bean 名称}
     */
    private String verticleName;

    public String getVerticleName() {
        return verticleName;
    }

    /**
     * Must carry the factory prefix, because Vert.x uses it to choose the verticle factory.
     */
    public void setVerticleName(String verticleName) {
        this.verticleName = verticleName;
    }

}
