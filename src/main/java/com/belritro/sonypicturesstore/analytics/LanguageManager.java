package com.belritro.sonypicturesstore.analytics;

import com.belritro.sonypicturesstore.model.Subtitle;

import java.util.ArrayList;
import java.util.Locale;

// manages subtitle selection
public class LanguageManager 
{
	private static LanguageManager instance;
	
	private boolean useSelected;
	private String selectedLanguage;
	private ArrayList<Subtitle> languages = new ArrayList<Subtitle>();
	private String defaultLanguage;
	private ArrayList<String> codes;
	private ArrayList<Subtitle> fallbackLanguages = new ArrayList<Subtitle>();
	
	/**
	 * Both start as the device language code in upper case, e.g. "en" becomes "EN".
	 */
	private LanguageManager()
	{
		selectedLanguage = Locale.getDefault().getLanguage().toUpperCase();
		defaultLanguage = Locale.getDefault().getLanguage().toUpperCase();
	}
	
	public static LanguageManager getInstance()
	{
		if(instance == null)
			instance = new LanguageManager();
		
		return instance;
	}
	
	public void setSelectedLanguage(String lang)
	{
		this.selectedLanguage = lang;
	}
	
	/**
	 * Stores the given list itself; it must be non-null because isUsable calls size().
	 */
	public void setLanguages(ArrayList<Subtitle> subtitles)
	{
		languages = subtitles;
	}
	
	public void setEnabled(boolean enabled)
	{
		useSelected = enabled;
	}
	
	public ArrayList<Subtitle> getLanguages()
	{
		return languages;
	}
	
	public void setDefaultLanguage(String lang)
	{
		defaultLanguage = lang;
	}
	
	public void setCodes(ArrayList<String> codes)
	{
		this.codes = codes;
	}
	
	public ArrayList<String> getCodes()
	{
		return this.codes;
	}
	
	// set the fallback languages to be used in case the user's default/selected language isn't there
	public void setFallbackLanguages(ArrayList<Subtitle> fallback)
	{
		fallbackLanguages = fallback;
	}
	
	public ArrayList<Subtitle> getFallbackLanguages()
	{
		return fallbackLanguages;
	}
	
	/**
	 * When the selected language has no URL, this still returns true if the default language has
	 * one among the fallbacks.
	 */
	public boolean isUsable()
	{
		// we have selected language, we have available languages and we have selectable prefs
		if(useSelected && selectedLanguage != null && languages.size() > 0)
		{
			if(findSubtitleUrl() != null)
				return true;
		}
		
		return hasDefaultLanguage();
	}
	
	public String getSelectedLanguage()
	{
		return selectedLanguage;
	}
	
	public String getDefaultLanguage()
	{
		return defaultLanguage;
	}
	
	// return the url of the subtitle we want
	public String findSubtitleUrl()
	{
		// make sure we're using the selected language here
		if(useSelected && selectedLanguage != null)
		{
			// Matching ignores case. With selection on, a miss returns null and never reaches the
			// fallback list.
			for(Subtitle subtitle : languages)
			{
				// we have to return null if the title isn't available
				if(subtitle.getLanguage().toUpperCase().equals(selectedLanguage.toUpperCase()))
					return subtitle.getUrl();
			}
			
			// non-existent
			return null;
		}
		
		// fallback
		for(Subtitle subtitle : fallbackLanguages)
		{
			// Only fallbackLanguages is searched here; a null defaultLanguage throws.
			if(subtitle.getLanguage().toUpperCase().equals(defaultLanguage.toUpperCase()))
				return subtitle.getUrl(); 
		}
	
		return null;
	}
	
	public boolean hasDefaultLanguage()
	{
		// An entry whose URL is null does not count.
		for(Subtitle subtitle: fallbackLanguages)
			if(subtitle.getLanguage().toUpperCase().equals(defaultLanguage.toUpperCase()))
				if(subtitle.getUrl() != null)
					return true;
		
		return false;
	}
}
