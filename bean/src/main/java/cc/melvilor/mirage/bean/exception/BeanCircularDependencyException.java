/*
 * Exception whose message chains the given keys in iteration order, e.g. "[A] -> [B] -> [A]".
 */
package cc.melvilor.mirage.bean.exception;

import cc.melvilor.mirage.bean.meta.BeanKey;

import java.util.Collection;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * bean 之间存在循环依赖时抛出，消息按创建顺序列出依赖链
 */
public class BeanCircularDependencyException extends BeanException {

    public BeanCircularDependencyException(@NotNull Collection<BeanKey> beans) {
        super("存在循环依赖：" + beans.stream().map(BeanKey::toString).collect(Collectors.joining(" -> ")));
    }

}
