/*
 * Groups competitors under a named class identified by a UUID, together with an optional result
 * list that is set from outside.
 */
package com.cydanex.client.data;

import java.util.UUID;
import java.util.Vector;

public class EventClass {
    /**
     * Returned directly by getCompetitorList, so callers that add or remove through it change this
     * class's list. addCompetitor goes through the same accessor.
     */
    private Vector<Competitor> competitors = new Vector<Competitor>();
    private String name;
    private UUID uuid;
    /**
     * Null until setResultList is called.
     */
    private IResultList resultList;

    public EventClass(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public void addCompetitor(Competitor comp) {
        getCompetitorList().add(comp);
    }

    public IResultList getResultList() {
        return resultList;
    }

    public void setResultList(IResultList resultList) {
        this.resultList = resultList;
    }

    public Vector<Competitor> getCompetitorList() {
        return competitors;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public UUID getUUID() {
        return uuid;
    }
}
