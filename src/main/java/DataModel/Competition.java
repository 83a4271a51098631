package DataModel;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Holds one calendar event parsed from the competitions feed; timestamp is in seconds, and the two
 * comparators order events by it, newest first or oldest first.
 */
public class Competition {

	public String id;
	public String name;
	public String status;
	public long timestamp;
	public boolean flag_is_summary;
	public boolean flag_has_text_online;
	public String group_name;

	public String resultText;

	/**
	 * Filled in the order of the feed's "top" array; stays empty when that array is missing.
	 */
	public ArrayList<CompetitionWinnerCountry> winnerList = new ArrayList<CompetitionWinnerCountry>();

	public static final Comparator<Competition> DESCENDING_COMPARATOR = new Comparator<Competition>() {
		public int compare(Competition d, Competition d1) {
			return (int) (d1.timestamp - d.timestamp);
		}
	};

	public static final Comparator<Competition> ASCENDING_COMPARATOR = new Comparator<Competition>() {
		public int compare(Competition d, Competition d1) {
			return (int) (d.timestamp - d1.timestamp);
		}
	};

}
