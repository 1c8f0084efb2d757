/*
 * Exposes the application context through static methods, so code that is not itself a managed
 * bean can reach beans, properties, events and the Vert.x runtime. The container passes the
 * context in through setApplicationContext, which stores it in one static field shared by all
 * callers. Every static accessor first runs check, which throws IllegalStateException while that
 * field is still null. It then forwards its arguments unchanged to the matching method of the
 * stored context and returns that result, adding no caching, conversion or fallback of its own.
 */
package cc.melvilor.mirage.core.support;

import cc.melvilor.mirage.bean.BeanFactory;
import cc.melvilor.mirage.bean.bind.Component;
import cc.melvilor.mirage.bean.exception.BeanException;
import cc.melvilor.mirage.core.ApplicationContext;
import cc.melvilor.mirage.core.ApplicationContextAware;
import cc.melvilor.mirage.core.ApplicationEvent;
import cc.melvilor.mirage.core.ApplicationListener;
import cc.melvilor.mirage.utils.converter.TypeDescriptor;

import io.netty.channel.EventLoopGroup;
import io.vertx.core.AsyncResult;
import io.vertx.core.CompositeFuture;
import io.vertx.core.Context;
import io.vertx.core.DeploymentOptions;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.Promise;
import io.vertx.core.TimeoutStream;
import io.vertx.core.Verticle;
import io.vertx.core.Vertx;
import io.vertx.core.WorkerExecutor;
import io.vertx.core.datagram.DatagramSocket;
import io.vertx.core.datagram.DatagramSocketOptions;
import io.vertx.core.dns.DnsClient;
import io.vertx.core.dns.DnsClientOptions;
import io.vertx.core.eventbus.EventBus;
import io.vertx.core.file.FileSystem;
import io.vertx.core.http.HttpClient;
import io.vertx.core.http.HttpClientOptions;
import io.vertx.core.http.HttpServer;
import io.vertx.core.http.HttpServerOptions;
import io.vertx.core.net.NetClient;
import io.vertx.core.net.NetClientOptions;
import io.vertx.core.net.NetServer;
import io.vertx.core.net.NetServerOptions;
import io.vertx.core.shareddata.SharedData;
import io.vertx.core.spi.VerticleFactory;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * mirage 上下文持有者
 *
 */
@SuppressWarnings("all")
@Component(lazy = false)
public class MirageHolder implements ApplicationContextAware {

    /**
     * Static, so one reference is shared by every caller of this class. Only setApplicationContext
     * writes it, and every static method reads it. It stays null until injection, and a later
     * injection replaces the earlier context for all following calls.
     */
    private static ApplicationContext applicationContext;

    /**
     * 检查是否已经存在 ApplicationContext
     */
    private static void check() {
        // Runs at the start of each accessor, before any argument is used. For example,
        // getBean("x") before injection throws IllegalStateException from here rather than a
        // BeanException from the context, so callers that catch only BeanException will not see
        // this failure. A null passed to setApplicationContext also ends up here, because the
        // setter does not test its argument.
        if (Objects.isNull(applicationContext)) {
            throw new IllegalStateException("MirageHolder 还未初始化，无法使用！");
        }
    }

    /**
     * Looks up by name only, and T is inferred at the call site without being checked in this
     * method. Because of erasure, a type mismatch shows up as a ClassCastException where the
     * result is assigned, not inside this method.
     */
    @NotNull
    public static <T> T getBean(@NotNull String name) throws BeanException {
        check();
        return applicationContext.getBean(name);
    }

    /**
     * Passes the expected class through to the context, so any type check happens there. The
     * declared ClassCastException can only come from that delegated call.
     */
    @NotNull
    public static <T> T getBean(@NotNull String name, @NotNull Class<T> classes) throws BeanException, ClassCastException {
        check();
        return applicationContext.getBean(name, classes);
    }

    /**
     * Looks up by type alone; what happens when no bean or several beans match is decided by the
     * context, not by the holder.
     */
    @NotNull
    public static <T> T getBean(@NotNull Class<T> classes) throws BeanException {
        check();
        return applicationContext.getBean(classes);
    }

