/*
 * Holds one row of the REQUEST table as plain fields, each with a getter and a setter. The
 * all-fields constructor fills every column at once, and RequestDaoTest shows an id left null
 * being filled in by the DAO on insert.
 */
package com.meldelix.sdk.net.dao;

/**
 * Entity mapped to table REQUEST.
 */
public class Request {

    /**
     * Null until the row is inserted; insert writes the new row id back here.
     */
    private Long id;
    private String clientId;
    /**
     * Kept by reference: getData returns the same array that setData or the constructor stored, so
     * changing it afterwards changes this entity.
     */
    private byte[] data;
    private int priority;
    private boolean wifiOnly;
    private long created;

    public Request(Long id, String clientId, byte[] data, int priority, boolean wifiOnly, long created) {
        this.id = id;
        this.clientId = clientId;
        this.data = data;
        this.priority = priority;
        this.wifiOnly = wifiOnly;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean getWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

}
