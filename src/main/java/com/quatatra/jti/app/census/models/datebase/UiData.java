/*
 * Keeps a raw JSON string and parses it with Gson into a NewOutletData.
 */
package com.quatatra.jti.app.census.models.datebase;

import com.quatatra.jti.app.census.models.connection.NewOutletData;
import com.google.gson.Gson;

public class UiData {
    String date;
    public UiData(){

    }

    public UiData(String date){
        this.date = date;
    }
    /**
     * A new parse runs on every call. Malformed JSON throws here, not in the constructor.
     */
    public NewOutletData getDate(){
       return  new Gson().fromJson(date, NewOutletData.class);
    }
}
