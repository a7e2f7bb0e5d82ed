package com.brinovik.app.manager;

import com.ia.wf.forms.ValidationException;
import com.ia.wf.services.ICollectionCallbackable;
import com.ia.wf.services.IIdentifiable;
import com.brinovik.ftweb.app.manager.BasicNodo;
import com.brinovik.ftweb.auditoria.modelo.IAuditable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.proxy.HibernateProxy;

/**
 * Base class for model objects: it guards the id, builds audit text, copies properties by
 * reflection and does a deep clone.
 */
public abstract class BasicId implements IValidation, Comparable, Serializable, ICollectionCallbackable, Cloneable, IAuditable, IIdentifiable {

    private transient Logger m_logger;
    /**
     * Per-thread state for clone. One map links the identity hash of each visited object to its
     * copy. A counter holds the nesting depth, so nested clone calls share one map and only the
     * outermost call clears it.
     */
    private static transient ThreadLocal<Map<Integer,Object[]>> cache = new ThreadLocal<Map<Integer,Object[]>>();
    private static transient ThreadLocal<Integer> stack = new ThreadLocal<Integer>();
    private transient Map<Integer,Object[]> clonning=null;

    protected Long id;

    private transient boolean forceInsert=false;

    public static ThreadLocal<Map<Integer,Object[]>> getCache(){
    		return cache;
    }

    public static ThreadLocal<Integer> getStack(){
    		return stack;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
    	// The id can be assigned only once. Setting the same value again, or passing null, is
    	// allowed. Changing 5 to 7 throws.
    	if (this.id != null && id != null
    	&& !this.id.equals(id)){
    		throw new IllegalArgumentException(
    				new StringBuilder("Se está intentando pisar el id existente ")
				    .append(this.id).append(" por ")
				    .append(id).append(" en un objeto ")
				    .append(getClass().getName())
				    .append(". Uno de los motivos puede ser cuando Hibernate lee un registro ")
				    .append("antiguo con la columna version null, luego lo considera ")
				    .append("\"unsaved-value\" e intenta persistirlo asignándole un nuevo id.")
					.toString()
			);
    	}
        this.id = id;
    }

    /**
     * Es el logger que debe utilizarse en las clases hijas.
     */
    protected Logger getLogger(){
        if( m_logger == null ){
            m_logger = Logger.getLogger(this.getClass());
        }
        return m_logger;
    }

    protected void setLogger(Logger m_logger) {
        this.m_logger = m_logger;
    }

    /**
     * La idea es retornar una representacion de este objeto para mostrar en la
     * auditoria. En esta clase hay una implementación basica del método que
     * retornara un string como el siguiente:
     * <br/>
     * NombrePropiaClase (id=XXXXX)
     */
    @Override
    public String valorParaAuditar(){
        return formatearValorParaAuditar("");
    }

    /**
     * Utilizar este metodo para retornar la representacion de este objeto para la auditoria.
     * Field"algunValor"
     * @param valorParaAuditar El String con lo que se quiere auditar.
     * @return Un String con el siguiente formato:
     *          <code>NombrePropiaClase (id=xxx): {Field"algunValor"}</code>
     */
    protected String formatearValorParaAuditar(String valorParaAuditar){
        // For example, "Version (id=12): {mayor=3}". A null id gives "Version (id=)". Blank input
        // returns only the prefix.
        String prefijo = getClass().getSimpleName() +
                " (id=" + (getId() != null ?  getId() : "") + ")";
        if(StringUtils.isNotBlank(valorParaAuditar)){
            return (prefijo + ": {" +
                    valorParaAuditar.trim() + "}");
        }
        return prefijo;
    }

    /**
     * Metodo que realiza lo necesario para validar si existe algun conflicto
     * en el estado del objeto. Para por ejemplo, se puede usar para validar
     * si existen otros objetos de este tipo con algun campo o conjunto de campos
     * no repetido.
     *
     * @return true si el objeto es valido, en el caso contrario retorna false o
     * larga una excepcion.
     */
    @Override
    public boolean validate() throws com.ia.wf.forms.ValidationException {
        return true;
    }

    /**
     * Método que recupera una lista de todos los mensajes de error generados al
     * ejecutar la validación.
     *
     * @return Una lista de "mensajes" de error idiomaticos (tales como los
     * entiende un usuario cualquiera. Debe manejarse un lenguaje "comun" para
     * ser presentados en pantalla, o para ser volcados al archivo de log.
     */
    @Override
    public List<Exception> getErrors() {
        return null;
    }

    public int compareTo(Object o) {
        // Ordering follows the toString text, so the order is lexicographic, not numeric.
        return this.toString().compareTo(o.toString());
    }

    /**
     * Ignores its argument and derives the name from this class. For example,
     * com.brinovik.app.Version gives "version".
     */
    public String getPropertyName(Object object) {
        String property = getClass().getName();
        property = property.substring(property.lastIndexOf(".")+1);
        return property.substring(0,1).toLowerCase() + property.substring(1);
    }

