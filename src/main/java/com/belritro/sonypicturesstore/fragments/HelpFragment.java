/*
 * Inflates the help and about screen, shows the app's version name, and recolours four header
 * texts from the layout with foreground colour spans. onCreateView fills in the version, then
 * passes the same inflated view to styleHeaders.
 */
package com.belritro.sonypicturesstore.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.ultra720.R;

public class HelpFragment extends BaseFragment
{
	/**
	 * The first character of each header gets the bullet colour and the rest gets the sub-header
	 * colour. Each header text must be at least one character long, or setSpan throws.
	 */
	private void styleHeaders(View view)
	{
		TextView phoneHeaderView = (TextView)view.findViewById(R.id.help_phone_header);
		TextView emailHeaderView = (TextView)view.findViewById(R.id.help_email_header);
		TextView liveChatHeaderView = (TextView)view.findViewById(R.id.help_livechat_header);
		TextView liveChatDetailsView = (TextView)view.findViewById(R.id.help_livechat_details);

		Spannable phoneSpan = new SpannableString(phoneHeaderView.getText());
		phoneSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_bar_bullet)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		phoneSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_sub_header)), 1, phoneSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		phoneHeaderView.setText(phoneSpan);

		Spannable emailSpan = new SpannableString(emailHeaderView.getText());
		emailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_bar_bullet)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		emailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_sub_header)), 1, emailSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		emailHeaderView.setText(emailSpan);

		Spannable liveChatSpan = new SpannableString(liveChatHeaderView.getText());
		liveChatSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_bar_bullet)), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		liveChatSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_sub_header)), 1, liveChatSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		liveChatHeaderView.setText(liveChatSpan);

		Spannable liveChatDetailSpan = new SpannableString(liveChatDetailsView.getText());
		// The details text is split at fixed offsets: characters 0–4 and 32 onward get the details
		// colour, and 5–31 get the sub-header colour. The string needs at least 32 characters, and
		// rewording it shifts which words these ranges cover.
		liveChatDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_details)), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		liveChatDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_sub_header)), 5, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		liveChatDetailSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.help_details)), 32, liveChatDetailSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		liveChatDetailsView.setText(liveChatDetailSpan);
	}

	@Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_help_and_about, container, false);

	    String version;
	    try
	    {
		    // Looks up the versionName of this package as installed. If the lookup fails, the
		    // label shows an empty string instead.
		    version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
		    e.printStackTrace();
		    version = "";
	    }

	    TextView versionView = (TextView) view.findViewById(R.id.version_num);
	    versionView.setText(version);

	    // Runs after inflation because it restyles the texts the layout has already set.
	    styleHeaders(view);

        return view;
    }

}
