/*
 * Builds the pull-to-refresh header of a list: a view whose height follows the pull, an arrow or
 * loading animation, and a hint text for the current state. init must be called after
 * setFirstShowHeader and before the other methods, since it inflates the header and looks up the
 * views they use. setVisiableHeight resizes the header and feeds the progress drawable. setState
 * swaps the image and hint between normal, ready, refreshing and loaded.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

public class XRefreshHeader extends LinearLayout {

    public XRefreshHeader(Context context) {
        super(context);
    }

    private LinearLayout headerView;

    /**
     * States 0 to 2; setState treats any other value as the loaded state.
     */
    private final static int STATE_NORMAL = 0;
    private final static int STATE_READY = 1;
    private final static int STATE_REFRESHING = 2;

    /**
     * 80 dp in pixels, passed to the drawable as the full-pull height.
     */
    private float headerHeight;

    private int state = STATE_NORMAL;

    private View progressView;

    private TextView hintText;
    private View hintView;
    private ImageView loadingImage;
    private ImageView arrowImage;
    private SaleLoadingDrawable drawable;

    private boolean firstShowHeader = false;

    private AnimationDrawable loadingAnim;

    public void setFirstShowHeader(boolean isFirstShow) {
        this.firstShowHeader = isFirstShow;
    }

    public void init() {

        // Skipped in the layout editor's preview, so the fields stay null there.
        if (isInEditMode()) return;

        int headerViewHeight;
        // A header shown at first wraps its content; otherwise it starts collapsed at zero height.
        if (firstShowHeader) {
            headerViewHeight = LayoutParams.WRAP_CONTENT;
        } else {
            headerViewHeight = 0;
        }
        headerHeight = Utility.dpToPx(getContext(), 80.0F);

        LayoutParams bannerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, headerViewHeight);

        headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(
                R.layout.xlistview_header, null);
        addView(headerView, bannerParams);
        hintView = headerView.findViewById(R.id.xlistview_header_hint);
        progressView = headerView.findViewById(R.id.xlistview_header_progressbar);
        drawable = new SaleLoadingDrawable(getContext());
        hintView.setBackgroundDrawable(drawable);
        // These views are found through this container, which now holds the inflated header.
        arrowImage = (ImageView) findViewById(R.id.img_down);
        hintText = (TextView) findViewById(R.id.tv_loading);
        loadingImage = (ImageView) findViewById(R.id.img_loading);
    }

    public void setState(int state) {
        if (state == STATE_REFRESHING) {    // 显示进度
            arrowImage.setImageResource(R.drawable.loading_view);
            // loadingAnim is set only here, so the final branch relies on a refreshing state
            // having come first.
            loadingAnim = (AnimationDrawable)arrowImage.getDrawable();

            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xrefreshview_header_hint_refreshing);
            // A repeated refreshing call while the animation runs stops it; otherwise the
            // animation starts.
            if(loadingAnim.isRunning())loadingAnim.stop();
            else loadingAnim.start();


        } else if (state == STATE_READY) { // 显示箭头图片
            arrowImage.setImageResource(R.drawable.im_dorp_down);
            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xrefreshview_header_hint_ready);

        } else if (state == STATE_NORMAL) { // 显示箭头图片
            arrowImage.setImageResource(R.drawable.im_dorp_down);
            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xrefreshview_header_hint_normal);

        } else {
            loadingAnim.stop();
            progressView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            arrowImage.setVisibility(View.VISIBLE);
            hintText.setText(R.string.xrefreshview_header_hint_loaded);
        }
        this.state = state;
    }

    public void setVisiableHeight(int height) {
        // A zero or negative height collapses the header and resets it to the normal state; e.g.
        // -15 becomes 0.
        if (height <= 0) {
            height = 0;
            setState(STATE_NORMAL);
        }
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
        // The drawable gets the current pixel height together with the 80 dp full height.
        drawable.updateProgress(height, headerHeight);
    }

    public int getVisiableHeight() {
        // Returns the laid-out height, which can lag behind a height just set until the next
        // layout pass.
        return headerView.getHeight();
    }
}
