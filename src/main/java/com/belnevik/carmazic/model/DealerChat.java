/*
 * An immutable holder for a dealer's id, name and email: the constructor sets all three final
 * fields once, and the getters only read them.
 */
package com.belnevik.carmazic.model;

/**
 * The dealer a chat button opens a conversation with.
 */
public class DealerChat {
    private final String id;
    private final String name;
    private final String email;

    public DealerChat(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