    /**
     * Because check runs first, asking before injection throws instead of returning false. Code
     * that probes for optional beans must therefore run after the context is set.
     */
    public static boolean containsBean(@NotNull String name) {
        check();
        return applicationContext.containsBean(name);
    }

    public static <T> boolean containsBean(@NotNull Class<T> classes) {
        check();
        return applicationContext.containsBean(classes);
    }

    /**
     * The name-to-instance map is returned exactly as received from the context; the holder
     * neither filters nor wraps it.
     */
    @NotNull
    public static <T> Map<String, T> getBeanByType(@NotNull Class<T> classes) {
        check();
        return applicationContext.getBeanByType(classes);
    }

    @NotNull
    public static <T> Class<T> getBeanType(String name) throws BeanException {
        check();
        return applicationContext.getBeanType(name);
    }

    /**
     * May return null, as the annotation states, when the bean carries no such annotation. A
     * BeanException is declared for the lookup of the bean name itself.
     */
    @Nullable
    public static <A extends Annotation> A findAnnotationOnBean(String beanName, Class<A> annotationType) throws BeanException {
        check();
        return applicationContext.findAnnotationOnBean(beanName, annotationType);
    }

    /**
     * The array of names comes straight from the context; the holder adds no empty-array default
     * before injection, because check throws first.
     */
    public static <T> String[] getBeanNamesForType(Class<T> classes) {
        check();
        return applicationContext.getBeanNamesForType(classes);
    }

    @NotNull
    public static <T> Map<String, Class<? extends T>> getBeanClassForType(@NotNull Class<T> classes) {
        check();
        return applicationContext.getBeanClassForType(classes);
    }

    public static <A extends Annotation> String[] getBeanNamesForAnnotation(Class<A> annotationType) {
        check();
        return applicationContext.getBeanNamesForAnnotation(annotationType);
    }

    /**
     * Returns the raw Vertx instance. The Vert.x-style methods below call the context itself, not
     * the instance returned here.
     */
    public static Vertx getVertx() {
        check();
        return applicationContext.getVertx();
    }

    public static String getApplicationName() {
        check();
        return applicationContext.getApplicationName();
    }

    public static long getStartupDate() {
        check();
        return applicationContext.getStartupDate();
    }

    /**
     * Gives direct access to the underlying bean factory, which lets callers bypass the
     * convenience lookups above.
     */
    @NotNull
    public static BeanFactory getBeanFactory() {
        check();
        return applicationContext.getBeanFactory();
    }

    public static Context getOrCreateContext() {
        check();
        return applicationContext.getOrCreateContext();
    }

    /**
     * The option-taking overloads and the no-argument overloads below form pairs. The no-argument
     * ones leave every default to the context.
     */
    public static NetServer createNetServer(NetServerOptions options) {
        check();
        return applicationContext.createNetServer(options);
    }

    public static NetServer createNetServer() {
        check();
        return applicationContext.createNetServer();
    }

    public static NetClient createNetClient(NetClientOptions options) {
        check();
        return applicationContext.createNetClient(options);
    }

    public static NetClient createNetClient() {
        check();
        return applicationContext.createNetClient();
    }

    public static HttpServer createHttpServer(HttpServerOptions options) {
        check();
        return applicationContext.createHttpServer(options);
    }

    public static HttpServer createHttpServer() {
        check();
        return applicationContext.createHttpServer();
    }

    public static HttpClient createHttpClient(HttpClientOptions options) {
        check();
        return applicationContext.createHttpClient(options);
    }

    public static HttpClient createHttpClient() {
        check();
        return applicationContext.createHttpClient();
    }

    public static DatagramSocket createDatagramSocket(DatagramSocketOptions options) {
        check();
        return applicationContext.createDatagramSocket(options);
    }

    public static DatagramSocket createDatagramSocket() {
        check();
        return applicationContext.createDatagramSocket();
    }

    public static FileSystem fileSystem() {
        check();
        return applicationContext.fileSystem();
    }

    public static EventBus eventBus() {
        check();
        return applicationContext.eventBus();
    }

