/*
 * Carries one row of contact balance data for display: name, UUID, image URI string, the two owed
 * amounts, a balance and a currency code, all plain mutable fields with no checks between them.
 * ContactListFragment reads it to fill each list item and to colour the balance by its sign.
 */
package com.torrinor.pdm;

import java.util.UUID;

/**
 * Contact together with the amounts owed to and by the user, the balance and its currency
 */
public class ContactStatus {
    private String mName;
    private UUID mContactId;
    private String mImageUri;

    private double mAmountOwedToMe;
    private double mAmountOwedByMe;
    /**
     * Stored on its own; nothing here derives it from the two owed amounts, so whoever fills the
     * object must set it consistently.
     */
    private double mBalance;
    /**
     * ISO 4217 code string; the list fragment passes it to Currency.getInstance, which throws on
     * an invalid code.
     */
    private String mCurrency;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public UUID getContactId() {
        return mContactId;
    }

    public void setContactId(UUID contactId) {
        mContactId = contactId;
    }

    public String getImageUri() {
        return mImageUri;
    }

    public void setImageUri(String imageUri) {
        mImageUri = imageUri;
    }

    public double getAmountOwedToMe() {
        return mAmountOwedToMe;
    }

    public void setAmountOwedToMe(double amountOwedToMe) {
        mAmountOwedToMe = amountOwedToMe;
    }

    public double getAmountOwedByMe() {
        return mAmountOwedByMe;
    }

    public void setAmountOwedByMe(double amountOwedByMe) {
        mAmountOwedByMe = amountOwedByMe;
    }

    public double getBalance() {
        return mBalance;
    }

    public void setBalance(double balance) {
        mBalance = balance;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }
}