    /**
     * On "add", the added element receives a back-reference to this through the property named
     * after this class. Other events do nothing. Reflection errors are logged, not thrown.
     */
    public void collectionEvent(Collection collection, Object object, String event) {
        if (event.equals("add")) {
            String property = getPropertyName(object);
            try {
                BeanUtils.setProperty(object,property, this);
            }
            catch (IllegalAccessException e) {
            	getLogger().error("Error",e);
            }
            catch (InvocationTargetException e) {
            	getLogger().error("Error",e);
            }
        }
    }


    public boolean isDirty(String collectionName) {
        return false;
    }


    public void setDirty(String collectionName,boolean dirty) {
    }

    /**
     * Este metodo esta hecho para copiar las propiedades de otra clase
     *
     *  NOTA: Los nombres de las propiedades deben ser los mismos que en la clase original
     *
     */
    public Collection<String> copyPropertiesFrom(BasicNodo source, String ... properties){
        // Names that are not readable on source are logged and returned. Any other failure throws
        // a RuntimeException, and the properties copied before it stay copied.
        Set<String> propertiesNotCopyed = new HashSet<String>();
        for(String property : properties){
            try{
                if(PropertyUtils.isReadable(source, property)){
                    Object value = PropertyUtils.getSimpleProperty(source, property);
                    PropertyUtils.setSimpleProperty(this, property, value);
                }else{
                    propertiesNotCopyed.add(property);
                    getLogger().warn("No se puede copiar el atributo "+property+" de "+source.getClass().getSimpleName()+" a "+this.getClass().getSimpleName());
                }
            }catch(Exception e){
                getLogger().error(e.getMessage(),e);
                throw new RuntimeException(e);
            }
        }
        return propertiesNotCopyed;
    }

    public Collection<String> copyPropertiesFrom(com.brinovik.ftweb.app.manager.Basic source, String ... properties){
        // The cast assumes that source is a BasicNodo.
        return copyPropertiesFrom((BasicNodo)source, properties);
    }

    public Collection<String> copyPropertiesFrom(BasicNodo source) {
		// Copies every property that has a public one-argument setter on this class, except id.
		Vector<Method> setters	 = dameTusSetters();
        String[] properties 		=	new String[setters.size()];
	 	int i=0;
	 	for (Method m:setters)
		 {
			 // For example, "setFechaActualizacion" becomes "fechaActualizacion".
			 String nameStr = m.getName().substring(3,m.getName().length());
			 char firstLetterLowerCase = nameStr.toLowerCase().charAt(0);
			 String propertyStr = new StringBuilder()
					 .append(firstLetterLowerCase)
					 .append(nameStr.substring(1,nameStr.length()))
					 .toString();
			 // El id no se copia.
			 if(!"id".equals(propertyStr)) {
				 properties[i] = propertyStr;
				 i++;
			 }
		 }
		// The array was sized for all setters; it is trimmed to the i names that were kept once id
		// is dropped.
		return copyPropertiesFrom(source, Arrays.copyOf(properties, i));
	}

    protected Vector<Method> dameTusSetters() {
    	return filtrarSetters(this.getClass().getMethods());
    }

	/**
	 * Keeps any method named set* with exactly one parameter. For example, setForceInsert is
	 * included.
	 */
	protected static Vector<Method> filtrarSetters(Method[] declaredMethods) {
		Vector<Method> setters = new Vector<Method>();
		for (Method m : declaredMethods) {
			if (m.getName().startsWith("set")){
				if (m.getParameterTypes().length == 1) {
					setters.add(m);
				}
			}
		}
		return setters;
	}


