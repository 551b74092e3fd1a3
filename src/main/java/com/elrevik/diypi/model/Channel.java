/*
 * Data holder for one channel: its number, its name and its program list, which EpgLoadPlugin
 * fills through setEpgs after a load.
 */
package com.elrevik.diypi.model;

import java.util.List;

/**
 * 频道
 */
public class Channel extends BaseModel {

    public Channel() { }

    /**
     * epgs stays null until setEpgs is called, so readers must allow for a missing list.
     */
    public Channel(String num, String name) {
        this.number = num;
        this.name = name;
    }

    /**
     * 节目播放列表
     */
    private List<EpgItem> epgs;
    /**
     * 频道名称
     */
    private String name;
    /**
     * 频道号
     */
    private String number;

    public List<EpgItem> getEpgs() {
        return epgs;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setEpgs(List<EpgItem> epgs) {
        this.epgs = epgs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
