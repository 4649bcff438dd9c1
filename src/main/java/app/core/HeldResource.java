package app.core;

/**
 * 页面持有、销毁时要释放的资源。
 */
public interface HeldResource {
    void release();
}
