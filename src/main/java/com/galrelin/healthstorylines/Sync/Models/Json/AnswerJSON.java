/*
 * Holds one answer in its JSON form, with public fields plus bean accessors whose underscored
 * names mirror those fields, and converts it to and from local table rows. convertToAnswer and
 * convertToEntryAnswer each build a row marked SYNCED, using the JSON id as the remote id.
 * fromAnswer goes the other way and takes the id from the row's remote id. The two version-number
 * fields are carried here but are not part of any of the three conversions.
 */
package com.galrelin.healthstorylines.Sync.Models.Json;

import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Answer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.EntryAnswer;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.TableEntry;

public class AnswerJSON {


    public long id;
    public String answer_text;
    public boolean is_correct;
    public int order;
    public String created_at;
    public String updated_at;
    public String answer_explanation;
    public int current_version_number;
    public int created_at_version_number;
    public boolean has_image;


    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public void setAnswer_text(String answer_text) {
        this.answer_text = answer_text;
    }

    public String getAnswer_text() {
        return this.answer_text;
    }

    public void setIs_correct(boolean is_correct) {
        this.is_correct = is_correct;
    }

    public boolean getIs_correct() {
        return this.is_correct;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getOrder() {
        return this.order;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setAnswer_explanation(String answer_explanation) {
        this.answer_explanation = answer_explanation;
    }

    public String getAnswer_explanation() {
        return this.answer_explanation;
    }

    public void setCurrent_version_number(int current_version_number) {
        this.current_version_number = current_version_number;
    }

    public int getCurrent_version_number() {
        return this.current_version_number;
    }

    public void setCreated_at_version_number(int created_at_version_number) {
        this.created_at_version_number = created_at_version_number;
    }

    public int getCreated_at_version_number() {
        return this.created_at_version_number;
    }

    public void setHas_image(boolean has_image) {
        this.has_image = has_image;
    }

    public boolean getHas_image() {
        return this.has_image;
    }

    /**
     * The row is marked SYNCED because its data came from the server. The JSON id becomes the
     * remote id; no local id is set here. The chained setters each return the row they were called
     * on.
     */
    public Answer convertToAnswer() {
        Answer answer = new Answer();

        answer.setStatus(TableEntry.STATUS.SYNCED);

        answer.setRemote_id(id);

        answer.setAnswer_text(answer_text)
                .setIs_correct(is_correct)
                .setOrder(order)
                .setCreated_at(created_at)
                .setUpdated_at(updated_at)
                .setAnswer_explanation(answer_explanation)
                .setHas_image(has_image);


        return answer;
    }

    /**
     * Copies the same fields into an EntryAnswer, but leaves its entry link unset;
     * EntryJSON.convertToEntry fills that in afterwards.
     */
    public EntryAnswer convertToEntryAnswer() {
        EntryAnswer answer = new EntryAnswer();

        answer.setStatus(TableEntry.STATUS.SYNCED);

        answer.setRemote_id(id);

        answer.setAnswer_text(answer_text)
                .setIs_correct(is_correct)
                .setOrder(order)
                .setCreated_at(created_at)
                .setUpdated_at(updated_at)
                .setAnswer_explanation(answer_explanation)
                .setHas_image(has_image);


        return answer;
    }

    /**
     * Also accepts EntryAnswer rows, as EntryJSON passes them here. The JSON id comes from the
     * remote id, and a null answer throws on the first getter.
     */
    public static AnswerJSON fromAnswer(Answer answer) {
        AnswerJSON toReturn = new AnswerJSON();
        toReturn.setId(answer.getRemote_id());
        toReturn.setAnswer_text(answer.getAnswer_text());
        toReturn.setIs_correct(answer.getIs_correct());
        toReturn.setOrder(answer.getOrder());
        toReturn.setCreated_at(answer.getCreated_at());
        toReturn.setUpdated_at(answer.getUpdated_at());
        toReturn.setAnswer_explanation(answer.getAnswer_explanation());
        toReturn.setHas_image(answer.getHas_image());

        return toReturn;
    }
}
