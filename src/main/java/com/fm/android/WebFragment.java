/*
 * Shows the URL from its arguments in a WebView. The layout is inflated in onCreateView and the
 * URL is read in onCreate. The view is wired in onActivityCreated, which needs both of them. A URL
 * on the server_base_url host gets JavaScript, with this fragment exposed to scripts as WV.
 * FragmentWebViewClient sends links to other hosts out of the view.
 */
package com.fm.android;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fm.android.framework.MemberFragment;

@SuppressLint("SetJavaScriptEnabled")
public class WebFragment extends MemberFragment {
  
  static final String TAG = WebFragment.class.getSimpleName();

  String url;
  WebView webView;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    return inflater.inflate(R.layout.web, container, false);
  }
  
  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
   */
  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // Throws if the fragment was created without arguments; WebActivity supplies them through
    // showFragment.
    url = getArguments().getString("URL");
  }
  
  /* (non-Javadoc)
   * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    webView = (WebView)getView().findViewById(R.id.webContent);
    assert url != null && !url.isEmpty();
    webView.setWebViewClient(new FragmentWebViewClient(this));
    // The host check is made once, for the first URL, and decides whether scripts and the WV
    // bridge are enabled. FragmentWebViewClient then keeps later in-view navigation on that same
    // host.
    if (isServerUrl(url)) {
      webView.getSettings().setJavaScriptEnabled(true); // enable javascript
      webView.addJavascriptInterface(this, "WV");
    }
    webView.loadUrl(url);
  }

  /**
   * Compares the hosts of target and server_base_url. A URL without a host returns false.
   */
  private boolean isServerUrl(String target) {
    return target != null
        && Uri.parse(getString(R.string.server_base_url)).getHost().equals(Uri.parse(target).getHost());
  }
  
  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
