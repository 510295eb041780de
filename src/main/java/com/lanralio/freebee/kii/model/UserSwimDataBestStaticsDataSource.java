/*
 * Extends ArrayList of grouped best results and scans it in insertion order. Each lookup returns
 * the first matching group's list, or a new empty list when nothing matches.
 */
package com.lanralio.freebee.kii.model;

import java.util.ArrayList;
import java.util.List;

public class UserSwimDataBestStaticsDataSource extends ArrayList<UserSwimDataBestStatics> {

    public List<UserSwimDataBest> getSwimBestData(Long distance, Long swimType, boolean male){
        for (UserSwimDataBestStatics statics : this){
            if (statics.getDistance().equals(distance) && statics.getSwimType().equals(swimType) && statics.isMale() == male){
                return statics.getBestDetails();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Matches on swim type alone, so when several distances or genders exist the first group added
     * wins.
     */
    public List<UserSwimDataBest> getSwimBestData( Long swimType ){
        for (UserSwimDataBestStatics statics : this){
            if (statics.getSwimType().equals(swimType)){
                return statics.getBestDetails();
            }
        }
        return new ArrayList<>();
    }
}
