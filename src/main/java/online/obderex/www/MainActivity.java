/*
 * Fills the screen with a WebView that runs JavaScript and loads the URL passed in the launching
 * intent under Config.STR_KEY, or the home page when that extra is absent.
 */
package online.obderex.www;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import online.obderex.www.common.Config;

public class MainActivity extends Activity {

    private static final String HOME_URL = "https://www.obderex.online/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps tapped links loading inside this WebView instead of handing
        // them to a separate browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);

        String url = getIntent().getStringExtra(Config.STR_KEY);
        webView.loadUrl(url != null ? url : HOME_URL);
    }
}
