/*
 * A Jackson-bindable list of HSMessage entries, with unknown properties ignored during binding.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HSMessageList extends ArrayList<HSMessage> {

    private String pubNubChannel;
}
