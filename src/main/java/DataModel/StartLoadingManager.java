/*
 * Drives the startup load. It sets storage paths, becomes the delegate of six singleton parsers,
 * starts all their downloads at once and turns each completion into progress reported to a
 * LoadingProgressDelegate. The start counts 10 and completions add 15, 35, 25, 5, 5 and 5, so all
 * six callbacks bring the total to exactly 100. At that point the manager detaches from every
 * parser, reports loadingComplete and drops its own delegate.
 */
package DataModel;

import android.content.Context;

import java.util.ArrayList;

public class StartLoadingManager implements NewsParserDelegate, CompetitionParser.CompetitionParserDelegate,
											CountryMedalsParserDelegate, BannerParser.BannerParserDelegate, MedalsForecastParser.MedalsForecastParserDelegate, 
											SponsorParser.SponsorParserDelegate 
	{

	private static StartLoadingManager instance;
	
	Context context;
	
	NewsParser newsParser; 
	CompetitionParser competitionParser;
	CountryMedalsParser countryMedalsParser;
	BannerParser bannerParser;
	MedalsForecastParser medalsForecastParser;
	SponsorParser sponsorParser;
	
	
	/**
	 * Clamped to 0..100 in notifyDelegate and never reset, so it keeps accumulating across calls
	 * on this singleton.
	 */
	int loadingPercent = 0;
	
 
	
	private StartLoadingManager(){}
	
	private StartLoadingManager(Context context) {
		// Paths must be set before any parser reads or writes cache or image files.
		SERVER_CONSTANTS.setPathes(context);
		this.context = context;
		
		newsParser = NewsParser.getInstance(context);
		newsParser.delegate = this;
		
		competitionParser = CompetitionParser.getInstance(context);
		competitionParser.delegate = this;
		
		countryMedalsParser = CountryMedalsParser.getInstance(context);
		countryMedalsParser.delegate = this;
		
		bannerParser = BannerParser.getInstance(context);
		bannerParser.delegate = this;
		
		medalsForecastParser = MedalsForecastParser.getInstance(context);
		medalsForecastParser.delegate = this;
		
		sponsorParser = SponsorParser.getInstance(context);
		sponsorParser.delegate = this;
	}
	
	public static StartLoadingManager getInstance(Context context) {
		if (instance == null) {
			instance = new StartLoadingManager(context);
		}
		
		return instance;
	}
	
	
	/****************************************************** Loading progress Delegate  **********************************/
	public LoadingProgressDelegate delegate;
	
	public interface LoadingProgressDelegate {
		public void loadingUpdate(int loadingPercent);
		public void loadingComplete();
		public void showNoInternet();
	}
	
	/****************************************************** Loading progress Delegate  **********************************/
	
	
	private void notifyDelegate() {
		if (loadingPercent > 100) loadingPercent = 100;
		if (loadingPercent < 0) loadingPercent = 0;
		
		if (delegate != null) {
			delegate.loadingUpdate(loadingPercent);
		}
		
		// After completion, parser callbacks no longer reach this manager, so late or repeated
		// completions add nothing.
		if (loadingPercent >= 100) {
			newsParser.delegate = null;
			competitionParser.delegate = null;
			countryMedalsParser.delegate = null;
			bannerParser.delegate = null;
			medalsForecastParser.delegate = null;
			sponsorParser.delegate = null;
			
			if (delegate != null) {
				delegate.loadingComplete();
			}
			delegate = null;
		}
	}
	

	/**
	 * All parsers get false for both cache flags; for SponsorParser that means network first with
	 * a cache fallback.
	 */
	public void startLoadingAllData() {
		newsParser.updateNewsList();
		competitionParser.downloadOrUpdateCompetitions(false, false);
		countryMedalsParser.downloadMedalList(false, false);
		
		bannerParser.downloadBanner(false, false);
		
		medalsForecastParser.downloadForecast(false, false);
		
		sponsorParser.downloadSponsor(false, false);
		
		loadingPercent += 10;
		notifyDelegate();
	}
	
	
	/* COUNTRY MEDALS PARSER DELEGATE */
	
	@Override
	public void countryMedalsDownloaded(ArrayList<CountryMedals> list) {
		loadingPercent += 25;
		
		notifyDelegate();
	}
	
	/* COMPETITION PARSER DELEGATE */

	@Override
	public void competitionDownloaded(ArrayList<CompetitionDay> newList) {
		loadingPercent += 35;
		
		notifyDelegate();
	}
	
	
	/* PROGRESS NEWS PARSER DELEGATE */
	
	boolean errorWhileUpdatingShown = false;
	
	/**
	 * Limits the no-internet alert to one showing per manager instance.
	 */
	@Override
	public void newsDownloaded(boolean success) {
		// The alert goes first: reaching 100 below drops the delegate it is shown through.
		if (!success) {
			
			// крикни чуваку, что нет интернета
			showOnceNoInternetAlert();
			
		}
		
		loadingPercent += 15;
		notifyDelegate();
	}


	@Override
	public void bannerDownloaded() {
		loadingPercent += 5;
		notifyDelegate();
	}

	@Override
	public void forecastDownloaded() {
		loadingPercent += 5;
		notifyDelegate();
	}

	@Override
	public void sponsorDataDownloaded() {
		loadingPercent += 5;
		notifyDelegate();
	}
	
	/**
	 * The flag is set even when no delegate is attached, and in that case the alert is never shown
	 * later.
	 */
	private void showOnceNoInternetAlert() {
		if (!errorWhileUpdatingShown) {
			errorWhileUpdatingShown = true;
			if (delegate  != null)
				delegate.showNoInternet();
		}

	}

}
