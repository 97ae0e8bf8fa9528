/*
 * Checkable list entry whose label doubles as its display text, since toString returns it.
 */
package com.fm.android;

class ListItem {
  public String label;
  public String value;
  
  public boolean checked;
  
  public String toString() {
    return label;
  }
}
