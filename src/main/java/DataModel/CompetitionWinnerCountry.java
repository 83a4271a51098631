/*
 * One placed entry of a competition result, from the feed's "top" array.
 */
package DataModel;

public class CompetitionWinnerCountry {

	public String countryName;
	public String countryCode;
	public String player;
	public int position;

}
