/*
 * Intro page that loads the bundled asset page introanim.html into a WebView and reveals a start
 * button 12.6 seconds after the view is built. The click listener is handed straight to the button
 * in onCreateView, so setOnStartClickListener must be called before the view is created; a later
 * call does not reach the existing button. When the view is torn down, the pending reveal is
 * cancelled and the WebView is destroyed.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.ralbemex.chazhengxin.R;

public class IntroAEFragment extends Fragment {

    private WebView webView;
    private Button startButton;
    private View.OnClickListener startClickListener;

    /**
     * This is the message code that is both posted and removed, and 1 is the only code
     * handleMessage reacts to.
     */
    private int defaultState = 1;

    private Handler showButtonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    startButton.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    public void setOnStartClickListener(View.OnClickListener clickListener) {
        this.startClickListener = clickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_intro_ae, container, false);
        webView = (WebView) mainView.findViewById(R.id.aeintro_content);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(false);
        // Caching is disabled, so the asset page is reloaded fresh on every visit.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/introanim.html");
        startButton = (Button) mainView.findViewById(R.id.aeintro_start);
        startButton.setOnClickListener(startClickListener);
        showButtonHandler.sendEmptyMessageDelayed(defaultState, 12600);//12.6s
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending message keeps the handler from touching the button after the view
        // is gone.
        showButtonHandler.removeMessages(defaultState);
        webView.removeAllViews();
        webView.destroy();
    }
}
