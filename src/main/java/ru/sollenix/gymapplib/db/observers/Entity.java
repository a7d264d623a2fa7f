package ru.sollenix.gymapplib.db.observers;

/**
 * An object in the domain. All entities must have an ID.
 */
public interface Entity {
	/**
	 * Returns the unique identifying number associated with the object.
	 * 
	 * @return The object's unique identifying number.
	 */
	public Long getId();
}
