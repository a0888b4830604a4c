/*
 * Serializable transaction record. Each new instance gets a random UUID, and the amount is kept as
 * a string.
 */
package app.debt;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class Transaction implements Serializable {
    public UUID id;
    public String amount;
    public UUID debtId;
    public String description;
    public String type;
    public Date date;

    public Transaction() {
        id = UUID.randomUUID();
    }

    public String getType() {
        return type;
    }
}
