/*
 * Key for a Provider-typed dependency that can be turned into the key of the bean it provides.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.utils.ResolvableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link jakarta.inject.Provider} 类型的依赖：注入的是一个按需查找被提供 bean 的提供者
 */
public class ProviderBeanKey extends BeanKey {

    public ProviderBeanKey(@NotNull ResolvableType type, @Nullable String qualifier, boolean required) {
        super(type, qualifier, required);
    }

    /**
     * 被提供的 bean 的 key：Provider 的泛型参数与相同的限定名
     */
    @NotNull
    public BeanKey getProvidedKey() {
        // For Provider<Plain>, generic argument 0 is Plain, so the new key looks up Plain with the
        // same qualifier and required flag.
        return new BeanKey(getType().getGeneric(0), getQualifier(), isRequired());
    }

}
