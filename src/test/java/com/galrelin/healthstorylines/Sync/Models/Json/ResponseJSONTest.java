package com.galrelin.healthstorylines.Sync.Models.Json;

import static org.junit.Assert.assertEquals;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Response;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;
import com.galrelin.healthstorylines.Sync.Models.Native.SymptomEntry;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseJSONTest {

    @Test
    public void aResponseGoesToJsonAndComesBackSyncedWithItsEntries() {
        Response response = new Response();
        response.setQuest_remote_id(12).setMeasured_at("2018-08-01T10:00:00.000Z").setIs_visible(true);
        SymptomEntry entry = new SymptomEntry();
        entry.setObjective_remote_id(34);
        entry.setValue(7);
        response.addEntry(entry);

        String json = new Gson().toJson(ResponseJSON.fromResponse(response));
        ResponseJSON fromServer = new Gson().fromJson(json.replaceFirst("\"id\":-?\\d+", "\"id\":99"), ResponseJSON.class);
        Response back = fromServer.convertToResponse();

        assertEquals(99, back.getRemote_id());
        assertEquals(12, back.getQuest_remote_id());
        assertEquals("2018-08-01T10:00:00.000Z", back.getMeasured_at());
        assertEquals(TableEntry.STATUS.SYNCED, back.getStatus());
        Entry backEntry = back.getEntries().get(0);
        assertEquals(34, backEntry.getObjective_remote_id());
        assertEquals(7.0, backEntry.getValue(), 0);
        assertEquals(99, backEntry.getResponse_remote_id());
    }
}
