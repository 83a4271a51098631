/*
 * Fills medal_row views from CountryMedals: the country name, a two-color total line, the gold,
 * silver and bronze counts, and a flag looked up by country code. When the list is null or empty,
 * getCount reports one row and getView draws an empty_cell layout for it, so the list is never
 * blank. isEnabled returns false for every row, and setNewValues swaps the backing list and
 * redraws.
 */
package com.talneren.sochi;

import DataModel.CountryMedals;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MedalsListViewAdapter extends ArrayAdapter<CountryMedals>
{
	private final Context context;
	/**
	 * getView and getCount read this field instead of the list given to the super constructor, so
	 * a swap through setNewValues is all that is needed.
	 */
	private ArrayList<CountryMedals> values;
	
	public MedalsListViewAdapter(Context context, ArrayList<CountryMedals> values) 
	{
		super(context, R.layout.medal_row, values);
		this.context = context;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView;
		
		if (isDataEmpty())
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The empty cell is inflated anew each time rather than reused from convertView.
			rowView = inflater.inflate(R.layout.empty_cell, parent, false);
		}
		else
		{
			CountryMedals medalInfo = values.get(position);
			if (medalInfo == null)
				return null;
			
			// A recycled empty cell has none of the row's views.
			if (convertView == null || convertView.findViewById(R.id.countryName) == null) 
			{
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.medal_row, parent, false);
			}
			else 
				rowView = convertView;
			
			TextView countryName = (TextView) rowView.findViewById(R.id.countryName);
			countryName.setText(medalInfo.countryName);
			
			String descrStringBegin = context.getString(R.string.medalsSumText);
			String descrString = descrStringBegin + " " + String.valueOf(medalInfo.medalsCount);
			SpannableString text = new SpannableString(descrString);
			text.setSpan(new ForegroundColorSpan(Color.rgb(0x23, 0x26, 0x29)), 0, descrStringBegin.length(), 0); 
			// Example: a 5-char label and a count of 12 give the 8-char string "label 12", dark
			// over 0–5 and orange over 6–8.
			text.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x88, 0x00)), descrStringBegin.length() + 1, descrString.length(), 0);
			
			TextView medalsSumTextView = (TextView) rowView.findViewById(R.id.medalsSumText);
			medalsSumTextView.setText(text, TextView.BufferType.SPANNABLE);
			
			TextView medalsGold = (TextView) rowView.findViewById(R.id.medalGold);
			medalsGold.setText(String.valueOf(medalInfo.goldMedalCount));
			
			TextView medalsSilver = (TextView) rowView.findViewById(R.id.medalSilver);
			medalsSilver.setText(String.valueOf(medalInfo.silverMedalCount));
			
			TextView medalsBronze = (TextView) rowView.findViewById(R.id.medalBronze);
			medalsBronze.setText(String.valueOf(medalInfo.bronzeMedalCount));
			
			ImageView flagImage = (ImageView) rowView.findViewById(R.id.countryFlagImage);
			
			// Country code "rus" looks up drawable flag_rus. getIdentifier returns 0 when no
			// drawable exists, and then a recycled row's flag is cleared.
			String path = "flag_" + medalInfo.countryCode;
			int resID = context.getResources().getIdentifier(path, "drawable", context.getPackageName()); 
			if (resID != 0)
			{
				flagImage.setImageResource(resID);
			}
			else
				flagImage.setImageDrawable(null);
		}
		
		return rowView;
	}
	
	private boolean isDataEmpty()
	{
		return values == null || values.size() == 0;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Every row, the empty cell included, reports itself as not enabled, so no row can be
		// selected or clicked.
		return false;
	}
	
	public int getCount()
	{
		// Reports one row for empty data so that the empty cell is drawn.
		return isDataEmpty() ? 1 : values.size();
	}
	
	public void setNewValues(ArrayList<CountryMedals> values)
	{
		this.values = values;
		notifyDataSetChanged();
	}
}
