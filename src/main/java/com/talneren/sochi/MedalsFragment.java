/*
 * Shows either a medal table or a forecast image, with two buttons that switch between them.
 * onCreateView builds the views and the adapter, writes today's date, and opens the table when the
 * shared CountryMedalsParser already holds entries, or otherwise the forecast; with no entries it
 * also starts a download. While resumed the fragment is the parser's delegate and the list's
 * update delegate, and a pull to update starts a further download. countryMedalsDownloaded serves
 * both as the download callback and as the refresh on resume: it puts in a non-empty list, shows
 * or hides the empty note, and hides the list header after a delay.
 */
package com.talneren.sochi;

import DataModel.CountryMedals;
import DataModel.CountryMedalsParser;
import DataModel.CountryMedalsParserDelegate;
import DataModel.MedalsForecast;
import DataModel.MedalsForecastParser;
import DataModel.Stuff;

import GalroNor.UpdatableListView;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MedalsFragment extends Fragment implements CountryMedalsParserDelegate, UpdatableListView.UpdatableListViewDelegate
{
	UpdatableListView updatableListView;
	ArrayList<CountryMedals> countryMedalsList;
	MedalsListViewAdapter medalsListViewAdapter;
	TextView medalsListEmptyTextView;
	CountryMedalsParser countryMedalsParser;
	MedalsForecast medalsForecast;
	LinearLayout currentMedalsCont;
	LinearLayout forecastMedalsCont;
	LinearLayout forecastTitleCont;
	TextView medalsTitle;
	Button medalsButton;
	Button forecastButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		// With no container there is nothing to attach to, so no view is built and null is
		// returned.
		LinearLayout ll = container == null ? null : (LinearLayout) inflater.inflate(R.layout.medals_fragment, container, false);
		if (ll == null)
			return null;
		
		medalsTitle = (TextView) ll.findViewById(R.id.medalsTitleCont);
		forecastTitleCont = (LinearLayout) ll.findViewById(R.id.forecastTitleCont);
		currentMedalsCont = (LinearLayout) ll.findViewById(R.id.medalsCurrentCont);
		forecastMedalsCont = (LinearLayout) ll.findViewById(R.id.medalsForecastCont);
		
		medalsListEmptyTextView = (TextView) ll.findViewById(R.id.noMedalsInListText);
		updatableListView = (UpdatableListView) ll.findViewById(R.id.medalsListView);
		// Keeps the list background transparent while scrolling.
		updatableListView.setCacheColorHint(Color.TRANSPARENT);
		// countryMedalsList may still be null here; the adapter then reports one row and draws its
		// empty cell until a list arrives.
		medalsListViewAdapter = new MedalsListViewAdapter(getActivity(), countryMedalsList);
		updatableListView.setAdapter(medalsListViewAdapter);
		
		medalsButton = (Button) ll.findViewById(R.id.medalsList);
		medalsButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showMedals();
			}
		});
		forecastButton = (Button) ll.findViewById(R.id.medalsForecast);
		forecastButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showForecast();
			}
		});
		
		Date currentDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy", Stuff.ruWeekDayDateFormatSymbols);
		StringBuilder dateString = new StringBuilder(dateFormat.format(currentDate));   
		// Weekday names from these symbols may begin in lower case, so only the first character is
		// raised to upper case.
		dateString.setCharAt(0, Character.toUpperCase(dateString.charAt(0)));
		TextView currentDateTextView = (TextView) ll.findViewById(R.id.todayDate);
		currentDateTextView.setText(dateString.toString());
		
		countryMedalsParser = CountryMedalsParser.getInstance(getActivity().getApplicationContext());
		
		if (countryMedalsParser != null && countryMedalsParser.getCountryMedals() != null && countryMedalsParser.getCountryMedals().size() != 0)
		{
			showMedals();
		}
		else
		{
			showForecast();
		}
		
		ImageView forecastImage = (ImageView) ll.findViewById(R.id.medalsForecastImage);
		medalsForecast = MedalsForecastParser.getInstance(getActivity()).getMedalsForecast();
		if (medalsForecast != null)
		{
			forecastImage.setImageBitmap(medalsForecast.forecastImage);
		}

		if ((countryMedalsParser.getCountryMedals() == null) || (countryMedalsParser.getCountryMedals().size() == 0))
		{
			// Becoming the delegate before the download lets its result reach
			// countryMedalsDownloaded. The first load passes (true, false), while onUpdateNeed
			// passes (false, true).
			countryMedalsParser.delegate = this;
			countryMedalsParser.downloadMedalList(true, false);
		}		
			
		return ll;
	}
	
	@Override
	public void onResume()
	{
		updatableListView.delegate = this;
		countryMedalsParser.delegate = this;
		// Redraws from what the parser holds now, so a list that arrived while paused, when the
		// delegate was cleared, is shown on return.
		countryMedalsDownloaded(countryMedalsParser.getCountryMedals());
		
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		updatableListView.delegate = null;
		// The delegate is cleared only if it is still this fragment, so one set by another owner
		// in the meantime is left alone.
		if (countryMedalsParser.delegate == this)
			countryMedalsParser.delegate = null;
		
		super.onPause();
	}
	
	@Override
	public void countryMedalsDownloaded(ArrayList<CountryMedals> list)
	{
		// An empty result keeps a list that is already shown; the empty note appears only when
		// both the new and the current list are empty.
		if ( (list == null || list.size() == 0) && (countryMedalsList == null || countryMedalsList.size() == 0) )
		{
			medalsListEmptyTextView.setVisibility(View.VISIBLE);
		}
		
		if (list != null && list.size() != 0)
		{
			medalsListEmptyTextView.setVisibility(View.GONE);
			countryMedalsList = list;
			medalsListViewAdapter.setNewValues(countryMedalsList);
		}
		
		// The header is hidden 1.2 seconds later through a Handler on the calling thread's looper,
		// whether or not data arrived.
		new Handler().postDelayed(new Runnable() 
		{
			public void run() 
			{
				updatableListView.hideHeader();
			}
		}, 1200);		
	}
	
	public void showMedals()
	{
		medalsButton.setSelected(true);
		forecastButton.setSelected(false);
		currentMedalsCont.setVisibility(LinearLayout.VISIBLE);
		forecastMedalsCont.setVisibility(LinearLayout.GONE);
		medalsTitle.setVisibility(TextView.VISIBLE);
		forecastTitleCont.setVisibility(TextView.INVISIBLE);
	}
	
	public void showForecast()
	{
		forecastButton.setSelected(true);
		medalsButton.setSelected(false);
		currentMedalsCont.setVisibility(LinearLayout.GONE);
		forecastMedalsCont.setVisibility(LinearLayout.VISIBLE);
		medalsTitle.setVisibility(TextView.INVISIBLE);
		forecastTitleCont.setVisibility(TextView.VISIBLE);
	}

	@Override
	public void onUpdateNeed()
	{
		countryMedalsParser.delegate = this;
		countryMedalsParser.downloadMedalList(false, true);
	}
}
