package app.core;

/**
 * Holds a resource; release releases it and lets go of it.
 */
public class ResourceHolder<T extends HeldResource> {
    private T resource;

    public ResourceHolder(T resource) {
        this.resource = resource;
    }

    /**
     * Calling this twice releases the resource only once, because the field is null after the
     * first call.
     */
    public void release() {
        if (resource != null) {
            resource.release();
            resource = null;
        }
    }
}
