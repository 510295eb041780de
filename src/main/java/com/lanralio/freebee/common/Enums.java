/*
 * Holds int-coded enums for leaderboard range, swim stroke, goal completion, segment date span,
 * activity item and activity screen type. Each constant stores an int code and an English display
 * name, which getValue and getName read back. A static getType maps a code to its constant and
 * returns null for any code not listed, so callers must check for null. Codes are not ordinals:
 * SwimMenuItem declares PERFORMANCE (10) first, and ActivityType jumps from 6 to 11, 21 and 31.
 */
package com.lanralio.freebee.common;

import com.lanralio.freebee.R;
import com.lanralio.freebee.core.ui.MainApplicationBase;

public class Enums
{
	/*
	 *泳圈排行范围Type (1:FACEBOOK 2:WORLD 3:PERSONAL)
	 */
	public enum SwimLeadershipRangeType
	{
		Facebook(1, "Facebook"), World(2, "World"), Personal(3, "Personal");

		private SwimLeadershipRangeType(int value, String name)
		{
			this.value = value;
			this.name = name;
		}
		
		public static SwimLeadershipRangeType getType(int value)
		{
			switch (value)
			{
			case 1:
				return SwimLeadershipRangeType.Facebook;
			case 2:
				return SwimLeadershipRangeType.World;
			case 3:
				return SwimLeadershipRangeType.Personal;
			default:
				return null;
			}

		}
		
		private int value;
		/**
		 * This display name is separate from the constant's Enum.name(); for
		 * SwimMenuItem.FREESTYLE, getName() yields "Freestyle" while name() yields "FREESTYLE".
		 */
		private String name;

		public int getValue()
		{
			return value;
		}

		public String getName()
		{
			return name;
		}
	}
	
	/*
	 *泳圈运动种类Type (0:FREESTYLE 1:BREASTSTROKE 2:BACKSTROKE 3:BUTTERFLY 10:PERFORMANCE)
	 */
	public enum SwimMenuItem
	{
		/**
		 * PERFORMANCE is declared first but coded 10, so its ordinal() is 0 while getValue() is
		 * 10; the two must not be mixed when storing or sending a stroke.
		 */
		PERFORMANCE(10, "Performance"),
		FREESTYLE(0, "Freestyle"), 
		BREASTSTROKE(1, "Breaststroke"),
		BACKSTROKE(2, "Backstroke"), 
		BUTTERFLY(3, "Butterfly");

		private SwimMenuItem(int value, String name)
		{
			this.value = value;
			this.name = name;
		}
		
		/**
		 * The four strokes get localized labels from string resources through MainApplicationBase.
		 * PERFORMANCE falls to the default branch and gets the fixed English "Performance" from
		 * getName.
		 */
		public String description()
		{
			String returnString;
			switch (this)
			{
			case FREESTYLE:
				returnString = MainApplicationBase.getString(R.string.freestyle);
				break;
			case BREASTSTROKE:
				returnString = MainApplicationBase.getString(R.string.breaststroke);
				break;
			case BACKSTROKE:
				returnString = MainApplicationBase.getString(R.string.backstroke);
				break;
			case BUTTERFLY:
				returnString = MainApplicationBase.getString(R.string.butterfly);
				break;
			default: 
				returnString = getName();
				break;
			}
			
			return returnString;
		}
		
		/**
		 * getType(10) returns PERFORMANCE, but getType(4) returns null, since 4 lies between the
		 * stroke codes and the performance code.
		 */
		public static SwimMenuItem getType(int value)
		{
			switch (value)
			{
			case 10:
				return SwimMenuItem.PERFORMANCE;
			case 0:
				return SwimMenuItem.FREESTYLE;
			case 1:
				return SwimMenuItem.BREASTSTROKE;
			case 2:
				return SwimMenuItem.BACKSTROKE;
			case 3:
				return SwimMenuItem.BUTTERFLY;
			default: 
				return null;
			}
			
		}
		
		private int value;
		private String name;

		public int getValue()
		{
			return value;
		}

		public String getName()
		{
			return name;
		}
	}
	
	/*
	 * Segment Items(1:EXCELLENT 2:GOOD 3:AVERAGE 4:POOR)
	 */
	public enum GoalCompleteType
	{
		EXCELLENT(1, "Excellent"), 
		GOOD(2, "Good"), 
		AVERAGE(3, "Average"),
		POOR(4, "Poor");
		
		private GoalCompleteType(int value, String name)
		{
			this.value = value;
			this.name = name;
		}

		/**
		 * Codes run 1 to 4 in the declared order from EXCELLENT to POOR; 0 or 5 yields null.
		 */
		public static GoalCompleteType getType(int value)
		{
			switch (value)
			{
			case 1:
				return GoalCompleteType.EXCELLENT;
			case 2:
				return GoalCompleteType.GOOD;
			case 3:
				return GoalCompleteType.AVERAGE;
			case 4:
				return GoalCompleteType.POOR;
			default:
				return null;
			}
		}
		private int value;
		private String name;

