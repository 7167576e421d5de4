package com.ralbemex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Banner pager that loops: with more than one page it can be swiped past either end, and while
 * looping is on it moves to the next page every few seconds (not while touched or detached).
 * <p>
 * The adapter given to {@link #setAdapter(PagerAdapter)} keeps its own page count; the pager
 * shows its pages over and over, so page positions reported to page-change listeners run past
 * that count and are taken modulo it by the caller. Changes the adapter announces with
 * notifyDataSetChanged are picked up.
 */
public class NewLooperPager extends ViewPager {

    private static final int LOOP_INTERVAL = 4000;
    /** How many times the real pages repeat; the pager starts in the middle. */
    private static final int LOOP_ROUNDS = 400;

    private PagerAdapter realAdapter;
    private LoopAdapter loopAdapter;
    /** Page count of the loop adapter as last announced to the pager. */
    private int loopCount;
    private boolean loop = true;
    private boolean touching = false;

    private final DataSetObserver realObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (loopAdapter != null) {
                int before = loopCount;
                loopAdapter.notifyDataSetChanged();
                loopCount = loopAdapter.getCount();
                if (loopCount != before) {
                    moveToLoopStart();
                }
            }
        }
    };

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (loop && !touching && loopAdapter != null && getRealCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next >= loopAdapter.getCount()) {
                    // Back to the same page in the middle rounds, out of sight.
                    int middle = getRealCount() * (LOOP_ROUNDS / 2) + getCurrentItem() % getRealCount();
                    setCurrentItem(middle, false);
                    next = middle + 1;
                }
                setCurrentItem(next, true);
            }
            scheduleNext();
        }
    };

    public NewLooperPager(Context context) {
        super(context);
    }

    public NewLooperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (realAdapter != null) {
            realAdapter.unregisterDataSetObserver(realObserver);
        }
        realAdapter = adapter;
        if (adapter == null) {
            loopAdapter = null;
            super.setAdapter(null);
            return;
        }
        adapter.registerDataSetObserver(realObserver);
        loopAdapter = new LoopAdapter(adapter);
        loopCount = loopAdapter.getCount();
        super.setAdapter(loopAdapter);
        moveToLoopStart();
        scheduleNext();
    }

    /**
     * Re-reads the adapter's pages and starts again from its first page.
     */
    public void refresh() {
        if (loopAdapter != null) {
            loopAdapter.notifyDataSetChanged();
            loopCount = loopAdapter.getCount();
            moveToLoopStart();
        }
        scheduleNext();
    }

    public boolean isLoop() {
        return loop;
    }

    /**
     * Turns the timed move to the next page on or off.
     */
    public void setLoop(boolean loop) {
        this.loop = loop;
        if (loop) {
            scheduleNext();
        } else {
            removeCallbacks(advance);
        }
    }

    private int getRealCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    private void moveToLoopStart() {
        int count = getRealCount();
        setCurrentItem(count > 1 ? count * (LOOP_ROUNDS / 2) : 0, false);
    }

    private void scheduleNext() {
        removeCallbacks(advance);
        if (loop) {
            postDelayed(advance, LOOP_INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                removeCallbacks(advance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                scheduleNext();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    /**
     * Repeats the real adapter's pages LOOP_ROUNDS times; a single page is shown once.
     */
    private static class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
        }

        private int toReal(int position) {
            return position % real.getCount();
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            return count > 1 ? count * LOOP_ROUNDS : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, real.getCount() > 0 ? toReal(position) : position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages repeat, so only "gone" can be passed on; a real position would be ambiguous.
            return real.getItemPosition(object) == POSITION_NONE ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, toReal(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return real.getPageTitle(toReal(position));
        }

        @Override
        public float getPageWidth(int position) {
            return real.getPageWidth(toReal(position));
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
