/*
 * Holds the audit settings for one auditable class inside a module: its operation configs, a
 * friendly entity name and an enabled flag. Being enabled also depends on the owning module.
 * mergeClass and clone walk the operations so that nodes and modules can merge or copy whole
 * trees. Equality uses only the auditable class and the entity name.
 */
package com.brinovik.zweb.model.auditory.conf;

import com.brinovik.zweb.model.auditory.AuditableField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Configuracion de una clase (AuditableClass)
 * </p>
 * @deprecated
 */
@Deprecated
public class ClassAuditoryConfig implements Cloneable {

	private Long id ;
	private AuditableClass auditableClass;
	/**
	 * a modo aclaratorio, el entityName es un String amigable del nombre de la clase propio
	 * de la aplicacion.
	 */
	private String entityName;
	/**
	 * Iterated without null checks by getOperationConfig, getAllFields, mergeClass and clone, so
	 * it must be set before any of them runs.
	 */
	private Set<OperationAuditoryConfig> operations;
	private ModuleAuditoryConfig moduleAuditoryConfig;
	private boolean enabled;


	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public AuditableClass getAuditableClass() {
		return auditableClass;
	}
	public void setAuditableClass(AuditableClass auditableClass) {
		this.auditableClass = auditableClass;
	}

	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	

	public void setOperations(Set<OperationAuditoryConfig> operations) {
		this.operations = operations;
	}
	public Set<OperationAuditoryConfig> getOperations() {
		return operations;
	}
	public ModuleAuditoryConfig getModuleAuditoryConfig() {
		return moduleAuditoryConfig;
	}
	public void setModuleAuditoryConfig(ModuleAuditoryConfig moduleAuditoryConfig) {
		this.moduleAuditoryConfig = moduleAuditoryConfig;
	}

	/**
	 * True only when this flag and the owning module's getEnabled are both true, and the module in
	 * turn needs its node's flag. moduleAuditoryConfig must therefore be set before this is
	 * called.
	 */
	public boolean getEnabled() {
		if(enabled && moduleAuditoryConfig.getEnabled()){
			return true;
		}
		return false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns null unless the given class equals this one. Otherwise it returns the first enabled
	 * operation whose type string equals the operation's description. Disabled matches are
	 * skipped, and if several enabled ones match, the set's iteration order decides which is
	 * returned.
	 */
	public OperationAuditoryConfig getOperationConfig(
			AuditableClass auditableClass, OperationAuditoryConfig.Operation operation){

		OperationAuditoryConfig operationAuditoryConfig=null;

		if(auditableClass.equals(this.auditableClass)){
			for(OperationAuditoryConfig operationAudit: operations){

				if(operationAudit.getType().equals(operation.getDescription())){
					if(operationAudit.getEnabled()){
						operationAuditoryConfig = operationAudit;
						break;
					}
				}
			}
		}

		return operationAuditoryConfig;
	}

	/**
	 * Devuelve una version reducida de un objeto de la clase AuditableClass
	 */
	public String getShortDescription(){
		return getEntityName();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((auditableClass == null) ? 0 : auditableClass.hashCode());
		result = prime * result
				+ ((entityName == null) ? 0 : entityName.hashCode());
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
		ClassAuditoryConfig other = (ClassAuditoryConfig) obj;
		if (auditableClass == null) {
			if (other.auditableClass != null)
				return false;
		} else if (!auditableClass.equals(other.auditableClass))
			return false;
		if (entityName == null) {
			if (other.entityName != null)
				return false;
		} else if (!entityName.equals(other.entityName))
			return false;
		return true;
	}


	/**
	 * Concatenates each operation's fields into a new list, keeping duplicates that appear in more
	 * than one operation.
	 */
	public Collection<AuditableField> getAllFields() {
		Collection<AuditableField> result = new ArrayList<AuditableField>();

		for (OperationAuditoryConfig operationAuditoryConfig : operations) {
			result.addAll(operationAuditoryConfig.getAllFields());
		}
		return result;
	}
	
	/**
	 * Mergea las operaciones de esta clase con las iguales (usa el metodo .equals)
	 * de la clase recibida
	 * @param classAuditoryConfigToMerge
	 */
	public void mergeClass(ClassAuditoryConfig classAuditoryConfigToMerge) {		
		
		// Pairs every local operation with every incoming one and merges each equal pair into the
		// local object. Incoming operations with no local counterpart are not added.
		for(OperationAuditoryConfig operationAuditoryConfig : operations) {
			
			for(OperationAuditoryConfig anOperation : classAuditoryConfigToMerge.getOperations()) {
				
				if(operationAuditoryConfig.equals(anOperation))  {
					
					operationAuditoryConfig.mergeOperation(anOperation);
				}
			}
		}
	}
	
	/**
	 * Devuelve un clon de un ClassAuditoryConfig con las operaciones clonadas,
	 * sin id ni modulo
	 */
	protected ClassAuditoryConfig clone() throws CloneNotSupportedException {
		
		// super.clone copies the fields shallowly, so the steps below clear the module and replace
		// the operations set. The AuditableClass reference stays shared with the original.
		ClassAuditoryConfig clonedClassAuditoryConfig = (ClassAuditoryConfig) super.clone();
		
		//clono las propiedades simples
		clonedClassAuditoryConfig.setAuditableClass(auditableClass);
		clonedClassAuditoryConfig.setEnabled(enabled);
		clonedClassAuditoryConfig.setEntityName(new String(entityName));
		clonedClassAuditoryConfig.setId(null);
		clonedClassAuditoryConfig.setModuleAuditoryConfig(null);
		
		Set<OperationAuditoryConfig> clonedOperations = new HashSet<OperationAuditoryConfig>();
		
		// Each operation is cloned and pointed back at the new class config, so the copy's
		// operations never refer to the original.
		for(OperationAuditoryConfig operationAuditoryConfig : operations) {
			
			OperationAuditoryConfig clonedOperationAuditoryConfig = operationAuditoryConfig.clone();
			clonedOperationAuditoryConfig.setClassAuditoryConfig(clonedClassAuditoryConfig);
			clonedOperations.add(clonedOperationAuditoryConfig);
		}
		
		clonedClassAuditoryConfig.setOperations(clonedOperations);		
		return clonedClassAuditoryConfig;
	}

}
