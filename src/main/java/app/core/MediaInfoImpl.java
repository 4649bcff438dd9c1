/*
 * Adapts a MediaSource to MediaInfo: it passes the URL through and maps the source's media type
 * onto MediaInfo.MediaType, returning NORMAL for any value other than VIDEO or HTML.
 */
package app.core;

public class MediaInfoImpl implements MediaInfo {

    private MediaSource delegate;

    public MediaInfoImpl(MediaSource delegate) {
        this.delegate = delegate;
    }

    public String getUrl() {
        return delegate.getUrl();
    }

    public MediaType getMediaType() {
        if(delegate.getMediaType() == MediaSource.MediaType.VIDEO){
            return MediaType.VIDEO;
        }
        if(delegate.getMediaType() == MediaSource.MediaType.HTML){
            return MediaType.HTML;
        }
        return MediaType.NORMAL;
    }

}
