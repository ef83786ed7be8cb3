/*
 * Public-field record of a create-user response: the new user's id, a medication quest, and lists
 * of cookie and CSRF token strings.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.List;

public class CreateUserResponseJSON {
    public long id;
    public MedicationQuestJSON medication_quest;
    public List<String> cookies;
    public List<String> csrfToken;
}
