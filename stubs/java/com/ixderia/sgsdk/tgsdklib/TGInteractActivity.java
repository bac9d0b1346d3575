package com.ixderia.sgsdk.tgsdklib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;

/**
 * Stand-in for the ad-mediation host's interactive-ad activity: shows the url in a WebView, reports
 * the show and the close to the adapter's listener, and reloads the page on return when refresh is set.
 */
public class TGInteractActivity extends Activity {

    private static ITGADListener listener;
    private WebView webView;
    private String name;

    public static void start(Activity activity, String url, String name, boolean refresh, ITGADListener l) {
        listener = l;
        Intent intent = new Intent(activity, TGInteractActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("refresh", refresh);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        webView = new WebView(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
        setContentView(webView);
        if (listener != null) {
            listener.onShowSuccess(name);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (getIntent().getBooleanExtra("refresh", false)) {
            webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onADClose(name);
        }
        super.onDestroy();
    }
}
