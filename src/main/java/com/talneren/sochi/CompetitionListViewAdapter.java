/*
 * Binds each Competition to a competition_row view: a two-color line of a label and the start
 * time, plus a title and body text taken from group_name and name. getView and getCount read the
 * values field, and setNewValues replaces it and asks the list to redraw. For the group "Хоккей",
 * matched ignoring case, the name is split on dots and its last part is moved into the title.
 */
package com.talneren.sochi;

import DataModel.Competition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CompetitionListViewAdapter extends ArrayAdapter<Competition>
{
	private final Context context;
	/**
	 * getView and getCount read this field instead of the list given to the super constructor, so
	 * only setNewValues changes which entries are drawn.
	 */
	public ArrayList<Competition> values;
	
	public CompetitionListViewAdapter(Context context, ArrayList<Competition> values) 
	{
		super(context, R.layout.medal_row, values);
		this.context = context;
		this.values = values;
	}
	
	public void setNewValues(ArrayList<Competition> values)
	{
		this.values = values;
		notifyDataSetChanged();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView;
		
		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.competition_row, parent, false);
		}
		else 
			rowView = convertView;
		
		// A position past the end of a replaced list gets its row back unfilled instead of a
		// lookup that would throw.
		if (values == null || position >= values.size())
			return rowView;
		
		Competition competition = values.get(position);
		
		if (competition == null)
			return rowView;
		
		// Timestamp is in seconds and Date wants milliseconds.
		Date dateHeadDate = new Date(competition.timestamp * 1000);
		// SimpleDateFormat with no zone set formats in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String time = dateFormat.format(dateHeadDate);
		String descrString = context.getString(R.string.competitionTime);
		String totalString = descrString + " " + time;
		SpannableString text = new SpannableString(totalString);
		// The label is colored dark and the time orange; the second span starts one past the label
		// to skip the joining space, e.g. a 5-char label and "18:30" make an 11-char string with
		// dark over 0–5 and orange over 6–11.
		text.setSpan(new ForegroundColorSpan(Color.rgb(0x23, 0x26, 0x29)), 0, descrString.length(), 0); 
		text.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0x88, 0x00)), descrString.length() + 1, totalString.length(), 0);
		
		TextView timeTextView = (TextView) rowView.findViewById(R.id.cometitionTime);
		timeTextView.setText(text, TextView.BufferType.SPANNABLE);
		
		TextView textTextView = (TextView) rowView.findViewById(R.id.cometitionText);
		TextView titleTextView =  (TextView) rowView.findViewById(R.id.cometitionTitle);
		if (competition.group_name.equalsIgnoreCase("Хоккей"))
		{
			String[] separated = competition.name.split("\\.");
			String editedName;
			String editedTitle = competition.group_name;
			// Example: "A. B. C" splits into "A", " B", " C", giving body "A. B" and title
			// group_name + ". C". A name with no dot, or only a trailing one (split drops trailing
			// empty parts), leaves body and title as given.
			if (separated.length >= 2)
			{
				editedName = separated[0];
				for (int i = 1; i < separated.length-1; i++)
				{
					editedName += ". " + separated[i].trim();
				}
				editedTitle += ". " + separated[separated.length-1].trim();
			}
			else
			{
				editedName = competition.name;
				editedTitle = competition.group_name;
			}
			
			titleTextView.setText(editedTitle);
			textTextView.setText(editedName);
		}
		else
		{
			titleTextView.setText(competition.group_name);
			textTextView.setText(competition.name);
		}
		
		return rowView;
	}
	
	/**
	 * Returns zero for a null list, so the list shows no rows until values are set.
	 */
	public int getCount()
	{
		return values == null ? 0 : values.size();
	}
}
