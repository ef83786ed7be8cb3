package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The server's current session, as answered by sessions/current.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HSSession {
    public User user;

    public User getUser() {
        return user;
    }
}
