package app.core;

/**
 * 持有一个资源，release 时释放并放手。
 */
public class ResourceHolder<T extends HeldResource> {
    private T resource;

    public ResourceHolder(T resource) {
        this.resource = resource;
    }

    public void release() {
        if (resource != null) {
            resource.release();
            resource = null;
        }
    }
}
