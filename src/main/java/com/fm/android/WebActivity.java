/*
 * Hosts a single web page. On each start it reads the URL extra from its intent and puts a fresh
 * WebFragment carrying that URL into the container frame. showFragment attaches the arguments
 * before the transaction, so the fragment can read them in its onCreate.
 */
package com.fm.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.fm.android.framework.OrmLiteFragmentActivity;

public class WebActivity extends OrmLiteFragmentActivity {
  
  static final String TAG = WebActivity.class.getSimpleName();
  FrameLayout container;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_activity);
    container = (FrameLayout)findViewById(R.id.container);
    
    assert getIntent().getStringExtra("URL") != null; 
    
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    String url = getIntent().getStringExtra("URL");
    // With no URL extra, nothing is shown. onStart runs again whenever the activity becomes
    // visible, so the fragment is replaced each time.
    if (url != null) {
      Bundle args = new Bundle();
      args.putString("URL", url);
      showFragment(new WebFragment(), args);
    }
  }
  
  public void showFragment(Fragment fragment, Bundle args) {
    FragmentManager fm = getSupportFragmentManager();
    
    fragment.setArguments(args);
    
    FragmentTransaction ft = fm.beginTransaction();
    ft
      .replace(R.id.container, fragment)
      .setTransition(android.R.anim.fade_in);
    
    ft.commit();
  }

}
