/*
 * Holds a list of TranslationItem entries, created empty so callers can append at once.
 */
package DataModel;

import java.util.ArrayList;

public class Translation {
	public ArrayList<TranslationItem> translationItems;
	
	public Translation() {
		translationItems = new ArrayList<TranslationItem>();
	}
}
