package app.debt;

import java.util.UUID;

public class Contact {
	public String name;
	public String photoUri;
	public UUID id;

	public Contact() {
		// Every new contact gets a fresh random id.
		id = UUID.randomUUID();
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
