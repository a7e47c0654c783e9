/*
 * Shows a fixed web page with no tag. applyLayout sizes the WebView from the scaled width and
 * height, makes it transparent and scrollbar-free with links opening inside it, sets its zoom from
 * the size column and loads the URL held in the display column, once per call.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public final class WebObjectView extends ObjectView {
    private final String logPrefix = "WebeObjectView:";

    public WebObjectView(Context appContext) {
        view = new WebView(appContext);
    }

    @Override
    public void applyLayout(Cursor cursor, float displayScaleWidth, float displayScaleHeight) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");

        super.applyLayout(cursor, displayScaleWidth, displayScaleHeight);
        WebView webView = (WebView) view;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        width *= displayScaleWidth;
        lp.width = width;
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        height *= displayScaleHeight;
        lp.height = height;
        // size is the initial zoom in percent, where 0 leaves the WebView default.
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        String display = cursor.getString(cursor.getColumnIndex("display"));

        webView.setWebViewClient(new WebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Color 0 is fully transparent ARGB, so whatever lies behind shows through wherever the
        // page draws no background.
        webView.setBackgroundColor(0);

        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        // With overview mode off, the page is not zoomed out to fit; the initial scale below sets
        // the zoom instead.
        settings.setLoadWithOverviewMode(false);
        webView.setInitialScale(size);

        webView.loadUrl(display);
    }
}
