/*
 * Holds one POST attempt's outcome: body, status, failure and stage.
 */
package com.zalvodex.http;

public class HTTPResult {
    String response = "";
    int responseCode;
    Exception exception;
    boolean successfulResponse =false;
    int exceptionStage;
}
