package app.core;

/**
 * An ad's media as the ad SDK gives it: its URL and kind.
 */
public interface MediaSource {

    /**
     * The two kinds of ad media.
     */
    enum MediaType {
        VIDEO, HTML
    }

    String getUrl();

    MediaType getMediaType();
}