    /**
     * Takes the port first and the host second, matching the order of the forwarded call.
     */
    public static DnsClient createDnsClient(int port, String host) {
        check();
        return applicationContext.createDnsClient(port, host);
    }

    public static DnsClient createDnsClient() {
        check();
        return applicationContext.createDnsClient();
    }

    public static DnsClient createDnsClient(DnsClientOptions options) {
        check();
        return applicationContext.createDnsClient(options);
    }

    public static SharedData sharedData() {
        check();
        return applicationContext.sharedData();
    }

    /**
     * The returned id identifies the timer and is the value to pass to cancelTimer. The delay is
     * in milliseconds, as in Vert.x.
     */
    public static long setTimer(long delay, Handler<Long> handler) {
        check();
        return applicationContext.setTimer(delay, handler);
    }

    public static TimeoutStream timerStream(long delay) {
        check();
        return applicationContext.timerStream(delay);
    }

    public static long setPeriodic(long delay, Handler<Long> handler) {
        check();
        return applicationContext.setPeriodic(delay, handler);
    }

    /**
     * The first argument is the delay before the first run and the second is the period between
     * runs. For example, (1000, 500, h) first fires after one second and then every half second.
     */
    public static long setPeriodic(long initialDelay, long delay, Handler<Long> handler) {
        check();
        return applicationContext.setPeriodic(initialDelay, delay, handler);
    }

    public static TimeoutStream periodicStream(long delay) {
        check();
        return applicationContext.periodicStream(delay);
    }

    public static TimeoutStream periodicStream(long initialDelay, long delay) {
        check();
        return applicationContext.periodicStream(initialDelay, delay);
    }

    /**
     * Accepts ids from setTimer or either setPeriodic overload; the boolean result is whatever the
     * context reports for that id.
     */
    public static boolean cancelTimer(long id) {
        check();
        return applicationContext.cancelTimer(id);
    }

    public static void runOnContext(Handler<Void> action) {
        check();
        applicationContext.runOnContext(action);
    }

    /**
     * The deployment overloads come in two shapes: those returning a Future of the deployment id,
     * and those reporting through a completion handler. Each one forwards unchanged.
     */
    public static Future<String> deployVerticle(Verticle verticle) {
        check();
        return applicationContext.deployVerticle(verticle);
    }

    public static void deployVerticle(Verticle verticle, Handler<AsyncResult<String>> completionHandler) {
        check();
        applicationContext.deployVerticle(verticle, completionHandler);
    }

    public static Future<String> deployVerticle(Verticle verticle, DeploymentOptions options) {
        check();
        return applicationContext.deployVerticle(verticle, options);
    }

    public static Future<String> deployVerticle(Class<? extends Verticle> verticleClass, DeploymentOptions options) {
        check();
        return applicationContext.deployVerticle(verticleClass, options);
    }

    public static Future<String> deployVerticle(Supplier<Verticle> verticleSupplier, DeploymentOptions options) {
        check();
        return applicationContext.deployVerticle(verticleSupplier, options);
    }

    public static void deployVerticle(Verticle verticle, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        check();
        applicationContext.deployVerticle(verticle, options, completionHandler);
    }

    public static void deployVerticle(Class<? extends Verticle> verticleClass, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        check();
        applicationContext.deployVerticle(verticleClass, options, completionHandler);
    }

    /**
     * Handler-based variant for a supplier: the supplier and options are passed through, and the
     * result arrives only through completionHandler.
     */
    public static void deployVerticle(Supplier<Verticle> verticleSupplier, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        check();
        applicationContext.deployVerticle(verticleSupplier,options,completionHandler);
    }

    /**
     * Deploys by name, so resolving the name to a verticle relies on the verticle factories the
     * context knows about, including any added through registerVerticleFactory.
     */
    public static Future<String> deployVerticle(String name) {
        check();
        return applicationContext.deployVerticle(name);
    }

    public static void deployVerticle(String name, Handler<AsyncResult<String>> completionHandler) {
        check();
        applicationContext.deployVerticle(name, completionHandler);
    }

    public static Future<String> deployVerticle(String name, DeploymentOptions options) {
        check();
        return applicationContext.deployVerticle(name, options);
    }

