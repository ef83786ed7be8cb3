package com.galrelin.healthstorylines.Sync.Models.Json;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Server form of a response with its entries.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseJSON {
    public long id;
    public long quest_id;
    public long user_id;
    public long healthy_moment_id;
    public boolean is_visible;
    public String measured_at;
    public String created_at;
    public long conversation_id;
    public EntryJSONList entries;

    /**
     * Builds a local Response that counts as already synced. The remote id is set after the
     * entries are added, so that they carry it too.
     */
    public Response convertToResponse() {
        Response response = new Response();
        response.setStatus(TableEntry.STATUS.SYNCED);
        response.setQuest_remote_id(quest_id)
                .setUser_id(user_id)
                .setHealthy_moment_id(healthy_moment_id)
                .setIs_visible(is_visible)
                .setMeasured_at(measured_at)
                .setCreated_at(created_at)
                .setConversation_id(conversation_id);
        if (entries != null) {
            for (EntryJSON entryJSON : entries) {
                response.addEntry(entryJSON.convertToEntry());
            }
        }
        response.setRemote_id(id);
        return response;
    }

    /**
     * The body that uploads a local response: its remote id, if any, and its entries.
     */
    public static ResponseJSON fromResponse(Response response) {
        ResponseJSON toReturn = new ResponseJSON();
        toReturn.id = response.getRemote_id();
        toReturn.quest_id = response.getQuest_remote_id();
        toReturn.user_id = response.getUser_id();
        toReturn.healthy_moment_id = response.getHealthy_moment_id();
        toReturn.is_visible = response.isIs_visible();
        toReturn.measured_at = response.getMeasured_at();
        toReturn.created_at = response.getCreated_at();
        toReturn.conversation_id = response.getConversation_id();
        toReturn.entries = new EntryJSONList();
        for (Entry entry : response.getEntries()) {
            toReturn.entries.add(EntryJSON.fromEntry(entry));
        }
        return toReturn;
    }
}
