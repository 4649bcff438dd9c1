package app.core;

/**
 * Receives each uploaded batch as a JSON string and answers whether the upload succeeded.
 */
public interface UploadCallback {

	boolean onUpload(String results);
}
