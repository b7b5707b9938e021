package com.selbero.azimov.model;

/**
 * A document attached to an item, as the document download reads it from the item's JSON: its
 * title (the file name), its serial and its formatted size, shown as the row's description, and
 * the address it is downloaded from.
 */
public class Document {

    private final String title;
    private final String id;
    private final String description;
    private String url;

    public Document(String title, String id, String description) {
        this.title = title;
        this.id = id;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
