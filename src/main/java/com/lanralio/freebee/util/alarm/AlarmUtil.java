/*
 * Converts schedule alarms between a list and a map keyed by each alarm's group, and treats null
 * input as empty.
 */
package com.lanralio.freebee.util.alarm;

import com.lanralio.freebee.dao.ScheduleAlarmData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmUtil {

    public static Map<Integer, ScheduleAlarmData> convertScheduleAlarm(List<ScheduleAlarmData> listAlarms) {
        Map<Integer, ScheduleAlarmData> mapAlarms = new HashMap<>(listAlarms == null ? 0 : listAlarms.size());
        if (listAlarms != null) {
            for (ScheduleAlarmData alarmData : listAlarms) {
                // Alarms that share a group collapse into one entry: put replaces the old value,
                // so the last one in the list wins.
                mapAlarms.put(alarmData.getGroup(), alarmData);
            }
        }
        return mapAlarms;
    }

    public static List<ScheduleAlarmData> convertScheduleAlarm(Map<Integer, ScheduleAlarmData> mapAlarms) {
        // The list follows the HashMap's iteration order, not the order of any list the map was
        // built from.
        return mapAlarms == null ? new ArrayList<ScheduleAlarmData>() : new ArrayList<>(mapAlarms.values());
    }

}
