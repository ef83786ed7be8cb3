/*
 * Carries one chat message bound from JSON by Jackson. Jackson matches each snake_case setter,
 * such as setFrom_user_email, to a property of the same name and skips any property that has no
 * match. The channel and conversation id bind under the camel-case names pubNubChannel and
 * pubNubConversationId. Any field whose property is absent stays at null or 0, and toString prints
 * all eight fields on one line.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HSMessage{

    private String from_user_email;
    private String thumbnail_image_data;
    private String created_at;
    private String message;
    private String from_user_name;
    private int id;
    private String pubNubChannel;
    private int pubNubConversationId;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setFrom_user_email(String from_user_email) {
        this.from_user_email = from_user_email;
    }

    public String getFrom_user_email() {
        return from_user_email;
    }

    public void setThumbnail_image_data(String thumbnail_image_data) {
        this.thumbnail_image_data = thumbnail_image_data;
    }

    public String getThumbnail_image_data() {
        return thumbnail_image_data;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setFrom_user_name(String from_user_name) {
        this.from_user_name = from_user_name;
    }

    public String getFrom_user_name() {
        return from_user_name;
    }

    public void setPubNubChannel(String channel) {
        this.pubNubChannel = channel;
    }

    public String getPubNubChannel() {
        return this.pubNubChannel;
    }

    public void setPubNubConversationId(int conversation) {
        this.pubNubConversationId = conversation;
    }

    public int getPubNubConversationId() {
        return this.pubNubConversationId;
    }

    public String toString() {


        // The output starts with the label "Conversation:" and lists id first, so id 4 with
        // nothing else set gives "Conversation: id = 4 from_user_email = null ...". The last two
        // values follow the bare words channel and conversation, with no equals sign.
        return "Conversation: id = " + this.id + " from_user_email = "
                + this.from_user_email + " thumbnail_image_data = "
                + this.thumbnail_image_data + " created_at = "
                + this.created_at + " from_user_name = " + this.from_user_name
                + " message = " + this.message + " channel "
                + this.pubNubChannel + " conversation "
                + this.pubNubConversationId;
    }
}
