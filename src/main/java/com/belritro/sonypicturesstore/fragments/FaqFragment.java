/*
 * Builds the FAQ screen. It reads sixteen question and answer strings from resources into parallel
 * arrays and hands them to an expandable list adapter. The sixth answer is first rebuilt around
 * the store address it contains. An expand listener plays a sound, scrolls the opened question to
 * the top and collapses the question opened before it.
 */
package com.belritro.sonypicturesstore.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.belritro.sonypicturesstore.adapters.FaqExpandableAdapter;
import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

public class FaqFragment extends BaseFragment
{
	private ExpandableListView faqList;
	private FaqExpandableAdapter faqAdapter;

	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
	    super.onCreate(savedInstanceState);


	    // Index i of questions pairs with row i of answers, and each row holds one string, so
	    // every question expands to a single answer child. The size 16 must match the assignments
	    // below, or the adapter gets null entries.
	    String[] questions = new String[16];
	    String[][] answers = new String[16][1];

	    questions[0] = getString(R.string.faq_question_1);
	    answers[0][0] = getString(R.string.faq_answer_1);

	    questions[1] = getString(R.string.faq_question_2);
	    answers[1][0] = getString(R.string.faq_answer_2);

	    questions[2] = getString(R.string.faq_question_3);
	    answers[2][0] = getString(R.string.faq_answer_3);

	    questions[3] = getString(R.string.faq_question_4);
	    answers[3][0] = getString(R.string.faq_answer_4);

	    questions[4] = getString(R.string.faq_question_5);
	    answers[4][0] = getString(R.string.faq_answer_5);

	    questions[5] = getString(R.string.faq_question_6);
	    String answer6 = getString(R.string.faq_answer_6);
	    // The text is cut at the first and last occurrence of the address. If it appears twice,
	    // firstPart is everything before the first one, url runs from the first occurrence up to
	    // the second, and thirdPart runs from the second to the end. With one occurrence url is
	    // empty and the pieces join back into the same text.
	    if (answer6.contains("www.sonypicturesstore.com"))
	    {
		    String firstPart = answer6.substring(0, answer6.indexOf("www.sonypicturesstore.com"));
		    String thirdPart = answer6.substring(answer6.lastIndexOf("www.sonypicturesstore.com"), answer6.length());
		    String url = answer6.substring(answer6.indexOf("www.sonypicturesstore.com"), answer6.lastIndexOf("www.sonypicturesstore.com"));

		    Spanned spanned = Html.fromHtml("<b>" + url + "</b>");
		    answer6 = firstPart + spanned + thirdPart;
	    }
	    answers[5][0] = answer6;

	    questions[6] = getString(R.string.faq_question_7);
	    answers[6][0] = getString(R.string.faq_answer_7);

	    questions[7] = getString(R.string.faq_question_8);
	    answers[7][0] = getString(R.string.faq_answer_8);

	    questions[8] = getString(R.string.faq_question_9);
	    answers[8][0] = getString(R.string.faq_answer_9);

	    questions[9] = getString(R.string.faq_question_10);
	    answers[9][0] = getString(R.string.faq_answer_10);

	    questions[10] = getString(R.string.faq_question_11);
	    answers[10][0] = getString(R.string.faq_answer_11);

	    questions[11] = getString(R.string.faq_question_12);
	    answers[11][0] = getString(R.string.faq_answer_12);

	    questions[12] = getString(R.string.faq_question_13);
	    answers[12][0] = getString(R.string.faq_answer_13);

	    questions[13] = getString(R.string.faq_question_14);
	    answers[13][0] = getString(R.string.faq_answer_14);

	    questions[14] = getString(R.string.faq_question_15);
	    answers[14][0] = getString(R.string.faq_answer_15);

	    questions[15] = getString(R.string.faq_question_16);
	    answers[15][0] = getString(R.string.faq_answer_16);

	    faqList = (ExpandableListView)view.findViewById(R.id.faq_list);
	    // Pressing left from the list moves focus to the sub navigation item currently selected in
	    // the main activity.
	    faqList.setNextFocusLeftId(getMainActivity().getSelectedSubNavId());

	    faqAdapter = new FaqExpandableAdapter(getMainActivity(), questions, answers);
	    faqList.setAdapter(faqAdapter);
	    faqList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
	    {
		    // Position of the group expanded last, or -1 before any expansion. It persists between
		    // calls because it is a field of this one listener instance.
		    int lastExpanded = -1;
			@Override
			public void onGroupExpand(int groupPosition)
			{
				SoundManager.getInstance().play(2);
				faqList.setSelectionFromTop(groupPosition, 0);
				// Expanding the same group again skips the collapse. Otherwise the earlier group
				// closes, so the list keeps at most one answer open.
				if (groupPosition != lastExpanded)
					faqList.collapseGroup(lastExpanded);
				lastExpanded = groupPosition;
			}
		});
	    return view;
    }
}
