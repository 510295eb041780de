/*
 * Groups the UserSwimDataBest entries that share one distance, swim type and gender.
 * UserSwimDataBestStaticsDataSource matches on these three keys to return the group's list, which
 * is stored by reference as passed.
 */
package com.lanralio.freebee.kii.model;

import java.util.List;

public class UserSwimDataBestStatics {
    /**
     * The data source calls equals on this value, so a null here makes that lookup throw.
     */
    private Long distance;

    private Long swimType;

    private boolean male;

    private List<UserSwimDataBest> bestDetails;

    public Long getDistance() {
        return distance;
    }

    public void setDistance(Long distance) {
        this.distance = distance;
    }

    public Long getSwimType() {
        return swimType;
    }

    public void setSwimType(Long swimType) {
        this.swimType = swimType;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public List<UserSwimDataBest> getBestDetails() {
        return bestDetails;
    }

    public void setBestDetails(List<UserSwimDataBest> bestDetails) {
        this.bestDetails = bestDetails;
    }

    public UserSwimDataBestStatics(Long distance, Long swimType, boolean male, List<UserSwimDataBest> bestDetails) {
        this.distance = distance;
        this.swimType = swimType;
        this.male = male;
        this.bestDetails = bestDetails;
    }
}
