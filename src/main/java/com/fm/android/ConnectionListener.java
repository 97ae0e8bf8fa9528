/*
 * Hook that GooglePlusSignIn fires once a connection yields a current person.
 */
package com.fm.android;

public interface ConnectionListener {
  
  public abstract void onConnected();

}
