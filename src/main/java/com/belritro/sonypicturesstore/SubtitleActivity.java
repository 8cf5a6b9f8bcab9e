/*
 * Lets the user choose how subtitles look and which subtitle language is used. Each choice is
 * shown on a preview text view and saved through SecureStore. onCreate wires the layout, builds
 * one option per language from LanguageManager, then calls restoreSelections, which replays every
 * stored value through the select methods that clicks also use. Each select method stores the
 * value, highlights its option with updateSelection and restyles the preview. The field
 * borderColor is written by selectBorderColor and read by selectBorderAlpha, so a border color
 * must be chosen before its opacity is applied.
 */
package com.belritro.sonypicturesstore;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.LanguageManager;
import com.belritro.sonypicturesstore.analytics.SecureStore;
import com.belritro.sonypicturesstore.model.Subtitle;
import com.belritro.ultra720.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every option, tab button and generated language view. All input
 * therefore reaches onClick and is routed by view id, with no separate listener per view.
 */
public class SubtitleActivity extends Activity implements View.OnClickListener
{
    /**
     * Holds the subs_test view that every select method restyles. It must be assigned in onCreate
     * before initOptionViews or restoreSelections run, because both end up in select methods that
     * use it.
     */
    private TextView subtitlePreview;
    /**
     * Holds the base border color last chosen in selectBorderColor: one of the eight Color
     * constants or Color.TRANSPARENT. selectBorderAlpha passes it to getColorWithAlpha. Until a
     * border color is selected it stays 0, the same int as transparent.
     */
    private int borderColor;
    /**
     * Holds the subtitle entries offered on this screen. onCreate replaces this empty list with
     * the one from LanguageManager, and initOptionViews turns each entry into a language option.
     */
    private ArrayList<Subtitle> subtitleLanguages = new ArrayList<Subtitle>();
    /**
     * Holds the generated language option views in creation order. They form the selection group
     * when one language is highlighted, both on click and on restore.
     */
    private ArrayList<TextView> languageViews = new ArrayList<TextView>();

