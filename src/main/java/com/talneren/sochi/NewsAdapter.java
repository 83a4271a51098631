/*
 * Flattens a list of dated news groups into one sequence of list rows, where each NewsDate becomes
 * a header row followed by one row per News in its newsList. calculateItemsCount and
 * getObjectForRow walk the groups with the same layout, so a position maps either to a group
 * header or to a news item, and getView inflates a date row or a news row from that result. The
 * row count is cached in itemsCount and is recomputed only when setNewNewsList replaces the
 * groups, which also notifies the list.
 */
package com.talneren.sochi;

import DataModel.News;
import DataModel.NewsDate;
import DataModel.SERVER_CONSTANTS;

import GalroNor.ImageSetter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NewsAdapter extends BaseAdapter {
    /**
     * Cached result of calculateItemsCount; it stays 0 until setNewNewsList supplies groups.
     */
    private  int itemsCount ;
    private Context context;

    /**
     * Weekday names indexed like the Calendar day constants, where 1 is Sunday and 7 is Saturday,
     * so index 0 is never read; the "EEEE" patterns below take their full weekday name from this
     * array.
     */
    private static DateFormatSymbols myDateFormatSymbols = new DateFormatSymbols() {
        private static final long serialVersionUID = 2179031268433707900L;

        public String[] getWeekdays() {
            return new String[] { 
                    "", "Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"
            };
        }
    }; 

    private ArrayList<NewsDate> newsSqlDates;

    /**
     * Hidden so every adapter is built with a Context, which getView needs for its inflater.
     */
    private NewsAdapter(){
    }

    public NewsAdapter(Context context) {
        this.context = context;
        // newsSqlDates is still null here, so this always yields 0.
        itemsCount = this.calculateItemsCount();
    }

    @Override
    public int getCount() {

        return itemsCount;
    }

    /**
     * Each group counts as one header plus its news items: for groups holding 3 and 2 news this
     * returns (3+1)+(2+1)=7. A null list gives 0.
     */
    public int calculateItemsCount() {
        if (newsSqlDates == null)
            return 0;
        int count = 0;
        for (NewsDate sqlDateHeader : newsSqlDates) {
            count += sqlDateHeader.newsList.size() + 1;
        }

        return count;
    }
    
 // create a new View for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View row = null;

        Object currentObject = getObjectForRow(position);

        if (currentObject == null) {
            return null;
        } else if (currentObject instanceof NewsDate) {
            NewsDate sqlDate = (NewsDate) currentObject;
            row = mInflater.inflate(R.layout.news_date_row, parent, false);

            TextView newsDateTextView = (TextView)  row.findViewById(R.id.newsDate);
            
            // Timestamps are in seconds.
            Date dateHeadDate = new Date(sqlDate.timestamp*1000);
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy",myDateFormatSymbols);
			StringBuilder dateStringSb = new StringBuilder(dateFormat.format(dateHeadDate));
			// Upper-cases the first letter of the formatted weekday so the header starts with a
			// capital.
			dateStringSb.setCharAt(0, Character.toUpperCase(dateStringSb.charAt(0)));
			
        	newsDateTextView.setText(dateStringSb.toString());

            // Only the header at the very top of the list gets the highlight color.
            if (position == 0) {
                newsDateTextView.setTextColor(Color.rgb(255, 136, 0));
            }
        } else if (currentObject instanceof News){
        	News news = (News) currentObject;
            if (convertView == null || !"this is news row".equals("convertView.getTag()")) {
                row = mInflater.inflate(R.layout.news_row, parent, false);
                row.setTag("this is news row");
            } else {
                row = convertView;
            }
            
            Date newsPublishDate = new Date(news.publication_timestamp*1000);
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", myDateFormatSymbols);

            TextView timeTextView =  (TextView) row.findViewById(R.id.timeWithClockBG);
            timeTextView.setText(" " + dateFormat.format(newsPublishDate));
            TextView titleTextView =  (TextView) row.findViewById(R.id.newListTitle);
            titleTextView.setText(news.title);

            // The picture is fetched from the remote address built from imageURL and stored under
            // IMAGES_PATH as <longId>.jpg, the same file NewsDetailsActivity later decodes and the
            // share actions attach; the image container is made visible only when there is an
            // image URL.
            if (news.imageURL != null && news.imageURL.length() != 0) {
                ImageView im = (ImageView) row.findViewById(R.id.newsImage);  
                ImageSetter imageSetter = new ImageSetter();
                imageSetter.download(SERVER_CONSTANTS.IMAGES_PATH + File.separator + news.longId + ".jpg",
                					 "http://img.talneren.com/"+news.imageURL, im, 100);
                row.findViewById(R.id.article_image_container).setVisibility(View.VISIBLE);
            }

        }

        return row;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    /**
     * Walks the groups with i holding the position of the current group's header: the header
     * itself is at i and its news at i+1 through i+size. With groups of 3 and 2 news, position 4
     * skips the first group (i becomes 4) and returns the second header, and position 5 returns
     * that group's first news. Positions past the end, or a null list, give null.
     */
    public Object getObjectForRow(int position) {
        if (newsSqlDates != null) {
            int i = 0;
            for (NewsDate sqlDate : newsSqlDates) {
                if (position == i) {
                    return sqlDate;
                } else if(position >= i + 1 && position < i + 1 + sqlDate.newsList.size()) {
                    return sqlDate.newsList.get(position - i - 1);
                } else {
                    i += sqlDate.newsList.size() + 1;
                }
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Date headers cannot be clicked; only rows that resolve to a News are enabled.
     */
    public boolean isEnabled(int position) {
        return (getObjectForRow(position) instanceof News);
    }

    /**
     * Every data change must go through here, since getCount reads the cached count rather than
     * the list itself.
     */
    public void setNewNewsList(ArrayList<NewsDate> newList) {
        newsSqlDates = newList;
    	itemsCount = this.calculateItemsCount();
        notifyDataSetChanged();
    }

}
