/*
 * Callback that receives the list of country medals once they are downloaded.
 */
package DataModel;

import java.util.ArrayList;

public interface CountryMedalsParserDelegate {
	public void countryMedalsDownloaded(ArrayList<CountryMedals> countryMedalsList);
}
