package com.draderia.makemp3cut.model;

/**
 * One entry of the category strip, filled by Gson from the server's JSON.
 */
public class AudioCategory {
    public String id;
    public String title;
    public boolean isSelected;

    /**
     * The local "Home" entry: its id "-1" means no category filter.
     */
    public AudioCategory(String title) {
        this.id = "-1";
        this.title = title;
    }
}
