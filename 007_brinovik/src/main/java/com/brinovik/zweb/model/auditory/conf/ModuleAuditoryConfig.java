/*
 * Groups the class configs of one module under a name and an enabled flag, and sits between a node
 * and its classes. Operation lookups, field collection, merging and cloning each loop over the
 * classes and delegate to ClassAuditoryConfig. getEnabled also asks the owning node, and equality
 * and hashCode use the name alone.
 */
package com.brinovik.zweb.model.auditory.conf;

import com.brinovik.zweb.model.auditory.AuditableField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Configuracion de auditoria de un modulo.
 * </p>
 * 
 * @deprecated
 *
 */
@Deprecated
public class ModuleAuditoryConfig implements Cloneable {

	private Long id ;
	private String name;
	private Set<ClassAuditoryConfig> classes;

	private NodeAuditoryConfig nodeAuditoryConfig;
	private boolean enabled;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setClasses(Set<ClassAuditoryConfig> classes) {
		this.classes = classes;
	}
	public Set<ClassAuditoryConfig> getClasses() {
		return classes;
	}
	public NodeAuditoryConfig getNodeAuditoryConfig() {
		return nodeAuditoryConfig;
	}
	public void setNodeAuditoryConfig(NodeAuditoryConfig nodeAuditoryConfig) {
		this.nodeAuditoryConfig = nodeAuditoryConfig;
	}

	/**
	 * Needs nodeAuditoryConfig to be set, since the node's flag acts as a master switch over this
	 * module's own flag.
	 */
	public boolean getEnabled() {
		if(enabled && nodeAuditoryConfig.getEnabled()){
			return true;
		}
		return false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Asks each class in set order and returns the first non-null answer. It returns null when no
	 * class both matches and has an enabled operation.
	 */
	public OperationAuditoryConfig getOperationConfig(
			AuditableClass auditableClass, OperationAuditoryConfig.Operation operation){

		OperationAuditoryConfig result = null;

		for(ClassAuditoryConfig classAuditoryConfig: classes){
			result = classAuditoryConfig.getOperationConfig(auditableClass, operation);
			if(result != null){
				break;
			}
		}
		return result;
	}

	/**
	 * Devuelve una version reducida del modulo
	 */
	public String getShortDescription(){
		return getName();
	}

	/**
	 * Devuelve los nombres calificados de las clases del modulo; si entityId no es
	 * null ni vacio, solo la de la clase con ese id.
	 */
	public List<String> getEntities(String entityId){

		List<String> entitiesFilter = new ArrayList<String>();
		for(ClassAuditoryConfig entity : classes){
			// A non-empty entityId is parsed with Long.valueOf on each pass, so a non-numeric
			// value throws NumberFormatException. For example, "5" returns only the name of the
			// class config whose id is 5, or an empty list if none matches.
			if(entityId != null && !entityId.isEmpty()){
				if(entity.getId().equals(Long.valueOf(entityId))){
					entitiesFilter.add(entity.getAuditableClass().getQualifiedClassname());
					break;
				}
			}else{
				entitiesFilter.add(entity.getAuditableClass().getQualifiedClassname());
			}
		}
		return entitiesFilter;
	}

	/**
	 * Indica si el modulo contiene la AuditableClass
	 * @param auditableClass
	 */
	public boolean contains(AuditableClass auditableClass){

		// Matches by AuditableClass equality, that is on the qualified and alias names, so an
		// instance with the same names but another id still counts.
		boolean result = false;

		for(ClassAuditoryConfig classAuditoryConfig: classes){

			if(classAuditoryConfig.getAuditableClass().equals(auditableClass)){
				result = true;
				break;
			}
		}

		return result;
	}


	/**
	 * Because the name alone feeds hashCode and equals, two modules with the same name collapse to
	 * one entry in a HashSet. mergeNode also pairs modules by that name.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ModuleAuditoryConfig other = (ModuleAuditoryConfig) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}
	
	public Collection<AuditableField> getAllFields() {
		Collection<AuditableField> result = new ArrayList<AuditableField>();

		for (ClassAuditoryConfig classAuditoryConfig : classes) {
			result.addAll(classAuditoryConfig.getAllFields());
		}
		return result;
	}
	
	
	/**
	 * Mergea las clases de este modulo con las iguales (usa el metodo .equals)
	 * del modulo recibido
	 * @param moduleAuditoryConfigToMerge
	 */
	public void mergeModule(ModuleAuditoryConfig moduleAuditoryConfigToMerge) {

		// Merges each local class with every equal class from the other module, meaning the same
		// auditable class and entity name. Classes present only in the other module are ignored.
		for(ClassAuditoryConfig auditoryConfig : classes) {

			for(ClassAuditoryConfig aClass : moduleAuditoryConfigToMerge.getClasses()) {

				if(auditoryConfig.equals(aClass)) {

					auditoryConfig.mergeClass(aClass);
				}
			}
		}
	}

	/**
	 * Devuelve un clon de un ModuleAuditoryConfig con las classes clonadas,
	 * sin id ni nodo
	 */
	protected ModuleAuditoryConfig clone() throws CloneNotSupportedException {

		// Shallow copy first, after which the node is cleared. The clone must be attached to a
		// node before getEnabled can be called on it.
		ModuleAuditoryConfig clonedModuleAuditoryConfig = (ModuleAuditoryConfig) super.clone();

		//clono las propiedades simples
		clonedModuleAuditoryConfig.setEnabled(enabled);
		clonedModuleAuditoryConfig.setId(null);
		clonedModuleAuditoryConfig.setName(new String(name));
		clonedModuleAuditoryConfig.setNodeAuditoryConfig(null);

		Set<ClassAuditoryConfig> clonedClasses = new HashSet<ClassAuditoryConfig>();

		// Classes are cloned one by one and pointed back at the new module, giving the copy its
		// own class and operation objects.
		for(ClassAuditoryConfig classAuditoryConfig : classes) {

			ClassAuditoryConfig clonedClassAuditoryConfig = classAuditoryConfig.clone();			
			clonedClassAuditoryConfig.setModuleAuditoryConfig(clonedModuleAuditoryConfig);
			clonedClasses.add(clonedClassAuditoryConfig);
		}

		clonedModuleAuditoryConfig.setClasses(clonedClasses);		
		return clonedModuleAuditoryConfig;
	}

}
