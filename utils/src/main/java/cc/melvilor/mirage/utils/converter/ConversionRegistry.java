package cc.melvilor.mirage.utils.converter;

import org.springframework.core.convert.converter.ConverterRegistry;

/**
 * 类型转换器的注册表
 */
public interface ConversionRegistry extends ConverterRegistry {
}
