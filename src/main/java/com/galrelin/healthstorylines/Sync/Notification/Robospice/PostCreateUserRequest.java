package com.galrelin.healthstorylines.Sync.Notification.Robospice;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.gson.Gson;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.Sync.Models.Json.CreateUserJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.CreateUserResponseJSON;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link GoogleHttpClientSpiceRequest} class to create a user on the HealthStroylines back-end side.
 */
public class PostCreateUserRequest extends GoogleHttpClientSpiceRequest<CreateUserResponseJSON> {

    private String mBaseUrl;

    private final boolean testAccount;
    private final CreateUserJSON createUserJSON;

    /**
     * Creates a PostCreateUserRequest instance with a {@link CreateUserJSON} resource states that will
     * be sent to the server to update.
     *
     * @param createUserJSON
     */
    public PostCreateUserRequest(CreateUserJSON createUserJSON, boolean testAccount) {
        // testAccount only chooses the cookie sent with the request. createUserJSON becomes the
        // JSON body.
        super(CreateUserResponseJSON.class);
        this.testAccount = testAccount;
        this.createUserJSON = createUserJSON;
        mBaseUrl = AndroidApplication.getInstance().HS_API_URLS.USER_URL;
    }

    @Override
    public CreateUserResponseJSON loadDataFromNetwork() throws Exception {

        //convert the createUser JSON object to a GSON object so the
        //the Google API can publish with it
        Gson gson = new Gson();
        // createUserJSON is serialised with Gson and posted as application/json.
        HttpRequest request = getHttpRequestFactory()
                .buildPostRequest(new GenericUrl(mBaseUrl), ByteArrayContent.fromString("application/json", gson.toJson(createUserJSON)));

        //set the headers
        HttpHeaders header = new HttpHeaders();
        // This request does not use the cookie store. A fixed cookie is sent, and test accounts
        // also add test_account=true.
        if (testAccount) {
            //set the cookie appropriately
            header.setCookie("native_HS=yes; test_account=true");
        } else {
            header.setCookie("native_HS=yes");
        }
        request.setHeaders(header);

        //execute the request
        try {
            HttpResponse response = request.execute();
            Reader reader = new InputStreamReader(response.getContent());
            CreateUserResponseJSON createUserResponseJSON = gson.fromJson(reader, CreateUserResponseJSON.class);
            //set the cookies and token from the header in the response object
            HttpHeaders responseHeader = response.getHeaders();
            // Cookies and the CSRF token come from the response headers, not the body, so the
            // caller can set up the new session. Each is the raw list of header values, or null
            // when the header is absent.
            createUserResponseJSON.cookies = (List) responseHeader.get("set-cookie");
            createUserResponseJSON.csrfToken = (List) responseHeader.get(AndroidApplication.CSRF_TOKEN);
            response.getContent().close();
            return createUserResponseJSON;
        } catch (HttpResponseException e) {
            String content = e.getContent();
            // The error body must be a JSON object keyed by field name. A body that is not JSON
            // makes this throw JSONException, which replaces the HTTP error.
            JSONObject errorJSON = new JSONObject(content);
            String fieldName = null;
            // Only one field is reported, the first match in this order: email, password, password
            // confirmation, first name.
            if (errorJSON.opt(CreateUserException.FIELD_EMAIL) != null) {
                fieldName = CreateUserException.FIELD_EMAIL;
            } else if (errorJSON.opt(CreateUserException.FIELD_PASSWORD) != null) {
                fieldName = CreateUserException.FIELD_PASSWORD;
            } else if (errorJSON.opt(CreateUserException.FIELD_PASSWORD_CONFIRMATION) != null) {
                fieldName = CreateUserException.FIELD_PASSWORD_CONFIRMATION;
            } else if (errorJSON.opt(CreateUserException.FIELD_FIRST_NAME) != null) {
                fieldName = CreateUserException.FIELD_FIRST_NAME;
            }
            if (fieldName != null) {
                //this is one of the fields specified
                JSONArray fieldError = errorJSON.getJSONArray(fieldName);
                // Each field maps to an array of messages. Only the first is kept, and it must be
                // a string.
                String message = (String)fieldError.get(0);
                throw new CreateUserException(e.getMessage(), fieldName, message);
            } else {
                //throw the normal exception
                throw e;
            }
        }
    }

    public String createCacheKey() {
        return "create_user";
    }

    /**
     * Exception carrying the field that was rejected and its error message
     */
    public class CreateUserException extends Exception {

        /**
         * These are keys in the server's error body and must match its field names exactly.
         */
        public static final String FIELD_EMAIL = "email";
        public static final String FIELD_PASSWORD = "password";
        public static final String FIELD_PASSWORD_CONFIRMATION = "password_confirmation";
        public static final String FIELD_FIRST_NAME = "first_name";

        public String fieldName;
        public String displayMessage;

        public CreateUserException(String message, String fieldName, String displayMessage) {
            super(message);
            this.fieldName = fieldName;
            this.displayMessage = displayMessage;
        }
    }

}
