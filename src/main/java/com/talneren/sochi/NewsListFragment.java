/*
 * Shows the news list in an UpdatableListView backed by NewsAdapter and feeds it from the
 * NewsParser singleton. Update requests from the list (onUpdateNeed) and scrolling near the
 * bottom, which asks for older news, both make this fragment the parser's delegate, so the parser
 * reports back through newsDownloaded. That callback reloads the adapter from the parser's current
 * list and hides the list header after a delay. Tapping a news row opens NewsDetailsActivity for
 * that item's long id.
 */
package com.talneren.sochi;

import DataModel.News;
import DataModel.NewsParser;
import DataModel.NewsParserDelegate;

import GalroNor.UpdatableListView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public class NewsListFragment extends Fragment implements UpdatableListView.UpdatableListViewDelegate, NewsParserDelegate{
    UpdatableListView listView;
    NewsAdapter newsSqlAdapter;
    NewsParser newsParser;
    /**
     * Lets the load-more request fire once per approach to the end of the list; it is re-armed
     * only after the user scrolls back out of that zone.
     */
    boolean scrollWasLess80Percent = true;
     
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        if (container == null) {
            // Without a container there is no view hierarchy to create.
            return null;
        }
        
        LinearLayout mainLayout = (LinearLayout)inflater.inflate(R.layout.new_list_fragment, container, false);

        listView  = (UpdatableListView) mainLayout.findViewById(R.id.newsListView);
        listView.delegate = this;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // Positions above 0 are shifted down by one before the adapter lookup, so list
                // position 3 reads adapter row 2.
                if (position > 0)
                    position--;
                Object obj = newsSqlAdapter.getObjectForRow(position);
                // Date header rows resolve to NewsDate and open nothing.
                if (obj instanceof News) {
                    News news = (News) obj;
                    Intent intent = new Intent(NewsListFragment.this.getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("news_long_id", news.longId);
                    NewsListFragment.this.getActivity().startActivity(intent);
                }
            }
        });
        newsSqlAdapter = new NewsAdapter(this.getActivity());
        listView.setAdapter(newsSqlAdapter);
        newsParser = NewsParser.getInstance(this.getActivity());

        // Shows whatever the parser already holds before any download.
        newsSqlAdapter.setNewNewsList(newsParser.getNewsList());

        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
             public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
             public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                  // Fires within the last 10 rows: with 50 rows, the first visible at 35 and 6
                  // visible, 41 > 40, so older news are requested.
                  if((firstVisibleItem + visibleItemCount) > (totalItemCount - 10)) {
                      if(scrollWasLess80Percent) {

                          // Setting the delegate first routes the result to newsDownloaded here.
                          newsParser.delegate = NewsListFragment.this;
                          newsParser.downloadOlder20News();

                          scrollWasLess80Percent = false;
                      }
                  }
                  else {
                      scrollWasLess80Percent = true;
                  }
             }
             
        });
        
        
        return mainLayout;
    }


    public void onUpdateNeed() {
        newsParser.delegate = this;
        newsParser.updateNewsList();
    }
    
    /**
     * The adapter is reloaded whether or not the download succeeded. new Handler() binds to the
     * calling thread's looper, so this callback must arrive on a looper thread such as the main
     * thread; the header is hidden 1200 ms later.
     */
    public void newsDownloaded(boolean success){

        newsSqlAdapter.setNewNewsList(newsParser.getNewsList());

        new Handler().postDelayed(
                
                new Runnable() {
                    public void run() {
                        // This method will be executed once the timer is over
                        listView.hideHeader();
                        
                        
                    }
                }, 1200);
    }
}
