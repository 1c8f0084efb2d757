/*
 * Merges Vert.x, bean lookup, environment properties and event publishing into one type. Every
 * Vert.x method gets a default that forwards to the instance returned by getVertx(), which by
 * default fetches a Vertx bean from the container on each call. An implementation therefore has to
 * supply the bean factory, environment and multicaster members plus getStartupDate and
 * getBeanFactory, while the whole Vert.x surface comes for free. AbstractApplicationContext
 * overrides getVertx to cache the lookup. Because forwarding is resolved per call, every Vert.x
 * method here depends on a Vertx bean being resolvable at the moment it is used.
 */
package cc.melvilor.mirage.core;

import cc.melvilor.mirage.bean.BeanFactory;
import cc.melvilor.mirage.env.Environment;

import io.netty.channel.EventLoopGroup;
import io.vertx.core.AsyncResult;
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

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * 应用程序上下文
 */
public interface ApplicationContext extends Vertx, BeanFactory, Environment, ApplicationEventMulticaster {

    /**
     * Value getApplicationName falls back to when the property lookup uses its default; the
     * verticle factory implementation uses that name as its prefix.
     */
    String DEFAULT_APPLICATION_NAME = "mirage";

    /**
     * Property key read by getApplicationName; for example setting it to "shop" makes the verticle
     * factory build names such as "shop:orderVerticle" from a bean named orderVerticle.
     */
    String APPLICATION_NAME_KEY = "mirage.application.name";

    /**
     * 获取 Vertx 实例
     */
    default Vertx getVertx() {
        // A fresh bean lookup on every call; since each forwarding default below goes through this
        // method, an override decides how often the container is consulted.
        return getBean(Vertx.class);
    }

    /**
     * 获取应用名称
     */
    default String getApplicationName() {
        return getProperty(APPLICATION_NAME_KEY, String.class, DEFAULT_APPLICATION_NAME);
    }

    /**
     * 获取启动日期
     */
    long getStartupDate();

    /**
     * 获取 bean 工厂实例
     */
    @NotNull
    BeanFactory getBeanFactory();

    /**
     * From here on each default simply forwards to getVertx(); return values, including servers,
     * clients and sockets, come straight from the underlying Vertx instance.
     */
    @Override
    default Context getOrCreateContext() {
        return getVertx().getOrCreateContext();
    }

    /**
     * Network servers and clients are created by the underlying Vertx, not registered as beans in
     * the container.
     */
    @Override
    default NetServer createNetServer(NetServerOptions options) {
        return getVertx().createNetServer(options);
    }

    @Override
    default NetServer createNetServer() {
        return getVertx().createNetServer();
    }

    @Override
    default NetClient createNetClient(NetClientOptions options) {
        return getVertx().createNetClient(options);
    }

    @Override
    default NetClient createNetClient() {
        return getVertx().createNetClient();
    }

    @Override
    default HttpServer createHttpServer(HttpServerOptions options) {
        return getVertx().createHttpServer(options);
    }

    @Override
    default HttpServer createHttpServer() {
        return getVertx().createHttpServer();
    }

    @Override
    default HttpClient createHttpClient(HttpClientOptions options) {
        return getVertx().createHttpClient(options);
    }

    @Override
    default HttpClient createHttpClient() {
        return getVertx().createHttpClient();
    }

    @Override
    default DatagramSocket createDatagramSocket(DatagramSocketOptions options) {
        return getVertx().createDatagramSocket(options);
    }

    @Override
    default DatagramSocket createDatagramSocket() {
        return getVertx().createDatagramSocket();
    }

    @Override
    default FileSystem fileSystem() {
        return getVertx().fileSystem();
    }

    /**
     * This is the Vert.x event bus, separate from the ApplicationEventMulticaster events delivered
     * through publishEvent.
     */
    @Override
    default EventBus eventBus() {
        return getVertx().eventBus();
    }

    @Override
    default DnsClient createDnsClient(int port, String host) {
        return getVertx().createDnsClient(port, host);
    }

    @Override
    default DnsClient createDnsClient() {
        return getVertx().createDnsClient();
    }

