/*
 * Prints a fixed ASCII-art banner in cyan, then the framework name in green, then a blank line.
 * The name is followed by the implementation version when the package manifest provides one.
 * Colours are ANSI escape sequences produced by Color.toString, and every coloured part is
 * followed by DEFAULT to restore the terminal colour.
 */
package cc.melvilor.mirage.starter.banner;

import java.io.PrintStream;

import org.jetbrains.annotations.NotNull;

/**
 * 启动时打印的框架 banner
 */
public class MirageBootBanner {

    private static final String[] BANNER = {
            "  __  __ _                      ",
            " |  \\/  (_)_ __ __ _  __ _  ___ ",
            " | |\\/| | | '__/ _` |/ _` |/ _ \\",
            " | |  | | | | | (_| | (_| |  __/",
            " |_|  |_|_|_|  \\__,_|\\__, |\\___|",
            "                     |___/      "
    };

    private static final String NAME = " :: Mirage :: ";

    /**
     * 打印 banner
     *
     * @param out 输出流
     */
    public void printBanner(@NotNull PrintStream out) {
        for (String line : BANNER) {
            out.println(Color.CYAN + line + Color.DEFAULT);
        }
        // Null when the manifest gives no version, and then only the name is printed.
        String version = MirageBootBanner.class.getPackage().getImplementationVersion();
        out.println(Color.GREEN + NAME + Color.DEFAULT + (version == null ? "" : " (v" + version + ")"));
        out.println();
    }

    /**
     * banner 使用的终端颜色
     */
    private enum Color implements AnsiElement {

        /**
         * Code 39 resets the foreground colour to the terminal default.
         */
        DEFAULT("39"),

        GREEN("32"),

        CYAN("36");

        private final String code;

        Color(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            // Builds ESC, "[", the code and "m". For example, CYAN yields "\033[36m".
            return "\033[" + code + "m";
        }

    }

}
