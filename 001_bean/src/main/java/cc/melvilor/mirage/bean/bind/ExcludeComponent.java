package cc.melvilor.mirage.bean.bind;

/**
 * 用于排除扫描包中的某些组件类
 */
public @interface ExcludeComponent {

    /**
     * 要排除的类
     */
    Class<?>[] excludeClasses() default {};

    /**
     * 要排除的Bean名称
     */
    String[] excludeBeanName() default {};

}
