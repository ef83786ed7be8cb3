/*
 * Holds one entry and its answers in JSON form and converts both ways with the local Entry row.
 * convertToEntry builds a SYNCED Entry from server data and attaches each answer, linked to the
 * entry by its server id. fromEntry, fromNewEntry and fromEntryToUpdate build outgoing JSON. They
 * differ in which id they send and in whether the response id, reminder time and updated_at are
 * included. Unknown properties are ignored on read.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Entry;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EntryJSON {

    public long id;
    public String type;
    public String text;
    public double value;
    public long objective_id;
    public long response_id;
    public String created_at;
    public String original_unit;
    public String unit;
    public String reminder_time;
    public String updated_at;

    /**
     * Null when the JSON has no answers; convertToEntry checks for this and toString prints "null"
     * for it.
     */
    public AnswerJSONList answers;


    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return this.value;
    }

    public void setObjective_id(long objective_id) {
        this.objective_id = objective_id;
    }

    public long getObjective_id() {
        return this.objective_id;
    }

    public void setResponse_id(long response_id) {
        this.response_id = response_id;
    }

    public long getResponse_id() {
        return this.response_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getOriginal_unit() {
        return original_unit;
    }

    public void setOriginal_unit(String original_unit) {
        this.original_unit = original_unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getReminder_time() {
        return reminder_time;
    }

    public void setReminder_time(String reminder_time) {
        this.reminder_time = reminder_time;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public AnswerJSONList getAnswers() {
        return answers;
    }

    public void setAnswers(AnswerJSONList answers) {
        this.answers = answers;
    }


    @Override
    public String toString() {
        // Prints the answer count, or the word null when answers is absent, so it does not throw
        // on a missing list.
        return "objective_id: " + objective_id + " value: " + value + " text: " + text + " answerscount: " + (answers == null ? "null" : answers.size());
    }

    /**
     * The JSON id becomes the remote id and objective_id becomes the objective remote id;
     * response_id is not copied into the Entry.
     */
    public Entry convertToEntry() {
        Entry entry = new Entry();

        entry.setStatus(TableEntry.STATUS.SYNCED);

        entry.setRemote_id(id)
                .setType(type)
                .setText(text)
                .setValue(value)
                .setObjective_remote_id(objective_id)
                .setCreated_at(created_at)
                .setOriginal_unit(original_unit)
                .setUnit(unit)
                .setReminder_time(reminder_time)
                .setUpdated_at(updated_at);

        // Convert the JSON answers to local answers linked to this entry.
        if (answers != null) {
            for (AnswerJSON answerJSON : answers) {
                EntryAnswer answer = answerJSON.convertToEntryAnswer();
                // convertToEntryAnswer leaves the link unset, so each answer is tied to this entry
                // here by the entry's server id.
                answer.setEntry_remote_id(id);
                entry.addAnswer(answer);
            }
        }

        return entry;
    }

    /**
     * Sends entry.getId(), unlike fromEntryToUpdate, which sends the remote id. response_id stays
     * at its default of 0 unless a caller sets it, as fromNewEntry does.
     */
    public static EntryJSON fromEntry(Entry entry) {
        EntryJSON toReturn = new EntryJSON();
        toReturn.setId(entry.getId());
        toReturn.setType(entry.getType());
        toReturn.setText(entry.getText());
        toReturn.setValue(entry.getValue());
        toReturn.setObjective_id(entry.getObjective_remote_id());
        toReturn.setCreated_at(entry.getCreated_at());
        toReturn.setOriginal_unit(entry.getOriginal_unit());
        toReturn.setUnit(entry.getUnit());
        toReturn.setReminder_time(entry.getReminder_time());
        toReturn.setUpdated_at(entry.getUpdated_at());

        // Must be non-null: the loop below reads it without a check. Each answer's JSON id comes
        // from that answer's remote id.
        List<EntryAnswer> entryAnswers = entry.getAnswers();

        AnswerJSONList answerJSONList = new AnswerJSONList();
        for (EntryAnswer entryAnswer : entryAnswers) {
            answerJSONList.add(AnswerJSON.fromAnswer(entryAnswer));
        }
        toReturn.setAnswers(answerJSONList);

        return toReturn;
    }

    /**
     * Convert new entries to JSON.
     */
    public static EntryJSON fromNewEntry(Entry entry) {
        // Same as fromEntry, plus the response remote id.
        EntryJSON json = fromEntry(entry);
        json.setResponse_id(entry.getResponse_remote_id());
        return json;
    }

    /**
     * Convert an entry to JSON for updating it.
     */
    public static EntryJSON fromEntryToUpdate(Entry entry) {
        // Sends the remote id and the response remote id. reminder_time and updated_at stay null,
        // unlike in fromEntry.
        EntryJSON toReturn = new EntryJSON();

        toReturn.setId(entry.getRemote_id());
        toReturn.setType(entry.getType());
        toReturn.setText(entry.getText());
        toReturn.setValue(entry.getValue());
        toReturn.setObjective_id(entry.getObjective_remote_id());
        toReturn.setResponse_id(entry.getResponse_remote_id());

        toReturn.setOriginal_unit(entry.getOriginal_unit());
        toReturn.setUnit(entry.getUnit());
        toReturn.setCreated_at(entry.getCreated_at());

        // Answers are converted the same way as in fromEntry, and the list must likewise be
        // non-null.
        List<EntryAnswer> entryAnswers = entry.getAnswers();

        AnswerJSONList answerJSONList = new AnswerJSONList();
        for (EntryAnswer entryAnswer : entryAnswers) {
            answerJSONList.add(AnswerJSON.fromAnswer(entryAnswer));
        }
        toReturn.setAnswers(answerJSONList);


        return toReturn;
    }


}
