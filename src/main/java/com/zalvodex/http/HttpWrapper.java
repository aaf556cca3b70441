/*
 * Sends HTTP requests to a web service on Android and returns the response bodies as strings.
 * PostRequest builds the service address from stored preferences and passes it to
 * PostRequestResult. PostRequestResult makes up to two attempts through PostRequestNonSSL and
 * writes each failure to a TLog record. Depending on the exception type, it then either reports
 * the failure back to the service or probes general and service connectivity. Requests made
 * through addHeaders carry identity values read from Preferences. GetRequest and PostBigData are
 * separate single-shot requests, while paramsToUrlString and readStream are the shared encoding
 * and decoding helpers.
 */
package com.zalvodex.http;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zalvodex.models.TLog;
import com.zalvodex.util.Config;
import com.zalvodex.util.Preferences;
import com.zalvodex.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;


public class HttpWrapper {

    /**
     * Makes one GET with 3-second connect and read timeouts and returns the body decoded as UTF-8.
     * Any exception is caught and yields an empty string, including a status other than 200, so
     * callers cannot tell an empty body from a failure.
     */
    public static String GetRequest(Context context, String address) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL url = new URL(address);
            urlConnection =
                    (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(3000);
            urlConnection.setConnectTimeout(3000);
            urlConnection.setRequestMethod("GET");
            addHeaders(context, urlConnection);
            urlConnection.setDoInput(true);

            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Throwing here sends non-200 statuses into the same catch that returns "".
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP error code: " + responseCode);
            }

            in = urlConnection.getInputStream();

            String response = null;
            if (in != null) {
                response = readStream(in);

            }
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static HttpURLConnection client = null;

    public static String PostRequest(Context context, String url, ArrayList<ContentValues> values) {
        String apiUrl = "";
        boolean ssl = new Preferences().getBoolean(context, "use_ssl", true);

        if (ssl) {
            apiUrl = "https://";
        } else {
            apiUrl = "http://";
        }

        boolean testskynet = new Preferences().getBoolean(context, "use_test_skynet");
        if (!testskynet){
            apiUrl += "jobs-api.service.example/skynetservice.svc";
        }else{
            apiUrl += "jobs-api-test.service.example/skynetservice.svc";
        }

        apiUrl = apiUrl+ url;

        return PostRequestResult(context, apiUrl, values);
    }




    /**
     * Encodes the values once and resends the same body on each attempt. The loop stops on the
     * first successful attempt or after two failed ones. On success it returns the body. After two
     * failures it returns the last exception's text, or, if no exception was recorded, the last
     * body, which is empty when the status was not 200.
     */
    private static String PostRequestResult(Context context, String url, ArrayList<ContentValues> values){
        String postParams = "";

        if (values != null && values.size() > 0) {
            postParams = paramsToUrlString(values);
        }
        int tries = 0;
        HTTPResult result = new HTTPResult();
        // tries counts failed attempts only, so it equals 2 exactly when both attempts failed and
        // stays below 2 after any success.
        while(!result.successfulResponse && tries<2) {
            result = PostRequestNonSSL(context, url, postParams);
            if(!result.successfulResponse){
                //save the error log here
                TLog debugLog = new TLog();
                // The exception is null when the server answered with a status other than 200.
                // Such failures keep the default message, and because instanceof is false for null
                // they take the reporting branch below.
                if(result.exception != null)
                debugLog.setMessage(result.exception.toString());
                debugLog.setLogType(result.response);
                debugLog.setLogID(result.exceptionStage);
                debugLog.setUserFields(result.responseCode);
                debugLog.createTBaseFields(context);
                TLog.getREDao(context).createOrUpdate(debugLog);

                // Failures not raised by a timeout, socket, connect or host lookup error are
                // reported to the server through sendDebugToSkynet and counted without probing
                // connectivity. That report goes back through PostRequest, so it makes its own
                // attempts; failures of the report itself are not reported again.
                if(!(result.exception instanceof  SocketTimeoutException || result.exception instanceof SocketException || result.exception instanceof ConnectException || result.exception instanceof UnknownHostException)) {
                    if (!url.endsWith("/LogToDebug"))
                        sendDebugToSkynet("Exception - retrying: " + result.exception, context);
                    tries ++;
                    continue;
                }
                // For network-type errors, this first checks general internet reachability and
                // then whether the service itself answers. Each outcome is recorded separately, so
                // the log shows whether the connection was down or only the service was
                // unreachable.
                if(checkConnection()){
                    //save the error log here
                    debugLog = new TLog();
                    if(result.exception != null)
                    debugLog.setMessage("Connected to Google");
                    debugLog.setLogType(result.response);
                    debugLog.setLogID(result.exceptionStage);
                    debugLog.setUserFields(result.responseCode);
                    debugLog.createTBaseFields(context);
                    TLog.getREDao(context).createOrUpdate(debugLog);
                    if(canISync(context)){
                        debugLog = new TLog();
                        if(result.exception != null)
                        debugLog.setMessage("Can connect to Skynet");
                        debugLog.setLogType(result.response);
                        debugLog.setLogID(result.exceptionStage);
                        debugLog.setUserFields(result.responseCode);
                        debugLog.createTBaseFields(context);
                        TLog.getREDao(context).createOrUpdate(debugLog);
                    }else{
                        debugLog = new TLog();
                        if(result.exception != null)
                        debugLog.setMessage("CANNOT connect to Skynet");
                        debugLog.setLogType(result.response);
                        debugLog.setLogID(result.exceptionStage);
                        debugLog.setUserFields(result.responseCode);
                        debugLog.createTBaseFields(context);
                        TLog.getREDao(context).createOrUpdate(debugLog);

                    }
                }else{
                    //save the error log here
                    debugLog = new TLog();
                    if(result.exception != null)
                    debugLog.setMessage("CANNOT connect to GOOGLE");
                    debugLog.setLogType(result.response);
                    debugLog.setLogID(result.exceptionStage);
                    debugLog.setUserFields(result.responseCode);
                    debugLog.createTBaseFields(context);
                    TLog.getREDao(context).createOrUpdate(debugLog);
                }
                tries ++;
            }
        }
        // Writes one extra summary record when both attempts failed, after the per-attempt records
        // written above.
        if(tries==2){

            //save the error log here
            TLog debugLog = new TLog();
            debugLog.setMessage("Max attempts exceeded");
            debugLog.setLogType(result.response);
            debugLog.setLogID(result.exceptionStage);
            debugLog.setUserFields(result.responseCode);
            debugLog.createTBaseFields(context);
            TLog.getREDao(context).createOrUpdate(debugLog);
            if(result.exception != null)
            return  result.exception.toString();
            else
                return  result.response;
        }
        return result.response;
    }

