/*
 * Callback for finished list loads, with whether network news arrived.
 */
package DataModel;

public interface NewsParserDelegate {
	void newsDownloaded(boolean loadedFromInternet);
}