    /**
     * Retorna una copia de este objeto.
     *
     * En caso de que una operacion sobre un objeto tambien deba operar sobre los objetos que
     * tiene anidados, se puede hacer uso de la interfaz Cloneable e implementar el
     * metodo para que replique su funcionamiento. En caso de que un metodo invoque al
     * {@link Object#clone()} o a este metodo clone definido en esta clase, y el objeto
     * que contiene en un campo tambien implementa la interfaz {@link Cloneable}, este
     * se encargara de clonar dichos objetos.
     * Los objetos que no implementan la interfaz {@link Cloneable} podran ser clonados
     * mediante la utilizacion de la interfaz {@link Serializable} y la serializacion de objetos
     * de java.
     *
     * @see java.lang.Cloneable
     * @see java.lang.Object#clone()
     * @see java.io.Serializable
     * @see java.io.ObjectInputStream
     * @see java.io.ObjectOutputStream
     */
	public Object clone(){
		int key=0;
		Object[] newValue=null;
		Object cloned=null;
		try{
			// An object with a nonzero id is not copied: the field values are written back onto
			// this same instance. Only an object whose id is null or 0 gets a shallow copy first.
			if (id!=null && id!=0L)
				cloned=this;
			else
				cloned=super.clone();

			// The first clone on a thread creates the identity map and sets the depth to 1. Nested
			// calls increase the depth.
			clonning=getCache().get();
			if (clonning==null){
				clonning=new HashMap<Integer,Object[]>();
				getCache().set(clonning);
				getStack().set(1);
			}
			else{
				int c = getStack().get();
				getStack().set(++c);
			}

			newValue= new Object[2];
			newValue[0]=cloned;
			newValue[1]=this;
			// Registered before the fields are walked, so later references to this resolve to its
			// copy.
			clonning.put(System.identityHashCode(this), newValue);
		}catch(CloneNotSupportedException e){
		}
		try{
			Class<?> clazz = getClass();
			while (true){
				for (Field field:clazz.getDeclaredFields()) {
					// Walks this class and every superclass. Static and transient fields are
					// skipped.
					if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) { // no debo copiar ni campos Static ni Transient
					  	if (!field.isAccessible()) field.setAccessible(true);
					    Object value=field.get(this);

					    // Hibernate persistent sets and proxies are not touched. They keep
					    // whatever the shallow copy holds.
					    if (value!=null
					    && !(value instanceof org.hibernate.collection.internal.PersistentSet)
					    && !(value instanceof org.hibernate.proxy.HibernateProxy)){
							key=System.identityHashCode(value);
						    Object[] found = clonning.get(key);
						    newValue = (found!=null && found[1]==value) ? found : null;
						    // A value already seen in this clone run reuses the same holder, so
						    // references that were shared stay shared.
						    if (newValue==null){
						    	 newValue=new Object[2];
						    	 newValue[1]=value;
								 if (found==null) clonning.put(key, newValue);

								 // Lists and Sets are rebuilt element by element. Any other value
								 // goes through clone(Object).
								 if (value instanceof List)
									    	newValue[0] = this.clone((List<Object>)value);
								 else if (value instanceof Set)
									    	newValue[0] = this.clone((Set<Object>) value);
								 else
								   newValue[0]=clone(value);
							}
					    	field.set(cloned, newValue[0]);
					    }
					}
				}
			  clazz = clazz.getSuperclass();
			  if (clazz == null) break;
			}
		}catch(Exception e){
		}finally{
			// Runs even after an error. Once the depth drops below 1, the thread-local map and
			// counter are removed, so the next top-level clone starts fresh.
			int c = getStack().get();

			if (--c<1){
				getCache().remove();
				getStack().remove();
			}else
				getStack().set(c);
		}

		// Exceptions during copying are swallowed, so the result may hold only the fields that
		// were copied up to that point.
		return cloned;
	}

	@SuppressWarnings("unchecked")
	private Collection<?> clone(Collection<?> source){
		try{
			Collection is = source.getClass().newInstance();
			Iterator<Object> it = ((Collection<Object>)source).iterator();
			while(it.hasNext()){
				Object c =clone(it.next());
				if (c!=null) is.add(c);
			}
			return is;
		}catch (Exception e){
			getLogger().error("Error", e);
			return source;
		}
	}

	/**
	 * A Cloneable value uses its public clone() through reflection. Otherwise a Serializable value
	 * goes through a serialization round trip. Anything else gives null. An error gives the value
	 * itself, as the collection clone does.
	 */
	private Object clone(Object o){
		Object cloned = null;
		if (o == null) return null;
		try {
			if (o instanceof Cloneable) {
				Method m = o.getClass().getMethod("clone");
				if (!m.isAccessible()) m.setAccessible(true);
				cloned = m.invoke(o);
			}
			else if (o instanceof Serializable) {
				ByteArrayOutputStream ba = new java.io.ByteArrayOutputStream();
				ObjectOutput oo = new java.io.ObjectOutputStream(ba);
				oo.writeObject(o);
				oo.close();

				ObjectInput oi = new ObjectInputStream(new ByteArrayInputStream(ba.toByteArray()));
				cloned = oi.readObject();
				oi.close();
			}
    	}catch(Exception e){
    		cloned = o;
    	}
    	return cloned;
     }

    public String getClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Descripción general del objeto.
     *
     * Recordar que al hacer el override, se tiene que considerar el uso de idiomas,
     * por ejemplo: traductor.tc("Tractor, marca:{0}, color:{1}", objetoModelo.getCategoria().getDescripcion(), objetoModelo.getColor().getDescripcion())
     */
    public String getDescription() {
        return "";
    }

    /**
     * Por defecto retorna false.
     */
	public boolean isForceInsert() {
		return forceInsert;
	}

	public void setForceInsert(boolean forceInsert) {
		this.forceInsert = forceInsert;
	}

	/**
	 * A null id gives 99999999. Ids below 10^13, negative ones included, are returned unchanged.
	 * 12345678901234567 becomes 5678901234567.
	 */
	public Long getIdCorto() {
		Long id = getId();
		if (id == null)
			return 99999999L;
		else {
			// Se conservan solo los ultimos 13 digitos del id
			long FACTOR = 10000000000000L;

			return id < FACTOR ? id : id % FACTOR;
		}
	}

}
