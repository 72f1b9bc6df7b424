package com.renritia.coderead.model;

import java.util.Objects;

/**
 * One saved project of the code tab, kept as Gson JSON in the "code" preferences under "listStr";
 * road is the project folder the viewer opens, fullName the name the list shows.
 */
public class Github {
    private String name, time, id, road, fullName;

    public Github(String name, String time, String id, String road, String fullName) {
        this.name = name;
        this.time = time;
        this.id = id;
        this.road = road;
        this.fullName = fullName;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public String getRoad() {
        return road;
    }

    public String getFullName() {
        return fullName;
    }

    /**
     * fullName is the only mutable field. equals and hashCode leave it out, so a renamed project
     * stays equal and keeps its hash in sets.
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The same saved project: lists parsed separately from "listStr" hold different objects for it,
     * and the ZIP and folder imports all share one id, so the id alone does not tell them apart.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Github)) {
            return false;
        }
        Github other = (Github) o;
        return Objects.equals(id, other.id) && Objects.equals(road, other.road);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal projects always hash alike.
        return Objects.hash(id, road);
    }
}
