package app.core;

/**
 * 拼接日志文本：create(前缀).append(..).toString()。
 */
public class MessageBuilder {

    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
