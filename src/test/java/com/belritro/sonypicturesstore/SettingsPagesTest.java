/*
 * Drives the settings area of the main activity under Robolectric: setUp clicks the settings
 * button before each test, and the tests open sub-navigation rows by position. They check the help
 * texts, the FAQ list that keeps one answer open, and the paged terms and privacy pages, also
 * after a back-stack round trip. The last test uses SparseMap alone: sorted keys from put and
 * append, a lookup default, and a clone that changes apart from its source.
 */
package com.belritro.sonypicturesstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.SparseMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belritro.sonypicturesstore.fragments.FaqFragment;
import com.belritro.sonypicturesstore.fragments.HelpFragment;
import com.belritro.ultra720.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest extends App {

    @Before
    public void setUp() throws Exception {
        // The help test reads the container right after this click with no row opened, so it
        // relies on this being the page the settings button shows first.
        main.findViewById(R.id.settings_button).performClick();
        App.settle();
    }

    /**
     * Clicks the first child inside the row at index; the FAQ test expects row 1 to open
     * FaqFragment, and rows 4 and 5 hold the pages of 22 and 9 pages.
     */
    private void openItem(int index) {
        ViewGroup list = main.findViewById(R.id.sub_navigation_list_layout);
        ((ViewGroup) list.getChildAt(index)).getChildAt(0).performClick();
        App.settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Pages forward through every page, then back once from the last: the label, both columns and the arrows. */
    private void pageThrough(int pages) {
        assertEquals("1/" + pages, text(R.id.page_number));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.left_arrow).getVisibility());
        String left = text(R.id.left_column_text);
        // Starts at 2 because page 1 was checked above; for 22 pages that is 21 right-arrow
        // clicks, ending on "22/22".
        for (int page = 2; page <= pages; page++) {
            main.findViewById(R.id.right_arrow).performClick();
            assertEquals(page + "/" + pages, text(R.id.page_number));
            // Java evaluates left before the assignment, so each page's left column is compared
            // with the previous page's, and then left moves on.
            assertNotEquals(left, left = text(R.id.left_column_text));
            assertFalse(text(R.id.right_column_text).isEmpty());
            assertEquals(View.VISIBLE, main.findViewById(R.id.left_arrow).getVisibility());
        }
        assertEquals(View.INVISIBLE, main.findViewById(R.id.right_arrow).getVisibility());
        main.findViewById(R.id.left_arrow).performClick();
        // One click back from the last page, e.g. "21/22", must bring the right arrow back.
        assertEquals((pages - 1) + "/" + pages, text(R.id.page_number));
        assertEquals(View.VISIBLE, main.findViewById(R.id.right_arrow).getVisibility());
    }

    @Test
    public void helpAndAboutShowsItsTextsWithTheVersionName() {
        String shown = App.texts(main.findViewById(R.id.fragment_container));
        // The message argument is the gathered text, so a failed check prints everything that was
        // shown.
        assertTrue(shown, shown.contains("| Call us\n555-0100"));
        assertTrue(shown, shown.contains("| Live chat\nVisit help.example.com/livechat"));
        assertTrue(shown, shown.contains("Version\n1.0\n"));
    }

    @Test
    public void faqOpensOneAnswerAtATime() {
        openItem(1);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof FaqFragment);
        ExpandableListView faq = main.findViewById(R.id.faq_list);
        assertEquals(16, faq.getExpandableListAdapter().getGroupCount());
        // Groups count from 0, so group 2 holds the third answer.
        assertEquals(main.getString(R.string.faq_answer_3), faq.getExpandableListAdapter().getChild(2, 0));
        faq.expandGroup(2);
        assertTrue(faq.isGroupExpanded(2));
        faq.expandGroup(5);
        assertTrue(faq.isGroupExpanded(5));
        // ExpandableListView leaves several groups open on its own, so the collapse of group 2
        // when group 5 opens must come from the page.
        assertFalse(faq.isGroupExpanded(2));
    }

    @Test
    public void termsAndPrivacyPageWithTheArrowsThroughEveryPage() {
        openItem(4);
        pageThrough(22);
        openItem(5);
        pageThrough(9);
    }

    @Test
    public void termsAndPrivacyPagedForwardShowPageOneRightWhenTheyComeBackFromTheBackStack() {
        for (int item = 4; item <= 5; item++) {
            openItem(item);
            main.findViewById(R.id.right_arrow).performClick();
            main.findViewById(R.id.right_arrow).performClick();
            // commit only schedules the transaction, hence the settle; popBackStackImmediate below
            // runs the pop at once.
            main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new HelpFragment()).addToBackStack(null).commit();
            App.settle();
            main.getFragmentManager().popBackStackImmediate();
            // The page was left on page 3, yet pageThrough demands "1/N" with a hidden left arrow,
            // so the restored page must start over at page one.
            pageThrough(item == 4 ? 22 : 9);
        }
    }

    @Test
    public void sparseMapKeepsKeysSortedAndClonesApart() {
        SparseMap<String> map = new SparseMap<>(2);
        map.put(30, "c");
        map.put(10, "a");
        // After the puts the keys are 10 and 30; appending 20, which is below 30, must still land
        // between them, as the expected string shows.
        map.append(20, "b");
        map.append(40, "d");
        map.append(50, "e");
        map.put(25, "x");
        map.put(10, "A");
        assertEquals("{10=A, 20=b, 25=x, 30=c, 40=d, 50=e}", map.toString());
        // Key 15 is absent, so the given default comes back.
        assertEquals("x", map.get(15, "x"));
        SparseMap<String> copy = (SparseMap<String>) map.clone();
        copy.put(5, "f");
        assertEquals(6, map.size());
        assertEquals("f", copy.get(5));
        assertEquals(null, map.get(5));
        assertEquals("{}", new SparseMap<String>(0).toString());
    }
}
