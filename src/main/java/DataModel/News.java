/*
 * Plain data holder for one news item, with a comparator that orders items newest first by
 * publication_timestamp.
 */
package DataModel;

import java.util.Comparator;

/**
 * Данные о новости на спортсемейке
 *
 */
public class News {


	public String longId = null;
	public int	type = 0;
	public long publication_timestamp = 0;

	public String title = null;
	public String head = null;
	public String imageURL = null;

	public String author = null;
	public String sourceTitle = null;
	public String sourceUrl = null;

	public String text = null;

    public String urlToSite = null;
	
	public News() {
		super();
	}
	
	public final static Comparator<News> DESCENDING_COMPARATOR =
            new Comparator<News>() {
		 
		            public int 
		             compare(News newsObj1, News newsObj2) {  
		            	// Subtracts the first timestamp from the second, so a later first item
		            	// gives a negative value and sorts before the other.
		            	return (int) (newsObj2.publication_timestamp - newsObj1.publication_timestamp);
		             }
		    };
	
}
