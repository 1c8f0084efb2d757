/*
 * Helpers for Vert.x futures. await blocks a thread that is not an event loop until a future
 * completes. The two sequential methods run asynchronous steps one after another, each starting
 * only in the completion callback of the previous one. The list form wraps the iterator form and
 * moves a caller-owned AtomicInteger as it goes, so the caller can see how far the chain got. A
 * step can end the chain by setting the AtomicBoolean it receives.
 */
package cc.melvilor.mirage.utils;

import io.vertx.core.Context;
import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

/**
 * vertx {@link Future} 工具类
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * 阻塞当前线程直到 future 完成，返回结果或抛出失败原因；不能在事件循环线程上调用
     */
    public static <T> T await(@NotNull Future<T> future) {
        // Blocking an event loop thread would stall it, including any work needed to complete this
        // future, so the call is refused.
        if (Context.isOnEventLoopThread()) {
            throw new IllegalStateException("不能在事件循环线程上阻塞等待");
        }
        try {
            return future.toCompletionStage().toCompletableFuture().get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            // Unwraps a CompletionException when one is present. Runtime exceptions and errors are
            // rethrown as they are, and checked causes are wrapped in CompletionException.
            Throwable cause = e.getCause() instanceof CompletionException ? e.getCause().getCause() : e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new CompletionException(cause);
        }
    }

    /**
     * 依次对每个元素执行一个异步步骤，前一步成功后才执行下一步；步骤把终止标记设为 true 或失败时停止
     *
     * @return 最后执行的步骤的结果，没有元素时为 null
     */
    @NotNull
    public static <T, R> Future<R> sequential(@NotNull Iterator<T> iterator,
                                              @NotNull BiFunction<T, AtomicBoolean, Future<R>> step) {
        Promise<R> promise = Promise.promise();
        next(iterator, step, new AtomicBoolean(), promise, null);
        return promise.future();
    }

    private static <T, R> void next(Iterator<T> iterator, BiFunction<T, AtomicBoolean, Future<R>> step,
                                    AtomicBoolean termination, Promise<R> promise, R last) {
        // The termination flag is checked before hasNext, and the last step's result completes the
        // promise. With no elements the result is null.
        if (termination.get() || !iterator.hasNext()) {
            promise.complete(last);
            return;
        }
        // When a step returns a future that is already complete, the callback runs at once, so the
        // chain recurses on the same stack.
        step.apply(iterator.next(), termination).onComplete(ar -> {
            // A failure completes the promise with that cause, and later elements never run.
            if (ar.failed()) promise.fail(ar.cause());
            else next(iterator, step, termination, promise, ar.result());
        });
    }

    /**
     * 从 index 位置开始依次执行异步步骤，并由 index 记录进度：正向（forward 为 true）时每个未终止的步骤完成后加一，
     * 反向时从 index 往前执行到 0，每步完成后减一
     *
     * @return 最后执行的步骤的结果，没有执行步骤时为 null
     */
    @NotNull
    public static <T, R> Future<R> sequential(@NotNull List<T> list,
                                              @NotNull BiFunction<T, AtomicBoolean, Future<R>> step,
                                              @NotNull AtomicInteger index, boolean forward) {
        AtomicBoolean termination = new AtomicBoolean();
        // This iterator never moves by itself. next only reads the element at index, and index
        // changes only in the success callback below.
        Iterator<T> iterator = new Iterator<>() {
            @Override
            public boolean hasNext() {
                // Backward runs stop once index drops below 0. Example: with size 3, a forward run
                // from 0 visits 0, 1 and 2 and ends at 3. A backward run from 2 visits 2, 1 and 0
                // and ends at -1.
                return forward ? index.get() < list.size() : index.get() >= 0 && index.get() < list.size();
            }

            @Override
            public T next() {
                return list.get(index.get());
            }
        };
        // Each step receives the shared termination flag. After success, that flag is copied into
        // the inner loop's own flag so the inner loop stops too.
        return sequential(iterator, (element, flag) -> step.apply(element, termination).onSuccess(res -> {
            flag.set(termination.get());
            // Backward runs decrement even after termination. A terminating forward step leaves
            // index on its own element: if the element at 1 terminates, index stays 1. A failed
            // step leaves index unchanged.
            if (!forward) index.decrementAndGet();
            else if (!termination.get()) index.incrementAndGet();
        }));
    }

}
