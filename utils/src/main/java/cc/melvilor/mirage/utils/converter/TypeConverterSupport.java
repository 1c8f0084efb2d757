package cc.melvilor.mirage.utils.converter;

/**
 * 可注册转换器的类型转换器
 */
public interface TypeConverterSupport extends TypeConverter, ConversionRegistry {
}
