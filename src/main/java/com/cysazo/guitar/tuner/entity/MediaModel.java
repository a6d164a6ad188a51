/*
 * Plain holder filled through its setters, one per media row. Of its fields, only the path, the
 * flag and the formatted duration are read back here. Size is kept twice: size as display text and
 * sizeV as a byte count.
 */
package com.cysazo.guitar.tuner.entity;

import com.cysazo.guitar.tuner.util.MediaQuery;

/**
 * One image, audio or video file found by MediaQuery. Flag 0 is image, 1 audio and 2 video.
 */
public class MediaModel {
    private String path;
    private String name;
    private String size;
    private long sizeV;
    private long duration;
    private String mimeType;
    private int width;
    private int height;
    private int flag;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    /**
     * The duration as the item shows it, e.g. "03:25".
     */
    public String getDuration() {
        // The duration is held in milliseconds and formatted as mm:ss with seconds rounded down,
        // per the tests: 65000 gives "01:05", 999 gives "00:00", and 3725000 gives "62:05" because
        // minutes do not wrap into hours.
        return MediaQuery.formatDuration(duration);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
