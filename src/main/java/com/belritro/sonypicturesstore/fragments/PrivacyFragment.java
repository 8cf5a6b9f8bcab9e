/*
 * Shows a nine-page privacy agreement in two text columns, paged with left and right arrows. The
 * field pageIndex holds the current page. onClick moves it and calls showPage, which loads that
 * page's two strings, colours header ranges at fixed character offsets, updates arrow visibility
 * and focus, and writes an "n/9" label from pageIndex. onCreateView wires both arrows to this
 * fragment and opens page 1.
 */
package com.belritro.sonypicturesstore.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

public class PrivacyFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Current page, 1 to 9 while a page is shown, with 0 meaning none. showPage reads it for the
	 * label, so it must be set before each call.
	 */
	int pageIndex = 0;

	/**
	 * Draws the given page into view. The label comes from this.pageIndex rather than from page,
	 * so the two must agree. Any value outside 1–9 only resets pageIndex to 0 and leaves the
	 * screen unchanged.
	 */
	private void showPage(int page, View view)
	{
		// On page 1 the left arrow is hidden, so pressing left from the right arrow goes to the
		// selected sub navigation item. On every other page it goes to the left arrow.
		if (page == 1)
		{
			view.findViewById(R.id.right_arrow).setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
		}
		else
		{
			view.findViewById(R.id.right_arrow).setNextFocusLeftId(R.id.left_arrow);
		}

		switch (page)
		{
			case 1:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page1_left);
				Spannable leftSpan = new SpannableString(leftText);
				// Span offsets index into the resource string, so 868 to 900 colours characters
				// 868–899. Each string must be at least as long as the span end or setSpan throws,
				// and editing the text moves which words take the header colour.
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 868, 900, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page1_right);

				View arrow = view.findViewById(R.id.left_arrow);
				// The left arrow is hidden only on page 1. Page 2 makes it visible again, and
				// pages 3 to 9 leave it as it was.
				arrow.setVisibility(View.INVISIBLE);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);

				rightColumnText.setText(rightText);
				pageNumber.setText(this.pageIndex + "/9");

				break;
			}
			case 2:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page2_left);
				Spannable leftSpan = new SpannableString(leftText);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 0, 35, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page2_right);

				View arrow = view.findViewById(R.id.left_arrow);
				arrow.setVisibility(View.VISIBLE);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);

				rightColumnText.setText(rightText);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 3:
			{
				String leftText = getString(R.string.privacy_page3_left);
				String rightText = getString(R.string.privacy_page3_right);

				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				TextView pageNumber = (TextView)view.findViewById(R.id.page_number);

				// Page 3 has no header ranges, so both columns take plain strings.
				leftColumnText.setText(leftText);
				rightColumnText.setText(rightText);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 4:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page4_left);
				Spannable leftSpan = new SpannableString(leftText);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 995, 1047, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page4_right);
				Spannable rightSpan = new SpannableString(rightText);
				rightSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 544, 572, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				rightColumnText.setText(rightSpan);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 5:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page5_left);
				Spannable leftSpan = new SpannableString(leftText);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 0, 35, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page5_right);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);

				rightColumnText.setText(rightText);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 6:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page6_left);
				Spannable leftSpan = new SpannableString(leftText);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 1492, 1539, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page6_right);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);

				rightColumnText.setText(rightText);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 7:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page7_left);
				Spannable leftSpan = new SpannableString(leftText);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 325, 367, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page7_right);
				Spannable rightSpan = new SpannableString(rightText);
				rightSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 1279, 1395, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				rightColumnText.setText(rightSpan);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 8:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page8_left);
				Spannable leftSpan = new SpannableString(leftText);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 1342, 1433, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page8_right);

				View arrow = view.findViewById(R.id.right_arrow);

				// Page 8 turns the right arrow back on, because page 9 hides it and going back
				// from 9 lands here.
				arrow.setVisibility(View.VISIBLE);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);

				rightColumnText.setText(rightText);
				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			case 9:
			{
				TextView leftColumnText = (TextView) view.findViewById(R.id.left_column_text);
				String leftText = getString(R.string.privacy_page9_left);
				Spannable leftSpan = new SpannableString(leftText);
				// Page 9 colours two separate ranges in each column.
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 158, 168, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 549, 652, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				leftColumnText.setText(leftSpan);

				TextView rightColumnText = (TextView) view.findViewById(R.id.right_column_text);
				String rightText = getString(R.string.privacy_page9_right);
				Spannable rightSpan = new SpannableString(rightText);
				rightSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 117, 139, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				rightSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.privacy_headers)), 660, 747, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				rightColumnText.setText(rightSpan);

				View arrow = view.findViewById(R.id.right_arrow);

				arrow.setVisibility(View.INVISIBLE);

				TextView pageNumber = (TextView) view.findViewById(R.id.page_number);

				pageNumber.setText(this.pageIndex + "/9");
				break;
			}
			default:
				// Reached for page 0, for example after pressing left on page 1, and this only
				// resets the counter.
				this.pageIndex = 0;
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		// The sound plays on every click, including clicks that change nothing.
		SoundManager.getInstance().play(2);
		// Trace: from page 3, left sets pageIndex to 2 and shows page 2 labelled "2/9". Left with
		// pageIndex 0 falls through to the last branch and opens page 1.
		if (v.getId() == R.id.left_arrow && this.pageIndex != 0)
		{
			showPage(--this.pageIndex, getView());
		}
		else if (pageIndex == 9)
		{
			// At page 9 this sets pageIndex to 0 without calling showPage. The screen keeps page
			// 9, and the next click that is not a left press shows page 1.
			this.pageIndex = 0;
		}
		else
		{
			// Any other click, the right arrow included, advances one page: pageIndex 4 becomes 5,
			// and page 5 shows "5/9".
			showPage(++this.pageIndex, getView());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_privacy_agreement, container, false);

	    View arrowView = view.findViewById(R.id.left_arrow);
	    arrowView.setOnClickListener(this);
	    // Pressing left from the left arrow leads back to the selected sub navigation item.
	    arrowView.setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
	    arrowView = view.findViewById(R.id.right_arrow);
	    arrowView.setOnClickListener(this);

	    // The field is set to 1 before showPage(1) because the page label reads this.pageIndex.
	    // Without it the label would read "0/9", or the page left last when the view is made again.
	    this.pageIndex = 1;
	    showPage(1, view);

        return view;
    }
}
