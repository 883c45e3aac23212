/*
 * Mutable holder for one chat message: ids for the message, its thread and the used car; the
 * buyer's and owner's ids, names and types; the text, the time, a direction flag and a status.
 * Every field is set and read through plain accessors, with no validation.
 */
package com.gallazo.data;

/**
 * One chat message with its thread, car, buyer and owner. dateTime is in epoch milliseconds.
 */
public class ChatDataModel {

    private int messageID;
    private int threadID;
    private int usedCarID;
    private String carName;
    /**
     * The buyer and the owner each carry an id, a name and an int type, and each of these is set
     * on its own.
     */
    private int buyerID;
    private String buyerName;
    private int buyerType;
    private int ownerID;
    private String ownerName;
    private int ownerType;
    private String message;
    private long dateTime;
    /**
     * An int flag, stored and returned exactly as given.
     */
    private int isFrom;
    private int status;

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getThreadID() {
        return threadID;
    }

    public void setThreadID(int threadID) {
        this.threadID = threadID;
    }

    public int getUsedCarID() {
        return usedCarID;
    }

    public void setUsedCarID(int usedCarID) {
        this.usedCarID = usedCarID;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public int getBuyerID() {
        return buyerID;
    }

    public void setBuyerID(int buyerID) {
        this.buyerID = buyerID;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public int getBuyerType() {
        return buyerType;
    }

    public void setBuyerType(int buyerType) {
        this.buyerType = buyerType;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int ownerID) {
        this.ownerID = ownerID;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the raw millisecond count; turning it into a readable time is left to the caller.
     */
    public long getDateTime() {
        return dateTime;
    }

    /**
     * No range check is made, so any long, including 0 or a negative value, is kept as given.
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public int getIsFrom() {
        return isFrom;
    }

    public void setIsFrom(int isFrom) {
        this.isFrom = isFrom;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
