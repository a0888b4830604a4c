/*
 * Holds a contact's name, UUID identity and image URI string as mutable fields; the no-argument
 * constructor assigns a fresh random UUID, while the other uses the one given.
 */
package com.torrinor.pdm;

import java.util.UUID;

/**
 * Contact with a name, a unique id and an optional image
 */
public class Contact {
    private String mName;
    private UUID mContactUuid;
    private String mImageURI;

    public Contact() {
        this(UUID.randomUUID());
    }

    /**
     * Name and image URI stay null until their setters are called.
     */
    public Contact(UUID uuid) {
        mContactUuid = uuid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public UUID getContactUuid() {
        return mContactUuid;
    }

    public void setContactUuid(UUID contactUuid) {
        mContactUuid = contactUuid;
    }


    public String getImageURI() {
        return mImageURI;
    }

    public void setImageURI(String imageURI) {
        mImageURI = imageURI;
    }
}
