/*
 * Holds one country's row of the medal table.
 */
package DataModel;

public class CountryMedals {

	public String countryName;
	public int goldMedalCount;
	public int silverMedalCount;
	public int bronzeMedalCount;
	public int medalsCount;
	public String link;
	public String countryCode;

	/**
	 * The country code comes before the link in the argument order, and the total is stored as
	 * given rather than summed from the three counts.
	 */
	public CountryMedals(String countryName, int goldMedalCount,
			int silverMedalCount, int bronzeMedalCount, int totalMedalCount, String countryCode, String link) {
		this.countryName = countryName;
		this.goldMedalCount = goldMedalCount;
		this.silverMedalCount = silverMedalCount;
		this.bronzeMedalCount = bronzeMedalCount;
		this.medalsCount = totalMedalCount;
		this.link = link;
		this.countryCode = countryCode;
	}

}
