package com.sysazo.inventory.bean;

/**
 * One entry of the main screen's side drawer: a name and a drawable resource id.
 */
public class LeftDrawerModel {
    private String name;
    private int imgPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgPath() {
        return imgPath;
    }

    public void setImgPath(int imgPath) {
        this.imgPath = imgPath;
    }
}
