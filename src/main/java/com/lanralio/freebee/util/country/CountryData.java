/*
 * A bean holding one country's code and name; CountryDataList looks entries up by the code.
 */
package com.lanralio.freebee.util.country;

/** One entry of country.json: {"code": "DE", "name": "Germany"} */
public class CountryData {
    private String code;

    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
