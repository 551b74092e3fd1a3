/*
 * An immutable programme entry whose start and end are HH:mm strings; Channel.programmeNow
 * compares them as text, which orders zero-padded times correctly.
 */
package com.elrevik.diypi.model;

/**
 * 节目单中的一个节目，时间为 HH:mm
 */
public class EpgItem extends BaseModel {

    private final String start;
    private final String end;
    private final String title;

    public EpgItem(String start, String end, String title) {
        this.start = start;
        this.end = end;
        this.title = title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getTitle() {
        return title;
    }
}
