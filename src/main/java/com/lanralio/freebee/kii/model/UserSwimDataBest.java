/*
 * Holds one swimmer's best result for a distance and swim type, together with profile details
 * (email, name, photo, country, Facebook id, gender) and the KiiObject passed in with it. The
 * constructor fills every field except rank and isUserSelf, which stay 0 and false unless setRank
 * and setIsUserSelf are called. All other state is plain getters and setters with no checks, so
 * any field may hold null.
 */
package com.lanralio.freebee.kii.model;

import com.brivelor.cloud.storage.KiiObject;

import java.util.Date;

public class UserSwimDataBest {


    private String email;

    private String userName;

    /**
     * Boxed Long, so distance, swimType and second may be null, and comparing them needs equals
     * rather than ==.
     */
    private Long distance;

    private Long swimType;

    private Long second;

    private boolean male;

    private String kiiUserPhoto;

    private KiiObject kiiObject;

    private String country;

    /**
     * Not set by the constructor; it defaults to 0 until setRank runs.
     */
    private int rank;

    /**
     * Defaults to false; its setter is named setIsUserSelf while the getter is isUserSelf.
     */
    private boolean isUserSelf;

    private Date timeDay;

    private String facebookId;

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

    public Long getSecond() {
        return second;
    }

    public void setSecond(Long second) {
        this.second = second;
    }

    public boolean isMale() {
        return male;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getKiiUserPhoto() {
        return kiiUserPhoto;
    }

    public void setKiiUserPhoto(String kiiUserPhoto) {
        this.kiiUserPhoto = kiiUserPhoto;
    }

    /**
     * The arguments come in this fixed order, and distance, swimType and second are three adjacent
     * Longs, so swapping them still compiles.
     */
    public UserSwimDataBest(String email, String userName, Long distance, Long swimType, Long second, boolean male, String kiiUserPhoto, KiiObject kiiObject, String country, Date timeDay, String facebookId) {
        this.email = email;
        this.userName = userName;
        this.distance = distance;
        this.swimType = swimType;
        this.second = second;
        this.male = male;
        this.kiiUserPhoto = kiiUserPhoto;
        this.kiiObject = kiiObject;
        this.country = country;
        this.timeDay = timeDay;
        this.facebookId = facebookId;
    }

    public KiiObject getKiiObject() {
        return kiiObject;
    }

    public void setKiiObject(KiiObject kiiObject) {
        this.kiiObject = kiiObject;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isUserSelf() {
        return isUserSelf;
    }

    public void setIsUserSelf(boolean isUserSelf) {
        this.isUserSelf = isUserSelf;
    }

    public Date getTimeDay() {
        return timeDay;
    }

    public void setTimeDay(Date timeDay) {
        this.timeDay = timeDay;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }
}
