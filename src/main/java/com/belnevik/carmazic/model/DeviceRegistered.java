package com.belnevik.carmazic.model;

/**
 * The server's answer to whether this device is registered, and under which name, email and
 * token.
 */
public class DeviceRegistered {
    private Boolean authenticate;
    private String key;
    private String first;
    private String last;
    private String email;

    public Boolean getAuthenticate() {
        return authenticate;
    }

    public void setAuthenticate(Boolean authenticate) {
        this.authenticate = authenticate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * First and last name joined by a space; a missing part leaves no stray space.
     */
    public String getName() {
        StringBuilder name = new StringBuilder();
        if (first != null && !first.trim().isEmpty()) {
            name.append(first.trim());
        }
        if (last != null && !last.trim().isEmpty()) {
            if (name.length() > 0) {
                name.append(" ");
            }
            name.append(last.trim());
        }
        return name.toString();
    }
}
