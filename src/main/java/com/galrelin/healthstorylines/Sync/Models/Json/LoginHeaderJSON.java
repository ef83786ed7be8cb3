package com.galrelin.healthstorylines.Sync.Models.Json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LoginHeaderJSON {
    public String xCsrfToken;

    /**
     * Returns LoginHeaderJSON object parsed from JSON with dash-separated field names
     * @param httpResponsedump <code>String</code> containing the login header as JSON.
     * @return LoginHeaderJSON object
     */
    public static LoginHeaderJSON fromString(String httpResponsedump) {
        // The dash policy maps the field xCsrfToken to the key "x-csrf-token". Gson parses this
        // class, so the Jackson annotation has no effect on it.
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create();
        return gson.fromJson(httpResponsedump, LoginHeaderJSON.class);
    }

    @Override
    public String toString() {
        return "LoginHeader {x-csrf-token: " + xCsrfToken + "}";
    }

    /**
     * @return <code>String</code> that can be used as Cookie header
     */
    public String toCookie() {
        return getTokenCookie();
    }

    public String getTokenCookie() {
        // A missing token produces the literal "XSRF-TOKEN=null".
        return "XSRF-TOKEN=" + xCsrfToken;
    }
}
