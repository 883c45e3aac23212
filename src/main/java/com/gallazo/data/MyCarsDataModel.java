/*
 * Holds one user car's details as plain fields with getters and setters. parseMyCarDataModel
 * builds an instance from a server JSON object. As a side effect, that method updates RawData's
 * global default-car position. Dates are parsed with one shared static formatter.
 */
package com.gallazo.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataModel for My cars 
 *
 */

public class MyCarsDataModel {

	/**
	 * Static and shared across calls; SimpleDateFormat is not thread-safe, so parsing must happen
	 * on one thread at a time. "hh" with "a" reads a 12-hour clock with an AM/PM marker, and
	 * Locale.ENGLISH lets that marker parse whatever the device locale is.
	 */
	static SimpleDateFormat sdfServerFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);

	String	carModelBodyName, myCarImage, myCarName, myCarPrice, myCarManufacturer, myCarFuelType, myCarVariant,
	myCarRegisterNo;
	/**
	 * Milliseconds since the epoch, left at 0 when the server date fails to parse.
	 */
	long	dateOfPurchase;
	/**
	 * hasAMC keeps the server's integer as is, not a boolean.
	 */
	int	myCarManufacturerID, myCarModelID, userCarID, myCarVariantID, carModelBodyID, hasAMC;
	boolean	isDefaultCar, isSelling;
	
	public String getMyCarImage() {
		return myCarImage;
	}
	public void setMyCarImage(String myCarImage) {
		this.myCarImage = myCarImage;
	}
	public String getMyCarName() {
		return myCarName;
	}
	public void setMyCarName(String myCarName) {
		this.myCarName = myCarName;
	}
	public String getMyCarPrice() {
		return myCarPrice;
	}
	public void setMyCarPrice(String myCarPrice) {
		this.myCarPrice = myCarPrice;
	}
	public String getMyCarManufacturer() {
		return myCarManufacturer;
	}
	public void setMyCarManufacturer(String myCarManufacturer) {
		this.myCarManufacturer = myCarManufacturer;
	}
	public long getDateOfPurchase() {
		return dateOfPurchase;
	}
	public void setDateOfPurchase(long dateOfPurchase) {
		this.dateOfPurchase = dateOfPurchase;
	}
	public String getMyCarFuelType() {
		return myCarFuelType;
	}
	public void setMyCarFuelType(String myCarFuelType) {
		this.myCarFuelType = myCarFuelType;
	}
	public String getMyCarVariant() {
		return myCarVariant;
	}
	public void setMyCarVariant(String myCarVariant) {
		this.myCarVariant = myCarVariant;
	}
	public String getMyCarRegisterNo() {
		return myCarRegisterNo;
	}
	public void setMyCarRegisterNo(String myCarRegisterNo) {
		this.myCarRegisterNo = myCarRegisterNo;
	}
	public int getMyCarManufacturerID() {
		return myCarManufacturerID;
	}
	public void setMyCarManufacturerID(int myCarManufacturerID) {
		this.myCarManufacturerID = myCarManufacturerID;
	}
	public int getMyCarModelID() {
		return myCarModelID;
	}
	public void setMyCarModelID(int myCarModelID) {
		this.myCarModelID = myCarModelID;
	}
	public int getUserCarID() {
		return userCarID;
	}
	public void setUserCarID(int userCarID) {
		this.userCarID = userCarID;
	}
	public int getMyCarVariantID() {
		return myCarVariantID;
	}
	public void setMyCarVariantID(int myCarVariantID) {
		this.myCarVariantID = myCarVariantID;
	}
	public boolean isDefaultCar() {
		return isDefaultCar;
	}
	public void setDefaultCar(boolean isDefaultCar) {
		this.isDefaultCar = isDefaultCar;
	}
	public String getCarModelBodyName() {
		return carModelBodyName;
	}
	public void setCarModelBodyName(String carModelBodyName) {
		this.carModelBodyName = carModelBodyName;
	}
	public int getCarModelBodyID() {
		return carModelBodyID;
	}
	public void setCarModelBodyID(int carModelBodyID) {
		this.carModelBodyID = carModelBodyID;
	}
	public int getHasAMC() {
		return hasAMC;
	}
	public void setHasAMC(int hasAMC) {
		this.hasAMC = hasAMC;
	}
	public boolean isSelling() {
		return isSelling;
	}
	public void setSelling(boolean isSelling) {
		this.isSelling = isSelling;
	}
	
	/**
	 * Reads a fixed set of keys; a missing key or wrong type makes getString, getInt or getBoolean
	 * throw JSONException, which aborts the whole object. Index serves only to record the default
	 * position.
	 */
	public static MyCarsDataModel parseMyCarDataModel(JSONObject jObj, int Index)
			throws JSONException {
		MyCarsDataModel	model	=	new MyCarsDataModel();
		
		try {
			// A date that does not match the pattern is only logged, and parsing of the other
			// fields continues.
			model.setDateOfPurchase(sdfServerFormat.parse(jObj.getString("dateofpurchase")).getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		model.setMyCarFuelType(jObj.getString("fueltype"));
		model.setMyCarManufacturer(jObj.getString("make"));
		model.setMyCarManufacturerID(jObj.getInt("makeiD"));
		model.setMyCarName(jObj.getString("model"));
		model.setMyCarModelID(jObj.getInt("modelid"));
		model.setMyCarImage(jObj.getString("modelimage"));
		model.setUserCarID(jObj.getInt("usercarid"));
		model.setMyCarVariant(jObj.getString("varient"));
		// An empty varientid leaves the variant ID at 0.
		if(!jObj.getString("varientid").equalsIgnoreCase(""))
			model.setMyCarVariantID(jObj.getInt("varientid"));
		// Fails with JSONException unless the value is a boolean or the string "true" or "false".
		model.setDefaultCar(jObj.getBoolean("isDefault"));
		model.setCarModelBodyName(jObj.getString("modelBody"));
		model.setCarModelBodyID(jObj.getInt("modelBodyID"));
		model.setHasAMC(jObj.getInt("hasAMC"));
		model.setMyCarRegisterNo(jObj.getString("registrationNo"));
		model.setMyCarImage(jObj.getString("modelimage"));
		model.setSelling(jObj.getBoolean("isSelling"));
		// Side effect: records Index as the global default position. Index must be this object's
		// position in the list being built.
		if(jObj.getBoolean("isDefault"))
			RawData.MY_DEFAULT_CAR_POSITION	=	Index;
		// The model is complete here except for fields whose keys were empty, such as a variant ID
		// of 0.
		return model;
	}
}
