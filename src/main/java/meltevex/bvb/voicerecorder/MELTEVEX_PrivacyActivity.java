/*
 * Shows the privacy page, an HTML file bundled in the app's assets, full screen in a WebView, with
 * a progress dialog visible while the page loads.
 */
package meltevex.bvb.voicerecorder;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MELTEVEX_PrivacyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meltevex_activity_privacy);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WebView webView=findViewById(R.id.web);
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading...");

        // The dialog opens when a page starts loading and closes when it finishes, so it is shown
        // once per page load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pd.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pd.dismiss();
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl("file:///android_asset/Vish Index.html");
    }
}
