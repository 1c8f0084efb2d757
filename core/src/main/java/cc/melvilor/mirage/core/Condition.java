package cc.melvilor.mirage.core;

import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;

import org.jetbrains.annotations.NotNull;

/**
 * 用户定义的条件，用于判断被注解的元素是否满足条件
 */
public interface Condition {

    /**
     * 确定条件是否匹配
     *
     * @param context  当前条件上下文
     * @param metadata 被访问的 {@link AnnotatedElementMetadata} 的元数据
     */
    boolean matches(@NotNull ConditionContext context, @NotNull AnnotatedElementMetadata metadata);

}
