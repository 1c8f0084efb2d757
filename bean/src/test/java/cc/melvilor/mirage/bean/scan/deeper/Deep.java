package cc.melvilor.mirage.bean.scan.deeper;

import cc.melvilor.mirage.bean.bind.Component;

/**
 * Found through the @ComponentScan of another package.
 */
@Component
public class Deep {

    /**
     * Names this package to a scan.
     */
    public interface Marker {
    }
}
