/*
 * Shows one of two web pages in a WebView for a boolean tag. applyLayout makes the WebView
 * transparent and scrollbar-free, with links opening inside it, sizes it from the scaled width and
 * height and sets its zoom from the size column. It then reads the false and true URLs from the
 * object's value tag rows and loads the false one. updateView reloads the matching URL on every
 * call with true or false and ignores any other value.
 */
package modbus.tesla.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import modbus.tesla.provider.TagHelper;
import modbus.tesla.provider.TagValueHelper;

public final class BinaryWebObjectView extends TagObjectView {
    private final String logPrefix = "BinaryWebObjectView:";

    /**
     * Taken from the valuetext of the true and false rows; each stays null when its row is
     * missing.
     */
    private String trueUrl;
    private String falseUrl;

    public BinaryWebObjectView(Context appContext) {
        view = new WebView(appContext);
    }

    @Override
    public void applyLayout(Cursor cursor, float displayScaleWidth, float displayScaleHeight) {
        Log.v("TeslaModbusSCADA", logPrefix + "CreateView");

        super.applyLayout(cursor, displayScaleWidth, displayScaleHeight);
        WebView webView = (WebView) view;
        // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(0); //#00000000:transparent

        WebSettings settings = webView.getSettings();
        // The wide viewport follows the page's viewport width, and with overview mode off the page
        // is not zoomed out to fit.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        width *= displayScaleWidth;
        lp.width = width;
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        height *= displayScaleHeight;
        lp.height = height;
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        // size is the initial zoom in percent; 0 leaves the WebView default.
        webView.setInitialScale(size);

        Cursor c = TagHelper.getCursorByObjectIdAndTagName(appContext, this.view.getId(),
                "value");
        if (c.moveToFirst()) {
            long id = c.getInt(c.getColumnIndex("_id"));
            Cursor cp = TagValueHelper
                    .getCursorByTagIdAndValue(appContext, id,
                            "false");
            if (cp.moveToFirst()) {
                falseUrl = cp.getString(cp.getColumnIndex("valuetext"));
            }
            cp.close();

            cp = TagValueHelper
                    .getCursorByTagIdAndValue(appContext, id,
                            "true");
            if (cp.moveToFirst()) {
                trueUrl = cp.getString(cp.getColumnIndex("valuetext"));
            }
            cp.close();
        }
        c.close();

        webView.loadUrl(falseUrl);
    }

    @Override
    public void updateView() {
        Log.v("TeslaModbusSCADA", logPrefix + "UpdateView");
        super.updateView();

        if (tag != null) {
            WebView webView = (WebView) view;

            String value = tag.getValue();
            // Each matching update reloads the page even if the value has not changed, and
            // comparing against the literal also handles a null value.
            if ("true".equals(value)) {
                webView.loadUrl(trueUrl);
            } else if ("false".equals(value)) {
                webView.loadUrl(falseUrl);
            }
        }
    }
}
