package app.core;

/**
 * Receives each uploaded batch as a JSON string.
 */
public interface UploadCallback {

	void onUpload(String results);
}
