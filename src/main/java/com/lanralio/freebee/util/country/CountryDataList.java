package com.lanralio.freebee.util.country;

import java.util.ArrayList;

/** The array of country.json, in file order */
public class CountryDataList extends ArrayList<CountryData> {

    /**
     * Returns the first country with this code, or null when none matches.
     */
    public CountryData getCountryByCode(String code) {
        for (CountryData country : this) {
            if (country.getCode().equals(code)) {
                return country;
            }
        }
        return null;
    }
}