    @Override
    default DnsClient createDnsClient(DnsClientOptions options) {
        return getVertx().createDnsClient(options);
    }

    /**
     * Shared data likewise belongs to the resolved Vertx instance, so it is visible to whatever
     * else uses that same instance.
     */
    @Override
    default SharedData sharedData() {
        return getVertx().sharedData();
    }

    /**
     * Timer ids are issued by the resolved Vertx, and cancelTimer below forwards them to whatever
     * getVertx() returns at that time.
     */
    @Override
    default long setTimer(long delay, Handler<Long> handler) {
        return getVertx().setTimer(delay, handler);
    }

    @Override
    default TimeoutStream timerStream(long delay) {
        return getVertx().timerStream(delay);
    }

    @Override
    default long setPeriodic(long delay, Handler<Long> handler) {
        return getVertx().setPeriodic(delay, handler);
    }

    @Override
    default long setPeriodic(long initialDelay, long delay, Handler<Long> handler) {
        return getVertx().setPeriodic(initialDelay, delay, handler);
    }

    @Override
    default TimeoutStream periodicStream(long delay) {
        return getVertx().periodicStream(delay);
    }

    @Override
    default TimeoutStream periodicStream(long initialDelay, long delay) {
        return getVertx().periodicStream(initialDelay, delay);
    }

    @Override
    default boolean cancelTimer(long id) {
        return getVertx().cancelTimer(id);
    }

    /**
     * The action runs on a Vert.x context of the underlying instance, not on the caller's thread.
     */
    @Override
    default void runOnContext(Handler<Void> action) {
        getVertx().runOnContext(action);
    }

    /**
     * Closes the entire Vertx instance shared through the container, the same action
     * AbstractApplicationContext.stop() performs.
     */
    @Override
    default Future<Void> close() {
        return getVertx().close();
    }

    @Override
    default void close(Handler<AsyncResult<Void>> completionHandler) {
        getVertx().close(completionHandler);
    }

    /**
     * Instance, class and supplier overloads bypass verticle factories; the Vertx deploys the
     * given verticle directly.
     */
    @Override
    default Future<String> deployVerticle(Verticle verticle) {
        return getVertx().deployVerticle(verticle);
    }

    @Override
    default void deployVerticle(Verticle verticle, Handler<AsyncResult<String>> completionHandler) {
        getVertx().deployVerticle(verticle, completionHandler);
    }

    @Override
    default Future<String> deployVerticle(Verticle verticle, DeploymentOptions options) {
        return getVertx().deployVerticle(verticle, options);
    }

    @Override
    default Future<String> deployVerticle(Class<? extends Verticle> verticleClass, DeploymentOptions options) {
        return getVertx().deployVerticle(verticleClass, options);
    }

    @Override
    default Future<String> deployVerticle(Supplier<Verticle> verticleSupplier, DeploymentOptions options) {
        return getVertx().deployVerticle(verticleSupplier, options);
    }

    @Override
    default void deployVerticle(Verticle verticle, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        getVertx().deployVerticle(verticle, options, completionHandler);
    }

    @Override
    default void deployVerticle(Class<? extends Verticle> verticleClass, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        getVertx().deployVerticle(verticleClass, options, completionHandler);
    }

    @Override
    default void deployVerticle(Supplier<Verticle> verticleSupplier, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        getVertx().deployVerticle(verticleSupplier, options, completionHandler);
    }

    /**
     * Name-based deployment is where the registered ApplicationContextVerticleFactory applies: a
     * name such as "mirage:myBean" is matched to that factory by its prefix, and the part after
     * the colon is resolved as a bean name or class name.
     */
    @Override
    default Future<String> deployVerticle(String name) {
        return getVertx().deployVerticle(name);
    }

    @Override
    default void deployVerticle(String name, Handler<AsyncResult<String>> completionHandler) {
        getVertx().deployVerticle(name, completionHandler);
    }

    @Override
    default Future<String> deployVerticle(String name, DeploymentOptions options) {
        return getVertx().deployVerticle(name, options);
    }

    @Override
    default void deployVerticle(String name, DeploymentOptions options, Handler<AsyncResult<String>> completionHandler) {
        getVertx().deployVerticle(name, options, completionHandler);
    }

