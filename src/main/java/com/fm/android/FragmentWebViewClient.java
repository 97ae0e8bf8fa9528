/*
 * Keeps navigation inside the fragment's WebView only for URLs on the server_base_url host. Any
 * other URL is sent to an external viewer through an ACTION_VIEW intent.
 */
package com.fm.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class FragmentWebViewClient extends WebViewClient {

  final WebFragment fragment;

  FragmentWebViewClient(WebFragment fragment) {
    super();
    this.fragment = fragment;

  }
  
  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
    
    // URLs without a host (mailto:, tel:) are not ours either
    boolean isOurHost =
        Uri.parse(fragment.getString(R.string.server_base_url)).getHost().equals(Uri.parse(url).getHost());
    
    boolean quitWebView = !isOurHost;
    
    if (quitWebView) {
      Intent loadExternalWebPage = 
          new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      fragment.startActivity(loadExternalWebPage);
    }

    // Returning true tells the WebView that the load was handled, so it does not load the outside
    // page as well.
    return quitWebView;
  }
}
