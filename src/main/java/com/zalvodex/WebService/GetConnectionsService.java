package com.zalvodex.WebService;

import com.zalvodex.http.HttpWrapper;
import com.google.gson.Gson;

import java.util.HashSet;

public class GetConnectionsService extends Service {

    /**
     * Do the actual call to the webservice, implemented to force correct parameters
     * @param url the url to call
     * @return JSON return as a HashSet
     */
    public HashSet<String> doCall(String url){
        String JSONString = HttpWrapper.GetRequest(this.context, url);
        HashSet<String> connectionNames = new Gson().fromJson(JSONString, HashSet.class);
        return connectionNames;
    }
}
