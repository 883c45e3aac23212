package com.gallazo.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new-car model with its make, price range text and image name.
 */
public class CarModelDataModel {

    private String carMake;
    private String modelName;
    private String carPriceRange;
    private String modelImage;

    public static CarModelDataModel parseCarModelDataModel(JSONObject jsonObject) throws JSONException {
        // One carModelList item of GetCarModel / GetCarModelsWithFilters; reads carMake, modelName, priceRange, image.
        CarModelDataModel model = new CarModelDataModel();
        model.carMake = jsonObject.getString("carMake");
        model.modelName = jsonObject.getString("modelName");
        model.carPriceRange = jsonObject.getString("priceRange");
        model.modelImage = jsonObject.getString("image");
        return model;
    }

    public String getCarMake() {
        return carMake;
    }

    public String getModelName() {
        return modelName;
    }

    public String getCarPriceRange() {
        return carPriceRange;
    }

    public String getModelImage() {
        return modelImage;
    }
}
