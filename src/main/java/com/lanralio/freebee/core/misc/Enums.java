/*
 * Groups the enumerations shared across the app. Most carry an integer code read by getValue,
 * print that code from toString, and offer a static valueOf(int) that maps a code back to a
 * constant. That valueOf returns a fixed fallback for unknown codes. LangType also maps to and
 * from a language tag string.
 */
package com.lanralio.freebee.core.misc;

public class Enums {

	public static enum StatisticsType
	{
		/**
		 * Declaration order differs from the codes (ACTIVITY_TIME is 3 but declared second), so
		 * ordinal() and values() order cannot stand in for getValue.
		 */
		STATISTICS_STEP(0),
		STATISTICS_ACTIVITY_TIME(3),
		STATISTICS_CALORIES(2),
		STATISTICS_DISTANCE(1),
		STATISTICS_AVG_SPEED(4),
		STATISTICS_AVG_PACE(5),
		
		STATISTICS_SLEEP_ACTUAL_SLEEP_TIME(6),
		STATISTICS_SLEEP_TIMES_AWAKEN(7),
		STATISTICS_SLEEP_IN_BED_TIME(8),
		STATISTICS_HEART_RATE(9);
		
		private int code;
		
		private StatisticsType(int nCode) {
			code = nCode;
		}
		
		public int getValue() {
			return code;
		}
		
		/**
		 * Returns the numeric code, so concatenation and logging show "0" rather than the constant
		 * name. The built-in valueOf(String) still expects the name, so this output cannot be
		 * passed back to it.
		 */
		public String toString() {
			return String.valueOf(code);
		}
		
		public static StatisticsType valueOf(int value)
		{
			switch (value)
			{
			case 0:
				return STATISTICS_STEP;
			case 1:
				return STATISTICS_DISTANCE;
			case 2:
				return STATISTICS_CALORIES;
			case 3:
				return STATISTICS_ACTIVITY_TIME;
			case 4:
				return STATISTICS_AVG_SPEED;
			case 5:
				return STATISTICS_AVG_PACE;
			case 6:
				return STATISTICS_SLEEP_ACTUAL_SLEEP_TIME;
			case 7:
				return STATISTICS_SLEEP_TIMES_AWAKEN;
			case 8:
				return STATISTICS_SLEEP_IN_BED_TIME;
			case 9:
				return STATISTICS_HEART_RATE;
			// Unknown codes fall back here; for example, valueOf(42) returns the constant whose
			// code is 3.
			default:
				return STATISTICS_ACTIVITY_TIME;
			}
		}
	}

	/**
	 * Has no explicit codes; only ordinal() tells these apart, so reordering the constants changes
	 * their ordinals.
	 */
	public static enum ImageNumberType
	{
		Target_Step_Count,
		Target_Kaluri_Burns,
		Target_Distance,
		Pedo_Date_List_Date_Number,
		Last_Update_Number
	}
	
	public static enum MeasureUnit
	{
		MEASURE_UNIT_METRIC(0),
		MEASURE_UNIT_ENGLISH(1);
		
		private int code;
		
		private MeasureUnit(int nCode) {
			code = nCode;
		}
		
		public int getValue() {
			return code;
		}
		
		public String toString() {
			return String.valueOf(code);
		}
		
		public static MeasureUnit valueOf(int value)
		{
			switch (value)
			{
			case 0:
				return MEASURE_UNIT_METRIC;
			case 1:
				return MEASURE_UNIT_ENGLISH;
			default:
				return MEASURE_UNIT_METRIC;
			}
		}
		
		/**
		 * Same result as getValue.
		 */
		public int value() {
			return code;
		}
	}
	
	public static enum GenderType
	{
		GENDER_MALE(0),
		GENDER_FEMALE(1);
		
		private int code;
		
		private GenderType(int nCode) {
			code = nCode;
		}
		
		public int getValue() {
			return code;
		}
		
		public String toString() {
			return String.valueOf(code);
		}
		
		public static GenderType valueOf(int value)
		{
			switch (value)
			{
			case 0:
				return GENDER_MALE;
			case 1:
				return GENDER_FEMALE;
			// Any code other than 1, including negatives, yields GENDER_MALE.
			default:
				return GENDER_MALE;
			}
		}
	}
	
	public static enum PlusType
	{
		PLUS_NONE(-1),
		PLUS_FIT(0),
		PLUS_HEALTH(1),
		PLUS_SPORT(2);
		
		private int code;
		
		private PlusType(int nCode) {
			code = nCode;
		}
		
		public int getValue() {
			return code;
		}
		
		public String toString() {
			return String.valueOf(code);
		}
		
		public static PlusType valueOf(int value)
		{
			switch (value)
			{
			case -1:
				return PLUS_NONE;
			case 0:
				return PLUS_FIT;
			case 1:
				return PLUS_HEALTH;
			case 2:
				return PLUS_SPORT;
			// Unknown codes give PLUS_FIT rather than PLUS_NONE; only -1 maps to PLUS_NONE.
			default:
				return PLUS_FIT;
			}
		}
	}

	public static enum LangType
	{
		EN(0, "en"),
		ZH(1, "zh"),
		DE(2, "de"),
		JA(3, "ja"),
		RU(4, "ru"),
		ES(5, "es"),
		FR(6, "fr");

		private String langCode;
		private int code;
		
		private LangType(int nCode, String langCode) {
			code = nCode;
			this.langCode = langCode;
		}
		
		public int getValue() {
			return code;
		}
		public String getLangCode() {
			return langCode;
		}
		
		public String toString() {
			return String.valueOf(code);
		}
		
		public static LangType valueOf(int value)
		{
			// Linear search over values() by code; an unmatched code returns EN.
			for(LangType lt : LangType.values()) {
				if (lt.getValue() == value) {
					return lt;
				}
			}
			return LangType.EN;
		}
		
		public static LangType codeOf(String langCode)
		{
			for(LangType lt : LangType.values()) {
				// equals is called on the constant's tag, so a null argument returns EN instead of
				// throwing. The match is case-sensitive, so "ZH" also gives EN.
				if (lt.getLangCode().equals(langCode)) {
					return lt;
				}
			}
			return LangType.EN;
		}
		
		public int value() {
			return code;
		}
	}

	public static enum AppType
	{
		BlueHealth(0),
		Wefit(1),
		Xfit(2),
		SmartPulseMonitor(3),
		iHealth(4);
		
		private int code;
		
		private AppType(int nCode) {
			code = nCode;
		}
		
		public int getValue() {
			return code;
		}
		
		public String toString() {
			return String.valueOf(code);
		}
		
		public static AppType valueOf(int value)
		{
			switch (value)
			{
			case 0:
				return BlueHealth;
			case 1:
				return Wefit;
			// Every code except 0 and 1 lands here; for example, valueOf(4) gives Xfit, whose code
			// is 2.
			default:
				return Xfit;
			}
		}
	}
}
