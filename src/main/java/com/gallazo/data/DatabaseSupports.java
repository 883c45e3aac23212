/*
 * Holds the database name and version plus the table, column and create-statement strings from
 * which DatabaseOperations builds every query. Renaming a column here changes both the schema and
 * the queries.
 */
package com.gallazo.data;

public class DatabaseSupports {

	public static final String DATABASE_NAME = "NAVICARNADB_V2";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. onCreate runs only for a
	 * new file, so an edited create statement reaches existing installs only through a version
	 * bump and onUpgrade.
	 */
	public static final int    DATABASE_VERSION = 1;
	public static final String USERS_PASSWORD = "PASSWORD_PLACEHOLDER";

    public static final String TABLE_CHAT_DATA = "ChatMaster";
    public static final String COLUMN_MESSAGE_ID = "MessageID";
    public static final String COLUMN_IS_FROM = "IsFrom";
    public static final String COLUMN_THREAD_ID = "ThreadID";
    public static final String COLUMN_MESSAGE = "Message";
    public static final String COLUMN_DATE_TIME = "DateTime";
    public static final String COLUMN_STATUS = "Status";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    public static final String COLUMN_WHENMODIFIED = "WhenModified";

    /**
     * The chat table has no primary key or unique constraint, so duplicate MessageIDs are kept out
     * only by the isMessagePresent check in the bulk insert. DOUBLE gives DateTime REAL affinity,
     * and NVARCHAR gives the message TEXT affinity.
     */
    public static final String CREATE_TABLE_CHAT = "create table IF NOT EXISTS " + TABLE_CHAT_DATA +
        " ("+COLUMN_MESSAGE_ID+" INTEGER not null,"
            +COLUMN_IS_FROM+" INTEGER not null,"
            +COLUMN_THREAD_ID+" INTEGER not null,"
            +COLUMN_MESSAGE+" NVARCHAR not null,"
            +COLUMN_DATE_TIME+" DOUBLE not null,"
        +COLUMN_STATUS +" INTEGER not null);";


    public static final String TABLE_THREAD_DATA = "ThreadMaster";
    public static final String COLUMN_BUYER_ID="BuyerID";
    public static final String COLUMN_BUYER_NAME="BuyerName";
    public static final String COLUMN_BUYER_TYPE ="BuyerType";
    public static final String COLUMN_OWNER_ID="OwnerID";
    public static final String COLUMN_OWNER_NAME="OwnerName";
    public static final String COLUMN_OWNER_TYPE ="OwnerType";
    public static final String COLUMN_CAR_NAME = "CarName";
    public static final String COLUMN_USED_CAR_ID ="UsedCarID";

    /**
     * ThreadID is generated by AUTOINCREMENT, and the chat table's column of the same name is the
     * join key between the two tables. Nothing makes the buyer, owner and car triple unique, and
     * lookups by those IDs take the first match.
     */
    public static final String CREATE_TABLE_THREAD = "create table IF NOT EXISTS " + TABLE_THREAD_DATA +
            " (" + COLUMN_THREAD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_BUYER_ID + " INTEGER not null,"
            + COLUMN_BUYER_NAME + " text not null,"
            + COLUMN_BUYER_TYPE + " INTEGER not null,"
            + COLUMN_OWNER_ID + " INTEGER not null,"
            + COLUMN_OWNER_NAME + " text not null,"
            + COLUMN_OWNER_TYPE + " INTEGER not null,"
            + COLUMN_CAR_NAME + " text not null,"
            + COLUMN_USED_CAR_ID + " INTEGER not null);";


}
