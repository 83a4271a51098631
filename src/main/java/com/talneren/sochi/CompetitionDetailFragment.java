/*
 * Builds the detail page for one competition, found through the shared CompetitionParser by the
 * "compID" argument. When the competition is found, it fills in the sport and event names, a
 * coloured status line and a start-time line. It then shows either one row per winner or the plain
 * result text, and finally wires the translation and calendar buttons. When no competition is
 * found, the inflated layout is returned unchanged and initButtons returns at once. The
 * competition field links onCreateView to the button listeners, which read it when tapped.
 */
package com.talneren.sochi;

import DataModel.Competition;
import DataModel.CompetitionParser;
import DataModel.CompetitionWinnerCountry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("DefaultLocale") public class CompetitionDetailFragment extends Fragment{
	
	Competition competition;
	
    @Override
	@SuppressLint("SimpleDateFormat") public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.competition_detail_fragment, container, false);
        Bundle args = getArguments();
        String compID = null;
        if(args!=null){
        	compID = args.getString("compID");
        }
        CompetitionParser cp = CompetitionParser.getInstance(this.getActivity());
        competition = cp.findCompetitionWithID(compID);
        
        if(competition!=null){
	        TextView winnersTextView = (TextView)rootView.findViewById(R.id.winnersTextView);
	        TextView sportTextView = (TextView)rootView.findViewById(R.id.sportType);
	        TextView finaleTextView = (TextView)rootView.findViewById(R.id.finaleType);
	        TextView statusTextView = (TextView)rootView.findViewById(R.id.statusTextView);
	        TextView timeTextView = (TextView)rootView.findViewById(R.id.timeTextView);
	        
	        sportTextView.setText(competition.group_name);
	        finaleTextView.setText(competition.name);
	        
	        // The status value defaults to red and turns green only when it matches either of the
	        // two spellings below, ignoring case.
	        int color = Color.rgb(194, 30, 56);
	        if(competition.status.equalsIgnoreCase("Идет")||competition.status.equalsIgnoreCase("Идёт")){
	        	 color = Color.rgb(0, 156, 12);
	        }
	
	        String descrString = getActivity().getString(R.string.competitionStatus);
	        // The status is lowercased with the default locale, which is why the class suppresses
	        // the DefaultLocale lint warning.
	        String totalString = descrString+" "+competition.status.toLowerCase();
	        SpannableString text = new SpannableString(totalString);
	        // The label is coloured dark, the single space after it is left unstyled, and the
	        // value starts at descrString.length()+1. For example, a 7-character label and "final"
	        // colour indexes 0 to 7 dark and 8 to 13 in the status colour.
	        text.setSpan(new ForegroundColorSpan(Color.rgb(35, 38, 41)), 0, descrString.length(), 0);
	        text.setSpan(new ForegroundColorSpan(color), descrString.length()+1, totalString.length(), 0);
	        statusTextView.setText(text, TextView.BufferType.SPANNABLE);
	        
	        // The timestamp is in seconds.
	        Date dateHeadDate = new Date(competition.timestamp * 1000);
	        // Shows only hours and minutes in the default time zone. The value is coloured orange
	        // using the same label, space and value split as the status line.
	        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	        String time =  dateFormat.format(dateHeadDate);
	        descrString = getActivity().getString(R.string.competitionTime);
	        totalString = descrString+" "+time;
	        text = new SpannableString(totalString);
	        text.setSpan(new ForegroundColorSpan(Color.rgb(35, 38, 41)), 0, descrString.length(), 0);
	        text.setSpan(new ForegroundColorSpan(Color.rgb(255, 136, 0)), descrString.length()+1, totalString.length(), 0);
	        timeTextView.setText(text, TextView.BufferType.SPANNABLE);
	        
	        TextView resulTextView = (TextView)rootView.findViewById(R.id.resultCompetitionText);
	        LinearLayout winnerContainer = (LinearLayout)rootView.findViewById(R.id.competitionMedalContainer);
	        // There are three cases. With no winners and no result text, only the winners label is
	        // hidden. With result text alone, the medal container is hidden and the label is
	        // retitled. With any winners, the result text is hidden and one row is added per
	        // winner.
	        if(competition.winnerList==null||competition.winnerList.size()==0){
		        if(competition.resultText==null||competition.resultText.equals("")) {
		        	winnersTextView.setVisibility(View.INVISIBLE);
		        }
		        else {
		        	winnerContainer.setVisibility(View.INVISIBLE);
		        	resulTextView.setText(competition.resultText);
		        	resulTextView.setVisibility(View.VISIBLE);
		        	winnersTextView.setText(this.getActivity().getString(R.string.competitionResult));
		        }
	        }
	        else {
	        	resulTextView.setVisibility(View.INVISIBLE);
	        	winnerContainer.setVisibility(View.VISIBLE);
	        	for(CompetitionWinnerCountry winner: competition.winnerList){
	        		// The row is inflated without a parent, so its layout parameters from XML are
	        		// not applied; they are set explicitly before the row is added.
	        		LinearLayout medalLayout = (LinearLayout)inflater.inflate(R.layout.competition_winner_country_item, null);
	        		ImageView medalImageView = (ImageView)medalLayout.findViewById(R.id.compDetailFragmentMedalImage);
	        		TextView sportsmanName = (TextView)medalLayout.findViewById(R.id.compDetailFragmentSportsmanName);
	        		ImageView flagImageView = (ImageView)medalLayout.findViewById(R.id.compDetailFragmentCountryFlag);
	        		TextView countryName = (TextView) medalLayout.findViewById(R.id.compDetailFragmentCountryName);
	        		
	        		if(winner.player==null||winner.player.equals("")) sportsmanName.setVisibility(View.INVISIBLE);
	        		else sportsmanName.setText(winner.player);
	        		
	        		if(winner.countryName==null||winner.countryName.equals("")) countryName.setVisibility(View.INVISIBLE);
	        		else countryName.setText(winner.countryName);
	        		
            		// The flag drawable is found by name, so code "xx" looks up flag_xx.
            		// getIdentifier returns 0 when no such drawable exists, and the flag is then
            		// hidden.
            		String path = "flag_"+winner.countryCode;
            		int resID = this.getActivity().getResources().getIdentifier(path , "drawable", this.getActivity().getPackageName());
            		if(resID!=0) flagImageView.setImageResource(resID);
            		else flagImageView.setVisibility(View.INVISIBLE);
	        		
	        		// Medals appear only on summary competitions; elsewhere the image is removed
	        		// from the layout.
	        		if(!competition.flag_is_summary) {
	        			medalImageView.setVisibility(View.GONE);
	        		}
	        		else {
		        		// Positions 1 to 3 pick gold, silver and bronze; any other position keeps
		        		// the layout's default image.
		        		switch(winner.position){
		        			case 1:{
		        				medalImageView.setImageResource(R.drawable.medal_gold);
		        			} break;
		        			case 2:{
		        				medalImageView.setImageResource(R.drawable.medal_silver);
		        			} break;
		        			case 3: medalImageView.setImageResource(R.drawable.medal_bronze);
		        		}
	        		}
	        		// Weight 1 gives each row an equal share of the container's spare space along
	        		// its orientation.
	        		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	        		param.gravity = Gravity.CENTER;
	        		medalLayout.setLayoutParams(param);
	        		winnerContainer.addView(medalLayout);
	        	}
	        }
        }
        initButtons(rootView);
        return rootView;
    }
    
    private void initButtons(ViewGroup rootView){
    	if(competition == null) return;
    	Button translationButton = (Button) rootView.findViewById(R.id.translationButton);
    	// The translation button is active only when the competition has online text, and it
    	// passes the id as "competitionID".
    	if(competition.flag_has_text_online){
    		translationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    Intent intent = new Intent(CompetitionDetailFragment.this.getActivity(),TranslationActivity.class);
                    intent.putExtra("competitionID", competition.id);
                    CompetitionDetailFragment.this.getActivity().startActivity(intent);
				}
			});
    	}
    	else 
    	{
    		translationButton.setVisibility(View.INVISIBLE);    		
    	}
    	
    	Button addToCalendarButton = (Button) rootView.findViewById(R.id.addToCalendarButton);
    	addToCalendarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the calendar editor with an event that starts at the competition time in
				// milliseconds and ends one hour later (1*60*60*1000 = 3,600,000 ms). The event
				// title is "group. name".
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("beginTime", competition.timestamp * 1000L);
				intent.putExtra("endTime", competition.timestamp * 1000L+1*60*60*1000);
				intent.putExtra("allDay", false);
				intent.putExtra("title", competition.group_name+". "+competition.name);
				startActivity(intent);
			}
		});

    }
}
