/*
 * Shows the competitions of one day as swipeable pages, with a day switcher above them and arrow
 * buttons beside them. onCreate reads the day list cached in the shared CompetitionParser. It
 * picks the day that holds the competition passed as the "competitionID" extra and hands the list
 * to HorizontalDayList. dateSelected then attaches the pager adapter and jumps to that competition
 * once. The inner adapter builds one CompetitionDetailFragment per competition of
 * currentSelectedDay, so changing that field and resetting the adapter swaps every page. The share
 * actions format the competition shown on the current page.
 */
package com.talneren.sochi;

import DataModel.Competition;
import DataModel.CompetitionDay;
import DataModel.CompetitionParser;
import DataModel.SERVER_CONSTANTS;

import GalroNor.HorizontalDayList;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CompetitionDetailActivity extends BaseFragmentActivity implements HorizontalDayList.HorizontalDayListDelegate {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
	private HorizontalDayList horizontalDayList;
	private CompetitionParser competitionParser;

	private ArrayList<CompetitionDay> dayList;
	private CompetitionDay currentSelectedDay;
	private Button leftArrowButton;
	private Button rightArrowButton;

	/**
	 * Id from the launching intent. It is kept only until dateSelected has opened its page once,
	 * then set to null so later day switches start at the first page.
	 */
	private String competitionIDToSelectFirst;

	private ImageView downArrowImageView;
	private ScrollView competitionBodyScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.competition_details);
		competitionParser = CompetitionParser.getInstance(this);
		dayList = competitionParser.getCompetitionDaysArray();
		// Without cached days the activity returns before any view is looked up or wired, leaving
		// the bare layout.
		if(dayList==null) return;
		competitionIDToSelectFirst = null;
		try{
			// A missing extras bundle throws here and is treated like a missing id.
			competitionIDToSelectFirst = getIntent().getExtras().getString("competitionID");
		}catch(Exception ex){
			competitionIDToSelectFirst = null;
		}

		this.leftArrowButton = (Button)this.findViewById(R.id.leftArrowButtonBig);
		this.rightArrowButton = (Button)this.findViewById(R.id.rightArrowButtonBig);
		// The first page is shown at start, so the left arrow begins inactive.
		leftArrowButton.setBackgroundResource(R.drawable.left_arrow_noactive);

		downArrowImageView = (ImageView)findViewById(R.id.downArrowScrollIndocator);

		competitionBodyScrollView = (ScrollView)findViewById(R.id.competitionBodyScrollView);
		competitionBodyScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the scroll hint once the body has moved more than 25 pixels down; nothing
				// here shows it again.
				if(competitionBodyScrollView.getScrollY()>25){
					downArrowImageView.setVisibility(View.GONE);
				}
				return false;
				//Should be false so it's processed by ScrollView further
			}
		});

		this.mPager = (ViewPager) findViewById(R.id.competitionViewPager);
        mPagerAdapter = new CompetitionPagerAdapter(getSupportFragmentManager());
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the arrow images in step with swipes as well as with arrow taps.
				fixArrows(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

        this.horizontalDayList = (HorizontalDayList)findViewById(R.id.competitionListDaySwitcher);
        this.horizontalDayList.delegate = this;
		// A null or unknown id opens the first day. Without days currentSelectedDay stays null and
		// the day list unset, so dateSelected ignores every call.
		int currentSelectedDayNum = findCompetitionDayIndexByIdComp(competitionIDToSelectFirst);
		if(currentSelectedDayNum==-1) currentSelectedDayNum = 0;
		if(currentSelectedDayNum<dayList.size()){
			currentSelectedDay = dayList.get(currentSelectedDayNum);
			this.horizontalDayList.setDayList(dayList, currentSelectedDayNum);
		}
        
        {
            String descrString = this.getString(R.string.competitionLinkText);
            String link = this.getString(R.string.competitionLinkLink);
            String fullString = descrString + " " + link;
            Spannable text = new SpannableString(fullString);
            // Bold runs from the end of the description to the end of the string, so it covers the
            // space and the link. For example, "Site" and "a.ru" give "Site a.ru" with indexes 4
            // to 9 in bold.
            text.setSpan(new StyleSpan(Typeface.BOLD), descrString.length(), fullString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Button btn = (Button)this.findViewById(R.id.champLink);
            btn.setText(text);
        }
        this.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack(v);
			}
		});
        this.findViewById(R.id.fontButton).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(v);
			}
		});
    }

    @Override
    public void onDestroy(){
    	// Clears the shared parser's delegate only while it still points at this activity, so a
    	// delegate set by another screen is kept.
    	if(this.competitionParser.delegate==this) this.competitionParser.delegate=null;
    	super.onDestroy();
    }
    
    public void leftArrowPressed(View v){
    	// Moves one page back; onPageSelected then updates the arrows.
    	if(this.mPager.getCurrentItem()>0) mPager.setCurrentItem(mPager.getCurrentItem()-1);
    }
    
    public void rightArrowPressed(View v){
    	// Stops at the last competition of the selected day; does nothing without a day.
    	if(this.currentSelectedDay!=null&&this.mPager.getCurrentItem()<this.currentSelectedDay.competitionList.size()-1) mPager.setCurrentItem(mPager.getCurrentItem()+1);
    }
    
    public void goBack(View v){
    	super.onBackPressed();
    }
    
    public void fontChange(View v){
    	
    }
    
    @Override
    protected void shareFB(){
    	// Nothing is shared when the current page has no competition. Otherwise the text has the
    	// form "group: name dd.MM HH:mm", and the VK and Twitter variants below build the same
    	// text.
    	Competition cc = this.getCurrentCompetition();
    	if(cc==null) return;
    	String txtToSend = cc.group_name+": "+cc.name+" "+this.getCompetitionTimeString(cc);
    	Sharing.shareFacebook(this,SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH,txtToSend, SERVER_CONSTANTS.GOOGLE_PLAY_URL, true);
    }
    
    @Override
    protected void shareVK(){
    	Competition cc = this.getCurrentCompetition();
    	if(cc==null) return;
    	String txtToSend = cc.group_name+": "+cc.name+" "+this.getCompetitionTimeString(cc);
    	Sharing.shareVk(this,SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH,txtToSend, SERVER_CONSTANTS.GOOGLE_PLAY_URL);
    }
    
    @Override
    protected void shareTW(){
    	Competition cc = this.getCurrentCompetition();
    	if(cc==null) return;
    	String txtToSend = cc.group_name+": "+cc.name+" "+this.getCompetitionTimeString(cc);
    	Sharing.shareTwitter(this,SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH,txtToSend);
    }
    
    public void openURLToTalneren(View v){
    	// Opens the URL from resources in whatever app handles ACTION_VIEW.
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getString(R.string.competitionLinkURL)));
		startActivity(browserIntent);
    }
    
    @SuppressLint("SimpleDateFormat")
	public String getCompetitionTimeString(Competition cc){
		// The timestamp is in seconds. The format uses the default time zone.
		Date dateHeadDate = new Date(cc.timestamp * 1000);
		// Produces day.month hours:minutes, such as "09.02 14:30".
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");
		return dateFormat.format(dateHeadDate);
    }

	@Override
	public void dateSelected(CompetitionDay day) {
		if(currentSelectedDay!=null){
			currentSelectedDay = day;
			// Setting the adapter again makes the pager drop its pages and rebuild them from the
			// new currentSelectedDay.
			this.mPager.setAdapter(this.mPagerAdapter);
			if(this.competitionIDToSelectFirst!=null){
				int num = findCompNumInCurrentDayByID(competitionIDToSelectFirst);
				if(num!=-1){
					// Jumps without animation. fixArrows is called directly so the arrows are
					// right even when the pager stays on page 0 and reports no page change.
					this.mPager.setCurrentItem(num, false);
					fixArrows(num);
				}
				// The id is used up once, even when it was not found in this day.
				competitionIDToSelectFirst = null;
			}
			else if (currentSelectedDay.competitionList.size()!=0){
				fixArrows(0);
			}
		}
	}

	
    /**
     * Page count and page content are read from currentSelectedDay at call time, so they follow
     * whichever day was last selected.
     */
    private class CompetitionPagerAdapter extends FragmentStatePagerAdapter {
        public CompetitionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            
            CompetitionDetailFragment fr = new CompetitionDetailFragment();
            // With no day, or with a null entry, the fragment gets no arguments and so no
            // competition id.
            if(CompetitionDetailActivity.this.currentSelectedDay==null) return fr;
            Competition cc = CompetitionDetailActivity.this.currentSelectedDay.competitionList.get(position);
            if(cc!=null){
            	args.putString("compID", cc.id);
            	fr.setArguments(args);
            }
            return fr;
        }

        @Override
        public int getCount() {
        	if (CompetitionDetailActivity.this.currentSelectedDay==null) return 0;
        	if (CompetitionDetailActivity.this.currentSelectedDay.competitionList==null) return 0;
            return CompetitionDetailActivity.this.currentSelectedDay.competitionList.size();
        }
    }
    
    public Competition getCurrentCompetition(){
    	int cur = mPager.getCurrentItem();
    	// Returns null for a negative index, a missing day, or an index past the end, such as page
    	// 0 of an empty day.
    	if(cur<0||currentSelectedDay==null||cur>=this.currentSelectedDay.competitionList.size()) return null;
    	return this.currentSelectedDay.competitionList.get(cur);
    }
    
    
    /**
     * Returns the index of the first day that contains a competition with this id. A null id
     * matches nothing, since equals(null) is false, and yields -1.
     */
    private int findCompetitionDayIndexByIdComp(String id){
    	if(this.dayList==null) return -1;
    	for(int i=0;i<dayList.size();i++){
			CompetitionDay day = dayList.get(i);			
    		for(Competition competition: day.competitionList){
    			if(competition.id.equals(id)) return i;
    		}
    	}
    	return -1;
    }
    
    /**
     * Returns the page index of the id within the selected day, or -1.
     */
    private int findCompNumInCurrentDayByID(String id){
		if(currentSelectedDay==null||currentSelectedDay.competitionList.size()==0) return -1;
		for(int i=0;i<currentSelectedDay.competitionList.size();i++){
			String tmpID = currentSelectedDay.competitionList.get(i).id;
			if(tmpID.equals(id)) return i;
		}
    	return -1;
    }
    
    /**
     * The last page greys the right arrow and the first page greys the left one. With one
     * competition, index 0 greys both; with three, index 1 leaves both active.
     */
    private void fixArrows(int currentOpenedCompetition){
		if(currentOpenedCompetition>=currentSelectedDay.competitionList.size()-1) rightArrowButton.setBackgroundResource(R.drawable.right_arrow_noactive);
		else rightArrowButton.setBackgroundResource(R.drawable.right_arrow_active);
		if(currentOpenedCompetition<=0) leftArrowButton.setBackgroundResource(R.drawable.left_arrow_noactive);
		else leftArrowButton.setBackgroundResource(R.drawable.left_arrow_active);
    }
    
    
}