    public static void deployVerticle(String name, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        check();
        applicationContext.deployVerticle(name, options, completionHandler);
    }

    /**
     * Expects a deployment id produced by one of the deployVerticle calls; deploymentIDs returns
     * the ids the context currently holds.
     */
    public static Future<Void> undeploy(String deploymentID) {
        check();
        return applicationContext.undeploy(deploymentID);
    }

    public static void undeploy(String deploymentID, Handler<AsyncResult<Void>> completionHandler) {
        check();
        applicationContext.undeploy(deploymentID, completionHandler);
    }

    public static Set<String> deploymentIDs() {
        check();
        return applicationContext.deploymentIDs();
    }

    public static void registerVerticleFactory(VerticleFactory factory) {
        check();
        applicationContext.registerVerticleFactory(factory);
    }

    public static void unregisterVerticleFactory(VerticleFactory factory) {
        check();
        applicationContext.unregisterVerticleFactory(factory);
    }

    public static Set<VerticleFactory> verticleFactories() {
        check();
        return applicationContext.verticleFactories();
    }

    public static boolean isClustered() {
        check();
        return applicationContext.isClustered();
    }

    /**
     * The ordered flag is passed through unchanged. In Vert.x, true runs blocking tasks of the
     * same context one after another, and false lets them run in parallel.
     */
    public static <T> void executeBlocking(Handler<Promise<T>> blockingCodeHandler, boolean ordered, Handler<AsyncResult<T>> asyncResultHandler) {
        check();
        applicationContext.executeBlocking(blockingCodeHandler, ordered, asyncResultHandler);
    }

    public static <T> void executeBlocking(Handler<Promise<T>> blockingCodeHandler, Handler<AsyncResult<T>> asyncResultHandler) {
        check();
        applicationContext.executeBlocking(blockingCodeHandler, asyncResultHandler);
    }

    public static <T> Future<T> executeBlocking(Handler<Promise<T>> blockingCodeHandler, boolean ordered) {
        check();
        return applicationContext.executeBlocking(blockingCodeHandler, ordered);
    }

    public static <T> Future<T> executeBlocking(Handler<Promise<T>> blockingCodeHandler) {
        check();
        return applicationContext.executeBlocking(blockingCodeHandler);
    }

    public static EventLoopGroup nettyEventLoopGroup() {
        check();
        return applicationContext.nettyEventLoopGroup();
    }

    public static WorkerExecutor createSharedWorkerExecutor(String name) {
        check();
        return applicationContext.createSharedWorkerExecutor(name);
    }

    /**
     * The pool size and maximum execution time in the longer overloads are forwarded unchanged;
     * the overload with a TimeUnit fixes the unit of maxExecuteTime explicitly.
     */
    public static WorkerExecutor createSharedWorkerExecutor(String name, int poolSize) {
        check();
        return applicationContext.createSharedWorkerExecutor(name, poolSize);
    }

    public static WorkerExecutor createSharedWorkerExecutor(String name, int poolSize, long maxExecuteTime) {
        check();
        return applicationContext.createSharedWorkerExecutor(name, poolSize, maxExecuteTime);
    }

    public static WorkerExecutor createSharedWorkerExecutor(String name, int poolSize, long maxExecuteTime, TimeUnit maxExecuteTimeUnit) {
        check();
        return applicationContext.createSharedWorkerExecutor(name, poolSize, maxExecuteTime, maxExecuteTimeUnit);
    }

    public static boolean isNativeTransportEnabled() {
        check();
        return applicationContext.isNativeTransportEnabled();
    }

    /**
     * Returns the Vertx value given back by the context, so calls can be chained on it. The
     * no-argument overload below reads the handler back.
     */
    public static Vertx exceptionHandler(Handler<Throwable> handler) {
        check();
        return applicationContext.exceptionHandler(handler);
    }

    public static Handler<Throwable> exceptionHandler() {
        check();
        return applicationContext.exceptionHandler();
    }

    public static boolean isMetricsEnabled() {
        check();
        return applicationContext.isMetricsEnabled();
    }

