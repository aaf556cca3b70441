package com.zalvodex.WebService;

import android.content.ContentValues;

import com.zalvodex.http.HttpWrapper;

import java.util.ArrayList;

public class LoginService extends Service {
    /**
     * Do the actual call to the webservice, implemented to force correct parameters
     * @param username the username to submit
     * @param password the password to submit
     * @param url the url to call
     * @return error or the correct token
     */
    public String doCall(String username, String password, String url) {
        String token = "error";
        ArrayList<ContentValues> arrayList = new ArrayList<>();
        ContentValues values = new ContentValues();
        values.put("Username",username);
        values.put("Password",password);
        arrayList.add(values);

        String RESPONSE = "";
        try {
            RESPONSE = HttpWrapper.PostRequest(context, url,arrayList);
            if(!RESPONSE.matches("")) {
                token = RESPONSE;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return token;
    }
}