    /**
     * Makes a single POST and never throws; every outcome goes into the returned HTTPResult. The
     * read timeout is ten minutes and the connect timeout thirty seconds. exceptionStage records
     * where a failure happened: 1 while reading the body, 2 anywhere in setup, sending or reading
     * the status, and 3 while closing the input stream.
     */
    public static HTTPResult PostRequestNonSSL(Context context, String url, String postParams) {
        HTTPResult result = new HTTPResult();



        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL u = new URL(url);
            urlConnection =
                    (HttpURLConnection) u.openConnection();

                urlConnection.setReadTimeout(600000);


            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("POST");


            addHeaders(context, urlConnection);

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Getting the output stream opens the connection, so the body is written before the
            // explicit connect call, which then has no further effect.
            OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());



            os.write(postParams.getBytes("UTF-8"));
            //clean up
            os.flush();
            os.close();

            urlConnection.connect();
            result.responseCode = urlConnection.getResponseCode();
            // Only a 200 with a body stream counts as success. Other statuses leave response as ""
            // and exception as null.
            if(result.responseCode == HttpURLConnection.HTTP_OK){
                in = urlConnection.getInputStream();
                if (in != null) {
                    try {
                        result.response = readStream(in);

                    }catch (IOException e){
                        result.exceptionStage = 1;
                        result.exception = e;
                    }
                    // Success is set even when reading the body failed at stage 1. In that case
                    // the caller receives an empty body with the stage-1 exception attached.
                    result.successfulResponse = true;
                }
            }


        } catch (Exception e) {
            result.exceptionStage = 2;
            result.exception = e;

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    result.exceptionStage = 3;
                    result.exception = e;
                }
            }
        }

        return result;
    }

    /**
     * Attaches client identity headers from Preferences. The database and client identifiers
     * default to empty strings, and the contact id is sent as decimal text. The company sync
     * version is sent with every "v" removed, so "v12" becomes "12".
     */
    private static void addHeaders(Context context, HttpURLConnection urlConnection) {
        Preferences pref = new Preferences();
        urlConnection.addRequestProperty("isRest", "true");
        urlConnection.addRequestProperty("dbGUID", pref.getString(context, "DB_GUID", ""));
        int USER_CONTACT_ID = pref.getInt(context, "USER_CONTACT_ID");
        urlConnection.addRequestProperty("ContactID", USER_CONTACT_ID + "");
        urlConnection.addRequestProperty("Client", "Android Device");
        urlConnection.addRequestProperty("ClientGUID", pref.getString(context, "CLIENT_DB_GUID", ""));
        urlConnection.addRequestProperty("AppVersion", com.zalvodex.util.Util.getVersionCredentials(context));
        urlConnection.addRequestProperty("ResetObjects", "true");
        urlConnection.addRequestProperty("AppVersion", pref.getString(context, Config.Prefs.COMPANY_SYNC_VERSION).replace("v", ""));
        urlConnection.addRequestProperty("Application", "clik jobs android");
    }


    /**
     * Sends one POST and lets any IOException propagate to the caller instead of catching it.
     * Headers are set with setRequestProperty, so each key replaces any earlier value. When both
     * are given, the body is the form-encoded params followed directly by the payload bytes, with
     * no separator.
     */
    public static String PostBigData(String url, HashMap<String, String> headers, HashMap<String, String> params, String payload) throws IOException {
        URL u = new URL(url);
        HttpURLConnection connection = null;
        StringBuffer response = new StringBuffer();
        connection = (HttpURLConnection) u.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);

        if (headers != null) {
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                String value = headers.get(key);
                connection.setRequestProperty(key, value);
            }
        }

        DataOutputStream outStream = null;
        InputStream content = null;

        try {
            outStream = new DataOutputStream(connection.getOutputStream());


            if (params != null) {
                HashMap<String, String> postFields = params;
                Iterator<String> iter = postFields.keySet().iterator();
                StringBuffer buffer = new StringBuffer();
                int count = 0;
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = postFields.get(key);
                    // Entries with null values are skipped, and count makes sure "&" appears only
                    // between written pairs. For example, {a:"1", b:null, c:"x y"} gives
                    // "a=1&c=x+y", in the map's iteration order.
                    if (value != null) {
                        value = URLEncoder.encode(value);
                        if (count > 0) {
                            buffer.append("&");
                        }
                        buffer.append(key);
                        buffer.append("=");
                        buffer.append(value);
                        count += 1;

                    }
                }
                System.out.println("adding post parameters: " + buffer.toString());
                outStream.writeBytes(buffer.toString());
            }
            if (payload != null) {
                outStream.write(payload.getBytes("UTF-8"));
            }

        } finally {
            if (outStream != null) {
                outStream.flush();
                outStream.close();
            }
        }
        // Reads the body char by char, decoding it as UTF-8.
        try {
            content = (InputStream) connection.getContent();
            InputStreamReader reader = new InputStreamReader(content, "UTF-8");
            while (true) {
                int ch = reader.read();
                if (ch == -1) {
                    break;
                }

                response.append((char) ch);
            }
        } finally {
            if (content != null) {
                content.close();
            }
            connection.disconnect();
        }


        return response.toString();
    }

    /**
     * Joins every entry of every ContentValues into URL-encoded key=value pairs in UTF-8,
     * appending "&" after each pair and trimming the final character at the end. For example,
     * [{a:1}, {b:"x y"}] yields "a=1&b=x+y". A pair whose encoding throws is logged and left out
     * of the result.
     */
    public static String paramsToUrlString(ArrayList<ContentValues> values) {
        String result = "";
        // go through each content value and convert it to the url string buffer
        for (ContentValues cv : values) {
            Set<Map.Entry<String, Object>> s = cv.valueSet();
            Iterator itr = s.iterator();
            Log.d("Constructing URL", "ContentValue Length : " + values.size());
            while (itr.hasNext()) {
                Map.Entry me = (Map.Entry) itr.next();
                String key = me.getKey().toString();
                String value = me.getValue().toString();
                try {
                    result += URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result.substring(0, result.length() - 1);

    }


    /**
     * Reads the whole stream in 1024-char chunks decoded as UTF-8 until the end of the stream. The
     * stream is not closed here; the caller closes it.
     */
    private static String readStream(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        int numCharsRead;
        char[] charArray = new char[1024];
        StringBuilder sb = new StringBuilder();
        while ((numCharsRead = isr.read(charArray, 0, charArray.length)) != -1) {
            sb.append(new String(charArray, 0, numCharsRead));
        }
        return sb.toString();
    }

    /**
     * Requests an endpoint that answers with an empty 204 response, using a connect timeout of 1.5
     * seconds. It returns true only for status 204 with content length 0, and false on any
     * IOException.
     */
    private static boolean checkConnection() {
        try {
            HttpURLConnection urlc = (HttpURLConnection)
                    (new URL("http://clients3.google.com/generate_204")
                            .openConnection());
            urlc.setRequestProperty("User-Agent", "Android");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(1500);
            urlc.connect();
            return (urlc.getResponseCode() == 204 &&
                    urlc.getContentLength() == 0);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts an empty body to "/v2CanISync" on the non-test host regardless of use_test_skynet. Any
     * response containing "OK" anywhere counts as reachable. A failed attempt leaves response as
     * the empty default, so the method then returns false.
     */
    private static boolean canISync(Context context){
        HTTPResult result = new HTTPResult();
        String postParams = "";
        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
        String url = "";
        boolean ssl = new Preferences().getBoolean(context, "use_ssl", true);
        try {
            url = ssl ? "https://" : "http://";
            url = url + "jobs-api.service.example/skynetservice.svc";
            // values is always empty here, so postParams stays "" and the request is sent with an
            // empty body.
            if (values != null && values.size() > 0) {
                postParams = paramsToUrlString(values);
            }
            url = url +"/v2CanISync";
            // check the connection -->

            result = PostRequestNonSSL(context, url, postParams);
        } catch (Exception e) {
        }
        values.clear();
        if (result.response.contains("OK"))
            return true;
        else
            return false;
    }

    /**
     * Wraps the message as a single LogMessage field and posts it to "/LogToDebug" through
     * PostRequest. The report therefore gets the same two attempts and local TLog failure records
     * as any other request.
     */
    private static void sendDebugToSkynet(String message, Context context) {
        ArrayList<ContentValues> values = null;
        values = new ArrayList<>();
        ContentValues initialValues = new ContentValues();
        initialValues.put("LogMessage", message);
        values.add(initialValues);
        try {
            PostRequest(context, "/LogToDebug", values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
