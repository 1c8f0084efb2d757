/*
 * Plain context type that MirageApplication builds when the restful handler class cannot be
 * loaded. It only forwards its constructors to GenericApplicationContext and adds no behaviour of
 * its own.
 */
package cc.melvilor.mirage.starter;

import cc.melvilor.mirage.core.GenericApplicationContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通用应用上下文
 */
public class MirageApplicationContext extends GenericApplicationContext {

    private static final Logger log = LoggerFactory.getLogger(MirageApplicationContext.class);

    public MirageApplicationContext() {
        super();
    }

    public MirageApplicationContext(ClassLoader classLoader) {
        super(classLoader);
    }


}
