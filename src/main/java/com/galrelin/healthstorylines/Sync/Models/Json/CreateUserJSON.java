package com.galrelin.healthstorylines.Sync.Models.Json;

import java.io.Serializable;
import java.util.List;

/**
 * The new account that onboarding collects step by step and posts to the users URL.
 */
public class CreateUserJSON implements Serializable, Cloneable {
    public String email;
    public String password;
    public String password_confirmation;
    public String company;
    public String gender;
    public Integer birth_year;
    public String first_name;
    public List<ConditionJSON> groups;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
