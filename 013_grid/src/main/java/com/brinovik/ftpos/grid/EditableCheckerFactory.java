/*
 * Creates and caches one EditableChecker per implementation class, so every column naming the same
 * checker class shares one instance. The instance is built by reflection through the class's
 * public no-argument constructor.
 */
package com.brinovik.ftpos.grid;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class EditableCheckerFactory {

	/**
	 * Keyed by checker class. A plain HashMap is used without locking, so concurrent first calls
	 * for the same class can each create an instance.
	 */
	private final static Map<Class<? extends EditableChecker<?>>, EditableChecker> map = new HashMap<Class<? extends EditableChecker<?>>, EditableChecker>();
	
	public static EditableChecker<?> getEditableCheckerInstance(Class<? extends EditableChecker<?>> editableChecker) 
			throws NoSuchMethodException, SecurityException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		EditableChecker<?> instance = map.get(editableChecker);
		// Only the first request for a class builds an instance. Later requests return the cached
		// one, so checkers should not keep per-row state.
		if (instance == null) {
			instance = createEditableChecker(editableChecker);
			map.put(editableChecker, instance);
		}
		return instance;
	}

	@SuppressWarnings("rawtypes")
	private static EditableChecker createEditableChecker(Class<? extends EditableChecker<?>> editableChecker) throws NoSuchMethodException,
			SecurityException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
			Constructor<? extends EditableChecker<?>> constructor;
			// Needs a public no-argument constructor. Without one, NoSuchMethodException reaches
			// the caller, and nothing is cached for that class.
			constructor = editableChecker.getConstructor(new Class[]{});
			EditableChecker<?> checker = constructor.newInstance(new Object[]{});
			return checker;
	}

}