		public int getValue()
		{
			return value;
		}

		public String getName()
		{
			return name;
		}
	}
	
	/*
	 * Segment Date时间范围(1:WEEK 2:MONTH 3:YEAR))
	 */
	public enum SegmentDateType
	{
		WEEK(1, "Week"), MONTH(2, "Month"), YEAR(3, "Year");

		private SegmentDateType(int value, String name)
		{
			this.value = value;
			this.name = name;
		}

		public static SegmentDateType getType(int value)
		{
			switch (value)
			{
			case 1:
				return SegmentDateType.WEEK;
			case 2:
				return SegmentDateType.MONTH;
			case 3:
				return SegmentDateType.YEAR;
			default:
				return null;
			}

		}
		
		private int value;
		private String name;

		public int getValue()
		{
			return value;
		}

		public String getName()
		{
			return name;
		}
	}
	
	/**
	 * Activity 变量项目
	 */
	public enum ActivityItemType
	{
		/**
		 * Item codes 1 to 8 are contiguous, so getType accepts exactly that range and returns null
		 * elsewhere.
		 */
		STEPS(1, "Step"), CALORIES(2, "Calories"), DISTANCE(3, "Distance"), ACTIVITYTIME(4, "Activity time"), LAPCOUNT(
				5, "Lap count"), STROKE(6, "Stroke"), AVERAGELAPTIME(7,
				"Average lap time"), SWIMTIME(8, "Swim time");

		private ActivityItemType(int value, String name)
		{
			this.value = value;
			this.name = name;
		}

		public static ActivityItemType getType(int value)
		{
			switch (value)
			{
			case 1:
				return ActivityItemType.STEPS;
			case 2:
				return ActivityItemType.CALORIES;
			case 3:
				return ActivityItemType.DISTANCE;
			case 4:
				return ActivityItemType.ACTIVITYTIME;
			case 5:
				return ActivityItemType.LAPCOUNT;
			case 6:
				return ActivityItemType.STROKE;
			case 7:
				return ActivityItemType.AVERAGELAPTIME;
			case 8:
				return ActivityItemType.SWIMTIME;
			default:
				return null;
			}

		}

		private int value;
		private String name;

		public int getValue()
		{
			return value;
		}

		public String getName()
		{
			return name;
		}
	}
	
	/*
	 * Activity Type (1:Mainboard 2:ActivityZoom 3:Step 4:Run 5:Swim 6:Sleep 11:DailyAlarm 12:ScheduleAlarm
	 * 21:EventSwim 22:EventRun 23:EventStep 31:SwimLeadership)
	 */
	public enum ActivityType
	{
		/**
		 * Display names are not unique: SWIM and EVENTSWIM are both "Swim", RUN and EVENTRUN are
		 * both "Run", and STEP and EVENTSTEP are both "Step", so getName cannot be used to recover
		 * a constant.
		 */
		MAINBOARD(1, "Mainboard"), 
		ACTIVITYZOOM(2, "Activity zoom"), 
		STEP(3, "Step"), 
		RUN(4, "Run"), 
		SWIM(5, "Swim"), 
		SLEEP(6, "Sleep"), 
		DAILYALARM(11, "Daily alarm"), 
		SCHEDULEALARM(12, "Schedule alarm"), 
		EVENTSWIM(21, "Swim"),
		EVENTRUN(22, "Run"),
		EVENTSTEP(23, "Step"), 
		SWIMLEADERSHIP(31, "SWIM");

		private ActivityType(int value, String name)
		{
			this.value = value;
			this.name = name;
		}

		/**
		 * Codes form the groups 1 to 6, 11 to 12, 21 to 23 and 31; gap values such as 7 or 20
		 * return null.
		 */
		public static ActivityType getType(int value)
		{

			switch (value)
			{
			case 1:
				return ActivityType.MAINBOARD;
			case 2:
				return ActivityType.ACTIVITYZOOM;
			case 3:
				return ActivityType.STEP;
			case 4:
				return ActivityType.RUN;
			case 5:
				return ActivityType.SWIM;
			case 6:
				return ActivityType.SLEEP;
			case 11:
				return ActivityType.DAILYALARM;
			case 12:
				return ActivityType.SCHEDULEALARM;
			case 21:
			    return ActivityType.EVENTSWIM;
			case 22:
				return ActivityType.EVENTRUN;
			case 23:
				return ActivityType.EVENTSTEP;
			// Returns the same kind of constant as the qualified cases above; the enum's own scope
			// lets it drop the ActivityType prefix.
			case 31:
				return SWIMLEADERSHIP;
			default:
				return null;
			}

		}

		private int value;
		private String name;

		public int getValue()
		{
			return value;
		}

		public String getName()
		{
			return name;
		}

	}
}