    // Maps a base border color and an opacity option to the matching translucent color resource
    private int getColorWithAlpha(int color, int id)
    {
        // The result starts as the base color, so any pairing not listed below comes back
        // unchanged. For example, Color.TRANSPARENT with brfifty returns 0, which gives a
        // transparent stroke.
        int result = color;

        // The zero option is checked first and wins for every base color. It returns 0, the same
        // int as Color.TRANSPARENT, without looking at the color at all.
        if(id == R.id.brzero)
        {
            result = 0;
        }
        else if(color == Color.WHITE && id == R.id.brhundred)
        {
            // Each pair of base color and opacity option reads a matching color resource. For
            // example, Color.RED with brfifty returns R.color.red_50. The translucent variants
            // come from resources, so no alpha is computed in code, and even brhundred resolves
            // through a _100 resource.
            result = getResources().getColor(R.color.white_100);
        }
        else if(color == Color.WHITE && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.white_75);
        }
        else if(color == Color.WHITE && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.white_50);
        }
        else if(color == Color.WHITE && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.white_25);
        }
        else if(color == Color.BLACK && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.black_100);
        }
        else if(color == Color.BLACK && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.black_75);
        }
        else if(color == Color.BLACK && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.black_50);
        }
        else if(color == Color.BLACK && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.black_25);
        }
        else if(color == Color.RED && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.red_100);
        }
        else if(color == Color.RED && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.red_75);
        }
        else if(color == Color.RED && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.red_50);
        }
        else if(color == Color.RED && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.red_25);
        }
        else if(color == Color.GREEN && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.green_100);
        }
        else if(color == Color.GREEN && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.green_75);
        }
        else if(color == Color.GREEN && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.green_50);
        }
        else if(color == Color.GREEN && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.green_25);
        }
        else if(color == Color.BLUE && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.blue_100);
        }
        else if(color == Color.BLUE && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.blue_75);
        }
        else if(color == Color.BLUE && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.blue_50);
        }
        else if(color == Color.BLUE && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.blue_25);
        }
        else if(color == Color.YELLOW && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.yellow_100);
        }
        else if(color == Color.YELLOW && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.yellow_75);
        }
        else if(color == Color.YELLOW && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.yellow_50);
        }
        else if(color == Color.YELLOW && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.yellow_25);
        }
        else if(color == Color.MAGENTA && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.magenta_100);
        }
        else if(color == Color.MAGENTA && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.magenta_75);
        }
        else if(color == Color.MAGENTA && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.magenta_50);
        }
        else if(color == Color.MAGENTA && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.magenta_25);
        }
        else if(color == Color.CYAN && id == R.id.brhundred)
        {
            result = getResources().getColor(R.color.cyan_100);
        }
        else if(color == Color.CYAN && id == R.id.brseventyfive)
        {
            result = getResources().getColor(R.color.cyan_75);
        }
        else if(color == Color.CYAN && id == R.id.brfifty)
        {
            result = getResources().getColor(R.color.cyan_50);
        }
        else if(color == Color.CYAN && id == R.id.brtwentyfive)
        {
            result = getResources().getColor(R.color.cyan_25);
        }

        // Only brzero and the four percentage ids combined with one of the eight listed base
        // colors change the value returned here. Any other id, or any other base color, passes
        // through as given.
        return result;
    }

    /**
     * Inflates and wires one language option. The text is the display name and the tag carries the
     * upper-case code that onClick hands to LanguageManager. The id is the fixed subs_xx id that
     * restoreSelections and updateSelection use to find the view.
     */
    private TextView createLanguageOption(Context context, String tag, String language, int id)
    {
        // Inflating with a null parent means the root's layout_ attributes are not applied here.
        // The view gets default layout params when addLanguageOption adds it to the container.
        TextView option = (TextView)LayoutInflater.from(this).inflate(R.layout.view_lang_setting_option, null);

        option.setText(language);
        // onClick casts the tag straight back to String, so the tag must stay a String value.
        option.setTag(tag);
        // Setting the id lets findViewById and updateSelection reach this generated view exactly
        // like a view declared in the layout.
        option.setId(id);
        // The activity is the listener, so a tap lands in the subs_xx cases of onClick.
        option.setOnClickListener(this);

        return option;
    }

    /**
     * Adds a selectable option for one subtitle code to the subtitles_list container and to
     * languageViews. The code is upper-cased before matching, so "en" and "EN" both add the EN
     * option. A code with no case, for example "XX", adds nothing and leaves both the container
     * and the list unchanged.
     */
    private void addLanguageOption(String language)
    {
        TextView languageButton;
        // The container is looked up again on each call. It must exist in activity_subtitle, or
        // the addView calls below fail on null.
        LinearLayout subtitlesList = (LinearLayout)findViewById(R.id.subtitles_list);
        // Display names are taken by position from the languages array. It must hold at least 31
        // entries, in the same order as the cases below: index 0 is AR, 7 is EN and 30 is ZH.
        // Reordering either the array or the cases mislabels options.
        String[] options = getResources().getStringArray(R.array.languages);

        // Because the switch runs on the upper-cased code, the tag passed on is also upper-case.
        // That is the form restoreSelections compares the selected language against.
        switch(language.toUpperCase())
        {
            case "AR":
                // Every case repeats the same three steps. It builds the view, attaches it so
                // findViewById can locate it by id, and records it so updateSelection can clear it
                // when another language is chosen.
                languageButton = createLanguageOption(this, language.toUpperCase(), options[0], R.id.subs_ar);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "CA":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[1], R.id.subs_ca);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "CN":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[2], R.id.subs_cn);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "CS":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[3], R.id.subs_cs);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "DA":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[4], R.id.subs_da);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "DE":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[5], R.id.subs_de);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "EL":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[6], R.id.subs_el);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "EN":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[7], R.id.subs_en);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "ES":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[8], R.id.subs_es);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "FI":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[9], R.id.subs_fi);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "FR":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[10], R.id.subs_fr);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "HE":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[11], R.id.subs_he);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "HI":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[12], R.id.subs_hi);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "HU":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[13], R.id.subs_hu);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "ID":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[14], R.id.subs_id);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "IT":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[15], R.id.subs_it);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "JA":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[16], R.id.subs_ja);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "KO":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[17], R.id.subs_ko);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "MS":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[18], R.id.subs_ms);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "NL":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[19], R.id.subs_nl);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "NO":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[20], R.id.subs_no);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "PL":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[21], R.id.subs_pl);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "PP":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[22], R.id.subs_pp);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "PT":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[23], R.id.subs_pt);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "RU":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[24], R.id.subs_ru);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "SK":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[25], R.id.subs_sk);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "SV":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[26], R.id.subs_sv);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "TH":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[27], R.id.subs_th);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "TR":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[28], R.id.subs_tr);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "VI":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[29], R.id.subs_vi);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
            case "ZH":
                languageButton = createLanguageOption(this, language.toUpperCase(), options[30], R.id.subs_zh);
                subtitlesList.addView(languageButton);
                languageViews.add(languageButton);
                break;
        }
    }

    /**
     * Replays each stored setting through the same select methods that clicks use, so on opening
     * the highlights, the preview and the stored values agree. Since each select call also writes
     * its value back, any unrecognized stored value is overwritten by the fallback option it maps
     * to.
     */
    private void restoreSelections()
    {
        // The stored on/off flag decides which toggle view is highlighted. The flag is also pushed
        // into LanguageManager through selectSubtitlesEnabled.
        boolean enabled = SecureStore.getBooleanPref(this, "SUBTITLES_ENABLED");
        selectSubtitlesEnabled(enabled ? R.id.subs_on : R.id.subs_off);

        // Text colors are stored as ARGB ints from Color. A value that matches none of the eight
        // constants, such as a custom color, falls back to white.
        int color = SecureStore.getIntPref(this, "SUBTITLES_TEXT_COLOR");
        if(color == Color.WHITE)
        {
            selectTextColor(R.id.white);
        }
        else if(color == Color.BLACK)
        {
            selectTextColor(R.id.black);
        }
        else if(color == Color.RED)
        {
            selectTextColor(R.id.red);
        }
        else if(color == Color.GREEN)
        {
            selectTextColor(R.id.green);
        }
        else if(color == Color.BLUE)
        {
            selectTextColor(R.id.blue);
        }
        else if(color == Color.YELLOW)
        {
            selectTextColor(R.id.yellow);
        }
        else if(color == Color.MAGENTA)
        {
            selectTextColor(R.id.magenta);
        }
        else if(color == Color.CYAN)
        {
            selectTextColor(R.id.cyan);
        }
        else
        {
            selectTextColor(R.id.white);
        }

        // Sizes are compared with == on floats. This works because selectTextSize stores only the
        // exact values 28, 10, 14, 16, 20 and 36. Any other value, for example 18, restores the
        // default option of 28.
        float size = SecureStore.getFloatPref(this, "SUBTITLES_TEXT_SIZE");
        if(size == 28)
        {
            selectTextSize(R.id.default_size);
        }
        else if(size == 10)
        {
            selectTextSize(R.id.ten);
        }
        else if(size == 14)
        {
            selectTextSize(R.id.fourteen);
        }
        else if(size == 16)
        {
            selectTextSize(R.id.sixteen);
        }
        else if(size == 20)
        {
            selectTextSize(R.id.twenty);
        }
        else if(size == 36)
        {
            selectTextSize(R.id.thirtysix);
        }
        else
        {
            selectTextSize(R.id.default_size);
        }

        // The stored int is an EdgeStyle ordinal, so it must lie in 0..4; values()[edgeStyle]
        // throws ArrayIndexOutOfBoundsException for anything else. For example, 1 restores
        // DropShadow and 4 restores Uniform. Every valid ordinal has a branch here.
        int edgeStyle = SecureStore.getIntPref(this, "SUBTITLES_EDGE_STYLE");
        EdgeStyle style = EdgeStyle.values()[edgeStyle];
        if(style == EdgeStyle.DropShadow)
        {
            selectEdgeStyle(R.id.drop_shadow);
        }
        else if(style == EdgeStyle.Depressed)
        {
            selectEdgeStyle(R.id.depressed);
        }
        else if(style == EdgeStyle.Raised)
        {
            selectEdgeStyle(R.id.raised);
        }
        else if(style == EdgeStyle.Uniform)
        {
            selectEdgeStyle(R.id.uniform);
        }
        else if(style == EdgeStyle.None)
        {
            selectEdgeStyle(R.id.none);
        }

        // Text opacity is stored on a 0..255 scale. The values 255, 190, 128, 65 and 1 map back to
        // the 100, 75, 50, 25 and 0 percent options, the same numbers selectTextAlpha writes. Any
        // other number restores 100 percent.
        int textAlpha = SecureStore.getIntPref(this, "SUBTITLES_TEXT_ALPHA");
        if(textAlpha == 255)
        {
            selectTextAlpha(R.id.hundred);
        }
        else if(textAlpha == 190)
        {
            selectTextAlpha(R.id.seventyfive);
        }
        else if(textAlpha == 128)
        {
            selectTextAlpha(R.id.fifty);
        }
        else if(textAlpha == 65)
        {
            selectTextAlpha(R.id.twentyfive);
        }
        else if(textAlpha == 1)
        {
            selectTextAlpha(R.id.zero);
        }
        else
        {
            selectTextAlpha(R.id.hundred);
        }

        // Fonts follow the same ordinal rule as the edge style. Values 0..4 index FontFamily, so 3
        // restores Sans, and a value outside that range throws before any branch runs.
        int fontFam = SecureStore.getIntPref(this, "SUBTITLES_FONT");
        FontFamily fontFamily = FontFamily.values()[fontFam];
        if(fontFamily == FontFamily.Sans)
        {
            selectFont(R.id.sans);
        }
        else if(fontFamily == FontFamily.Arial)
        {
            selectFont(R.id.arial);
        }
        else if(fontFamily == FontFamily.ComicSans)
        {
            selectFont(R.id.comic_sans);
        }
        else if(fontFamily == FontFamily.Courier)
        {
            selectFont(R.id.courier);
        }
        else if(fontFamily == FontFamily.TimesNewRoman)
        {
            selectFont(R.id.times_new_roman);
        }

        // A background that is off is stored as Color.TRANSPARENT, which is tested first. Unknown
        // colors also land on the off option, which then stores Color.TRANSPARENT again.
        int bgColor = SecureStore.getIntPref(this, "SUBTITLES_BG_COLOR");
        if(bgColor == Color.TRANSPARENT)
        {
            selectBgColor(R.id.bgoff);
        }
        else if(bgColor == Color.WHITE)
        {
            selectBgColor(R.id.bgwhite);
        }
        else if(bgColor == Color.BLACK)
        {
            selectBgColor(R.id.bgblack);
        }
        else if(bgColor == Color.RED)
        {
            selectBgColor(R.id.bgred);
        }
        else if(bgColor == Color.GREEN)
        {
            selectBgColor(R.id.bggreen);
        }
        else if(bgColor == Color.BLUE)
        {
            selectBgColor(R.id.bgblue);
        }
        else if(bgColor == Color.YELLOW)
        {
            selectBgColor(R.id.bgyellow);
        }
        else if(bgColor == Color.MAGENTA)
        {
            selectBgColor(R.id.bgmagenta);
        }
        else if(bgColor == Color.CYAN)
        {
            selectBgColor(R.id.bgcyan);
        }
        else
        {
            selectBgColor(R.id.bgoff);
        }

        // Border color is restored before border opacity because selectBorderColor sets the
        // borderColor field that selectBorderAlpha reads below. If these blocks were swapped, the
        // stroke would be tinted from whatever borderColor held before, 0 on a fresh screen.
        int bdColor = SecureStore.getIntPref(this, "SUBTITLES_BORDER_COLOR");
        if(bdColor == Color.TRANSPARENT)
        {
            selectBorderColor(R.id.broff);
        }
        else if(bdColor == Color.WHITE)
        {
            selectBorderColor(R.id.brwhite);
        }
        else if(bdColor == Color.BLACK)
        {
            selectBorderColor(R.id.brblack);
        }
        else if(bdColor == Color.RED)
        {
            selectBorderColor(R.id.brred);
        }
        else if(bdColor == Color.GREEN)
        {
            selectBorderColor(R.id.brgreen);
        }
        else if(bdColor == Color.BLUE)
        {
            selectBorderColor(R.id.brblue);
        }
        else if(bdColor == Color.YELLOW)
        {
            selectBorderColor(R.id.bryellow);
        }
        else if(bdColor == Color.MAGENTA)
        {
            selectBorderColor(R.id.brmagenta);
        }
        else if(bdColor == Color.CYAN)
        {
            selectBorderColor(R.id.brcyan);
        }
        else
        {
            selectBorderColor(R.id.broff);
        }

        // Background opacity uses the same five stored numbers as text opacity. A stored 1 selects
        // the 0 percent option, which draws the background with alpha 0. Unknown values fall back
        // to 100 percent.
        int bgA = SecureStore.getIntPref(this, "SUBTITLES_BG_ALPHA");
        if(bgA == 255)
        {
            selectBgAlpha(R.id.bghundred);
        }
        else if(bgA == 190)
        {
            selectBgAlpha(R.id.bgseventyfive);
        }
        else if(bgA == 128)
        {
            selectBgAlpha(R.id.bgfifty);
        }
        else if(bgA == 65)
        {
            selectBgAlpha(R.id.bgtwentyfive);
        }
        else if(bgA == 1)
        {
            selectBgAlpha(R.id.bgzero);
        }
        else
        {
            selectBgAlpha(R.id.bghundred);
        }

        // By this point borderColor is already set. For example, with Color.BLUE, a stored 128
        // selects brfifty and strokes the border with R.color.blue_50.
        int bdA = SecureStore.getIntPref(this, "SUBTITLES_BORDER_ALPHA");
        if(bdA == 255)
        {
            selectBorderAlpha(R.id.brhundred);
        }
        else if(bdA == 190)
        {
            selectBorderAlpha(R.id.brseventyfive);
        }
        else if(bdA == 128)
        {
            selectBorderAlpha(R.id.brfifty);
        }
        else if(bdA == 65)
        {
            selectBorderAlpha(R.id.brtwentyfive);
        }
        else if(bdA == 1)
        {
            selectBorderAlpha(R.id.brzero);
        }
        else
        {
            selectBorderAlpha(R.id.brhundred);
        }

        // The selected language is matched case-sensitively against upper-case codes, the form
        // createLanguageOption puts in each tag. A null or unlisted code leaves every language
        // option in its current state.
        String language = LanguageManager.getInstance().getSelectedLanguage();

        if(language != null)
        {
            switch (language)
            {
                case "AR":
                    // Selecting by id relies on initOptionViews having added the language views
                    // first. If this title has no view for the code, findViewById finds nothing,
                    // so updateSelection only clears the other languages.
                    updateSelection(languageViews, false, R.id.subs_ar);
                    break;
                case "CA":
                    updateSelection(languageViews, false, R.id.subs_ca);
                    break;
                case "CN":
                    updateSelection(languageViews, false, R.id.subs_cn);
                    break;
                case "CS":
                    updateSelection(languageViews, false, R.id.subs_cs);
                    break;
                case "DA":
                    updateSelection(languageViews, false, R.id.subs_da);
                    break;
                case "DE":
                    updateSelection(languageViews, false, R.id.subs_de);
                    break;
                case "EL":
                    updateSelection(languageViews, false, R.id.subs_el);
                    break;
                case "EN":
                    updateSelection(languageViews, false, R.id.subs_en);
                    break;
                case "ES":
                    updateSelection(languageViews, false, R.id.subs_es);
                    break;
                case "FI":
                    updateSelection(languageViews, false, R.id.subs_fi);
                    break;
                case "FR":
                    updateSelection(languageViews, false, R.id.subs_fr);
                    break;
                case "HE":
                    updateSelection(languageViews, false, R.id.subs_he);
                    break;
                case "HI":
                    updateSelection(languageViews, false, R.id.subs_hi);
                    break;
                case "HU":
                    updateSelection(languageViews, false, R.id.subs_hu);
                    break;
                case "ID":
                    updateSelection(languageViews, false, R.id.subs_id);
                    break;
                case "IT":
                    updateSelection(languageViews, false, R.id.subs_it);
                    break;
                case "JA":
                    updateSelection(languageViews, false, R.id.subs_ja);
                    break;
                case "KO":
                    updateSelection(languageViews, false, R.id.subs_ko);
                    break;
                case "MS":
                    updateSelection(languageViews, false, R.id.subs_ms);
                    break;
                case "NL":
                    updateSelection(languageViews, false, R.id.subs_nl);
                    break;
                case "NO":
                    updateSelection(languageViews, false, R.id.subs_no);
                    break;
                case "PL":
                    updateSelection(languageViews, false, R.id.subs_pl);
                    break;
                case "PP":
                    updateSelection(languageViews, false, R.id.subs_pp);
                    break;
                case "PT":
                    updateSelection(languageViews, false, R.id.subs_pt);
                    break;
                case "RU":
                    updateSelection(languageViews, false, R.id.subs_ru);
                    break;
                case "SK":
                    updateSelection(languageViews, false, R.id.subs_sk);
                    break;
                case "SV":
                    updateSelection(languageViews, false, R.id.subs_sv);
                    break;
                case "TH":
                    updateSelection(languageViews, false, R.id.subs_th);
                    break;
                case "TR":
                    updateSelection(languageViews, false, R.id.subs_tr);
                    break;
                case "VI":
                    updateSelection(languageViews, false, R.id.subs_vi);
                    break;
                case "ZH":
                    updateSelection(languageViews, false, R.id.subs_zh);
                    break;
            }
        }
    }

    /**
     * Labels and wires every fixed option view, then builds the language options. It must run
     * before restoreSelections so that labels, listeners and language views exist when stored
     * choices are highlighted.
     */
    private void initOptionViews()
    {
        setupToggleButtons();
        setupColorOptions();
        setupTextSizeOptions();
        setupEdgeStyleOptions();
        setupTextOpacityOptions();
        setupFontOptions();
        setupBgColorOptions();
        setupBorderColorOptions();
        setupBgOpacityOptions();
        setupBorderOpacityOptions();

        // This check covers LanguageManager returning null. An empty list simply adds no language
        // options.
        if(subtitleLanguages != null)
        {
            for(Subtitle subtitle : subtitleLanguages)
            {
                // Only the language code of each Subtitle is used here. List order becomes the
                // display order of the options in the container.
                addLanguageOption(subtitle.getLanguage());
            }
        }
    }

    /**
     * Each setup method takes labels by index from a string array and attaches this activity as
     * the listener. The array order must match the view order used here, and an array shorter than
     * the views throws ArrayIndexOutOfBoundsException. For text colors, index 0 labels white and 7
     * labels cyan.
     */
    private void setupColorOptions()
    {
        String[] options = getResources().getStringArray(R.array.color_options);

        TextView white = (TextView)findViewById(R.id.white);
        white.setText(options[0]);
        white.setOnClickListener(this);

        TextView black = (TextView)findViewById(R.id.black);
        black.setText(options[1]);
        black.setOnClickListener(this);

        TextView red = (TextView)findViewById(R.id.red);
        red.setText(options[2]);
        red.setOnClickListener(this);

        TextView green = (TextView)findViewById(R.id.green);
        green.setText(options[3]);
        green.setOnClickListener(this);

        TextView blue = (TextView)findViewById(R.id.blue);
        blue.setText(options[4]);
        blue.setOnClickListener(this);

        TextView yellow = (TextView)findViewById(R.id.yellow);
        yellow.setText(options[5]);
        yellow.setOnClickListener(this);

        TextView magenta = (TextView)findViewById(R.id.magenta);
        magenta.setText(options[6]);
        magenta.setOnClickListener(this);

        TextView cyan = (TextView)findViewById(R.id.cyan);
        cyan.setText(options[7]);
        cyan.setOnClickListener(this);
    }

    /**
     * Labels follow the text_sizes order. Index 0 is the default option (28 sp), followed by 10,
     * 14, 16, 20 and 36.
     */
    private void setupTextSizeOptions()
    {

        String[] options = getResources().getStringArray(R.array.text_sizes);

        TextView defaultSize = (TextView)findViewById(R.id.default_size);
        defaultSize.setText(options[0]);
        defaultSize.setOnClickListener(this);

        TextView ten = (TextView)findViewById(R.id.ten);
        ten.setText(options[1]);
        ten.setOnClickListener(this);

        TextView fourteen = (TextView)findViewById(R.id.fourteen);
        fourteen.setText(options[2]);
        fourteen.setOnClickListener(this);

        TextView sixteen = (TextView)findViewById(R.id.sixteen);
        sixteen.setText(options[3]);
        sixteen.setOnClickListener(this);

        TextView twenty = (TextView)findViewById(R.id.twenty);
        twenty.setText(options[4]);
        twenty.setOnClickListener(this);

        TextView thirtysix = (TextView)findViewById(R.id.thirtysix);
        thirtysix.setText(options[5]);
        thirtysix.setOnClickListener(this);
    }

    /**
     * Index 0 labels the 100 percent option and index 4 the 0 percent option. This is the same
     * order in which restoreSelections tests the stored alphas 255, 190, 128, 65 and 1.
     */
    private void setupTextOpacityOptions()
    {

        String[] options = getResources().getStringArray(R.array.text_opacity);

        TextView hundred = (TextView)findViewById(R.id.hundred);
        hundred.setText(options[0]);
        hundred.setOnClickListener(this);

        TextView seventyFive = (TextView)findViewById(R.id.seventyfive);
        seventyFive.setText(options[1]);
        seventyFive.setOnClickListener(this);

        TextView fifty = (TextView)findViewById(R.id.fifty);
        fifty.setText(options[2]);
        fifty.setOnClickListener(this);

        TextView twentyFive = (TextView)findViewById(R.id.twentyfive);
        twentyFive.setText(options[3]);
        twentyFive.setOnClickListener(this);

        TextView zero = (TextView)findViewById(R.id.zero);
        zero.setText(options[4]);
        zero.setOnClickListener(this);
    }

    /**
     * Font labels are read in FontFamily order, ComicSans first and Courier last. The click
     * mapping goes by view id, though, not by label index.
     */
    private void setupFontOptions()
    {

        String[] options = getResources().getStringArray(R.array.font_family);

        TextView comicSans = (TextView)findViewById(R.id.comic_sans);
        comicSans.setText(options[0]);
        comicSans.setOnClickListener(this);

        TextView timesNewRoman = (TextView)findViewById(R.id.times_new_roman);
        timesNewRoman.setText(options[1]);
        timesNewRoman.setOnClickListener(this);

        TextView arial = (TextView)findViewById(R.id.arial);
        arial.setText(options[2]);
        arial.setOnClickListener(this);

        TextView sans = (TextView)findViewById(R.id.sans);
        sans.setText(options[3]);
        sans.setOnClickListener(this);

        TextView courier = (TextView)findViewById(R.id.courier);
        courier.setText(options[4]);
        courier.setOnClickListener(this);
    }

    /**
     * The eight colors take indexes 0..7, and the off option takes the last label, index 8.
     */
    private void setupBgColorOptions()
    {

        String[] options = getResources().getStringArray(R.array.bg_color);

        TextView white = (TextView)findViewById(R.id.bgwhite);
        white.setText(options[0]);
        white.setOnClickListener(this);

        TextView black = (TextView)findViewById(R.id.bgblack);
        black.setText(options[1]);
        black.setOnClickListener(this);

        TextView red = (TextView)findViewById(R.id.bgred);
        red.setText(options[2]);
        red.setOnClickListener(this);

        TextView green = (TextView)findViewById(R.id.bggreen);
        green.setText(options[3]);
        green.setOnClickListener(this);

        TextView blue = (TextView)findViewById(R.id.bgblue);
        blue.setText(options[4]);
        blue.setOnClickListener(this);

        TextView yellow = (TextView)findViewById(R.id.bgyellow);
        yellow.setText(options[5]);
        yellow.setOnClickListener(this);

        TextView magenta = (TextView)findViewById(R.id.bgmagenta);
        magenta.setText(options[6]);
        magenta.setOnClickListener(this);

        TextView cyan = (TextView)findViewById(R.id.bgcyan);
        cyan.setText(options[7]);
        cyan.setOnClickListener(this);

        TextView off = (TextView)findViewById(R.id.bgoff);
        off.setText(options[8]);
        off.setOnClickListener(this);
    }

    /**
     * Border colors use the same nine-entry layout as the background colors, with off at index 8.
     */
    private void setupBorderColorOptions()
    {
        String[] options = getResources().getStringArray(R.array.border_color);

        TextView white = (TextView)findViewById(R.id.brwhite);
        white.setText(options[0]);
        white.setOnClickListener(this);

        TextView black = (TextView)findViewById(R.id.brblack);
        black.setText(options[1]);
        black.setOnClickListener(this);

        TextView red = (TextView)findViewById(R.id.brred);
        red.setText(options[2]);
        red.setOnClickListener(this);

        TextView green = (TextView)findViewById(R.id.brgreen);
        green.setText(options[3]);
        green.setOnClickListener(this);

        TextView blue = (TextView)findViewById(R.id.brblue);
        blue.setText(options[4]);
        blue.setOnClickListener(this);

        TextView yellow = (TextView)findViewById(R.id.bryellow);
        yellow.setText(options[5]);
        yellow.setOnClickListener(this);

        TextView magenta = (TextView)findViewById(R.id.brmagenta);
        magenta.setText(options[6]);
        magenta.setOnClickListener(this);

        TextView cyan = (TextView)findViewById(R.id.brcyan);
        cyan.setText(options[7]);
        cyan.setOnClickListener(this);

        TextView off = (TextView)findViewById(R.id.broff);
        off.setText(options[8]);
        off.setOnClickListener(this);
    }

    /**
     * Takes five labels from bg_opacity, highest opacity first, matching the order of the
     * background alpha values in restoreSelections.
     */
    private void setupBgOpacityOptions()
    {
        String[] options = getResources().getStringArray(R.array.bg_opacity);

        TextView hundred = (TextView)findViewById(R.id.bghundred);
        hundred.setText(options[0]);
        hundred.setOnClickListener(this);

        TextView seventyFive = (TextView)findViewById(R.id.bgseventyfive);
        seventyFive.setText(options[1]);
        seventyFive.setOnClickListener(this);

        TextView fifty = (TextView)findViewById(R.id.bgfifty);
        fifty.setText(options[2]);
        fifty.setOnClickListener(this);

        TextView twentyFive = (TextView)findViewById(R.id.bgtwentyfive);
        twentyFive.setText(options[3]);
        twentyFive.setOnClickListener(this);

        TextView zero = (TextView)findViewById(R.id.bgzero);
        zero.setText(options[4]);
        zero.setOnClickListener(this);
    }

    /**
     * Takes five labels from border_opacity. These ids are the ones getColorWithAlpha switches on,
     * so renaming them affects both places.
     */
    private void setupBorderOpacityOptions()
    {
        String[] options = getResources().getStringArray(R.array.border_opacity);

        TextView hundred = (TextView)findViewById(R.id.brhundred);
        hundred.setText(options[0]);
        hundred.setOnClickListener(this);

        TextView seventyFive = (TextView)findViewById(R.id.brseventyfive);
        seventyFive.setText(options[1]);
        seventyFive.setOnClickListener(this);

        TextView fifty = (TextView)findViewById(R.id.brfifty);
        fifty.setText(options[2]);
        fifty.setOnClickListener(this);

        TextView twentyFive = (TextView)findViewById(R.id.brtwentyfive);
        twentyFive.setText(options[3]);
        twentyFive.setOnClickListener(this);

        TextView zero = (TextView)findViewById(R.id.brzero);
        zero.setText(options[4]);
        zero.setOnClickListener(this);
    }

    /**
     * The on, off and reset controls take their labels from the layout, so only listeners are set.
     * Reset goes through resetToDefaults.
     */
    private void setupToggleButtons()
    {
        TextView yes = (TextView)findViewById(R.id.subs_on);
        yes.setOnClickListener(this);

        TextView no = (TextView)findViewById(R.id.subs_off);
        no.setOnClickListener(this);

        TextView reset = (TextView)findViewById(R.id.subs_reset);
        reset.setOnClickListener(this);
    }

    /**
     * Applies the default look by calling each select method, so every default is stored and shown
     * on the preview in one pass: off, white, 28 sp, drop shadow, full text opacity, Sans, no
     * background, no border, full background and border opacity. The selected subtitle language is
     * not changed.
     */
    public void resetToDefaults()
    {
        selectSubtitlesEnabled(R.id.subs_off);
        selectTextColor(R.id.white);
        selectTextSize(R.id.default_size);
        selectEdgeStyle(R.id.drop_shadow);
        selectTextAlpha(R.id.hundred);
        selectFont(R.id.sans);
        selectBgColor(R.id.bgoff);
        // Border off runs before border alpha, so borderColor is Color.TRANSPARENT when brhundred
        // is applied. getColorWithAlpha has no case for that pair and returns 0, which keeps the
        // stroke transparent.
        selectBorderColor(R.id.broff);
        selectBgAlpha(R.id.bghundred);
        selectBorderAlpha(R.id.brhundred);
    }

    /**
     * Stores the EdgeStyle ordinal, highlights the matching option and sets a shadow layer on the
     * preview text. setShadowLayer takes a blur radius, x and y offsets and a color. Every style
     * except None also pads the preview by 2 px on each side.
     */
    public void selectEdgeStyle(int id)
    {
        // The group is rebuilt from the layout on every call, so no view references are kept
        // between calls. Every select method below follows the same pattern.
        ArrayList<TextView> edgeStyleList = new ArrayList<TextView>();
        TextView styleNone = (TextView)findViewById(R.id.none);
        TextView styleDropShadow = (TextView)findViewById(R.id.drop_shadow);
        TextView styleRaised = (TextView)findViewById(R.id.raised);
        TextView styleDepressed = (TextView)findViewById(R.id.depressed);
        TextView styleUniform = (TextView)findViewById(R.id.uniform);

        // Only membership in the list matters to updateSelection, not the order the views are
        // added in.
        edgeStyleList.add(styleNone);
        edgeStyleList.add(styleDropShadow);
        edgeStyleList.add(styleRaised);
        edgeStyleList.add(styleDepressed);
        edgeStyleList.add(styleUniform);

        switch(id)
        {
            case R.id.none:
                SecureStore.putInt(this, "SUBTITLES_EDGE_STYLE", EdgeStyle.None.ordinal());
                updateSelection(edgeStyleList, false, id);
                // A radius of 0 removes the shadow layer, and the padding goes back to 0.
                subtitlePreview.setPadding(0, 0, 0, 0);
                subtitlePreview.setShadowLayer(0f, 0F, 0F, 0);
                break;
            case R.id.drop_shadow:
                SecureStore.putInt(this, "SUBTITLES_EDGE_STYLE", EdgeStyle.DropShadow.ordinal());
                updateSelection(edgeStyleList, false, id);
                subtitlePreview.setPadding(2, 2, 2, 2);
                // Drop shadow uses a small 1.5 blur in black, shifted 2 px right and 2 px down.
                subtitlePreview.setShadowLayer(1.5f, 2.0F, 2.0F, Color.BLACK);
                break;
            case R.id.raised:
                SecureStore.putInt(this, "SUBTITLES_EDGE_STYLE", EdgeStyle.Raised.ordinal());
                updateSelection(edgeStyleList, false, id);
                // Raised casts a black shadow 2 down and 2 right with the 4.0 blur.
                subtitlePreview.setPadding(2, 2, 2, 2);
                subtitlePreview.setShadowLayer(4.0f, 2.0F, 2.0F, Color.BLACK);
                break;
            case R.id.depressed:
                SecureStore.putInt(this, "SUBTITLES_EDGE_STYLE", EdgeStyle.Depressed.ordinal());
                updateSelection(edgeStyleList, false, id);
                subtitlePreview.setPadding(2, 2, 2, 2);
                // Depressed uses a white 4.0 blur with no offset, so the glow spreads evenly
                // around the glyphs instead of to one side.
                subtitlePreview.setShadowLayer(4.0f, 0.0F, 0.0F, Color.WHITE);
                break;
            case R.id.uniform:
                SecureStore.putInt(this, "SUBTITLES_EDGE_STYLE", EdgeStyle.Uniform.ordinal());
                updateSelection(edgeStyleList, false, id);
                subtitlePreview.setPadding(2, 2, 2, 2);
                // Uniform uses the same centered 4.0 blur as depressed, but in black.
                subtitlePreview.setShadowLayer(4.0f, 0.0F, 0.0F, Color.BLACK);
                break;
            // An unknown id changes nothing: no value is stored and the highlight stays as it was.
            // Every select method ends with the same kind of default branch.
            default:
                break;
        }
    }

    /**
     * Highlights one option of a group. Each view in options whose id differs from id is set to
     * othersSelected, and the view with id is set to the opposite. All callers pass false, so the
     * target becomes selected and its siblings are cleared. For example, choosing R.id.red in the
     * text color group clears the seven others and selects red.
     */
    public void updateSelection(List<TextView> options, boolean othersSelected, int id)
    {
        for(TextView option : options)
        {
            // Ids are compared instead of references, so the caller passes only an id and never
            // needs the target view itself.
            if(option.getId() != id)
            {
                option.setSelected(othersSelected);
            }
        }

        // The target is looked up in the whole layout, not in options, so it need not belong to
        // the list. When no view has that id, only the clearing loop has an effect.
        if(findViewById(id) != null)
        {
            findViewById(id).setSelected(!othersSelected);
        }
    }

    /**
     * Labels at index 0..4 follow EdgeStyle order: None, DropShadow, Raised, Depressed, Uniform.
     */
    public void setupEdgeStyleOptions()
    {
        String[] options = getResources().getStringArray(R.array.text_edge_styles);

        TextView none = (TextView)findViewById(R.id.none);
        none.setText(options[0]);
        none.setOnClickListener(this);

        TextView dropShadow = (TextView)findViewById(R.id.drop_shadow);
        dropShadow.setText(options[1]);
        dropShadow.setOnClickListener(this);

        TextView raised = (TextView)findViewById(R.id.raised);
        raised.setText(options[2]);
        raised.setOnClickListener(this);

        TextView depressed = (TextView)findViewById(R.id.depressed);
        depressed.setText(options[3]);
        depressed.setOnClickListener(this);

        TextView uniform = (TextView)findViewById(R.id.uniform);
        uniform.setText(options[4]);
        uniform.setOnClickListener(this);
    }

    /**
     * Stores opacity on a 0..255 scale, while the preview uses view alpha on a 0..1 scale: 190
     * pairs with 0.75 (190/255 ≈ 0.745), 128 with 0.5 and 65 with 0.25. View alpha fades the whole
     * preview, including its background and border, not just the text.
     */
    public void selectTextAlpha(int id)
    {
        ArrayList<TextView> textOpacityList = new ArrayList<TextView>();
        TextView opacityHundred = (TextView)findViewById(R.id.hundred);
        TextView opacitySeventyFive = (TextView)findViewById(R.id.seventyfive);
        TextView opacityFifty = (TextView)findViewById(R.id.fifty);
        TextView opacityTwentyFive = (TextView)findViewById(R.id.twentyfive);
        TextView opacityZero = (TextView)findViewById(R.id.zero);

        textOpacityList.add(opacityHundred);
        textOpacityList.add(opacitySeventyFive);
        textOpacityList.add(opacityFifty);
        textOpacityList.add(opacityTwentyFive);
        textOpacityList.add(opacityZero);

        switch(id)
        {
            case R.id.hundred:
                SecureStore.putInt(this, "SUBTITLES_TEXT_ALPHA", 255);
                updateSelection(textOpacityList, false, id);
                // Full opacity is 1.0. restoreSelections also lands here for any stored value it
                // does not recognize.
                subtitlePreview.setAlpha(1.0F);
                break;
            case R.id.seventyfive:
                SecureStore.putInt(this, "SUBTITLES_TEXT_ALPHA", 190);
                updateSelection(textOpacityList, false, id);
                subtitlePreview.setAlpha(.75F);
                break;
            case R.id.fifty:
                SecureStore.putInt(this, "SUBTITLES_TEXT_ALPHA", 128);
                updateSelection(textOpacityList, false, id);
                subtitlePreview.setAlpha(.5F);
                break;
            case R.id.twentyfive:
                SecureStore.putInt(this, "SUBTITLES_TEXT_ALPHA", 65);
                updateSelection(textOpacityList, false, id);
                subtitlePreview.setAlpha(.25F);
                break;
            case R.id.zero:
                // The zero option stores 1 but sets the preview alpha to 0. restoreSelections maps
                // 1 back to this option, so the two numbers must stay in step.
                SecureStore.putInt(this, "SUBTITLES_TEXT_ALPHA", 1);
                updateSelection(textOpacityList, false, id);
                subtitlePreview.setAlpha(.0F);
                break;
            default:
                break;
        }
    }

    /**
     * Loads all five typefaces from the app assets on every call, whichever option is chosen, so
     * each listed asset file has to be present. It then stores the FontFamily ordinal and applies
     * the matching typeface to the preview.
     */
    public void selectFont(int id)
    {
        ArrayList<TextView> fontList = new ArrayList<TextView>();
        TextView comicSans = (TextView)findViewById(R.id.comic_sans);
        TextView timesNewRoman = (TextView)findViewById(R.id.times_new_roman);
        TextView arial = (TextView)findViewById(R.id.arial);
        TextView sans = (TextView)findViewById(R.id.sans);
        TextView courier = (TextView)findViewById(R.id.courier);

        fontList.add(comicSans);
        fontList.add(timesNewRoman);
        fontList.add(arial);
        fontList.add(sans);
        fontList.add(courier);

        // createFromAsset reads each font by its path relative to the assets folder, so these file
        // names must match the packaged files exactly.
        Typeface comic = Typeface.createFromAsset(getAssets(),"comicsans-msregular.ttf" );
        Typeface times = Typeface.createFromAsset(getAssets(),"times-regular.ttf" );
        Typeface arialT = Typeface.createFromAsset(getAssets(),"arial-regular.ttf" );
        Typeface sansT = Typeface.createFromAsset(getAssets(),"opensans-regular.ttf" );
        Typeface courierT = Typeface.createFromAsset(getAssets(),"courier-regular.ttf" );

        switch(id)
        {
            case R.id.comic_sans:
                // The stored value is the enum ordinal, so ComicSans writes 0 and Courier writes
                // 4. restoreSelections turns that number back into a view id.
                SecureStore.putInt(this, "SUBTITLES_FONT", FontFamily.ComicSans.ordinal());
                updateSelection(fontList, false, id);
                subtitlePreview.setTypeface(comic);
                break;
            case R.id.times_new_roman:
                SecureStore.putInt(this, "SUBTITLES_FONT", FontFamily.TimesNewRoman.ordinal());
                updateSelection(fontList, false, id);
                subtitlePreview.setTypeface(times);
                break;
            case R.id.arial:
                SecureStore.putInt(this, "SUBTITLES_FONT", FontFamily.Arial.ordinal());
                updateSelection(fontList, false, id);
                subtitlePreview.setTypeface(arialT);
                break;
            case R.id.sans:
                SecureStore.putInt(this, "SUBTITLES_FONT", FontFamily.Sans.ordinal());
                updateSelection(fontList, false, id);
                subtitlePreview.setTypeface(sansT);
                break;
            case R.id.courier:
                SecureStore.putInt(this, "SUBTITLES_FONT", FontFamily.Courier.ordinal());
                updateSelection(fontList, false, id);
                subtitlePreview.setTypeface(courierT);
                break;
            default:
                break;
        }
    }

    /**
     * Colors the preview background by setting the fill of its GradientDrawable, and stores the
     * same int. The value restored later is therefore the Color constant written here.
     */
    public void selectBgColor(int id)
    {
        ArrayList<TextView> bgColorList = new ArrayList<TextView>();
        TextView white = (TextView)findViewById(R.id.bgwhite);
        TextView black = (TextView)findViewById(R.id.bgblack);
        TextView red = (TextView)findViewById(R.id.bgred);
        TextView green = (TextView)findViewById(R.id.bggreen);
        TextView blue = (TextView)findViewById(R.id.bgblue);
        TextView yellow = (TextView)findViewById(R.id.bgyellow);
        TextView magenta = (TextView)findViewById(R.id.bgmagenta);
        TextView cyan = (TextView)findViewById(R.id.bgcyan);
        TextView off = (TextView)findViewById(R.id.bgoff);

        bgColorList.add(white);
        bgColorList.add(black);
        bgColorList.add(red);
        bgColorList.add(green);
        bgColorList.add(blue);
        bgColorList.add(yellow);
        bgColorList.add(magenta);
        bgColorList.add(cyan);
        bgColorList.add(off);

        // The subs_test background must be a GradientDrawable, or this cast throws
        // ClassCastException. selectBorderColor and selectBorderAlpha make the same cast.
        GradientDrawable drawable = (GradientDrawable) findViewById(R.id.subs_test).getBackground();

        switch(id)
        {
            case R.id.bgoff:
                // The stored int is exactly Color.TRANSPARENT, which is the first value
                // restoreSelections tests for the background.
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.TRANSPARENT);
                updateSelection(bgColorList, false, id);
                // Off is a transparent fill, not a removed background. The border stroke and later
                // opacity changes therefore still act on the same drawable.
                drawable.setColor(Color.TRANSPARENT);
                break;
            case R.id.bgwhite:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.WHITE);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.WHITE);
                break;
            case R.id.bgblack:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.BLACK);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.BLACK);
                break;
            case R.id.bgred:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.RED);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.RED);
                break;
            case R.id.bggreen:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.GREEN);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.GREEN);
                break;
            case R.id.bgblue:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.BLUE);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.BLUE);
                break;
            case R.id.bgyellow:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.YELLOW);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.YELLOW);
                break;
            case R.id.bgmagenta:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.MAGENTA);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.MAGENTA);
                break;
            case R.id.bgcyan:
                SecureStore.putInt(this, "SUBTITLES_BG_COLOR", Color.CYAN);
                updateSelection(bgColorList, false, id);
                drawable.setColor(Color.CYAN);
                break;
            default:
                break;
        }
    }

    /**
     * Records the base color in borderColor and draws a 2 px stroke in that color on the preview
     * background. The stored border opacity is not applied here. selectBorderAlpha applies it,
     * using the color set in this method.
     */
    public void selectBorderColor(int id)
    {
        ArrayList<TextView> borderColorList = new ArrayList<TextView>();
        TextView white = (TextView)findViewById(R.id.brwhite);
        TextView black = (TextView)findViewById(R.id.brblack);
        TextView red = (TextView)findViewById(R.id.brred);
        TextView green = (TextView)findViewById(R.id.brgreen);
        TextView blue = (TextView)findViewById(R.id.brblue);
        TextView yellow = (TextView)findViewById(R.id.bryellow);
        TextView magenta = (TextView)findViewById(R.id.brmagenta);
        TextView cyan = (TextView)findViewById(R.id.brcyan);
        TextView off = (TextView)findViewById(R.id.broff);

        borderColorList.add(white);
        borderColorList.add(black);
        borderColorList.add(red);
        borderColorList.add(green);
        borderColorList.add(blue);
        borderColorList.add(yellow);
        borderColorList.add(magenta);
        borderColorList.add(cyan);
        borderColorList.add(off);

        GradientDrawable drawable = (GradientDrawable) findViewById(R.id.subs_test).getBackground();

        switch(id)
        {
            case R.id.broff:

                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.TRANSPARENT);
                updateSelection(borderColorList, false, id);
                // Off sets borderColor to Color.TRANSPARENT. getColorWithAlpha passes that through
                // unchanged for every option except zero, which also yields 0.
                borderColor = Color.TRANSPARENT;
                // setStroke replaces the drawable's current stroke, so whichever call ran last
                // decides the border that is shown.
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brwhite:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.WHITE);
                updateSelection(borderColorList, false, id);
                borderColor = Color.WHITE;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brblack:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.BLACK);
                updateSelection(borderColorList, false, id);
                borderColor = Color.BLACK;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brred:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.RED);
                updateSelection(borderColorList, false, id);
                borderColor = Color.RED;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brgreen:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.GREEN);
                updateSelection(borderColorList, false, id);
                borderColor = Color.GREEN;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brblue:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.BLUE);
                updateSelection(borderColorList, false, id);
                borderColor = Color.BLUE;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.bryellow:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.YELLOW);
                updateSelection(borderColorList, false, id);
                borderColor = Color.YELLOW;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brmagenta:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.MAGENTA);
                updateSelection(borderColorList, false, id);
                borderColor = Color.MAGENTA;
                drawable.setStroke(2, borderColor);
                break;
            case R.id.brcyan:
                SecureStore.putInt(this, "SUBTITLES_BORDER_COLOR", Color.CYAN);
                updateSelection(borderColorList, false, id);
                borderColor = Color.CYAN;
                drawable.setStroke(2, borderColor);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the alpha (0..255) of the preview's background drawable, which is the same
     * GradientDrawable that selectBgColor fills. For every option except zero, the stored number
     * equals the applied alpha.
     */
    public void selectBgAlpha(int id)
    {
        ArrayList<TextView> bgOpacityList = new ArrayList<TextView>();
        TextView opacityHundred = (TextView)findViewById(R.id.bghundred);
        TextView opacitySeventyFive = (TextView)findViewById(R.id.bgseventyfive);
        TextView opacityFifty = (TextView)findViewById(R.id.bgfifty);
        TextView opacityTwentyFive = (TextView)findViewById(R.id.bgtwentyfive);
        TextView opacityZero = (TextView)findViewById(R.id.bgzero);

        bgOpacityList.add(opacityHundred);
        bgOpacityList.add(opacitySeventyFive);
        bgOpacityList.add(opacityFifty);
        bgOpacityList.add(opacityTwentyFive);
        bgOpacityList.add(opacityZero);

        switch(id)
        {
            case R.id.bghundred:
                SecureStore.putInt(this, "SUBTITLES_BG_ALPHA", 255);
                updateSelection(bgOpacityList, false, id);
                subtitlePreview.getBackground().setAlpha(255);
                break;
            case R.id.bgseventyfive:
                SecureStore.putInt(this, "SUBTITLES_BG_ALPHA", 190);
                updateSelection(bgOpacityList, false, id);
                subtitlePreview.getBackground().setAlpha(190);
                break;
            case R.id.bgfifty:
                SecureStore.putInt(this, "SUBTITLES_BG_ALPHA", 128);
                updateSelection(bgOpacityList, false, id);
                subtitlePreview.getBackground().setAlpha(128);
                break;
            case R.id.bgtwentyfive:
                SecureStore.putInt(this, "SUBTITLES_BG_ALPHA", 65);
                updateSelection(bgOpacityList, false, id);
                subtitlePreview.getBackground().setAlpha(65);
                break;
            case R.id.bgzero:
                SecureStore.putInt(this, "SUBTITLES_BG_ALPHA", 1);
                updateSelection(bgOpacityList, false, id);
                // Stored as 1 but applied as 0, so the background disappears. restoreSelections
                // recognizes 1 as this option.
                subtitlePreview.getBackground().setAlpha(0);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the 2 px stroke with a translucent version of borderColor taken from
     * getColorWithAlpha, so selectBorderColor must have run first. For example, with borderColor
     * set to Color.GREEN, brseventyfive strokes with R.color.green_75 and stores 190.
     */
    public void selectBorderAlpha(int id)
    {
        ArrayList<TextView> borderOpacityList = new ArrayList<TextView>();
        TextView opacityHundred = (TextView)findViewById(R.id.brhundred);
        TextView opacitySeventyFive = (TextView)findViewById(R.id.brseventyfive);
        TextView opacityFifty = (TextView)findViewById(R.id.brfifty);
        TextView opacityTwentyFive = (TextView)findViewById(R.id.brtwentyfive);
        TextView opacityZero = (TextView)findViewById(R.id.brzero);

        borderOpacityList.add(opacityHundred);
        borderOpacityList.add(opacitySeventyFive);
        borderOpacityList.add(opacityFifty);
        borderOpacityList.add(opacityTwentyFive);
        borderOpacityList.add(opacityZero);

        GradientDrawable drawable = (GradientDrawable) findViewById(R.id.subs_test).getBackground();

        switch(id)
        {
            case R.id.brhundred:
                SecureStore.putInt(this, "SUBTITLES_BORDER_ALPHA", 255);
                updateSelection(borderOpacityList, false, id);
                // Even full opacity goes through getColorWithAlpha, so a 100 percent border uses
                // the _100 color resource for the base color.
                drawable.setStroke(2, getColorWithAlpha(borderColor, R.id.brhundred));
                break;
            case R.id.brseventyfive:
                SecureStore.putInt(this, "SUBTITLES_BORDER_ALPHA", 190);
                updateSelection(borderOpacityList, false, id);
                drawable.setStroke(2, getColorWithAlpha(borderColor, R.id.brseventyfive));
                break;
            case R.id.brfifty:
                SecureStore.putInt(this, "SUBTITLES_BORDER_ALPHA", 128);
                updateSelection(borderOpacityList, false, id);
                drawable.setStroke(2, getColorWithAlpha(borderColor, R.id.brfifty));
                break;
            case R.id.brtwentyfive:
                SecureStore.putInt(this, "SUBTITLES_BORDER_ALPHA", 65);
                updateSelection(borderOpacityList, false, id);
                drawable.setStroke(2, getColorWithAlpha(borderColor, R.id.brtwentyfive));
                break;
            case R.id.brzero:
                SecureStore.putInt(this, "SUBTITLES_BORDER_ALPHA", 1);
                updateSelection(borderOpacityList, false, id);
                // Zero skips the lookup and strokes with Color.TRANSPARENT directly. It stores 1,
                // which restoreSelections maps back to brzero.
                drawable.setStroke(2, Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps three things in step for the on/off toggle: the stored flag, the highlight between the
     * two views, and the enabled state in LanguageManager. The preview is not touched.
     */
    public void selectSubtitlesEnabled(int id)
    {
        ArrayList<TextView> subtitlesEnabledList = new ArrayList<TextView>();
        TextView yes = (TextView)findViewById(R.id.subs_on);
        TextView no = (TextView)findViewById(R.id.subs_off);

        subtitlesEnabledList.add(yes);
        subtitlesEnabledList.add(no);

        switch(id)
        {
            case R.id.subs_on:
                SecureStore.putBoolean(this, "SUBTITLES_ENABLED", true);
                updateSelection(subtitlesEnabledList, false, id);
                // The LanguageManager singleton receives the same flag that was just written to
                // storage.
                LanguageManager.getInstance().setEnabled(true);
                break;
            case R.id.subs_off:
                SecureStore.putBoolean(this, "SUBTITLES_ENABLED", false);
                updateSelection(subtitlesEnabledList, false, id);
                LanguageManager.getInstance().setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the chosen Color constant and paints the preview text with it. restoreSelections
     * compares against this same int when the screen opens.
     */
    public void selectTextColor(int id)
    {
        ArrayList<TextView> textColorList = new ArrayList<TextView>();
        TextView white = (TextView)findViewById(R.id.white);
        TextView black = (TextView)findViewById(R.id.black);
        TextView red = (TextView)findViewById(R.id.red);
        TextView green = (TextView)findViewById(R.id.green);
        TextView blue = (TextView)findViewById(R.id.blue);
        TextView yellow = (TextView)findViewById(R.id.yellow);
        TextView magenta = (TextView)findViewById(R.id.magenta);
        TextView cyan = (TextView)findViewById(R.id.cyan);

        textColorList.add(white);
        textColorList.add(black);
        textColorList.add(red);
        textColorList.add(green);
        textColorList.add(blue);
        textColorList.add(yellow);
        textColorList.add(magenta);
        textColorList.add(cyan);

        switch(id)
        {
            case R.id.white:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.WHITE);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.WHITE);
                break;
            case R.id.black:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.BLACK);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.BLACK);
                break;
            case R.id.red:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.RED);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.RED);
                break;
            case R.id.green:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.GREEN);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.GREEN);
                break;
            case R.id.blue:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.BLUE);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.BLUE);
                break;
            case R.id.yellow:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.YELLOW);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.YELLOW);
                break;
            case R.id.magenta:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.MAGENTA);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.MAGENTA);
                break;
            case R.id.cyan:
                SecureStore.putInt(this, "SUBTITLES_TEXT_COLOR", Color.CYAN);
                updateSelection(textColorList, false, id);
                subtitlePreview.setTextColor(Color.CYAN);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the size as a float and applies it with setTextSize(float), which uses scaled pixels.
     * The default is 28. The exact values matter because restoreSelections matches them with ==.
     */
    public void selectTextSize(int id)
    {
        ArrayList<TextView> textSizeList = new ArrayList<TextView>();
        TextView defaultSize = (TextView)findViewById(R.id.default_size);
        TextView ten = (TextView)findViewById(R.id.ten);
        TextView fourteen = (TextView)findViewById(R.id.fourteen);
        TextView sixteen = (TextView)findViewById(R.id.sixteen);
        TextView twenty = (TextView)findViewById(R.id.twenty);
        TextView thirtysix = (TextView)findViewById(R.id.thirtysix);

        textSizeList.add(defaultSize);
        textSizeList.add(ten);
        textSizeList.add(fourteen);
        textSizeList.add(sixteen);
        textSizeList.add(twenty);
        textSizeList.add(thirtysix);

        switch(id)
        {
            case R.id.default_size:
                SecureStore.putFloat(this, "SUBTITLES_TEXT_SIZE", 28.0F);
                updateSelection(textSizeList, false, id);
                subtitlePreview.setTextSize(28F);
                break;
            case R.id.ten:
                SecureStore.putFloat(this, "SUBTITLES_TEXT_SIZE", 10.0F);
                updateSelection(textSizeList, false, id);
                subtitlePreview.setTextSize(10F);
                break;
            case R.id.fourteen:
                SecureStore.putFloat(this, "SUBTITLES_TEXT_SIZE", 14.0F);
                updateSelection(textSizeList, false, id);
                subtitlePreview.setTextSize(14F);
                break;
            case R.id.sixteen:
                SecureStore.putFloat(this, "SUBTITLES_TEXT_SIZE", 16.0F);
                updateSelection(textSizeList, false, id);
                subtitlePreview.setTextSize(16F);
                break;
            case R.id.twenty:
                SecureStore.putFloat(this, "SUBTITLES_TEXT_SIZE", 20.0F);
                updateSelection(textSizeList, false, id);
                subtitlePreview.setTextSize(20F);
                break;
            case R.id.thirtysix:
                SecureStore.putFloat(this, "SUBTITLES_TEXT_SIZE", 36.0F);
                updateSelection(textSizeList, false, id);
                subtitlePreview.setTextSize(36F);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the screen with finish(). Each choice was already stored when it was made, so nothing
     * is saved here.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Routes each click by view id. The three tab buttons swap panels, option ids go to the select
     * method of their group, and language ids go to LanguageManager. Ids without a case are
     * ignored.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.subtitle_settings_button:

                // Exactly one of the three panels is visible after each tab click. INVISIBLE keeps
                // the hidden panels' layout space, unlike GONE.
                findViewById(R.id.subtitle_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.subtitle_font_settings).setVisibility(View.INVISIBLE);
                findViewById(R.id.subtitle_bg_and_border).setVisibility(View.INVISIBLE);
                break;
            case R.id.font_settings_button:

                findViewById(R.id.subtitle_settings).setVisibility(View.INVISIBLE);
                findViewById(R.id.subtitle_font_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.subtitle_bg_and_border).setVisibility(View.INVISIBLE);
                break;
            case R.id.bgborder_settings_button:

                findViewById(R.id.subtitle_settings).setVisibility(View.INVISIBLE);
                findViewById(R.id.subtitle_font_settings).setVisibility(View.INVISIBLE);
                findViewById(R.id.subtitle_bg_and_border).setVisibility(View.VISIBLE);
                break;
            case R.id.subs_on:
            case R.id.subs_off:
                // Both toggle ids share one handler, which tells them apart by the id passed on.
                selectSubtitlesEnabled(v.getId());
                break;
            case R.id.subs_reset:
                resetToDefaults();
                break;
            case R.id.comic_sans:
            case R.id.times_new_roman:
            case R.id.arial:
            case R.id.sans:
            case R.id.courier:
                selectFont(v.getId());
                break;
            case R.id.default_size:
            case R.id.ten:
            case R.id.fourteen:
            case R.id.sixteen:
            case R.id.twenty:
            case R.id.thirtysix:
                selectTextSize(v.getId());
                break;
            case R.id.hundred:
            case R.id.seventyfive:
            case R.id.fifty:
            case R.id.twentyfive:
            case R.id.zero:
                selectTextAlpha(v.getId());
                break;
            case R.id.white:
            case R.id.black:
            case R.id.red:
            case R.id.green:
            case R.id.blue:
            case R.id.yellow:
            case R.id.magenta:
            case R.id.cyan:
                selectTextColor(v.getId());
                break;
            case R.id.bgoff:
            case R.id.bgwhite:
            case R.id.bgblack:
            case R.id.bgred:
            case R.id.bggreen:
            case R.id.bgblue:
            case R.id.bgyellow:
            case R.id.bgmagenta:
            case R.id.bgcyan:
                selectBgColor(v.getId());
                break;
            case R.id.broff:
            case R.id.brwhite:
            case R.id.brblack:
            case R.id.brred:
            case R.id.brgreen:
            case R.id.brblue:
            case R.id.bryellow:
            case R.id.brmagenta:
            case R.id.brcyan:
                selectBorderColor(v.getId());
                break;
            case R.id.bghundred:
            case R.id.bgseventyfive:
            case R.id.bgfifty:
            case R.id.bgtwentyfive:
            case R.id.bgzero:
                selectBgAlpha(v.getId());
                break;
            case R.id.brhundred:
            case R.id.brseventyfive:
            case R.id.brfifty:
            case R.id.brtwentyfive:
            case R.id.brzero:
                selectBorderAlpha(v.getId());
                break;
            case R.id.subs_ar:
            case R.id.subs_ca:
            case R.id.subs_cn:
            case R.id.subs_cs:
            case R.id.subs_da:
            case R.id.subs_de:
            case R.id.subs_el:
            case R.id.subs_en:
            case R.id.subs_es:
            case R.id.subs_fi:
            case R.id.subs_fr:
            case R.id.subs_he:
            case R.id.subs_hi:
            case R.id.subs_hu:
            case R.id.subs_id:
            case R.id.subs_it:
            case R.id.subs_ja:
            case R.id.subs_ko:
            case R.id.subs_ms:
            case R.id.subs_nl:
            case R.id.subs_no:
            case R.id.subs_pl:
            case R.id.subs_pp:
            case R.id.subs_pt:
            case R.id.subs_ru:
            case R.id.subs_sk:
            case R.id.subs_sv:
            case R.id.subs_th:
            case R.id.subs_tr:
            case R.id.subs_vi:
            case R.id.subs_zh:
                // The tag set in createLanguageOption holds the upper-case code, which becomes the
                // selected language. The choice is highlighted among languageViews, but, unlike
                // the other settings, it is not written to SecureStore here.
                LanguageManager.getInstance().setSelectedLanguage((String)v.getTag());
                updateSelection(languageViews, false, v.getId());
                break;
            case R.id.none:
            case R.id.drop_shadow:
            case R.id.raised:
            case R.id.depressed:
            case R.id.uniform:
                selectEdgeStyle(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Sets up in a fixed order: content view, preview reference, tab listeners, language list,
     * option views, then restoreSelections. Each step relies on the earlier ones. For example,
     * restoreSelections calls select methods that use subtitlePreview and the language views built
     * by initOptionViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must provide every id looked up below and in the setup methods. A missing id
        // makes its findViewById return null.
        setContentView(R.layout.activity_subtitle);

        subtitlePreview = (TextView)findViewById(R.id.subs_test);

        findViewById(R.id.subtitle_settings_button).setOnClickListener(this);
        findViewById(R.id.font_settings_button).setOnClickListener(this);
        findViewById(R.id.bgborder_settings_button).setOnClickListener(this);
        findViewById(R.id.left_arrow).setOnClickListener(this);
        findViewById(R.id.right_arrow).setOnClickListener(this);

        // The language list is read before initOptionViews, which builds one option per entry.
        subtitleLanguages = LanguageManager.getInstance().getLanguages();

        initOptionViews();
        restoreSelections();
    }

    /**
     * SUBTITLES_EDGE_STYLE stores these ordinals, None as 0 through Uniform as 4. Inserting or
     * reordering constants changes the meaning of values already saved.
     */
    public enum EdgeStyle
    {
        None,
        DropShadow,
        Raised,
        Depressed,
        Uniform
    }

    /**
     * SUBTITLES_FONT stores these ordinals, ComicSans as 0 through Courier as 4, in the same order
     * as the font_family labels. Keep the enum and the labels in step.
     */
    public enum FontFamily
    {
        ComicSans,
        TimesNewRoman,
        Arial,
        Sans,
        Courier
    }
}
