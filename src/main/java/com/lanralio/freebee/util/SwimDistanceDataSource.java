/*
 * Holds, in a lazily created shared instance, the allowed swim distances per swim type and sex,
 * parsed from one setting string. initBySetting must run before any lookup, because swimDistances
 * is assigned only there. Lookups go from getDistance to getDistances to isValidDistance, each
 * falling back when nothing matches.
 */
package com.lanralio.freebee.util;

import com.lanralio.freebee.common.Enums;
import com.belmetor.getTogether.utility.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwimDistanceDataSource {
    private List<SwimDistance> swimDistances;

    public static class SwimDistance{
        private Enums.SwimMenuItem swimType;
        private boolean isMale;
        private List<Integer> distances;

        public Enums.SwimMenuItem getSwimType() {
            return swimType;
        }
        public void setSwimType(Enums.SwimMenuItem swimType) {
            this.swimType = swimType;
        }

        public boolean isMale() {
            return isMale;
        }
        public void setIsMale(boolean isMale) {
            this.isMale = isMale;
        }
        public List<Integer> getDistances() {
            return distances;
        }

        public void setDistances(List<Integer> distances) {
            this.distances = distances;
        }

        public SwimDistance(Enums.SwimMenuItem swimType, boolean isMale, List<Integer> distances) {
            this.swimType = swimType;
            this.isMale = isMale;
            this.distances = distances;
        }
    }

    static SwimDistanceDataSource instance;

    public static SwimDistanceDataSource getInstance() {
        if(instance == null){
            instance = new SwimDistanceDataSource();
        }
        return instance;
    }

    /**
     * Each call replaces the whole list. A null or empty setting leaves it empty, so every lookup
     * then finds nothing.
     */
    public void initBySetting(String setting){
        swimDistances = new ArrayList<SwimDistance>() ;

        if(!StringHelper.isNullOrEmpty(setting)){
            // Groups are split on ";" and fields on ":". For example, "1:1:50,100;1:0:50" gives
            // type 1 male with 50 and 100, then type 1 female with 50. A group with fewer than
            // three fields or a non-numeric type throws and stops the parse.
            String[] groups = setting.split(";");
            for(String group:groups){
                String[] values = group.split(":");
                Enums.SwimMenuItem swimType = Enums.SwimMenuItem.getType(Integer.parseInt(values[0]));
                // Only the exact text "1" counts as male; any other value is female.
                boolean isMale = values[1].equals("1") ;
                List<Integer> distances = Arrays.asList(StringHelper.string2IntArray(values[2], ","));

                SwimDistance swimDistance = new SwimDistance(swimType, isMale, distances);
                swimDistances.add(swimDistance);
            }
        }
    }

    /**
     * Returns the first entry matching both type and sex, so a duplicate group in the setting is
     * never reached. Returns null when no entry matches.
     */
    public SwimDistance getDistance(Enums.SwimMenuItem swimType, boolean isMale){
        for(SwimDistance swim:swimDistances){
            if(swim.swimType.equals(swimType) && isMale == swim.isMale()){
                return swim;
            }
        }
        return null;
    }

    public List<Integer> getDistances(Enums.SwimMenuItem swimType, boolean isMale){
        SwimDistance distance = getDistance(swimType, isMale);
        if(distance != null){
            return distance.getDistances();
        }
        // An unmatched type and sex gets a new empty list, so callers can iterate without a null
        // check.
        return new ArrayList<Integer>();
    }

    public boolean isValidDistance(Enums.SwimMenuItem swimType, boolean isMale, int pDistance){
        List<Integer> distances = getDistances(swimType, isMale);
        for (Integer distance : distances) {
            // The Integer is unboxed here, so values compare numerically and not by reference.
            if(distance == pDistance){
                return true;
            }
        }

        return false;
    }
}
