/*
 * One car variant with its fuel type, price text, model id and variant id, labelled for display by
 * toString.
 */
package com.gallazo.data;

public class NewCarDetailDataModel {

    String FuelType;
    /**
     * price is kept as text, not as a number, so any arithmetic needs the caller to parse it
     * first.
     */
    String price;
    String variant;
    int modelID, variantID;

    /**
     * The arguments run fuel type, price, variant, which is not the order used in the display
     * label.
     */
    public NewCarDetailDataModel(String fuelType, String price, String variant, int modelID, int variantID) {
        FuelType = fuelType;
        this.price = price;
        this.variant = variant;
        this.modelID = modelID;
        this.variantID = variantID;
    }


    /**
     * Display label is the variant, a spaced dash, then the fuel type: "Base" and "Petrol" give
     * "Base - Petrol".
     */
    @Override
    public String toString() {
        // A null variant or fuel type prints as the word null, as Java string concatenation does.
        return variant + " - " + FuelType;
    }

    public String getFuelType() {
        return FuelType;
    }

    public void setFuelType(String fuelType) {
        FuelType = fuelType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }

    public int getVariantID() {
        return variantID;
    }

    public void setVariantID(int variantID) {
        this.variantID = variantID;
    }
}
