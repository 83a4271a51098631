package DataModel;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Groups the competitions that fall on one calendar day, keyed by a "yyyy.MM.dd" string.
 */
public class CompetitionDay {

	public String dayString;
	public long timestamp;

	public ArrayList<Competition> competitionList = new ArrayList<Competition>();

	/**
	 * вызывает компаратор для compareTo
	 */
	public static final Comparator<CompetitionDay> DESCENDING_COMPARATOR = new Comparator<CompetitionDay>() {

		public int compare(CompetitionDay d, CompetitionDay d1) {
			return d1.dayString.compareTo(d.dayString);
		}
	};

	/**
	 * Zero-padded year, month, day text sorts the same way as the dates, so string comparison
	 * gives chronological order.
	 */
	public static final Comparator<CompetitionDay> ASCENDING_COMPARATOR = new Comparator<CompetitionDay>() {
		public int compare(CompetitionDay d, CompetitionDay d1) {
			return d.dayString.compareTo(d1.dayString);
		}
	};

}