    /**
     * Listener registration goes straight to the context. Listeners added here can be removed one
     * at a time, by predicate, or all together through the methods below.
     */
    public static void addApplicationListener(ApplicationListener<?> listener) {
        check();
        applicationContext.addApplicationListener(listener);
    }

    public static void addApplicationListeners(List<ApplicationListener<?>> listeners) {
        check();
        applicationContext.addApplicationListeners(listeners);
    }

    public static void removeApplicationListener(ApplicationListener<?> listener) {
        check();
        applicationContext.removeApplicationListener(listener);
    }

    public static void removeApplicationListeners(Predicate<ApplicationListener<?>> predicate) {
        check();
        applicationContext.removeApplicationListeners(predicate);
    }

    public static void removeAllListeners() {
        check();
        applicationContext.removeAllListeners();
    }

    /**
     * Returns the context's CompositeFuture without waiting on it. Callers who need to know that
     * the listeners have finished must compose on that future.
     */
    public static <E extends ApplicationEvent> CompositeFuture publishEvent(E event) {
        check();
        return applicationContext.publishEvent(event);
    }

    public static boolean containsProperty(@NotNull String key) {
        check();
        return applicationContext.containsProperty(key);
    }

    /**
     * Annotated to allow null, so callers must handle a missing key. The overload that takes a
     * default value is annotated not-null instead.
     */
    @Nullable
    public static Object getProperty(@NotNull String key) {
        check();
        return applicationContext.getProperty(key);
    }

    @NotNull
    public static Object getProperty(@NotNull String key, @NotNull Object defaultValue) {
        check();
        return applicationContext.getProperty(key, defaultValue);
    }

    /**
     * Converts the raw value to targetType inside the context; the TypeDescriptor overload below
     * lets the caller state a more detailed target type than a plain class.
     */
    @Nullable
    public static <T> T getProperty(String key, Class<T> targetType) {
        check();
        return applicationContext.getProperty(key, targetType);
    }

    @Nullable
    public static <T> T getProperty(String key, TypeDescriptor typeDescriptor) {
        check();
        return applicationContext.getProperty(key, typeDescriptor);
    }

    /**
     * The default is typed T, so the result keeps that type when the key is absent. Any conversion
     * behaviour belongs to the context.
     */
    @NotNull
    public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
        check();
        return applicationContext.getProperty(key, targetType, defaultValue);
    }

    @NotNull
    public static <T> T getProperty(String key, TypeDescriptor typeDescriptor, T defaultValue) {
        check();
        return applicationContext.getProperty(key, typeDescriptor, defaultValue);
    }

    /**
     * Declares the same IllegalStateException type that check throws. A caller catching it cannot
     * tell an uninitialised holder from a missing property by exception type alone.
     */
    @NotNull
    public static Object getRequiredProperty(String key) throws IllegalStateException {
        check();
        return applicationContext.getRequiredProperty(key);
    }

    @NotNull
    public static <T> T getRequiredProperty(String key, Class<T> targetType) throws IllegalStateException {
        check();
        return applicationContext.getRequiredProperty(key, targetType);
    }

    @NotNull
    public static <T> T getRequiredProperty(String key, TypeDescriptor typeDescriptor) throws IllegalStateException {
        check();
        return applicationContext.getRequiredProperty(key, typeDescriptor);
    }

    /**
     * Resolves placeholders in the text through the context. The required variant below declares
     * IllegalArgumentException for placeholders it cannot resolve.
     */
    @NotNull
    public static String resolvePlaceholders(@NotNull String text) {
        check();
        return applicationContext.resolvePlaceholders(text);
    }

    @NotNull
    public static String resolveRequiredPlaceholders(@NotNull String text) throws IllegalArgumentException {
        check();
        return applicationContext.resolveRequiredPlaceholders(text);
    }

    /**
     * An instance method that writes the static field, and the only place it is written. It does
     * not test its argument, so passing null returns the holder to the state in which check
     * throws.
     */
    @Override
    public void setApplicationContext(@NotNull ApplicationContext applicationContext) {
        MirageHolder.applicationContext = applicationContext;
    }
}
