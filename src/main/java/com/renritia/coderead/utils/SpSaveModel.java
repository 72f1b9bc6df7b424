/*
 * Serializable holder pairing a value with two numbers, saveTime and currentTime, set through the
 * constructor or the setters. Nothing in this class interprets them.
 */
package com.renritia.coderead.utils;

import java.io.Serializable;

public class SpSaveModel<T> implements Serializable {

    private int saveTime;
    private T value;
    private long currentTime;

    public long getCurrentTime() {
        return currentTime;
    }

    public int getSaveTime() {
        return saveTime;
    }

    public T getValue() {
        return value;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setSaveTime(int saveTime) {
        this.saveTime = saveTime;
    }

    public void setValue(T value) {
        this.value = value;
    }


    public SpSaveModel(int saveTime, T value, long currentTime) {
        this.saveTime = saveTime;
        this.value = value;
        this.currentTime = currentTime;
    }

    /**
     * The no-argument constructor leaves saveTime and currentTime at 0 and value at null.
     */
    public SpSaveModel() {

    }
}
