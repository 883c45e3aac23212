/*
 * Keeps a local SQLite copy of buyer–owner chats about used cars in two tables: a thread table
 * whose autoincremented ThreadID stands for one buyer, owner and car, and a chat table whose rows
 * point at a thread by that ID. The constructor opens one writable connection, and every method
 * shares it. Messages arrive either one at a time through insertChatMessage or in bulk from a
 * server JSON payload through insertChatMessageAPI. Both paths find or create the thread first and
 * then add the message rows. Reads join the two tables to list one conversation or one summary row
 * per buyer for a car.
 */
package com.gallazo.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

public class DatabaseOperations {
	/**
	 * Writable connection opened in the constructor and shared by every query and insert below.
	 */
	SQLiteDatabase db;
	DatabaseHelper dh=null;
    /**
     * Supplies the signed-in user's ID, which insertChatMessageAPI parses as an integer to decide
     * which incoming messages came from the other party.
     */
    AppPreferenceData appPreferenceData;
	static SimpleDateFormat sdfServer;

	public DatabaseOperations(Context _ctx) {
        dh=new DatabaseHelper(_ctx, DatabaseSupports.DATABASE_NAME, null, DatabaseSupports.DATABASE_VERSION);
        // On the first open, getWritableDatabase creates the file and runs
        // DatabaseHelper.onCreate, so both tables exist before any method here runs.
        db=dh.getWritableDatabase();
        appPreferenceData=new AppPreferenceData(_ctx);
	}

    /**
     * Creates the thread table, then the chat table.
     */
    class DatabaseHelper extends SQLiteOpenHelper{

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both create statements use IF NOT EXISTS, so running them against a file that
            // already has these tables leaves the tables and their rows as they are.
            db.execSQL(DatabaseSupports.CREATE_TABLE_THREAD);
            db.execSQL(DatabaseSupports.CREATE_TABLE_CHAT);
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

