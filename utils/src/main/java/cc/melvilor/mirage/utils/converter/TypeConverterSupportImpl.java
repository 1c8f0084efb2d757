/*
 * Implements this package's converter contract on top of Spring's DefaultConversionService. The
 * method picks a target type, returns the source unchanged when there is none, and otherwise
 * delegates to Spring's convert. Spring conversion failures are rethrown as this package's
 * TypeMismatchException.
 */
package cc.melvilor.mirage.utils.converter;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;
import org.springframework.core.convert.ConversionException;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * 默认的类型转换器：字符串与字符串列表到数字、布尔、枚举、列表和数组等，转换由 spring 的默认转换服务完成
 */
public class TypeConverterSupportImpl extends DefaultConversionService implements TypeConverterSupport {

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T> T convertIfNecessary(@Nullable Object source, @Nullable Class<T> requiredType,
                                    @Nullable TypeDescriptor typeDescriptor) throws TypeMismatchException {
        // A non-null typeDescriptor wins over requiredType. When both are null, the source is
        // returned uncast and unchecked.
        org.springframework.core.convert.TypeDescriptor target = Objects.nonNull(typeDescriptor) ? typeDescriptor
                : Objects.nonNull(requiredType) ? org.springframework.core.convert.TypeDescriptor.valueOf(requiredType) : null;
        if (Objects.isNull(target)) {
            return (T) source;
        }
        try {
            // The source descriptor comes from the runtime class of the value, so generic
            // information about the source is not available to Spring.
            return (T) convert(source, org.springframework.core.convert.TypeDescriptor.forObject(source), target);
        } catch (ConversionException e) {
            // Only the raw target class is reported, and the Spring exception is kept as the
            // cause.
            throw new TypeMismatchException(source, target.getType(), e);
        }
    }

}
