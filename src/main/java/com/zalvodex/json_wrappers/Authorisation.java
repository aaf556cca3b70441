/*
 * Holds the result of an authorisation as four mutable fields: an authorised flag, a token string,
 * an expiry timestamp kept as a long, and a standalone-user flag. Each field has a plain
 * getter/setter pair with no validation.
 */
package com.zalvodex.json_wrappers;

public class Authorisation {


    private boolean IsAuthorised;

    private String authToken;

    private long expiryTimestamp;

    private boolean IsStandaloneUser;

    /**
     * The accessor names repeat the field's "Is" prefix, so callers must use isIsAuthorised and
     * isIsStandaloneUser.
     */
    public boolean isIsAuthorised() {
        return IsAuthorised;
    }

    public void setIsAuthorised(boolean isAuthorised) {
        this.IsAuthorised = isAuthorised;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String value) {
        this.authToken = value;
    }

    public long getExpiryTimestamp() {
        return expiryTimestamp;
    }

    public void setExpiryTimestamp(long expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    public boolean isIsStandaloneUser() {
        return IsStandaloneUser;
    }

    public void setIsStandaloneUser(boolean isStandaloneUser) {
        this.IsStandaloneUser = isStandaloneUser;
    }

}
