/*
 * Plain record of one entry: text, a minute that defaults to -1 and an importans value defaulting
 * to 0.
 */
package DataModel;

public class TranslationItem {
	public int minute = -1;
	public int importans = 0;
	public String text;
}
