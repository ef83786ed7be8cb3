/*
 * Pairs a fetched list of server responses with the start and end of the date window it was
 * requested for, so a receiver knows which span the list covers. All three values are set once in
 * the constructor and only read back.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import hirondelle.date4j.DateTime;

/**
 * The responses the server holds for one date window, with that window.
 */
public class ResponseRequestResult {
    private final DateTime mStart;
    private final DateTime mEnd;
    private final ResponseJSONList mResponseJSONList;

    public ResponseRequestResult(DateTime start, DateTime end, ResponseJSONList responseJSONList) {
        mStart = start;
        mEnd = end;
        mResponseJSONList = responseJSONList;
    }

    public DateTime getStart() {
        return mStart;
    }

    public DateTime getEnd() {
        return mEnd;
    }

    public ResponseJSONList getResponseJSONList() {
        return mResponseJSONList;
    }
}
