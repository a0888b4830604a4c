package app.debt;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Transaction implements Serializable {
    public UUID id;
    public String title;
    public UUID accountId;
    public String category;
    public String note;
    public Date date;

    public Transaction() {
        // Every new transaction gets a fresh random id.
        id = UUID.randomUUID();
    }

    public String getNote() {
        return note;
    }
}