    /**
     * Takes an id produced by one of the deploy calls above on the same Vertx instance.
     */
    @Override
    default Future<Void> undeploy(String deploymentID) {
        return getVertx().undeploy(deploymentID);
    }

    @Override
    default void undeploy(String deploymentID, Handler<AsyncResult<Void>> completionHandler) {
        getVertx().undeploy(deploymentID, completionHandler);
    }

    @Override
    default Set<String> deploymentIDs() {
        return getVertx().deploymentIDs();
    }

    /**
     * AbstractApplicationContext.initDefaultBind calls this during start to install the
     * context-aware verticle factory.
     */
    @Override
    default void registerVerticleFactory(VerticleFactory factory) {
        getVertx().registerVerticleFactory(factory);
    }

    @Override
    default void unregisterVerticleFactory(VerticleFactory factory) {
        getVertx().unregisterVerticleFactory(factory);
    }

    @Override
    default Set<VerticleFactory> verticleFactories() {
        return getVertx().verticleFactories();
    }

    @Override
    default boolean isClustered() {
        return getVertx().isClustered();
    }

    /**
     * Blocking code runs on a Vert.x worker thread; with ordered set to true, calls from the same
     * context run one after another.
     */
    @Override
    default <T> void executeBlocking(Handler<Promise<T>> blockingCodeHandler, boolean ordered, Handler<AsyncResult<T>> asyncResultHandler) {
        getVertx().executeBlocking(blockingCodeHandler, ordered, asyncResultHandler);
    }

    @Override
    default <T> void executeBlocking(Handler<Promise<T>> blockingCodeHandler, Handler<AsyncResult<T>> asyncResultHandler) {
        getVertx().executeBlocking(blockingCodeHandler, asyncResultHandler);
    }

    @Override
    default <T> Future<T> executeBlocking(Handler<Promise<T>> blockingCodeHandler, boolean ordered) {
        return getVertx().executeBlocking(blockingCodeHandler, ordered);
    }

    @Override
    default <T> Future<T> executeBlocking(Handler<Promise<T>> blockingCodeHandler) {
        return getVertx().executeBlocking(blockingCodeHandler);
    }

    @Override
    default EventLoopGroup nettyEventLoopGroup() {
        return getVertx().nettyEventLoopGroup();
    }

    /**
     * Named worker pools; the overloads add the pool size, a maximum execute time and its time
     * unit.
     */
    @Override
    default WorkerExecutor createSharedWorkerExecutor(String name) {
        return getVertx().createSharedWorkerExecutor(name);
    }

    @Override
    default WorkerExecutor createSharedWorkerExecutor(String name, int poolSize) {
        return getVertx().createSharedWorkerExecutor(name, poolSize);
    }

    @Override
    default WorkerExecutor createSharedWorkerExecutor(String name, int poolSize, long maxExecuteTime) {
        return getVertx().createSharedWorkerExecutor(name, poolSize, maxExecuteTime);
    }

    @Override
    default WorkerExecutor createSharedWorkerExecutor(String name, int poolSize, long maxExecuteTime, TimeUnit maxExecuteTimeUnit) {
        return getVertx().createSharedWorkerExecutor(name, poolSize, maxExecuteTime, maxExecuteTimeUnit);
    }

    @Override
    default boolean isNativeTransportEnabled() {
        return getVertx().isNativeTransportEnabled();
    }

    /**
     * Returns the underlying Vertx rather than this context, so chained calls continue on the raw
     * Vertx instead of the ApplicationContext.
     */
    @Override
    default Vertx exceptionHandler(Handler<Throwable> handler) {
        return getVertx().exceptionHandler(handler);
    }

    @Override
    default Handler<Throwable> exceptionHandler() {
        return getVertx().exceptionHandler();
    }

    @Override
    default boolean isMetricsEnabled() {
        return getVertx().isMetricsEnabled();
    }

    /**
     * Reports why native transport is unavailable on the resolved instance, matching
     * isNativeTransportEnabled above.
     */
    @Override
    default Throwable unavailableNativeTransportCause() {
        return getVertx().unavailableNativeTransportCause();
    }

}
