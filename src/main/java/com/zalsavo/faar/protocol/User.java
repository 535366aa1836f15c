/*
 * Holds only the user's id; loadUser stores a user only when this is non-null.
 */
package com.zalsavo.faar.protocol;

/**
 * The registered user.
 */
public class User {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