    /**
     * Returns all messages of the thread that matches all three IDs.
     */
    public List<ChatDataModel> getBuyerChat(int usedCarID, int buyerID, int ownerID){
        List<ChatDataModel> list=new ArrayList<>();
        // The inner join keeps only messages whose ThreadID matches a thread row. The IDs are
        // concatenated as plain integers, so car 12, buyer 5 and owner 9 give "where t.UsedCarID =
        // 12 and t.BuyerID = 5 and t.OwnerID = 9". With no order by, rows come in SQLite's own
        // order.
        Cursor cursor=db.rawQuery("Select * from " + DatabaseSupports.TABLE_CHAT_DATA + " c" +
                " inner join " + DatabaseSupports.TABLE_THREAD_DATA + " t on c." + DatabaseSupports.COLUMN_THREAD_ID +
                " = t." + DatabaseSupports.COLUMN_THREAD_ID + " where t." + DatabaseSupports.COLUMN_USED_CAR_ID +
                " = " + usedCarID + " and t." + DatabaseSupports.COLUMN_BUYER_ID + " = "+ buyerID +
                " and t." + DatabaseSupports.COLUMN_OWNER_ID + " = " + ownerID,null);
        // Each row fills only the name, text, time, status, buyer ID and direction; the model's
        // ThreadID, car and owner fields stay unset.
        while (cursor.moveToNext()){
            ChatDataModel dataModel=new ChatDataModel();
            dataModel.setBuyerName(cursor.getString(cursor.getColumnIndex(DatabaseSupports.COLUMN_BUYER_NAME)));
            dataModel.setMessage(cursor.getString(cursor.getColumnIndex(DatabaseSupports.COLUMN_MESSAGE)));
            dataModel.setDateTime(cursor.getLong(cursor.getColumnIndex(DatabaseSupports.COLUMN_DATE_TIME)));
            dataModel.setStatus(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_STATUS)));
            dataModel.setBuyerID(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_BUYER_ID)));
            dataModel.setIsFrom(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_IS_FROM)));
            list.add(dataModel);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns one row per buyer for the given car, newest first.
     */
    public List<ChatDataModel> getBuyerThreadList(int usedCarID){
        List<ChatDataModel> list=new ArrayList<>();
        try {
            // ThreadID needs the "t." prefix because both tables have that column, and an
            // unprefixed name would make SQLite fail with an ambiguous column name. Grouping by
            // BuyerID collapses each buyer's messages for this car into one row, and the remaining
            // columns are taken from one of that buyer's rows. Example: buyer 5 with messages at
            // 1000 and 3000 and buyer 8 with one at 2000 give two rows, which the order by then
            // sorts by their DateTime.
            Cursor cursor = db.rawQuery("Select " + DatabaseSupports.COLUMN_MESSAGE + ", t." + DatabaseSupports.COLUMN_THREAD_ID + "," + DatabaseSupports.COLUMN_BUYER_NAME + ", " +
                    "t." + DatabaseSupports.COLUMN_USED_CAR_ID + ", " + DatabaseSupports.COLUMN_BUYER_ID + ", " + DatabaseSupports.COLUMN_OWNER_ID + ", " + DatabaseSupports.COLUMN_OWNER_NAME + ", " +
                    "" + DatabaseSupports.COLUMN_OWNER_TYPE + ", " + DatabaseSupports.COLUMN_DATE_TIME + ", " + DatabaseSupports.COLUMN_CAR_NAME + ", " +
                    "" + DatabaseSupports.COLUMN_BUYER_TYPE + ", " + DatabaseSupports.COLUMN_IS_FROM + " from " + DatabaseSupports.TABLE_CHAT_DATA + " c " +
                    "left" + " join " + DatabaseSupports.TABLE_THREAD_DATA + " t on " +
                    "c." + DatabaseSupports.COLUMN_THREAD_ID + " =  t." + DatabaseSupports.COLUMN_THREAD_ID + " where t." + DatabaseSupports.COLUMN_USED_CAR_ID + " = " + usedCarID +
                    " group by " + DatabaseSupports.COLUMN_BUYER_ID + " order by " + DatabaseSupports.COLUMN_DATE_TIME + " desc", null);
            while (cursor.moveToNext()) {
                ChatDataModel dataModel = new ChatDataModel();
                dataModel.setThreadID(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_THREAD_ID)));
                dataModel.setUsedCarID(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_USED_CAR_ID)));
                dataModel.setCarName(cursor.getString(cursor.getColumnIndex(DatabaseSupports.COLUMN_CAR_NAME)));

                dataModel.setBuyerID(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_BUYER_ID)));
                dataModel.setBuyerName(cursor.getString(cursor.getColumnIndex(DatabaseSupports.COLUMN_BUYER_NAME)));
                dataModel.setBuyerType(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_BUYER_TYPE)));

                dataModel.setOwnerID(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_OWNER_ID)));
                dataModel.setOwnerName(cursor.getString(cursor.getColumnIndex(DatabaseSupports.COLUMN_OWNER_NAME)));
                dataModel.setOwnerType(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_OWNER_TYPE)));

                dataModel.setMessage(cursor.getString(cursor.getColumnIndex(DatabaseSupports.COLUMN_MESSAGE)));
                // DateTime is declared DOUBLE, so it is read as a double and cast back to whole
                // milliseconds; a stored 1234567.0 becomes 1234567L.
                dataModel.setDateTime((long) cursor.getDouble(cursor.getColumnIndex(DatabaseSupports.COLUMN_DATE_TIME)));
                dataModel.setIsFrom(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_IS_FROM)));
                list.add(dataModel);
            }
            cursor.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Returns the ThreadID of the first thread matching all three IDs, or -1 when there is none;
     * callers treat -1 as "no thread yet". The parameter order here is buyer, owner, car, which
     * differs from getBuyerChat.
     */
    public int checkThreadExist(int buyerID, int ownerID, int usedCarID){
        Cursor cursor=db.rawQuery("Select "+DatabaseSupports.COLUMN_THREAD_ID+" from " +
                        DatabaseSupports.TABLE_THREAD_DATA+" where "+ DatabaseSupports.COLUMN_USED_CAR_ID +" = " + usedCarID+
                " and "+DatabaseSupports.COLUMN_BUYER_ID +" = " +buyerID+" and "
                +DatabaseSupports.COLUMN_OWNER_ID +" = " +ownerID , null);
        if(cursor.moveToNext()){
            int threadID=cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_THREAD_ID));
            cursor.close();
            return threadID;
        }
        cursor.close();
        return -1;
    }

    /**
     * Returns true only after the chat row is written. The model is changed in place: a newly
     * created thread's ID is stored in it, so the caller can see and reuse it.
     */
    public boolean insertChatMessage(ChatDataModel dataModel){
        if(dataModel.getThreadID()==-1){
            try{
                // The thread insert runs in its own transaction, and endTransaction in finally
                // commits only if setTransactionSuccessful was reached. bindString rejects null,
                // so a null buyer name, owner name or car name throws. That exception is caught,
                // and the method returns false before any message is written.
                db.beginTransaction();
                    SQLiteStatement sqLiteStatement=db.compileStatement("Insert into " + DatabaseSupports.TABLE_THREAD_DATA + " (" + DatabaseSupports.COLUMN_BUYER_ID + ", " + DatabaseSupports.COLUMN_BUYER_NAME + ", " + DatabaseSupports.COLUMN_BUYER_TYPE + ", " + DatabaseSupports.COLUMN_OWNER_ID + ", " + DatabaseSupports.COLUMN_OWNER_NAME + ", " + DatabaseSupports.COLUMN_OWNER_TYPE + ", " + DatabaseSupports.COLUMN_CAR_NAME + ", " + DatabaseSupports.COLUMN_USED_CAR_ID + ") values(?,?,?,?,?,?,?,?)");
                    sqLiteStatement.bindLong(1,dataModel.getBuyerID());
                    sqLiteStatement.bindString(2,dataModel.getBuyerName());
                    sqLiteStatement.bindLong(3,dataModel.getBuyerType());
                    sqLiteStatement.bindLong(4,dataModel.getOwnerID());
                    sqLiteStatement.bindString(5,dataModel.getOwnerName());
                    sqLiteStatement.bindLong(6,dataModel.getOwnerType());
                    sqLiteStatement.bindString(7,dataModel.getCarName());
                    sqLiteStatement.bindLong(8,dataModel.getUsedCarID());
                    sqLiteStatement.execute();

                // Marking success before the lookup still works, because the query below runs on
                // the same connection inside the open transaction and therefore sees the new row.
                // The actual commit happens at endTransaction.
                db.setTransactionSuccessful();

                // The new ID is read back by the three IDs.
                Cursor cursor=db.rawQuery("Select "+DatabaseSupports.COLUMN_THREAD_ID+" from " +
                        ""+DatabaseSupports.TABLE_THREAD_DATA+" where "+DatabaseSupports.COLUMN_BUYER_ID +" = " +dataModel.getBuyerID()+" and "
                        +DatabaseSupports.COLUMN_OWNER_ID +" = "+dataModel.getOwnerID()+" and "+DatabaseSupports.COLUMN_USED_CAR_ID +" = " +dataModel.getUsedCarID(),null);
                // If several threads match, the first one is used; if none is found, ThreadID
                // stays -1 and the check below returns false.
                if(cursor.moveToNext()){
                    dataModel.setThreadID(cursor.getInt(cursor.getColumnIndex(DatabaseSupports.COLUMN_THREAD_ID)));
                }
                cursor.close();

            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }finally {
                db.endTransaction();
            }
        }
        Log.i("ThreadID- ",dataModel.getThreadID()+"----");
        // This point is reached both for an existing thread and for one just created. The message
        // insert has its own transaction, so a failure here returns false but leaves a newly
        // created thread row in place.
        if(dataModel.getThreadID()!=-1){
            try{
                db.beginTransaction();
                // Unlike the bulk path, this insert does not call isMessagePresent first, and the
                // schema puts no unique constraint on MessageID.
                SQLiteStatement sqLiteStatement=db.compileStatement("Insert into "+DatabaseSupports.TABLE_CHAT_DATA+" ("+DatabaseSupports.COLUMN_MESSAGE_ID+", "+DatabaseSupports.COLUMN_IS_FROM+", "+
                DatabaseSupports.COLUMN_THREAD_ID+", "+DatabaseSupports.COLUMN_MESSAGE+", "+DatabaseSupports.COLUMN_DATE_TIME+", "+DatabaseSupports.COLUMN_STATUS+") values(?,?,?,?,?,?)");
                sqLiteStatement.bindLong(1,dataModel.getMessageID());
                sqLiteStatement.bindLong(2,dataModel.getIsFrom());
                sqLiteStatement.bindLong(3,dataModel.getThreadID());
                sqLiteStatement.bindString(4,dataModel.getMessage());
                sqLiteStatement.bindLong(5,dataModel.getDateTime());
                sqLiteStatement.bindLong(6,dataModel.getStatus());
                sqLiteStatement.execute();
                db.setTransactionSuccessful();
            }catch (Exception ex){
                ex.printStackTrace();
                return false;
            }finally {
                db.endTransaction();
            }
            return true;
        }else{
            return false;
        }
    }

    /**
     * Stores the threads and messages received from the server and returns a comma separated
     * list of the IDs of messages sent by the other party.
     */
    public String insertChatMessageAPI(JSONArray jsonArray) {
        // Expected payload: an array of per-car objects, each with "usedCarName" and a
        // "chatThreads" array. Each thread carries the buyer, owner and car fields read below,
        // plus "chatMessages" with "messageID", "isFrom" and "message". A missing key throws
        // JSONException and stops processing. Each reported ID is appended with a trailing comma.
        String newMessageIDList="";
        try{
            // One transaction wraps the whole payload. Because checkThreadExist and
            // isMessagePresent run on the same connection, they see rows inserted earlier in this
            // loop, so a thread or message repeated in the payload is stored only once.
            db.beginTransaction();
            for(int i=0; i<jsonArray.length(); i++) {
                JSONArray threadDataArray = jsonArray.getJSONObject(i).getJSONArray("chatThreads");
                for (int j = 0; j < threadDataArray.length(); j++) {
                    JSONArray chatMessageArray = threadDataArray.getJSONObject(j).getJSONArray("chatMessages");
                    if (checkThreadExist(threadDataArray.getJSONObject(j).getInt("buyerID"), threadDataArray.getJSONObject(j).getInt("ownerID"), threadDataArray.getJSONObject(j).getInt("usedCarID")) == -1) {
                        SQLiteStatement sqLiteStatement = db.compileStatement("Insert into " + DatabaseSupports.TABLE_THREAD_DATA + " (" + DatabaseSupports.COLUMN_BUYER_ID + ", " + DatabaseSupports.COLUMN_BUYER_NAME + ", " + DatabaseSupports.COLUMN_BUYER_TYPE + ", " + DatabaseSupports.COLUMN_OWNER_ID + ", " + DatabaseSupports.COLUMN_OWNER_NAME + ", "
                                + DatabaseSupports.COLUMN_OWNER_TYPE + ", " + DatabaseSupports.COLUMN_CAR_NAME + ", " + DatabaseSupports.COLUMN_USED_CAR_ID + ") values(?,?,?,?,?,?,?,?)");
                        sqLiteStatement.bindLong(1, threadDataArray.getJSONObject(j).getInt("buyerID"));
                        sqLiteStatement.bindString(2, threadDataArray.getJSONObject(j).getString("buyerName"));
                        sqLiteStatement.bindLong(3, threadDataArray.getJSONObject(j).getInt("buyerType"));
                        sqLiteStatement.bindLong(4, threadDataArray.getJSONObject(j).getInt("ownerID"));
                        sqLiteStatement.bindString(5, threadDataArray.getJSONObject(j).getString("ownerName"));
                        sqLiteStatement.bindLong(6, threadDataArray.getJSONObject(j).getInt("ownerType"));
                        // The car name comes from the outer per-car object, not from the thread
                        // object.
                        sqLiteStatement.bindString(7, jsonArray.getJSONObject(i).getString("usedCarName"));
                        sqLiteStatement.bindLong(8, threadDataArray.getJSONObject(j).getInt("usedCarID"));
                        sqLiteStatement.execute();
                    }
                    // The thread is looked up again so that one just inserted gets its
                    // autoincremented ID, while one already present returns its stored ID.
                    int threadID=checkThreadExist(threadDataArray.getJSONObject(j).getInt("buyerID"), threadDataArray.getJSONObject(j).getInt("ownerID"), threadDataArray.getJSONObject(j).getInt("usedCarID"));
                    if (threadID != -1) {
                        // The statement is compiled once per thread and reused for each message.
                        // All six indexes are rebound before every execute, so no value carries
                        // over from the previous message.
                        SQLiteStatement sqLiteStatement = db.compileStatement("Insert into "+DatabaseSupports.TABLE_CHAT_DATA+" ("+DatabaseSupports.COLUMN_MESSAGE_ID+", "+DatabaseSupports.COLUMN_IS_FROM+", "+
                                DatabaseSupports.COLUMN_THREAD_ID+", "+DatabaseSupports.COLUMN_MESSAGE+", "+DatabaseSupports.COLUMN_DATE_TIME+", "+DatabaseSupports.COLUMN_STATUS+") values(?,?,?,?,?,?)");
                        for(int k=0; k<chatMessageArray.length(); k++) {
                            int isFrom=chatMessageArray.getJSONObject(k).getInt("isFrom");
                            // A message whose ID is already stored anywhere in the chat table is
                            // skipped, which keeps repeated syncs from duplicating rows.
                            if(!isMessagePresent(chatMessageArray.getJSONObject(k).getInt("messageID"))){
                                Log.i("ThreadID- ",threadID+"----");
                                sqLiteStatement.bindLong(1, chatMessageArray.getJSONObject(k).getInt("messageID"));
                                sqLiteStatement.bindLong(2, chatMessageArray.getJSONObject(k).getInt("isFrom"));
                                sqLiteStatement.bindLong(3, threadID);
                                sqLiteStatement.bindString(4, chatMessageArray.getJSONObject(k).getString("message"));
                                // The stored time is the device clock at sync time, not a value
                                // from the payload, so messages inserted in one call get nearly
                                // equal DateTimes. Status starts at 0.
                                sqLiteStatement.bindLong(5, Calendar.getInstance().getTimeInMillis());
                                sqLiteStatement.bindLong(6, 0);
                                sqLiteStatement.execute();
                            }
                            // This runs for every message, including ones already stored, so their
                            // IDs are still reported. If the stored user ID is not a number,
                            // NumberFormatException ends the loop through the outer catch.
                            int userID=Integer.parseInt(appPreferenceData.getStoredValue(AppPreferenceData.USER_ID));
                            // An ID is reported when the side picked by isFrom is not the current
                            // user: isFrom 1 is checked against buyerID, and any other value
                            // against ownerID. Example: user 7, buyer 7, owner 9; message 101 with
                            // isFrom 1 is skipped, while message 102 with isFrom 0 gives "102,".
                            if(isFrom==1){
                                if(userID!=threadDataArray.getJSONObject(j).getInt("buyerID")){
                                    newMessageIDList=newMessageIDList+chatMessageArray.getJSONObject(k).getInt("messageID")+",";
                                }
                            }else{
                                if(userID!=threadDataArray.getJSONObject(j).getInt("ownerID")){
                                    newMessageIDList=newMessageIDList+chatMessageArray.getJSONObject(k).getInt("messageID")+",";
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            // Because success is marked in finally, every row written before an exception is
            // committed. Returning from finally discards the exception, so the caller gets the IDs
            // collected so far, possibly "".
            db.setTransactionSuccessful();
            db.endTransaction();
            return newMessageIDList;
        }
    }

    public boolean isMessagePresent(int messageID){

        // The message ID is checked across all threads, and any count above zero counts as
        // present.
        Cursor cursor = db.rawQuery("Select " + DatabaseSupports.COLUMN_MESSAGE_ID + " from " + DatabaseSupports.TABLE_CHAT_DATA + " where " + DatabaseSupports.COLUMN_MESSAGE_ID + " = " + messageID, null);
        if(cursor.getCount()>0){
            cursor.close();
            return true;
        }else {
            cursor.close();
            return false;
        }
    }

    /**
     * Empties both tables but keeps them.
     */
    public void deleteTable(){
        // A null where clause deletes every row. New ThreadIDs keep counting on, because
        // AUTOINCREMENT keeps its counter in sqlite_sequence, which a delete does not reset.
        db.delete(DatabaseSupports.TABLE_CHAT_DATA, null, null);
        db.delete(DatabaseSupports.TABLE_THREAD_DATA, null, null);
    }

    public void close() {
    }
	
}
