package DataModel;

import android.graphics.Bitmap;

/**
 * Данные о прогнозе медалей
 *
 */
public class MedalsForecast {

	public String imageUrl; // ссылка на картинку
	public Bitmap forecastImage; // сама картинка в формате битмап
	
}
