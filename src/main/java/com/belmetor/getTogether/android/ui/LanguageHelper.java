/*
 * Applies an app language code to the given Resources. It parses "lang" or "lang_region" into a
 * Locale, with English used when the code is null or empty.
 */
package com.belmetor.getTogether.android.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.belmetor.getTogether.utility.StringHelper;

import java.util.Locale;

public class LanguageHelper {

	public static void initLanguage(Resources resources,String appLanguage){
		//语言格式如：en，zh_cn；语言转小写，区域转大写
		//初始化语言环境
		Locale locale = Locale.ENGLISH;
		if(!StringHelper.isNullOrEmpty(appLanguage)){
			// For example, "zh_cn" becomes language "zh" and region "CN". An underscore at index 0
			// fails the > 0 test, so the whole string becomes the language.
			if(appLanguage.indexOf("_")>0){
				String[] langPart=appLanguage.split("_");
				locale=new Locale(langPart[0].toLowerCase(),langPart[1].toUpperCase());
			}else{
				locale=new Locale(appLanguage.toLowerCase());
			}
		}
		
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// Mutates the Resources' own Configuration object, then pushes it back with the current
		// display metrics.
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}
}
