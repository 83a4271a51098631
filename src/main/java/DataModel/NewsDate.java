/*
 * Groups news items under one date string, with a comparator that sorts groups by that string in
 * reverse order.
 */
package DataModel;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Данные о дате новости на спортсемейке
 *
 */
public class NewsDate {

	public String date;
	public long timestamp;
	public ArrayList<News> newsList;


	public NewsDate() {
		super();
		// Starts empty so items can be added without a null check.
		newsList = new ArrayList<News>();
	}
	
	public final static Comparator<NewsDate> DESCENDING_COMPARATOR =
            new Comparator<NewsDate>() {
		 
		            public int 
		             compare(NewsDate newsDateObj1, NewsDate newsDateObj2) {  
		               // Compares the date strings, not timestamp, so the order is newest first
		               // only when the strings sort like dates, for example year-month-day.
		               return newsDateObj2.date.compareTo(newsDateObj1.date);
		             }
		    };
	
}
