/*
 * Horizontal strip of date buttons, one per CompetitionDay, inside a scroll view with left and
 * right arrow buttons. Taps, arrow clicks and calls to buttonClicked all take the same path:
 * highlight one button, tell the delegate, and smoothly scroll that button to the middle. The
 * chosen index is also stored in a static field shared by every instance, so a rebuilt list can
 * reopen the same day. Child views are found by ID in onFinishInflate, so the view must be
 * inflated from a layout that holds them before setDayList is called. A global layout listener
 * re-centres the selection after each layout pass.
 */
package GalroNor;

import DataModel.CompetitionDay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talneren.sochi.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HorizontalDayList extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HorizontalDayListDelegate {
        void dateSelected(CompetitionDay day);
    }

    public ArrayList<CompetitionDay> daysArray;
    private Context context;
    /**
     * -1 means nothing is selected yet; getChildAt returns null for it, so centring does nothing.
     */
    private int currentIndex;
    private Button rightArrowButton;
    private Button leftArrowButton;
    private Button previousSelectedButton;
    private HorizontalScrollView scrollView;
    private LinearLayout container;
    /**
     * Static, so it is shared across all instances and outlives any single view.
     */
    private static int lastActiveButtonNum;


    public HorizontalDayList(Context a_context) {
        super(a_context);
        context = a_context;
    }

    public HorizontalDayList(Context a_context, AttributeSet attrSet) {
        super(a_context, attrSet);
        context = a_context;
    }

    @Override
    protected void onFinishInflate() {
        // The arrows are optional and null-checked here, but the scroll view and the container
        // must exist.
        currentIndex = -1;
        scrollView = (HorizontalScrollView) this.findViewById(R.id.dayContainerScrollView);
        container = (LinearLayout) this.findViewById(R.id.dayContainerLL);
        leftArrowButton = (Button) this.findViewById(R.id.leftArrowButton);
        if (leftArrowButton != null) {
            leftArrowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    scrollToPrevious();
                }
            });
        }

        rightArrowButton = (Button) this.findViewById(R.id.rightArrowButton);
        if (rightArrowButton != null) {
            rightArrowButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    scrollToNext();
                }
            });
        }
        // currentIndex is still -1 at this point, so this returns at once.
        centrateOnCurrentItem();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        if (x == 0) {
            leftArrowButton.setBackgroundResource(R.drawable.left_arrow_noactive);
        } else {
            leftArrowButton.setBackgroundResource(R.drawable.left_arrow_active);
        }
        if (x == this.getWidth()) {
            rightArrowButton.setBackgroundResource(R.drawable.right_arrow_noactive);
        } else {
            rightArrowButton.setBackgroundResource(R.drawable.right_arrow_active);
        }
    }

    public HorizontalDayListDelegate delegate;

    public void setDayList(ArrayList<CompetitionDay> list) {
        // Resets a remembered index that no longer fits, for example day 5 when the new list has 3
        // days. A null list also resets it before the overload returns.
        if (lastActiveButtonNum < 0 || list == null || lastActiveButtonNum >= list.size()) {
            lastActiveButtonNum = 0;
        }
        setDayList(list, lastActiveButtonNum);
    }

    @SuppressLint("SimpleDateFormat")
    public void setDayList(ArrayList<CompetitionDay> list, int initialActiveButtonNum) {
        // A null or empty list leaves the existing buttons and daysArray as they are.
        if (list == null || list.size() == 0) {
            return;
        }
        daysArray = list;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM");
        LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            CompetitionDay day = list.get(i);
            Button newDate = (Button) ltInflater.inflate(R.layout.date_list_button, null, false);
            // The timestamp is in seconds; 1000L keeps the multiplication in long arithmetic for
            // the millisecond Date.
            Date newsPublishDate = new Date(day.timestamp * 1000L);
            newDate.setText(dateFormat.format(newsPublishDate));
            // Each listener keeps its own index, because the button order matches the list order.
            newDate.setOnClickListener(new ButtonListener(this, i));
            container.addView(newDate);
        }
        // An out-of-range start index falls back to the first day; either way the delegate is
        // notified at once.
        if (initialActiveButtonNum < 0 || initialActiveButtonNum >= list.size()) {
            buttonClicked(0);
        } else {
            buttonClicked(initialActiveButtonNum);
        }
    }

    /**
     * getChildAt returns null for an index outside the children, and callers treat that as "no
     * button".
     */
    private Button getButtonForIndex(int i) {
        return (Button) container.getChildAt(i);
    }

    private class ButtonListener implements OnClickListener {
        private int index;
        private HorizontalDayList dayList;

        public ButtonListener(HorizontalDayList dayList, int a_index) {
            index = a_index;
            this.dayList = dayList;
        }

        @Override
        public void onClick(View arg0) {
            dayList.buttonClicked(index, (Button) arg0);
        }
    }

    public void buttonClicked(int index) {
        buttonClicked(index, getButtonForIndex(index));
    }

    /**
     * The order matters. The index is remembered, the old highlight is cleared, the delegate is
     * told, and only then is currentIndex updated, so during the callback currentIndex still holds
     * the old selection.
     */
    public void buttonClicked(int index, Button btn) {
        // An index with no button, such as one past the end, changes nothing.
        if (btn == null) {
            return;
        }
        lastActiveButtonNum = index;
        if (previousSelectedButton != null) {
            previousSelectedButton.setSelected(false);
        }
        btn.setSelected(true);
        previousSelectedButton = btn;
        if (delegate != null) {
            delegate.dateSelected(daysArray.get(index));
        }
        currentIndex = index;
        centrateOnCurrentItem();
    }

    private void centrateOnCurrentItem() {
        Button curButton = getButtonForIndex(currentIndex);
        if (curButton == null) {
            return;
        }
        Rect rect = new Rect();
        Rect scrollViewRect = new Rect();
        curButton.getHitRect(rect);
        scrollView.getDrawingRect(scrollViewRect);

        // Centres the button: with a 300px wide viewport and a 60px button at left 500, x = 500 -
        // 150 + 30 = 380, which puts the button's middle at 530, the middle of 380..680. Negative
        // values for the first buttons are clamped to 0.
        int scrollWidth = scrollViewRect.right - scrollViewRect.left;
        int btnWidth = rect.right - rect.left;
        int x = rect.left - scrollWidth / 2 + btnWidth / 2;
        if (x < 0) {
            x = 0;
        }
        scrollView.smoothScrollTo(x, 0);
        if (leftArrowButton != null) {
            // Arrow images show whether a previous or next day exists, judged by the index and not
            // by the scroll offset.
            if (currentIndex <= 0) {
                leftArrowButton.setBackgroundResource(R.drawable.left_arrow_noactive);
            } else {
                leftArrowButton.setBackgroundResource(R.drawable.left_arrow_active);
            }
        }
        if (rightArrowButton != null) {
            if (currentIndex >= daysArray.size() - 1) {
                rightArrowButton.setBackgroundResource(R.drawable.right_arrow_noactive);
            } else {
                rightArrowButton.setBackgroundResource(R.drawable.right_arrow_active);
            }
        }
    }

    /**
     * Brings this list back to the shared remembered index, which another instance may have
     * changed. It calls buttonClicked only when the index differs, so the delegate isn't notified
     * twice for the same day.
     */
    public void selectLastOpenedItem() {
        if (daysArray == null || daysArray.size() == 0) {
            return;
        }
        if (lastActiveButtonNum < 0 || lastActiveButtonNum >= daysArray.size()) {
            lastActiveButtonNum = 0;
        }
        if (currentIndex != lastActiveButtonNum) {
            buttonClicked(lastActiveButtonNum);
        }
    }

    /**
     * Arrows move the selection by one day and stop at the ends; scrollToNext expects daysArray to
     * be set.
     */
    public void scrollToPrevious() {
        if (currentIndex > 0) {
            buttonClicked(currentIndex - 1);
        }
    }

    public void scrollToNext() {
        if (currentIndex < daysArray.size() - 1) {
            buttonClicked(currentIndex + 1);
        }
    }

    /**
     * The listener is added only while attached and removed on detach; container is null if
     * inflation did not find it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (container != null) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (container != null) {
            container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
    /**
     * Button positions are only known after layout, so each layout pass re-centres the current
     * button.
     */
    @Override
    public void onGlobalLayout() {
        centrateOnCurrentItem();
    }
}
