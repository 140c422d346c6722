package org.dravotra.tunisietv;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Channel {
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    private static int unusedCount = 0;
    private String name = "";
    private String url = "";
    private String image = "";

    private String source = "";
    private String mimeType = "video/*";
    private HashMap<String, String> headers = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }



}
