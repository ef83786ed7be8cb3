/*
 * Jackson binding of a conversation's id and unread count; unknown JSON fields are skipped.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Conversation {
    public int id;
    public int unread_count;

    public int getId() {
        return id;
    }

    public int getUnread_count() {
        return unread_count;
    }
}
