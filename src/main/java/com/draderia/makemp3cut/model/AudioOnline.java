package com.draderia.makemp3cut.model;

/**
 * One item of the online catalogue, filled by Gson from the server's JSON. audioUrl is the URL the
 * adapter plays and downloads; the lists copy url into it.
 */
public class AudioOnline {
    public String id;
    public String name;
    public String url;
    public String audioUrl;
    public boolean isPlaying;
}
