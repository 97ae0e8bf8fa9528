/*
 * Renders list rows as text views that carry a left icon for three age ranges. The inherited
 * ArrayAdapter view supplies the row text from the item's toString, which is its label. getView
 * then compares that label with localized strings from the activity to choose an icon.
 */
package com.fm.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class AgeIconAdapter extends ArrayAdapter<ListItem> {

  /**
   * Used only to resolve the localized label strings that rows are matched against.
   */
  final MainActivity activity;

    public AgeIconAdapter(MainActivity activity, Context context, int textViewResourceId,
            List<ListItem> objects) {
        super(context, textViewResourceId, objects);
        this.activity = activity;
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, android.view.ViewGroup parent) {
      
        // The cast requires the textViewResourceId layout to be a TextView at its root.
        TextView item = (TextView) super.getView(position, convertView, parent);   
        Drawable image = null;
        
        if (super.getItem(position).label.equals(
          activity.getString(R.string.member_listing_women18To25))) {
          image = getContext().getResources().getDrawable(R.drawable.ic_women_26);
        } else if (super.getItem(position).label.equals(
            activity.getString(R.string.member_listing_women26To35))) {
          image = getContext().getResources().getDrawable(R.drawable.ic_women_35);
        } else if (super.getItem(position).label.equals(
            activity.getString(R.string.member_listing_women36To45))) {
          image = getContext().getResources().getDrawable(R.drawable.ic_women_45);
        }
        
        // The else branch clears the drawable because convertView may be a recycled row that still
        // shows another item's icon.
        if (image != null) {
          item.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
        } else {
          item.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
      
        item.invalidate();
        return item;
    };
}
