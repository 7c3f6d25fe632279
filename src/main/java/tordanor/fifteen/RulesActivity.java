/*
 * Shows the how-to-play HTML from a string resource in the layout's WebView, over the main
 * background drawable.
 */
package tordanor.fifteen;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

/**
 * Activity that holds a WebView for displaying the rules page inside the
 * application.
 * 
 */
public class RulesActivity extends Activity
{
    private static final String LOGTAG = "RulesActivity";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules);
        WebView wv = (WebView) findViewById(R.id.webview);
        wv.setBackgroundColor(0); // transparent
        wv.setBackgroundResource(R.drawable.main_background);
        if (wv != null)
        {
            try
            {
                String html = getResources().getString(R.string.howtoplay_html);
                // Passing base64-encoded UTF-8 bytes with the "base64" encoding keeps loadData
                // from misreading characters such as '#' or '%' in the HTML and preserves
                // non-ASCII text.
                String base64 = Base64.encodeToString(html.getBytes("utf-8"), Base64.NO_PADDING);
                wv.loadData(base64, "text/html", "base64");
            }
            catch (Exception e)
            {
                // Any failure, such as an unsupported charset name, is only logged and leaves the
                // page empty.
                Log.d(LOGTAG, "error loading rules!");
            }
        }
    }
}
