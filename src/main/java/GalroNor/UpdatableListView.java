package GalroNor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talneren.sochi.R;

/**
 * ListView with one header row that can be pulled down to ask the delegate for an update. The
 * pull is read from touch events, so the owners keep their own OnScrollListener.
 */
public class UpdatableListView extends ListView {

    public interface UpdatableListViewDelegate {
        void onUpdateNeed();
    }

    public UpdatableListViewDelegate delegate;

    private static final int REST = 0;
    private static final int PULLING = 1;
    private static final int RELEASE_TO_UPDATE = 2;
    private static final int UPDATING = 3;

    private TextView header;
    private int state = REST;
    private float startY = -1;
    private int threshold;

    public UpdatableListView(Context context) {
        super(context);
        initHeader();
    }

    public UpdatableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader();
    }

    private void initHeader() {
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        threshold = padding * 6;
        header = new TextView(getContext());
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, padding, 0, padding);
        header.setText(R.string.pullToUpdate);
        // Not selectable, but it still takes position 0, so the owners shift clicks by one.
        addHeaderView(header, null, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A pull can only begin while the header row is fully in view.
            startY = (state != UPDATING && getFirstVisiblePosition() == 0 && header.getTop() >= 0) ? event.getY() : -1;
            break;
        case MotionEvent.ACTION_MOVE:
            if (startY >= 0) {
                int pull = (int) (event.getY() - startY) / 2;
                if (pull > 0) {
                    setState(pull > threshold ? RELEASE_TO_UPDATE : PULLING, pull);
                } else if (state != REST) {
                    setState(REST, 0);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            if (state == RELEASE_TO_UPDATE) {
                setState(UPDATING, 0);
                if (delegate != null) {
                    delegate.onUpdateNeed();
                }
            } else if (state == PULLING) {
                setState(REST, 0);
            }
            break;
        }
        return super.onTouchEvent(event);
    }

    private void setState(int newState, int pull) {
        state = newState;
        int padding = header.getPaddingBottom();
        header.setPadding(0, padding + pull, 0, padding);
        header.setText(newState == RELEASE_TO_UPDATE ? R.string.releaseToUpdate
                : newState == UPDATING ? R.string.updating : R.string.pullToUpdate);
    }

    /**
     * Returns the header to rest after an update.
     */
    public void hideHeader() {
        setState(REST, 0);
    }
}
