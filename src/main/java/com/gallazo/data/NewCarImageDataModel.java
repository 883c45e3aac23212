package com.gallazo.data;

/**
 * One gallery image of a new-car model.
 */
public class NewCarImageDataModel {

    private String imageName;

    public NewCarImageDataModel(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }
}
