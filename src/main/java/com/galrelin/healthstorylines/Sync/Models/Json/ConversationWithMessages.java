/*
 * Wrapper that binds a conversation's message list from JSON. It keeps only the messages list,
 * reached through its getter and setter, and ignores every other property.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ConversationWithMessages {

    private HSMessageList messages;

    public void setMessages(HSMessageList messages) {
        this.messages = messages;
    }

    public HSMessageList getMessages() {
        return this.messages;
    }

}
