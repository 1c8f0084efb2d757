/*
 * Verticle deployed under the name tick with two instances at startup. Each instance logs its
 * identity hash when it starts, so the two starts can be told apart in the log.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.core.DeployVerticle;

import io.vertx.core.AbstractVerticle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用启动时部署两个实例的 verticle
 */
@DeployVerticle(name = "tick", instances = 2)
public class TickVerticle extends AbstractVerticle {

    private static final Logger log = LoggerFactory.getLogger(TickVerticle.class);

    @Override
    public void start() {
        if (log.isInfoEnabled()) {
            log.info("tick verticle 实例 {} 已启动", System.identityHashCode(this));
        }
    }

}
