package com.zalvodex.WebService;

import android.content.ContentValues;

import com.zalvodex.http.HttpWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckKeyService extends Service {

    /**
     * Do the actual call to the webservice, implemented to force correct parameters
     * @param encryptionArray encryption in correct type form
     * @param url the url to call
     * @return boolean if the key was correct
     */
    public boolean doCall(String encryptionArray, String url){
        ArrayList<ContentValues> arrayList = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("encryption", encryptionArray);
        arrayList.add(values);
        String JSONString = "";
        try {
            JSONString = HttpWrapper.PostRequest(context, url,arrayList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //turn json into a hashmap
        HashMap<String, Boolean> imageMap = new Gson().fromJson(JSONString, HashMap.class);
        //extract the key check result from the hashmap
        return imageMap.get("CorrectKey");
    }
}
