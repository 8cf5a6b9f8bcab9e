/*
 * Feeds an ExpandableListView of FAQ entries from two parallel arrays: groupTitles holds each
 * group's heading and childTexts[g] holds the texts under group g. Every group and child view is a
 * newly built TextView with the Open Sans Light asset font and the outlined background. Child
 * views are disabled, non-focusable and reported as not selectable, so the answers are
 * display-only.
 */
package com.belritro.sonypicturesstore.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belritro.ultra720.R;

public class FaqExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * The constructor always replaces this, so the 16-slot default is never read.
	 */
	private String groupTitles[] = new String[16];
	Context context;
	private String childTexts[][] = new String[16][1];
	
	/**
	 * Stores the caller's arrays as given. texts needs a row for every title, because
	 * getChildrenCount and getChild index texts by group position.
	 */
	public FaqExpandableAdapter(Context context, String titles[], String texts[][]) {
		this.context = context;
		groupTitles = titles;
		childTexts = texts;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childTexts[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Builds a new TextView on every call; convertView is not reused, so each child is styled
		// from scratch.
		final TextView textView = new TextView(context);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "opensans-light.ttf"));
		textView.setText(childTexts[groupPosition][childPosition]);
		textView.setBackgroundResource(R.drawable.faq_container_outline);
		textView.setPadding(80,30,80,30);
		textView.setTextColor(0xFFFFFFFF);
		textView.setTextSize(9);
		
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(context, textView.getText().toString(),
						Toast.LENGTH_SHORT).show();
				
			}
		});
		
		// Gives focus to the list and makes the answer disabled and non-focusable, consistent with
		// isChildSelectable returning false.
		parent.requestFocus();
		textView.setFocusableInTouchMode(false);
		textView.setEnabled(false);
		textView.setFocusable(false);
		textView.setSelected(false);
		textView.setTextIsSelectable(false);
		return textView;
	
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childTexts[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView textView = new TextView(context);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "opensans-light.ttf"));
		// The view id equals the group position, so each group header gets a distinct id.
		textView.setId(groupPosition);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setText(this.groupTitles[groupPosition]);
		// Shows a minus indicator when expanded and a plus when collapsed; it is chosen on each
		// call because the view is rebuilt every time.
		if(isExpanded)
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.faq_expand_indicator_minus, 0, 0, 0);
		else
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.faq_expand_indicator_plus, 0, 0, 0);
		
		textView.setTextSize(10);
		
		textView.setCompoundDrawablePadding(20);
		textView.setBackgroundResource(R.drawable.faq_container_outline);
		textView.setPadding(30,30,10,30);
		textView.setTextColor(0xFFFFFFFF);
		return textView;
	}

	/**
	 * Ids are plain positions, so they do not stay tied to an entry if the arrays change.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
