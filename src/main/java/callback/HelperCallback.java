/*
 * Declares the single listener that learns whether the helper fetch succeeded.
 */
package callback;

/**
 * Told once the helper settings fetch ends; true when the settings were read.
 */
public interface HelperCallback {
	public void onHelperLoaded(boolean result);
}
