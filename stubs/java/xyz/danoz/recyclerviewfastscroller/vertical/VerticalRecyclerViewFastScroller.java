package xyz.danoz.recyclerviewfastscroller.vertical;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.R;
import xyz.danoz.recyclerviewfastscroller.sectionindicator.SectionIndicator;

/**
 * Stand-in for recyclerviewfastscroller 0.1.3's VerticalRecyclerViewFastScroller, whose only served
 * build is on the old support RecyclerView: the same members the app calls, on androidx's
 * RecyclerView. It shadows the AAR's class of this name; the AAR stays for its section indicators
 * and resources (the bar and handle layout used here).
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View bar;
    private final View handle;
    private RecyclerView recyclerView;
    private SectionIndicator sectionIndicator;
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
            moveHandleToPosition(range > 0 ? view.computeVerticalScrollOffset() / (float) range : 0f);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.vertical_recycler_fast_scroller_layout, this, true);
        bar = findViewById(R.id.scroll_bar);
        handle = findViewById(R.id.scroll_handle);
        // Dragging along the bar scrolls the list; the section indicator shows while dragging.
        setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (sectionIndicator != null) sectionIndicator.animateAlpha(0f);
                return true;
            }
            if (action == MotionEvent.ACTION_DOWN && sectionIndicator != null) sectionIndicator.animateAlpha(1f);
            float span = bar.getHeight() - handle.getHeight();
            float progress = span > 0 ? (event.getY() - bar.getY() - handle.getHeight() / 2f) / span : 0f;
            scrollToProgress(Math.max(0f, Math.min(1f, progress)));
            return true;
        });
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setSectionIndicator(SectionIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    /** Moves the handle to the given progress along the bar, 0 at the top and 1 at the bottom. */
    public void moveHandleToPosition(float progress) {
        handle.setY(bar.getY() + progress * (bar.getHeight() - handle.getHeight()));
    }

    @SuppressWarnings("unchecked")
    private void scrollToProgress(float progress) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int position = Math.min((int) (adapter.getItemCount() * progress), Math.max(adapter.getItemCount() - 1, 0));
        recyclerView.scrollToPosition(position);
        moveHandleToPosition(progress);
        if (sectionIndicator == null) return;
        sectionIndicator.setProgress(progress);
        if (adapter instanceof SectionIndexer) {
            int section = ((SectionIndexer) adapter).getSectionForPosition(position);
            Object[] sections = ((SectionIndexer) adapter).getSections();
            if (section >= 0 && section < sections.length) sectionIndicator.setSection(sections[section]);
        }
    }
}
