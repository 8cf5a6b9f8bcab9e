/*
 * Shows a screen of selectable language options and stores the one the user picks as the default
 * through the LanguageManager singleton. onCreate inflates the activity layout and asks
 * LanguageManager for its list of codes. It then calls addLanguageOption for each code, so every
 * recognised code becomes a clickable TextView in the languages_list container, tagged with its
 * code and given a fixed resource id. Next it reads the stored default and highlights the matching
 * option through setOptionSelected. Later taps reach onClick, which stores the tapped view's tag
 * as the new default and moves the highlight. The optionViews list, filled during creation, is the
 * shared state that setOptionSelected walks on every call.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.LanguageManager;
import com.belritro.ultra720.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every option view and for the two arrow views, so a single
 * onClick switch handles all taps. The link from code string to title index and view id is written
 * out three times, in addLanguageOption, onClick and onCreate, and the three switches must stay in
 * step. A code added to only one of them either never appears, never reacts to taps, or is never
 * highlighted at start.
 */
public class LanguageActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the codes returned by LanguageManager.getCodes in onCreate. The empty list created
     * here is replaced by that returned reference, which may be null, so any reader must keep the
     * null check that onCreate uses.
     */
    private ArrayList<String> languageCodes = new ArrayList<String>();
    /**
     * Every option view created by addLanguageOption, in the order the codes were processed.
     * setOptionSelected iterates this list to clear the highlight on all but one option, so a row
     * added to the layout without being added here would keep whatever selected state it had.
     */
    private ArrayList<TextView> optionViews = new ArrayList<TextView>();

    /**
     * Builds one option row and wires it so that onClick can identify it. The text is the title
     * the user sees. The tag carries the language code that onClick later passes to
     * setDefaultLanguage. The id is the fixed resource id that the switches in onClick and
     * onCreate match against.
     */
    private TextView createOptionView(Context context, String tag, String title, int id) {
        // Inflated with no parent, so the layout_ attributes on the root element of
        // view_lang_setting_option are not applied, and the row takes the default layout params of
        // the LinearLayout it is later added to. The cast requires that layout's root element to
        // be a TextView; otherwise a ClassCastException is thrown here.
        TextView tv = (TextView) LayoutInflater.from(this).inflate(R.layout.view_lang_setting_option, null);
        // The title is display text only; no code here reads it back, so selection and storage go
        // through the tag and id alone.
        tv.setText(title);
        // The tag is stored as the code String itself, and onClick casts it back with (String)
        // v.getTag(). Storing any other object type here would make that cast fail.
        tv.setTag(tag);
        // The id must be one of the subs_ ids, because setOptionSelected finds the row to
        // highlight by id and onClick dispatches on it. Two rows sharing an id would make both
        // lookups ambiguous.
        tv.setId(id);
        // Registers the activity itself, so taps on every row end in the shared onClick switch
        // rather than in a per-view listener.
        tv.setOnClickListener(this);
        return tv;
    }

    /**
     * Turns one code into an option row, looks up its title by position in the languages string
     * array, and appends the row both to the on-screen container and to optionViews. The position
     * is fixed per code. The 31 plain codes from AR to ZH take indices 0 to 30 in the order
     * written, and each code ending in 2 takes its plain code's index plus 31, so FR gives
     * languages[10] and FR2 gives languages[41]. The array must therefore hold at least 62 entries
     * in that order, or a matching code throws ArrayIndexOutOfBoundsException.
     */
    private void addLanguageOption(String lang) {
        // Looked up in the content view that onCreate sets, so this method must run only after
        // setContentView(R.layout.activity_language). Before that call the lookup returns null and
        // addView throws.
        LinearLayout parent = (LinearLayout) findViewById(R.id.languages_list);
        // Re-read on every call. Titles are matched to codes by position only, so reordering the
        // array changes which title each code shows without raising any error.
        String[] languages = getResources().getStringArray(R.array.languages);
        // Matching uses String.equals, so it is case-sensitive ("en" does not match "EN"), and a
        // null code throws NullPointerException when the switch evaluates it.
        switch (lang) {
            case "AR":
                // Example: the code "AR" yields a row titled languages[0], with id subs_ar and tag
                // "AR".
                TextView language1 = createOptionView(this, lang, languages[0], R.id.subs_ar);
                // addView without an index appends, so the order of rows on screen follows the
                // order of the codes list, not the order of these cases.
                parent.addView(language1);
                // Each listed code is added both to the container and to optionViews. The second
                // addition is what lets setOptionSelected clear this row later.
                optionViews.add(language1);
                break;
            case "CA":
                TextView language2 = createOptionView(this, lang, languages[1], R.id.subs_ca);
                parent.addView(language2);
                optionViews.add(language2);
                break;
            case "CN":
                TextView language3 = createOptionView(this, lang, languages[2], R.id.subs_cn);
                parent.addView(language3);
                optionViews.add(language3);
                break;
            case "CS":
                TextView language4 = createOptionView(this, lang, languages[3], R.id.subs_cs);
                parent.addView(language4);
                optionViews.add(language4);
                break;
            case "DA":
                TextView language5 = createOptionView(this, lang, languages[4], R.id.subs_da);
                parent.addView(language5);
                optionViews.add(language5);
                break;
            case "DE":
                TextView language6 = createOptionView(this, lang, languages[5], R.id.subs_de);
                parent.addView(language6);
                optionViews.add(language6);
                break;
            case "EL":
                TextView language7 = createOptionView(this, lang, languages[6], R.id.subs_el);
                parent.addView(language7);
                optionViews.add(language7);
                break;
            case "EN":
                // Example: for codes ["EN", "FR2"], "EN" lands here and adds a row titled
                // languages[7] with id subs_en as the first entry of optionViews.
                TextView language8 = createOptionView(this, lang, languages[7], R.id.subs_en);
                parent.addView(language8);
                optionViews.add(language8);
                break;
            case "ES":
                TextView language9 = createOptionView(this, lang, languages[8], R.id.subs_es);
                parent.addView(language9);
                optionViews.add(language9);
                break;
            case "FI":
                TextView language10 = createOptionView(this, lang, languages[9], R.id.subs_fi);
                parent.addView(language10);
                optionViews.add(language10);
                break;
            case "FR":
                TextView language11 = createOptionView(this, lang, languages[10], R.id.subs_fr);
                parent.addView(language11);
                optionViews.add(language11);
                break;
            case "HE":
                TextView language12 = createOptionView(this, lang, languages[11], R.id.subs_he);
                parent.addView(language12);
                optionViews.add(language12);
                break;
            case "HI":
                TextView language13 = createOptionView(this, lang, languages[12], R.id.subs_hi);
                parent.addView(language13);
                optionViews.add(language13);
                break;
            case "HU":
                TextView language14 = createOptionView(this, lang, languages[13], R.id.subs_hu);
                parent.addView(language14);
                optionViews.add(language14);
                break;
            case "ID":
                TextView language15 = createOptionView(this, lang, languages[14], R.id.subs_id);
                parent.addView(language15);
                optionViews.add(language15);
                break;
            case "IT":
                TextView language16 = createOptionView(this, lang, languages[15], R.id.subs_it);
                parent.addView(language16);
                optionViews.add(language16);
                break;
            case "JA":
                TextView language17 = createOptionView(this, lang, languages[16], R.id.subs_ja);
                parent.addView(language17);
                optionViews.add(language17);
                break;
            case "KO":
                TextView language18 = createOptionView(this, lang, languages[17], R.id.subs_ko);
                parent.addView(language18);
                optionViews.add(language18);
                break;
            case "MS":
                TextView language19 = createOptionView(this, lang, languages[18], R.id.subs_ms);
                parent.addView(language19);
                optionViews.add(language19);
                break;
            case "NL":
                TextView language20 = createOptionView(this, lang, languages[19], R.id.subs_nl);
                parent.addView(language20);
                optionViews.add(language20);
                break;
            case "NO":
                TextView language21 = createOptionView(this, lang, languages[20], R.id.subs_no);
                parent.addView(language21);
                optionViews.add(language21);
                break;
            case "PL":
                TextView language22 = createOptionView(this, lang, languages[21], R.id.subs_pl);
                parent.addView(language22);
                optionViews.add(language22);
                break;
            case "PP":
                TextView language23 = createOptionView(this, lang, languages[22], R.id.subs_pp);
                parent.addView(language23);
                optionViews.add(language23);
                break;
            case "PT":
                TextView language24 = createOptionView(this, lang, languages[23], R.id.subs_pt);
                parent.addView(language24);
                optionViews.add(language24);
                break;
            case "RU":
                TextView language25 = createOptionView(this, lang, languages[24], R.id.subs_ru);
                parent.addView(language25);
                optionViews.add(language25);
                break;
            case "SK":
                TextView language26 = createOptionView(this, lang, languages[25], R.id.subs_sk);
                parent.addView(language26);
                optionViews.add(language26);
                break;
            case "SV":
                TextView language27 = createOptionView(this, lang, languages[26], R.id.subs_sv);
                parent.addView(language27);
                optionViews.add(language27);
                break;
            case "TH":
                TextView language28 = createOptionView(this, lang, languages[27], R.id.subs_th);
                parent.addView(language28);
                optionViews.add(language28);
                break;
            case "TR":
                TextView language29 = createOptionView(this, lang, languages[28], R.id.subs_tr);
                parent.addView(language29);
                optionViews.add(language29);
                break;
            case "VI":
                TextView language30 = createOptionView(this, lang, languages[29], R.id.subs_vi);
                parent.addView(language30);
                optionViews.add(language30);
                break;
            case "ZH":
                // ZH is the last plain code, at index 30; the block of codes ending in 2 below
                // starts at 31.
                TextView language31 = createOptionView(this, lang, languages[30], R.id.subs_zh);
                parent.addView(language31);
                optionViews.add(language31);
                break;
            // From here on, each code ending in 2 gets its own row, title index and id, separate
            // from its plain counterpart. This means "AR" and "AR2" can both appear, and each can
            // be selected on its own.
            case "AR2":
                TextView language32 = createOptionView(this, lang, languages[31], R.id.subs_ar2);
                parent.addView(language32);
                optionViews.add(language32);
                break;
            case "CA2":
                TextView language33 = createOptionView(this, lang, languages[32], R.id.subs_ca2);
                parent.addView(language33);
                optionViews.add(language33);
                break;
            case "CN2":
                TextView language34 = createOptionView(this, lang, languages[33], R.id.subs_cn2);
                parent.addView(language34);
                optionViews.add(language34);
                break;
            case "CS2":
                TextView language35 = createOptionView(this, lang, languages[34], R.id.subs_cs2);
                parent.addView(language35);
                optionViews.add(language35);
                break;
            case "DA2":
                TextView language36 = createOptionView(this, lang, languages[35], R.id.subs_da2);
                parent.addView(language36);
                optionViews.add(language36);
                break;
            case "DE2":
                TextView language37 = createOptionView(this, lang, languages[36], R.id.subs_de2);
                parent.addView(language37);
                optionViews.add(language37);
                break;
            case "EL2":
                TextView language38 = createOptionView(this, lang, languages[37], R.id.subs_el2);
                parent.addView(language38);
                optionViews.add(language38);
                break;
            case "EN2":
                TextView language39 = createOptionView(this, lang, languages[38], R.id.subs_en2);
                parent.addView(language39);
                optionViews.add(language39);
                break;
            case "ES2":
                TextView language40 = createOptionView(this, lang, languages[39], R.id.subs_es2);
                parent.addView(language40);
                optionViews.add(language40);
                break;
            case "FI2":
                TextView language41 = createOptionView(this, lang, languages[40], R.id.subs_fi2);
                parent.addView(language41);
                optionViews.add(language41);
                break;
            case "FR2":
                // Continuing the example, "FR2" adds a second row titled languages[41] (10 + 31)
                // with id subs_fr2.
                TextView language42 = createOptionView(this, lang, languages[41], R.id.subs_fr2);
                parent.addView(language42);
                optionViews.add(language42);
                break;
            case "HE2":
                TextView language43 = createOptionView(this, lang, languages[42], R.id.subs_he2);
                parent.addView(language43);
                optionViews.add(language43);
                break;
            case "HI2":
                TextView language44 = createOptionView(this, lang, languages[43], R.id.subs_hi2);
                parent.addView(language44);
                optionViews.add(language44);
                break;
            case "HU2":
                TextView language45 = createOptionView(this, lang, languages[44], R.id.subs_hu2);
                parent.addView(language45);
                optionViews.add(language45);
                break;
            case "ID2":
                TextView language46 = createOptionView(this, lang, languages[45], R.id.subs_id2);
                parent.addView(language46);
                optionViews.add(language46);
                break;
            case "IT2":
                TextView language47 = createOptionView(this, lang, languages[46], R.id.subs_it2);
                parent.addView(language47);
                optionViews.add(language47);
                break;
            case "JA2":
                TextView language48 = createOptionView(this, lang, languages[47], R.id.subs_ja2);
                parent.addView(language48);
                optionViews.add(language48);
                break;
            case "KO2":
                TextView language49 = createOptionView(this, lang, languages[48], R.id.subs_ko2);
                parent.addView(language49);
                optionViews.add(language49);
                break;
            case "MS2":
                TextView language50 = createOptionView(this, lang, languages[49], R.id.subs_ms2);
                parent.addView(language50);
                optionViews.add(language50);
                break;
            case "NL2":
                TextView language51 = createOptionView(this, lang, languages[50], R.id.subs_nl2);
                parent.addView(language51);
                optionViews.add(language51);
                break;
            case "NO2":
                TextView language52 = createOptionView(this, lang, languages[51], R.id.subs_no2);
                parent.addView(language52);
                optionViews.add(language52);
                break;
            case "PL2":
                TextView language53 = createOptionView(this, lang, languages[52], R.id.subs_pl2);
                parent.addView(language53);
                optionViews.add(language53);
                break;
            case "PP2":
                TextView language54 = createOptionView(this, lang, languages[53], R.id.subs_pp2);
                parent.addView(language54);
                optionViews.add(language54);
                break;
            case "PT2":
                TextView language55 = createOptionView(this, lang, languages[54], R.id.subs_pt2);
                parent.addView(language55);
                optionViews.add(language55);
                break;
            case "RU2":
                TextView language56 = createOptionView(this, lang, languages[55], R.id.subs_ru2);
                parent.addView(language56);
                optionViews.add(language56);
                break;
            case "SK2":
                TextView language57 = createOptionView(this, lang, languages[56], R.id.subs_sk2);
                parent.addView(language57);
                optionViews.add(language57);
                break;
            case "SV2":
                TextView language58 = createOptionView(this, lang, languages[57], R.id.subs_sv2);
                parent.addView(language58);
                optionViews.add(language58);
                break;
            case "TH2":
                TextView language59 = createOptionView(this, lang, languages[58], R.id.subs_th2);
                parent.addView(language59);
                optionViews.add(language59);
                break;
            case "TR2":
                TextView language60 = createOptionView(this, lang, languages[59], R.id.subs_tr2);
                parent.addView(language60);
                optionViews.add(language60);
                break;
            case "VI2":
                TextView language61 = createOptionView(this, lang, languages[60], R.id.subs_vi2);
                parent.addView(language61);
                optionViews.add(language61);
                break;
            case "ZH2":
                TextView language62 = createOptionView(this, lang, languages[61], R.id.subs_zh2);
                parent.addView(language62);
                optionViews.add(language62);
                break;
            // A code not listed above is skipped without a row, so the screen can show fewer
            // options than getCodes returned. A repeated code is not filtered out and would add
            // two rows with the same id.
            default:
                break;
        }
    }

    // Gives every other option the passed state and the option with selectedId the opposite one.
    public void setOptionSelected(List<TextView> views, boolean othersSelected, int selectedId) {
        // Walks optionViews rather than the container's children. With othersSelected false, every
        // option except the chosen one is cleared.
        for (TextView textView : views) {
            // The comparison is by id, so if two rows shared selectedId, both would be skipped
            // here and keep their previous state.
            if (textView.getId() != selectedId) {
                textView.setSelected(othersSelected);
            }
        }
        // The chosen view is found through the activity's view hierarchy, not through optionViews.
        // When no view has selectedId, for example because the stored default was not among the
        // codes getCodes returned, the loop above still runs and the call ends with nothing
        // highlighted.
        if (findViewById(selectedId) != null) {
            View v = findViewById(selectedId);
            // Example from onCreate, with options EN and FR2 and a stored default of FR2: the loop
            // sets EN to not selected, and this line sets the FR2 row to selected. If two views
            // had that id, only the one findViewById returns is changed.
            v.setSelected(!othersSelected);
        }
    }

    @Override
    public void onClick(View v) {
        // Every subs_ case runs the same two steps. The arrow views registered in onCreate have
        // ids that no case matches, so they fall through to default and tapping them changes
        // nothing.
        switch (v.getId()) {
            case R.id.subs_ar:
                // Stores the tapped row's tag, which createOptionView set to its code, so the
                // stored default is the same string that onCreate later switches on to restore the
                // highlight. The highlight moves only after this call returns, so if
                // setDefaultLanguage throws, the highlight is left unchanged.
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                // Passing false clears the highlight on every other option and sets it on the
                // tapped one. Example: with EN highlighted, tapping FR2 stores "FR2", clears EN
                // and highlights FR2.
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ca:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_cn:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_cs:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_da:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_de:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_el:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_en:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_es:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_fi:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_fr:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_he:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_hi:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_hu:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_id:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_it:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ja:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ko:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ms:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_nl:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_no:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_pl:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_pp:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_pt:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ru:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_sk:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_sv:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_th:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_tr:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_vi:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_zh:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            // Ids for codes ending in 2 are handled the same way. The tag, not the case label,
            // supplies the stored code, so tapping the AR2 row stores "AR2", not "AR".
            case R.id.subs_ar2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ca2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_cn2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_cs2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_da2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_de2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_el2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_en2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_es2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_fi2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_fr2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_he2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_hi2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_hu2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_id2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_it2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ja2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ko2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ms2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_nl2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_no2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_pl2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_pp2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_pt2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_ru2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_sk2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_sv2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_th2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_tr2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_vi2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            case R.id.subs_zh2:
                LanguageManager.getInstance().setDefaultLanguage((String) v.getTag());
                setOptionSelected(optionViews, false, v.getId());
                break;
            // Taps from views whose ids are not among the subs_ ids, including the two arrows, end
            // here and change neither the stored language nor the highlight.
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called first, as Activity requires of subclasses that override onCreate; without this
        // call the framework throws SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below and before addLanguageOption, which looks up
        // languages_list in this layout.
        setContentView(R.layout.activity_language);

        // Both arrows use the activity as their listener, but onClick has no case for their ids.
        // These lines also require activity_language to contain views with these ids, since a
        // missing one makes findViewById return null and the call throw.
        findViewById(R.id.left_arrow).setOnClickListener(this);
        findViewById(R.id.right_arrow).setOnClickListener(this);

        // The returned list replaces the field. Its order sets the order of rows on screen,
        // because each addLanguageOption call appends.
        languageCodes = LanguageManager.getInstance().getCodes();
        // A null list leaves the screen without options. The highlight step below still runs and,
        // finding no view with the stored id, highlights nothing.
        if (languageCodes != null) {
            for (String languageCode : languageCodes) {
                // Each code is handled on its own; an unknown code is skipped by
                // addLanguageOption's default branch, so the loop continues with the rest.
                addLanguageOption(languageCode);
            }
        }

        // Read only after all rows exist, because setOptionSelected needs optionViews filled and
        // the target view present in the hierarchy. If this step ran before the rows were added,
        // it would find no view and no highlight would be set.
        String currentLanguage = LanguageManager.getInstance().getDefaultLanguage();
        // A String switch on null throws NullPointerException, so a missing default skips the
        // highlight and leaves every row in the state the layout gave it.
        if (currentLanguage != null) {
            // Maps the stored code to the same id that addLanguageOption gave its row. The names
            // and ids here must match those in addLanguageOption and onClick.
            switch (currentLanguage) {
                // Example: a stored default of "AR" highlights the row with id subs_ar if "AR" was
                // among the codes. If it was not, no view has that id and nothing is highlighted.
                case "AR":
                    setOptionSelected(optionViews, false, R.id.subs_ar);
                    break;
                case "CA":
                    setOptionSelected(optionViews, false, R.id.subs_ca);
                    break;
                case "CN":
                    setOptionSelected(optionViews, false, R.id.subs_cn);
                    break;
                case "CS":
                    setOptionSelected(optionViews, false, R.id.subs_cs);
                    break;
                case "DA":
                    setOptionSelected(optionViews, false, R.id.subs_da);
                    break;
                case "DE":
                    setOptionSelected(optionViews, false, R.id.subs_de);
                    break;
                case "EL":
                    setOptionSelected(optionViews, false, R.id.subs_el);
                    break;
                case "EN":
                    setOptionSelected(optionViews, false, R.id.subs_en);
                    break;
                case "ES":
                    setOptionSelected(optionViews, false, R.id.subs_es);
                    break;
                case "FI":
                    setOptionSelected(optionViews, false, R.id.subs_fi);
                    break;
                case "FR":
                    setOptionSelected(optionViews, false, R.id.subs_fr);
                    break;
                case "HE":
                    setOptionSelected(optionViews, false, R.id.subs_he);
                    break;
                case "HI":
                    setOptionSelected(optionViews, false, R.id.subs_hi);
                    break;
                case "HU":
                    setOptionSelected(optionViews, false, R.id.subs_hu);
                    break;
                case "ID":
                    setOptionSelected(optionViews, false, R.id.subs_id);
                    break;
                case "IT":
                    setOptionSelected(optionViews, false, R.id.subs_it);
                    break;
                case "JA":
                    setOptionSelected(optionViews, false, R.id.subs_ja);
                    break;
                case "KO":
                    setOptionSelected(optionViews, false, R.id.subs_ko);
                    break;
                case "MS":
                    setOptionSelected(optionViews, false, R.id.subs_ms);
                    break;
                case "NL":
                    setOptionSelected(optionViews, false, R.id.subs_nl);
                    break;
                case "NO":
                    setOptionSelected(optionViews, false, R.id.subs_no);
                    break;
                case "PL":
                    setOptionSelected(optionViews, false, R.id.subs_pl);
                    break;
                case "PP":
                    setOptionSelected(optionViews, false, R.id.subs_pp);
                    break;
                case "PT":
                    setOptionSelected(optionViews, false, R.id.subs_pt);
                    break;
                case "RU":
                    setOptionSelected(optionViews, false, R.id.subs_ru);
                    break;
                case "SK":
                    setOptionSelected(optionViews, false, R.id.subs_sk);
                    break;
                case "SV":
                    setOptionSelected(optionViews, false, R.id.subs_sv);
                    break;
                case "TH":
                    setOptionSelected(optionViews, false, R.id.subs_th);
                    break;
                case "TR":
                    setOptionSelected(optionViews, false, R.id.subs_tr);
                    break;
                case "VI":
                    setOptionSelected(optionViews, false, R.id.subs_vi);
                    break;
                case "ZH":
                    setOptionSelected(optionViews, false, R.id.subs_zh);
                    break;
                // Codes ending in 2 restore to their own ids, so a stored "AR2" highlights the AR2
                // row and leaves any AR row cleared.
                case "AR2":
                    setOptionSelected(optionViews, false, R.id.subs_ar2);
                    break;
                case "CA2":
                    setOptionSelected(optionViews, false, R.id.subs_ca2);
                    break;
                case "CN2":
                    setOptionSelected(optionViews, false, R.id.subs_cn2);
                    break;
                case "CS2":
                    setOptionSelected(optionViews, false, R.id.subs_cs2);
                    break;
                case "DA2":
                    setOptionSelected(optionViews, false, R.id.subs_da2);
                    break;
                case "DE2":
                    setOptionSelected(optionViews, false, R.id.subs_de2);
                    break;
                case "EL2":
                    setOptionSelected(optionViews, false, R.id.subs_el2);
                    break;
                case "EN2":
                    setOptionSelected(optionViews, false, R.id.subs_en2);
                    break;
                case "ES2":
                    setOptionSelected(optionViews, false, R.id.subs_es2);
                    break;
                case "FI2":
                    setOptionSelected(optionViews, false, R.id.subs_fi2);
                    break;
                case "FR2":
                    setOptionSelected(optionViews, false, R.id.subs_fr2);
                    break;
                case "HE2":
                    setOptionSelected(optionViews, false, R.id.subs_he2);
                    break;
                case "HI2":
                    setOptionSelected(optionViews, false, R.id.subs_hi2);
                    break;
                case "HU2":
                    setOptionSelected(optionViews, false, R.id.subs_hu2);
                    break;
                case "ID2":
                    setOptionSelected(optionViews, false, R.id.subs_id2);
                    break;
                case "IT2":
                    setOptionSelected(optionViews, false, R.id.subs_it2);
                    break;
                case "JA2":
                    setOptionSelected(optionViews, false, R.id.subs_ja2);
                    break;
                case "KO2":
                    setOptionSelected(optionViews, false, R.id.subs_ko2);
                    break;
                case "MS2":
                    setOptionSelected(optionViews, false, R.id.subs_ms2);
                    break;
                case "NL2":
                    setOptionSelected(optionViews, false, R.id.subs_nl2);
                    break;
                case "NO2":
                    setOptionSelected(optionViews, false, R.id.subs_no2);
                    break;
                case "PL2":
                    setOptionSelected(optionViews, false, R.id.subs_pl2);
                    break;
                case "PP2":
                    setOptionSelected(optionViews, false, R.id.subs_pp2);
                    break;
                case "PT2":
                    setOptionSelected(optionViews, false, R.id.subs_pt2);
                    break;
                case "RU2":
                    setOptionSelected(optionViews, false, R.id.subs_ru2);
                    break;
                case "SK2":
                    setOptionSelected(optionViews, false, R.id.subs_sk2);
                    break;
                case "SV2":
                    setOptionSelected(optionViews, false, R.id.subs_sv2);
                    break;
                case "TH2":
                    setOptionSelected(optionViews, false, R.id.subs_th2);
                    break;
                case "TR2":
                    setOptionSelected(optionViews, false, R.id.subs_tr2);
                    break;
                case "VI2":
                    setOptionSelected(optionViews, false, R.id.subs_vi2);
                    break;
                case "ZH2":
                    setOptionSelected(optionViews, false, R.id.subs_zh2);
                    break;
                // A stored code not listed above, including one that differs only in case, leaves
                // every row in the state the layout gave it.
                default:
                    break;
            }
        }
    }
}
