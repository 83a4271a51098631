/*
 * Lists the competitions of the selected day under a day switcher, in a list that can ask for an
 * update. Days come from the shared CompetitionParser's cache or, when that is empty, from a
 * download this fragment requests as the parser's delegate. onResume and onPause attach and detach
 * this fragment as delegate of the list, the day switcher and the parser. onResume also replays
 * competitionDownloaded if the parser's list changed in the meantime. Tapping a row opens
 * CompetitionDetailActivity for that competition.
 */
package com.talneren.sochi;

import DataModel.Competition;
import DataModel.CompetitionDay;
import DataModel.CompetitionParser;

import GalroNor.HorizontalDayList;
import GalroNor.UpdatableListView;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CompetitionFragment extends Fragment implements HorizontalDayList.HorizontalDayListDelegate, CompetitionParser.CompetitionParserDelegate,UpdatableListView.UpdatableListViewDelegate {
	
	private HorizontalDayList horizontalDayList;
	private UpdatableListView updatableListView;
	private CompetitionListViewAdapter competitionListViewAdapter;
	private CompetitionParser competitionParser;
	
	private ArrayList<CompetitionDay> competitionDays;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container, the fragment shows no view.
        if (container == null) {
            return null;
        }
        LinearLayout rootView = (LinearLayout)inflater.inflate(R.layout.competition_fragment, container, false);
        
        horizontalDayList = (HorizontalDayList)rootView.findViewById(R.id.competitionListDaySwitcher);
        horizontalDayList.delegate = this;
        
        updatableListView = (UpdatableListView)rootView.findViewById(R.id.competitionListView);
        updatableListView.setCacheColorHint(Color.TRANSPARENT);
        updatableListView.delegate = this;
        competitionListViewAdapter = new CompetitionListViewAdapter(this.getActivity(), null);
        updatableListView.setAdapter(competitionListViewAdapter);
        
        this.competitionParser = CompetitionParser.getInstance(this.getActivity().getApplicationContext());
        ArrayList<CompetitionDay> cachedList = this.competitionParser.getCompetitionDaysArray();
        if(cachedList!=null){
        	this.competitionDays = cachedList;
        	horizontalDayList.setDayList(cachedList);
        }else{
        	this.competitionParser.delegate = this;
        	this.competitionParser.downloadOrUpdateCompetitions(true,false);
        }
        
        updatableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions above zero are shifted down by one to line up with the adapter
				// values, so positions 0 and 1 both open the first competition.
				if(position>0) position--;
				Competition cc = competitionListViewAdapter.values.get(position);
				Intent intent = new Intent(CompetitionFragment.this.getActivity(),CompetitionDetailActivity.class);
				intent.putExtra("competitionID", cc.id);
				CompetitionFragment.this.getActivity().startActivity(intent);
			}
        });
        return rootView;
	}
    
    @Override
    public void onResume(){
    	this.updatableListView.delegate = this;
    	this.horizontalDayList.delegate = this;
    	this.horizontalDayList.selectLastOpenedItem();
    	if(this.competitionParser!=null) this.competitionParser.delegate = this;
    	
    	ArrayList<CompetitionDay> tmpList = this.competitionParser.getCompetitionDaysArray();
    	// Compares references, so any new list object from the parser since the last one seen is
    	// applied.
    	if(competitionDays!=tmpList) this.competitionDownloaded(tmpList);
    	
    	super.onResume();
    }
    
    @Override
    public void onPause(){
    	this.updatableListView.delegate = null;
    	this.horizontalDayList.delegate = null;
    	if(this.competitionParser.delegate==this) this.competitionParser.delegate=null;
    	super.onPause();
    }
	
	@Override
	public void dateSelected(CompetitionDay day) {
		this.competitionListViewAdapter.setNewValues(day.competitionList);
	}
	
	@Override
	public void competitionDownloaded(ArrayList<CompetitionDay> newList) {
		// The list header is hidden 600 ms later even when newList is null; a null list keeps the
		// current days.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CompetitionFragment.this.updatableListView.hideHeader();
            }
        }, 600);
		if(newList!=null) {
			this.competitionDays = newList;
			this.horizontalDayList.setDayList(newList);
		}
	}

	@Override
	public void onUpdateNeed() {
		// Registers as delegate before requesting, so the result reaches competitionDownloaded.
		this.competitionParser.delegate = this;
		this.competitionParser.downloadOrUpdateCompetitions(false,true);
	}
}
