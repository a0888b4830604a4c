package app.debt;

import java.util.UUID;

public class Account {
	public String name;
	public String notes;
	public UUID id;

	public Account() {
		// Every new account gets a fresh random id.
		id = UUID.randomUUID();
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
