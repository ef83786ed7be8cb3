/*
 * Concrete, named list type holding Conversation objects.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

public class ConversationList extends ArrayList<Conversation>{}
