package DataModel;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class Stuff {

	/**
	 * Lowercase Russian weekday names at Java's indexes: getWeekdays()[Calendar.SUNDAY] is Sunday.
	 */
	public static final DateFormatSymbols ruWeekDayDateFormatSymbols = new DateFormatSymbols(new Locale("ru"));

	static {
		ruWeekDayDateFormatSymbols.setWeekdays(new String[] {
				"", "воскресенье", "понедельник", "вторник", "среда", "четверг", "пятница", "суббота"
		});
	}
}
