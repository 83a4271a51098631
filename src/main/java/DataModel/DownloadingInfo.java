package DataModel;

/**
 * Параметры загрузки информации по медалям
 *
 */
public class DownloadingInfo {
	
	public String url;
	public boolean preferCache;
	public boolean ignoreCache;

}
