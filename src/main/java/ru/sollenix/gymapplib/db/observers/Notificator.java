/*
 * Keeps a registry of lifecycle listeners keyed by entity class. addEntityListener creates the
 * list for a class on first use, and contains and removeEntityListener look that list up.
 * Subclasses implement the three notify methods, and getListeners hands them the map field itself.
 */
package ru.sollenix.gymapplib.db.observers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps lifecycle listeners per entity class; subclasses dispatch the notifications.
 */
public abstract class Notificator {

	/**
	 * Each class gets one list, created lazily. A list is never taken out of the map, even after
	 * it becomes empty.
	 */
	private Map<Class<? extends Entity>, List<EntityLifecicleNotificationListener<? extends Entity>>> listeners = new HashMap<>();
	
	/**
	 * Duplicates are not filtered, so adding the same listener twice stores it twice.
	 */
	public <T extends Entity> void addEntityListener(Class<T> clazz, EntityLifecicleNotificationListener<T> listener) {
		List<EntityLifecicleNotificationListener<? extends Entity>> listenerList;
		if (!listeners.containsKey(clazz)) {
			listenerList = new ArrayList<>();
			listeners.put(clazz, listenerList);
		} else {
			listenerList = listeners.get(clazz);
		}
		
		listenerList.add(listener);
	}
	
	public abstract void notifyAdd(Entity entity);
	public abstract void notifyUpdate(Entity entity);
	public abstract void notifyDelete(Entity entity);
	
	public Map<Class<? extends Entity>, List<EntityLifecicleNotificationListener<? extends Entity>>> getListeners() {
		return listeners;
	}
	
	/**
	 * Returns false when the class has no list or an empty one. Otherwise it defers to
	 * List.contains, so equals decides the match.
	 */
	public boolean contains(Class<? extends Entity> clazz, EntityLifecicleNotificationListener<? extends Entity> listener) {
		boolean isContained = false;
		List<EntityLifecicleNotificationListener<? extends Entity>> listenerList = listeners.get(clazz);
		if (listenerList == null || listenerList.isEmpty()) {
			//Leave as is
		} else {
			if (listenerList.contains(listener)) {
				isContained = true;
			}
		}
		return isContained; 
	}

	/**
	 * List.remove drops only the first equal entry, and a class with no list is ignored.
	 */
	public <T extends Entity> void removeEntityListener(Class<T> clazz, EntityLifecicleNotificationListener<T> listener) {
	    List<EntityLifecicleNotificationListener<? extends Entity>> listenerList = listeners.get(clazz);
		if (listenerList != null) {
    		listenerList.remove(listener);
    	}
	}
}
