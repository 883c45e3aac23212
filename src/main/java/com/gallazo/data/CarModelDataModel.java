package com.gallazo.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new-car model with its id, make, price range text and image name.
 */
public class CarModelDataModel {

    private int modelID;
    private String carMake;
    private String modelName;
    private String carPriceRange;
    private String modelImage;

    public static CarModelDataModel parseCarModelDataModel(JSONObject jsonObject) throws JSONException {
        // One carModelList item of GetCarModel / GetCarModelsWithFilters; reads modelID, carMake, modelName, priceRange, image.
        CarModelDataModel model = new CarModelDataModel();
        model.modelID = jsonObject.getInt("modelID");
        model.carMake = jsonObject.getString("carMake");
        model.modelName = jsonObject.getString("modelName");
        model.carPriceRange = jsonObject.getString("priceRange");
        model.modelImage = jsonObject.getString("image");
        return model;
    }

    public int getModelID() {
        return modelID;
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
