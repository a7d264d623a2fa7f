package ru.sollenix.gymapplib.db.observers;

/**
 * Interface for observing changes of specific entities.
 *
 * @param <T> Specific entity for listener
 */
public interface EntityLifecicleNotificationListener<T extends Entity> {
    public void onAdd(T entity);
	public void onUpdate(T entity);
	public void onDelete(T entity);
	
}
