/*
 * Tracks whether the current page load in the WebView succeeded and keeps the result in
 * CampaignActivity's htmlLoadedSuccessfully and htmlLoadedError flags. A page start clears both
 * flags and a received error sets the error flag. The finish sets success only when no error
 * arrived since the start, then shows the final URL in navAddress. A preference can block
 * navigation entirely.
 */
package application.webview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import application.helpers.PDec;
import application.helpers.Prefs;
import application.productmedev.CampaignActivity;

public class MyWebViewClient extends WebViewClient
{
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true cancels the navigation, so with DISABLE_WEB_VIEW_URL_LOAD set, links in
		// the page do nothing; otherwise the URL is loaded into the same view.
		if (Prefs.getBoolean(PDec.DISABLE_WEB_VIEW_URL_LOAD, false))
		    return true;

    	view.loadUrl(url);
        return false;
    }

    public void onPermissionRequest(PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            request.grant(request.getResources());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        if(CampaignActivity.getInst()!=null) {
            CampaignActivity.getInst().htmlLoadedSuccessfully = false;
            CampaignActivity.getInst().htmlLoadedError = false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if(CampaignActivity.getInst()!=null) {
            // An error reported between start and finish keeps success false, even though
            // onPageFinished is still called.
            if(!CampaignActivity.getInst().htmlLoadedError) {
                CampaignActivity.getInst().htmlLoadedSuccessfully = true;
            }
            CampaignActivity.getInst().navAddress .setText(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if(CampaignActivity.getInst()!=null) {
            CampaignActivity.getInst().htmlLoadedSuccessfully = false;
            CampaignActivity.getInst().htmlLoadedError = true;
        }
    }
}
