package com.brimetec.emafoo.DataClass;

/**
 * One country in the country-code list: its name, dialling prefix (as id) and flag image path.
 */
public class Place {
    /**
     * Fields start as "", so a getter returns null only after a setter was given null.
     */
    private String name = "";
    private String id = "";
    private String flagImg = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlagImg() {
        return flagImg;
    }

    public void setFlagImg(String flagImg) {
        this.flagImg = flagImg;
    }
}
