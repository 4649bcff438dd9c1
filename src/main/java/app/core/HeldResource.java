package app.core;

/**
 * A resource that a page holds and must release when it is destroyed.
 */
public interface HeldResource {
    /**
     * Called when the page is destroyed. The resource is not to be used after this.
     */
    void release();
}
