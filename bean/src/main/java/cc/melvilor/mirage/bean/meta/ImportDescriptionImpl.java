/*
 * Holds the component classes to import and a map from each registrar to its annotation metadata,
 * using getters and setters that Lombok generates.
 */
package cc.melvilor.mirage.bean.meta;

import cc.melvilor.mirage.bean.ImportBeanDescriptionRegistrar;
import cc.melvilor.mirage.utils.annotation.AnnotatedElementMetadata;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Setter
@Getter
public class ImportDescriptionImpl implements ImportDescription {

    private List<Class<?>> componentClass;
    private Map<ImportBeanDescriptionRegistrar, AnnotatedElementMetadata> importBeanDescriptionRegistrar;

    /**
     * Leaves both fields null until the setters assign them.
     */
    public ImportDescriptionImpl() {
    }

    public ImportDescriptionImpl(List<Class<?>> componentClass, Map<ImportBeanDescriptionRegistrar, AnnotatedElementMetadata> importBeanDescriptionRegistrar) {
        this.componentClass = componentClass;
        this.importBeanDescriptionRegistrar = importBeanDescriptionRegistrar;
    }
}
