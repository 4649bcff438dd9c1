package app.core;

import java.util.UUID;

/**
 * 统计用的唯一 id（会话 id、事件 id）。
 */
public class IdGenerator {

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
