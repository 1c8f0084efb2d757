/*
 * Entry point that hands this annotated class and the command-line arguments to
 * MirageApplication.run, which starts the application.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.starter.MirageApplication;
import cc.melvilor.mirage.starter.MirageBootApplication;

/**
 * 示例应用：扫描本包中的 bean 并提供 http 服务
 */
@MirageBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        MirageApplication.run(ExampleApplication.class, args);
    }

}
