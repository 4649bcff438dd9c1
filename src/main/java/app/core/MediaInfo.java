/*
 * Declares the media kinds NORMAL, VIDEO and HTML, each holding a lowercase label in a private
 * field.
 */
package app.core;

public interface MediaInfo {

    public enum MediaType {
        NORMAL("normal"),
        VIDEO("video"),
        HTML("html");

        private final String label;

        MediaType(String label) {
            this.label = label;
        }
    }
}
