/*
 * Holds grid filter criteria as named values in a concurrent map, with typed accessors for a text
 * filter and an initial object. Text given to setTextFilter is upper-cased when the filter was
 * created in upper-case mode. Storing null under any key removes that key, because
 * ConcurrentHashMap rejects null values. equals and hashCode compare only the stored criteria.
 */
package com.brinovik.ftpos.grid;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Filter {
	
	private final Map<String, Object> filters = new ConcurrentHashMap<String, Object>();
        
        /**
         * Fixed at construction. It decides whether setTextFilter upper-cases its argument.
         */
        private boolean upperCase = true;
        
        private static final String FILTER_TEXT_KEY = "filter.text";
        private static final String INITIAL_OBJECT_KEY = "filter.object";
        
        public Filter() {
            this(true);
        }
    
        /**
         * The text filter is stored before the argument is assigned. That call therefore sees the
         * field's initial value true, whatever is passed.
         */
        public Filter(boolean upperCase) {
           setTextFilter("");
           this.upperCase = upperCase;
        }
        
        private Map<String, Object> getFilters() {
            return this.filters;
        }
	
	 public void putAll(Map<String, Object> map) {
        this.filters.putAll(map);
    }
    
    public boolean isUpperCase() {
        return upperCase;
    }
    
    
    /**
     * A null argument removes the text filter entry, so hasTextFilter then returns false.
     */
    public void setTextFilter(String filterText) {
        put(FILTER_TEXT_KEY, (filterText!=null)?(isUpperCase()?filterText.toUpperCase():filterText):null);
    }
    
    
    public void setInitialObject(Object obj) {
        put(INITIAL_OBJECT_KEY, obj);
    }
    
    
     // Delegate
    
    public void clear() {
        filters.clear();
    }

    public boolean containsKey(Object key) {
        return filters.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return filters.containsValue(value);
    }

    public Set<Map.Entry<String, Object>> entrySet() {
        return filters.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Filter) && filters.equals(((Filter) o).filters);
    }

    public Object get(String key) {
        return filters.get(key);
    }

    @Override
    public int hashCode() {
        return filters.hashCode();
    }

    public boolean isEmpty() {
        return filters.isEmpty();
    }

    public Set<String> keySet() {
        return filters.keySet();
    }

    /**
     * Puts with a null value become removals, which avoids the NullPointerException
     * ConcurrentHashMap throws for null values. It then returns the removed value, or null.
     */
    public Object put(String key, Object value) {
        if (value == null) {
            return remove(key);
        } else {
            return filters.put(key, value);
        }
    }

    public Object remove(String key) {
        return filters.remove(key);
    }

    public int size() {
        return filters.size();
    }

    public Collection<Object> values() {
        return filters.values();
    }

     
   
    /*
        Specific
    */ 

    
    public String getTextFilter() {
        return getAsString(FILTER_TEXT_KEY);
    }
    
    /**
     * True right after construction, because both constructors store a text filter. It becomes
     * false only after clear, remove or a null setTextFilter.
     */
    public boolean hasTextFilter() {
        return getFilters().containsKey(FILTER_TEXT_KEY);
    }
    
    
    public Object getInitialObject() {
        return get(INITIAL_OBJECT_KEY);
    }
    
    public void removeInitialObject() {
        remove(INITIAL_OBJECT_KEY);
    }
    
    public boolean hasInitialObject() {
        return getFilters().containsKey(INITIAL_OBJECT_KEY);
    }
    
    	 public boolean containsKey(String key) {
	        return getFilters().containsKey(key);
	    }
    
  	 /**
  	  * Casts without checking, so a non-String value stored under the key throws
  	  * ClassCastException.
  	  */
  	 public String getAsString(String key) {
	        return (String) getFilters().get(key);
	    }
         
       
}
