/*
 * Shows a 22-page, two-column text inside one inflated layout, refilling the same views each time
 * the page changes instead of creating new ones. onCreateView inflates the layout, makes the
 * fragment the click listener for both arrows and draws page 1. Each arrow click then moves the
 * pageIndex field up or down by one and calls showPage. showPage fills both columns from per-page
 * string resources, colors fixed character ranges, updates the "n/22" label and adjusts arrow
 * visibility and focus. pageIndex is the only state shared between calls, and showPage reads it
 * for the label, so it must hold the page being drawn before showPage runs.
 */
package com.belritro.sonypicturesstore.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

/**
 * Acts as the View.OnClickListener for its own two arrow buttons, so onClick receives clicks from
 * both and tells them apart only by view id.
 */
public class TermsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Current page, counted from 1. It stays 0 until onCreateView sets it to 1, and after that
     * only onClick and the fallback branch of showPage change it.
     */
    private int pageIndex = 0;

    /**
     * Fills the layout v with page pageNumber, using the terms_pageN_left and terms_pageN_right
     * resources. The label is built from the pageIndex field, not from pageNumber; this gives the
     * same text because all four calls in this class pass a value equal to pageIndex. v must be
     * the fragment's root layout, since every lookup goes through v.findViewById.
     */
    private void showPage(final int pageNumber, final View v) {
        // On page 1 the left arrow is hidden, so moving left from the right arrow goes to the view
        // given by getSelectedSubNavId(). On every other page it lands on the left arrow.
        if (pageNumber == 1) {
            v.findViewById(R.id.right_arrow).setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
        } else {
            v.findViewById(R.id.right_arrow).setNextFocusLeftId(R.id.left_arrow);
        }

        // The focus setup above runs for every pageNumber, out-of-range ones included. In the
        // default branch it first takes the else path, and the recursive call for page 1 then
        // redoes it.
        switch (pageNumber) {
            case 1:
                TextView leftTextView1 = (TextView) v.findViewById(R.id.left_column_text);

                // Color spans use hard-coded character offsets into the resource string, start
                // inclusive and end exclusive. They therefore depend on the exact wording, and on
                // any translation, of terms_page1_left. An end beyond the string's length makes
                // setSpan throw IndexOutOfBoundsException, so editing a terms string means
                // rechecking every offset that points into it.
                Spannable spannable1 = new SpannableString(getString(R.string.terms_page1_left));

                // Colors characters 455 through 476 with terms_headers: 22 characters, because 477
                // is exclusive. SPAN_INCLUSIVE_EXCLUSIVE only matters when text is inserted at a
                // span's edge, and the text of a SpannableString cannot change.
                spannable1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 455, 477, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1007, 1034, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // A fresh SpannableString is built on every visit, so spans from earlier visits or
                // other pages never pile up on the column's text.
                leftTextView1.setText(spannable1);

                String rightColumnText1 = getString(R.string.terms_page1_right);

                // Page 1 is the only case that hides the left arrow, and page 2 is the only case
                // that shows it again. INVISIBLE keeps the arrow's layout space, so the columns do
                // not shift between pages.
                v.findViewById(R.id.left_arrow).setVisibility(View.INVISIBLE);


                TextView rightColumnTextView1 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView1.setText(rightColumnText1);

                TextView pageNumberTextView1 = (TextView) v.findViewById(R.id.page_number);
                // For example, page 1 shows "1/22". The 22 is a literal repeated in every case; it
                // has to match the number of cases and the right-arrow handling in cases 21 and
                // 22.
                pageNumberTextView1.setText(pageIndex + "/22");
                break;
            case 2:
                TextView leftTextView2 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable2 = new SpannableString(getString(R.string.terms_page2_left));

                // Two header ranges on page 2's left column: characters 756 to 769 and 1002 to
                // 1037.
                spannable2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 756, 770, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1002, 1038, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView2.setText(spannable2);

                TextView rightColumnTextView2 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable2right = new SpannableString(getString(R.string.terms_page2_right));

                // Page 2 is also spanned on the right, at characters 1038 to 1069 (32 characters).
                spannable2right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1038, 1070, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView2.setText(spannable2right);

                // Every forward move from page 1 lands here first, whether by the right arrow or
                // by the left-arrow click that onClick turns into a forward step. So pages 2 to
                // 22, reached this way, keep the arrow visible until case 1 hides it again.
                v.findViewById(R.id.left_arrow).setVisibility(View.VISIBLE);

                TextView pageNumberTextView2 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView2.setText(pageIndex + "/22");
                break;
            case 3:
                TextView leftTextView3 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable3 = new SpannableString(getString(R.string.terms_page3_left));

                // Page 3 has one colored range per column: 90 to 127 on the left and 378 to 389 on
                // the right.
                spannable3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 90, 128, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView3.setText(spannable3);

                TextView rightColumnTextView3 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable3right = new SpannableString(getString(R.string.terms_page3_right));

                spannable3right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 378, 390, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView3.setText(spannable3right);

                TextView pageNumberTextView3 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView3.setText(pageIndex + "/22");
                break;
            case 4:
                TextView leftTextView4 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable4 = new SpannableString(getString(R.string.terms_page4_left));

                // Starting at offset 0 colors the first 28 characters, so page 4's left column
                // opens with a colored header. A second range, 1096 to 1127, follows further down.
                spannable4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 0, 28, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1096, 1128, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView4.setText(spannable4);


                TextView rightColumnTextView4 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable4right = new SpannableString(getString(R.string.terms_page4_right));

                spannable4right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 531, 574, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView4.setText(spannable4right);


                TextView pageNumberTextView4 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView4.setText(pageIndex + "/22");
                break;
            case 5:
                TextView leftTextView5 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable5 = new SpannableString(getString(R.string.terms_page5_left));

                // Characters 0 to 12 get both the header color and a RelativeSizeSpan of 1.5. Text
                // sized 20sp in this column would draw those characters at 30sp. Page 5 is the
                // only page that changes text size.
                spannable5.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 0, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable5.setSpan(new RelativeSizeSpan(1.5f), 0, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView5.setText(spannable5);

                // Setting a plain String replaces whatever spanned text the previous page left in
                // the right column, so no stale colors remain.
                String rightColumnText5 = getString(R.string.terms_page5_right);
                TextView rightColumnTextView5 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView5.setText(rightColumnText5);

                TextView pageNumberTextView5 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView5.setText(pageIndex + "/22");
                break;
            case 6:
                // Page 6 has no header range on the left, so its text goes in unspanned. The right
                // column carries one range, 721 to 748.
                String leftColumnText6 = getString(R.string.terms_page6_left);
                TextView leftColumnTextView6 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView6.setText(leftColumnText6);

                TextView rightColumnTextView6 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable6right = new SpannableString(getString(R.string.terms_page6_right));

                spannable6right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 721, 749, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView6.setText(spannable6right);

                TextView pageNumberTextView6 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView6.setText(pageIndex + "/22");
                break;
            case 7:
                TextView leftTextView7 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable7 = new SpannableString(getString(R.string.terms_page7_left));

                // Page 7 colors 836 to 858 on the left and 361 to 403 on the right.
                spannable7.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 836, 859, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView7.setText(spannable7);


                TextView rightColumnTextView7 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable7right = new SpannableString(getString(R.string.terms_page7_right));

                spannable7right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 361, 404, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView7.setText(spannable7right);

                TextView pageNumberTextView7 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView7.setText(pageIndex + "/22");
                break;
            case 8:
                TextView leftTextView8 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable8 = new SpannableString(getString(R.string.terms_page8_left));

                // Page 8 has four ranges, two per column, the most of any page: 168 to 195 and
                // 1385 to 1413 here.
                spannable8.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 168, 196, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable8.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1385, 1414, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView8.setText(spannable8);


                TextView rightColumnTextView8 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable8right = new SpannableString(getString(R.string.terms_page8_right));

                spannable8right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 184, 214, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable8right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1417, 1435, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView8.setText(spannable8right);


                TextView pageNumberTextView8 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView8.setText(pageIndex + "/22");
                break;
            case 9:
                // Page 9 is plain on the left. Its only range, 1442 to 1464, is in the right
                // column.
                String leftText9 = getString(R.string.terms_page9_left);
                TextView leftColumnTextView9 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView9.setText(leftText9);

                TextView rightColumnTextView9 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable9right = new SpannableString(getString(R.string.terms_page9_right));

                spannable9right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1442, 1465, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView9.setText(spannable9right);

                TextView pageNumberTextView9 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView9.setText(pageIndex + "/22");
                break;
            case 10:
                TextView leftTextView10 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable10 = new SpannableString(getString(R.string.terms_page10_left));

                // Page 10 colors 107 to 154 on the left and 238 to 292 on the right.
                spannable10.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 107, 155, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                leftTextView10.setText(spannable10);

                TextView rightColumnTextView10 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable10right = new SpannableString(getString(R.string.terms_page10_right));

                spannable10right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 238, 293, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView10.setText(spannable10right);

                TextView pageNumberTextView10 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView10.setText(pageIndex + "/22");
                break;
            case 11:
                TextView leftTextView11 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable11 = new SpannableString(getString(R.string.terms_page11_left));

                // Page 11 has a single range, 873 to 921, on the left; its right column is plain.
                spannable11.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 873, 922, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView11.setText(spannable11);

                String rightColumnText11 = getString(R.string.terms_page11_right);
                TextView rightColumnTextView11 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView11.setText(rightColumnText11);

                TextView pageNumberTextView11 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView11.setText(pageIndex + "/22");
                break;
            case 12:
                // Pages 12, 16 and 17 are the only pages with no colored range in either column,
                // so both columns get plain Strings.
                String leftColumnText12 = getString(R.string.terms_page12_left);
                String rightColumnText12 = getString(R.string.terms_page12_right);

                TextView leftColumnTextView12 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView12.setText(leftColumnText12);

                TextView rightColumnTextView12 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView12.setText(rightColumnText12);

                TextView pageNumberTextView12 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView12.setText(pageIndex + "/22");
                break;
            case 13:
                TextView leftTextView13 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable13 = new SpannableString(getString(R.string.terms_page13_left));

                // Page 13 colors 946 to 961 on the left and 78 to 110 on the right.
                spannable13.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 946, 962, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView13.setText(spannable13);

                TextView rightColumnTextView13 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable13right = new SpannableString(getString(R.string.terms_page13_right));

                spannable13right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 78, 111, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView13.setText(spannable13right);

                TextView pageNumberTextView13 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView13.setText(pageIndex + "/22");
                break;
            case 14:
                TextView leftTextView14 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable14 = new SpannableString(getString(R.string.terms_page14_left));

                // Page 14 has one left range, 746 to 771, and a plain right column.
                spannable14.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 746, 772, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView14.setText(spannable14);

                String rightColumnText14 = getString(R.string.terms_page14_right);
                TextView rightColumnTextView14 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView14.setText(rightColumnText14);

                TextView pageNumberTextView14 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView14.setText(pageIndex + "/22");
                break;
            case 15:
                String leftColumnText15 = getString(R.string.terms_page15_left);
                TextView leftColumnTextView15 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView15.setText(leftColumnText15);

                TextView rightColumnTextView15 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable15right = new SpannableString(getString(R.string.terms_page15_right));

                // Colors 607 to 684, 78 characters, the longest single range of any page.
                spannable15right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 607, 685, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView15.setText(spannable15right);

                TextView pageNumberTextView15 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView15.setText(pageIndex + "/22");
                break;
            case 16:
                String leftColumnText16 = getString(R.string.terms_page16_left);
                String rightColumnText16 = getString(R.string.terms_page16_right);

                TextView leftColumnTextView16 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView16.setText(leftColumnText16);

                TextView rightColumnTextView16 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView16.setText(rightColumnText16);

                TextView pageNumberTextView16 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView16.setText(pageIndex + "/22");
                break;
            case 17:
                // Page 17, like 12 and 16, has no colored range.
                String leftColumnText17 = getString(R.string.terms_page17_left);
                String rightColumnText17 = getString(R.string.terms_page17_right);

                TextView leftColumnTextView17 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView17.setText(leftColumnText17);

                TextView rightColumnTextView17 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView17.setText(rightColumnText17);

                TextView pageNumberTextView17 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView17.setText(pageIndex + "/22");
                break;
            case 18:
                TextView leftTextView18 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable18 = new SpannableString(getString(R.string.terms_page18_left));

                // Page 18 has one left range, 833 to 882, and a plain right column.
                spannable18.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 833, 883, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView18.setText(spannable18);

                String rightColumnText18 = getString(R.string.terms_page18_right);
                TextView rightColumnTextView18 = (TextView) v.findViewById(R.id.right_column_text);
                rightColumnTextView18.setText(rightColumnText18);

                TextView pageNumberTextView18 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView18.setText(pageIndex + "/22");
                break;
            case 19:
                TextView leftTextView19 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable19 = new SpannableString(getString(R.string.terms_page19_left));

                // Page 19 colors 1159 to 1175 on the left and 1346 to 1409 on the right.
                spannable19.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1159, 1176, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView19.setText(spannable19);

                TextView rightColumnTextView19 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable19right = new SpannableString(getString(R.string.terms_page19_right));

                spannable19right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1346, 1410, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView19.setText(spannable19right);

                TextView pageNumberTextView19 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView19.setText(pageIndex + "/22");
                break;
            case 20:
                String leftColumnText20 = getString(R.string.terms_page20_left);
                TextView leftColumnTextView20 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView20.setText(leftColumnText20);

                TextView rightColumnTextView20 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable20right = new SpannableString(getString(R.string.terms_page20_right));

                // This range ends at 1713, the highest offset in the class, so terms_page20_right
                // needs at least 1713 characters or setSpan throws.
                spannable20right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1656, 1713, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView20.setText(spannable20right);

                TextView pageNumberTextView20 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView20.setText(pageIndex + "/22");
                break;
            case 21:
                String leftColumnText21 = getString(R.string.terms_page21_left);
                // Makes the right arrow visible again. Apart from case 22, this is the only line
                // that sets that arrow's visibility, and stepping back from page 22 always passes
                // through here.
                v.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
                TextView leftColumnTextView21 = (TextView) v.findViewById(R.id.left_column_text);
                leftColumnTextView21.setText(leftColumnText21);

                TextView rightColumnTextView21 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable21right = new SpannableString(getString(R.string.terms_page21_right));

                // Page 21 has two ranges on the right, 199 to 219 and 958 to 969, and a plain left
                // column.
                spannable21right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 199, 220, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannable21right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 958, 970, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView21.setText(spannable21right);

                TextView pageNumberTextView21 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView21.setText(pageIndex + "/22");
                break;
            case 22:
                TextView leftTextView22 = (TextView) v.findViewById(R.id.left_column_text);

                Spannable spannable22 = new SpannableString(getString(R.string.terms_page22_left));

                spannable22.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 1405, 1423, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                leftTextView22.setText(spannable22);

                TextView rightColumnTextView22 = (TextView) v.findViewById(R.id.right_column_text);

                Spannable spannable22right = new SpannableString(getString(R.string.terms_page22_right));

                spannable22right.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_headers)), 503, 531, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                rightColumnTextView22.setText(spannable22right);

                // Hides the right arrow on the last page, where one more forward step would push
                // pageIndex to 23 and reach the default branch.
                v.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);

                TextView pageNumberTextView22 = (TextView) v.findViewById(R.id.page_number);
                pageNumberTextView22.setText(pageIndex + "/22");
                break;
            default:
                // Out of range: go back to the first page
                pageIndex = 1;
                // This recursive call uses getView() rather than v, so it needs the fragment's
                // view to exist, as it does when the call comes from onClick. For example,
                // pageIndex 23 or 0 draws page 1, and the label reads "1/22".
                showPage(pageIndex, getView());
        }
    }

    @Override
    public void onClick(final View v) {
        // Plays a sound through the shared SoundManager before the page changes, on every click of
        // either arrow.
        SoundManager.getInstance().play(2);
        // Only a left-arrow click with pageIndex other than 1 moves back; every other click moves
        // forward, including a left-arrow click on page 1. For example, a right click on page 22
        // sets pageIndex to 23, which showPage turns back into page 1.
        if (v.getId() == R.id.left_arrow && pageIndex != 1) {
            pageIndex--;
            showPage(pageIndex, getView());
        } else {
            pageIndex++;
            // getView() returns the layout built in onCreateView, so each click redraws the same
            // views in place.
            showPage(pageIndex, getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_terms, container, false);
        // Both arrows share this fragment as their listener, and onClick tells them apart by id.
        v.findViewById(R.id.left_arrow).setOnClickListener(this);
        // This is the only place that sets the left arrow's left focus, so it always leads to the
        // view from getSelectedSubNavId().
        v.findViewById(R.id.left_arrow).setNextFocusLeftId(getMainActivity().getSelectedSubNavId());
        v.findViewById(R.id.right_arrow).setOnClickListener(this);
        // pageIndex must be 1 before showPage, or the first label would read "0/22", or the page
        // left last when the view is made again. v is passed because getView() does not return
        // this view until onCreateView has returned.
        pageIndex = 1;
        showPage(1, v);
        // The returned view becomes getView(), which onClick and the fallback branch of showPage
        // use later.
        return v;
    }

}
