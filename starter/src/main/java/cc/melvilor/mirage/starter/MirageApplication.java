/*
 * Starts an application from an entry class that carries @MirageBootApplication; the constructor
 * rejects any other class. runApp prints the banner and logs startup details. It then picks and
 * builds a context, registers the entry class for scanning, starts the context and logs the
 * elapsed time. The static run overloads only build an instance and call runApp. The banner is
 * created lazily on first use, so setMirageBootBanner only takes effect if it is called before
 * runApp.
 */
package cc.melvilor.mirage.starter;

import cc.melvilor.mirage.core.ConfigurableApplicationContext;
import cc.melvilor.mirage.starter.banner.MirageBootBanner;
import cc.melvilor.mirage.utils.ClassUtil;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementUtils;

import java.time.Duration;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动类
 */
public class MirageApplication {

    private static final Logger log = LoggerFactory.getLogger(MirageApplication.class);

    /**
     * 类加载器
     */
    private final ClassLoader classLoader;

    /**
     * 应用启动类
     */
    private final Class<?> applicationClass;

    /**
     * banner实例，未设置时在启动时创建默认实例
     */
    @Nullable
    private MirageBootBanner mirageBootBanner;

    /**
     * Fields are assigned before the annotation check, and a failed check throws a
     * RuntimeException that names the class by its canonical name.
     */
    public MirageApplication(ClassLoader classLoader, Class<?> applicationClass) {
        this.classLoader = classLoader;
        this.applicationClass = applicationClass;

        // 校验启动类上是否存在 MirageBootApplication 注解
        if (!AnnotatedElementUtils.hasAnnotation(applicationClass, MirageBootApplication.class)) {
            throw new RuntimeException(
                String.format("应用启动类 %s 上必须标识 @MirageBootApplication 注解！",
                    applicationClass.getCanonicalName()));
        }
    }

    /**
     * 运行应用
     *
     * @param applicationClass 应用启动类
     * @param args             命令行参数
     */
    public static ConfigurableApplicationContext run(Class<?> applicationClass, String... args) {
        // Each call builds a fresh instance, so no banner or other state carries over between
        // runs.
        return new MirageApplication(ClassUtil.getDefaultClassLoader(), applicationClass).runApp(args);
    }

    /**
     * 运行应用
     *
     * @param classLoader      类加载器
     * @param applicationClass 应用启动类
     * @param args             命令行参数
     */
    public static ConfigurableApplicationContext run(ClassLoader classLoader, Class<?> applicationClass, String... args) {
        return new MirageApplication(classLoader, applicationClass).runApp(args);
    }

    public ConfigurableApplicationContext runApp(String... args) {
        // The clock starts before the banner is printed, so the reported duration covers banner
        // output, logging and context creation as well as start().
        long startupDate = System.nanoTime();
        doMirageBootBanner().printBanner(System.out);

        StartupInfoLogger startupInfoLogger = new StartupInfoLogger(applicationClass);

        startupInfoLogger.logStarting(log);

        ConfigurableApplicationContext applicationContext = doApplicationContext();

        // 注册扫描类
        applicationContext.getBeanFactory().registerScanClass(applicationClass);

        try {
            applicationContext.start();

            Duration startupDuration = Duration.ofNanos(System.nanoTime() - startupDate);
            startupInfoLogger.logStarted(log, startupDuration);
        } catch (Throwable cause) {
            if (log.isErrorEnabled()) {
                log.error("应用启动失败！", cause);
            }
            System.exit(-1);
        }

        return applicationContext;
    }

    /**
     * 实例化容器
     *
     * @return 容器对象
     */
    @NotNull
    protected ConfigurableApplicationContext doApplicationContext() {
        // 判断是否存在  RequestMappingHandler
        if (ClassUtil.isPresent("cc.melvilor.mirage.restful.MirageRequestMappingHandler", classLoader)) {
            return new MirageRestfulApplicationContext(classLoader);
        } else {
            return new MirageApplicationContext(classLoader);
        }
    }

    /**
     * 获取或创建一个 {@link MirageBootBanner}
     *
     * @return 创建一个 {@link MirageBootBanner}
     */
    @NotNull
    protected MirageBootBanner doMirageBootBanner() {
        // A null field, whether never set or reset through the setter, gets a new default banner
        // here, which is then kept for later calls.
        if (Objects.isNull(mirageBootBanner)) {
            mirageBootBanner = new MirageBootBanner();
        }
        return mirageBootBanner;
    }

    public void setMirageBootBanner(@Nullable MirageBootBanner mirageBootBanner) {
        this.mirageBootBanner = mirageBootBanner;
    }
}
