/*
 * Joins the greeting, a comma, the name and an exclamation mark, so Hello and ann give Hello,
 * ann!, after rejecting names longer than 10 characters.
 */
package cc.melvilor.mirage.example;

import cc.melvilor.mirage.core.bind.Service;

/**
 * 生成问候语的服务
 */
@Service
public class GreetingService {

    /**
     * 问候指定的名字，名字超过 10 个字符时失败
     */
    public String greet(String greeting, String name) {
        if (name.length() > 10) {
            throw new IllegalArgumentException("名字太长：" + name);
        }
        return greeting + ", " + name + "!";
    }

}
