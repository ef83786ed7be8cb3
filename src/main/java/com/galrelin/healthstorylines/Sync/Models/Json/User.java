package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The signed-in user. image_id is 0 when the user has no profile picture.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    public long id;
    public String email;
    public String first_name;
    public long image_id;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirst_name() {
        return first_name;
    }

    public long getImage_id() {
        return image_id;
    }
}
