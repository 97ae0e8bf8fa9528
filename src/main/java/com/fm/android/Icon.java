package com.fm.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Compound view built from R.layout.icon: an image that switches between normal and selected
 * resources, a label, and a numeric badge.
 */
public class Icon extends LinearLayout {
	Context context;
	TextView labelView;
	ImageView imageView;
	TextView badgeView;
	private long badgeValue;

	/**
	 * Call this before setSelected, or setSelected applies resource 0.
	 */
	public void setContent(int normalImageRes,int selectedImageRes, int textRes) {
		this.normalImageRes = normalImageRes;
		this.selectedImageRes = selectedImageRes;
		imageView.setImageResource(normalImageRes);
		labelView.setText(textRes);
		refresh();
	}

	public void refresh() {
		updateBadge();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public Icon(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Icon(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public Icon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.icon, this);

		// Called here so the child references are set even when the view is built in code. When
		// inflated from XML, the framework calls it again, which only repeats the lookups.
		onFinishInflate();

		// The badge keeps its layout-defined visibility until refresh or setBadgeValue runs.
		badgeValue = 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViews();
	}

	private void findViews() {
		imageView = (ImageView) findViewById(R.id.image);
		labelView = (TextView) findViewById(R.id.txtText);
		badgeView = (TextView) findViewById(R.id.txtBadge);
	}

	public long getBadgeValue() {
		return badgeValue;
	}

	public void setBadgeValue(long badgeValue) {
		this.badgeValue = badgeValue;
		updateBadge();
	}

	private void updateBadge() {
		// Does nothing if the layout has no txtBadge view.
		if (badgeView != null) {
			// Zero hides the badge; any other value, negative included, is shown as digits, e.g.
			// -3 shows "-3".
			if (badgeValue == 0) {
				badgeView.setVisibility(View.GONE);
			} else {
				badgeView.setText("" + badgeValue);
				badgeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void postInvalidate() {
		super.postInvalidate();
		// The three child views are redrawn too.
		badgeView.postInvalidate();
		imageView.postInvalidate();
		labelView.postInvalidate();
	}

	@Override
	public void invalidate() {
		super.invalidate();
		badgeView.invalidate();
		imageView.invalidate();
		labelView.invalidate();
	}

	@Override
	public void setOnClickListener(final OnClickListener listener) {
		// The caller's listener is wrapped in a ClickForwarder, which forwards each click to it;
		// null clears it.
		super.setOnClickListener(listener == null ? null : new ClickForwarder(this, listener));
	}

	private int normalImageRes;
	private int selectedImageRes;
	int selectedFlag = 0;
	
	@Override
	public void setSelected(final boolean selected) {
		this.imageView.setImageResource(selected ? selectedImageRes : normalImageRes);
		// selectedFlag mirrors the selection as 1 or 0.
		this.selectedFlag = selected ? 1 : 0;
		if (selected) {
		    labelView.setTextColor(getResources().getColor(R.color.pink_400));
		}
		else {
		    labelView.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Forwards clicks to the listener given to Icon.setOnClickListener; the view passed on is the Icon
	 * itself.
	 */
	static class ClickForwarder implements View.OnClickListener {

		ClickForwarder(final Icon icon, final View.OnClickListener listener) {
			this.icon = icon;
			this.listener = listener;
		}

		final Icon icon;
		final View.OnClickListener listener;

		@Override
		public void onClick(View view) {
			listener.onClick(view);
		}

	}

}
