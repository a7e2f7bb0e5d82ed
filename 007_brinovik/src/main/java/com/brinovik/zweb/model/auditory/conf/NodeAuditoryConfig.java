/*
 * Top of the audit configuration tree: a node owns modules, which own class configs, which own
 * operation configs. Its enabled flag is the outermost switch that module and class checks
 * consult. Lookups by class or operation search modules in set order and stop at the first hit.
 * mergeNode and clone recurse down through the module, class and operation levels.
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
 * Configuracion de auditoria de un nodo.
 * </p>
 * @deprecated
 * 
 */
@Deprecated
public class NodeAuditoryConfig implements Cloneable {

	private Long id ;
	/**
	 * Every method below iterates this set without a null check, so it must be set first.
	 */
	private Set<ModuleAuditoryConfig> modules;
	private boolean enabled;

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Set<ModuleAuditoryConfig> getModules() {
		return modules;
	}
	public void setModules(Set<ModuleAuditoryConfig> modules) {
		this.modules = modules;
	}

	public boolean getEnabled() {
		if(enabled){
			return true;
		}
		return false;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	
	public OperationAuditoryConfig getOperationConfig(
			AuditableClass auditableClass, OperationAuditoryConfig.Operation operation){

		OperationAuditoryConfig result = null;

		for(ModuleAuditoryConfig moduleAuditoryConfig: modules){
			result = moduleAuditoryConfig.getOperationConfig(auditableClass, operation);
			if(result != null){
				break;
			}
		}
		return result;
	}

	/**
	 * Returns the first module whose contains finds an equal AuditableClass, or null.
	 */
	public ModuleAuditoryConfig getModuleAuditoryConfig(
			AuditableClass auditableClass){

		ModuleAuditoryConfig result = null;

		for(ModuleAuditoryConfig moduleAuditoryConfig: modules){
			if(moduleAuditoryConfig.contains(auditableClass)){
				result = moduleAuditoryConfig;
				break;
			}
		}
		return result;

	}

	public ClassAuditoryConfig getClassConfig(AuditableClass auditableClass){

		ClassAuditoryConfig result = null;
		// Set when a match is found so that the outer module loop can stop too, because the inner
		// break alone would only end the class loop.
		boolean finish = false;

		for(ModuleAuditoryConfig moduleAuditoryConfig: modules){

			for(ClassAuditoryConfig classAuditoryConfig: moduleAuditoryConfig.getClasses()){
				if(classAuditoryConfig.getAuditableClass().equals(auditableClass)){
					result = classAuditoryConfig;
					finish = true;
					break;
				}
			}
			if(finish){
				break;
			}
		}
		return result;
	}

	/**
	 * 
	 * @param moduleId Si moduleId es null devuelve todas las clases(entidades)
	 * @param entityId Si entityId es null devuelve todas las clases(entidades) del moduleId.
	 * @return List con los nombres calificados de las clases
	 */
	public List<String> getEntities(String moduleId, String entityId){

		List<String> entitiesFilter;

		entitiesFilter = new ArrayList<String>();

		for(ModuleAuditoryConfig moduleAuditoryConfig : modules){

			// With a module id, the list is replaced by that module's own result and the loop
			// stops; if no module id matches, the empty list comes back, and a non-numeric id
			// throws NumberFormatException. Without a module id, every module's names are
			// appended, each filtered by entityId. For example, moduleId null and entityId "5"
			// collects the class with id 5 from each module.
			if(moduleId != null && !moduleId.isEmpty()){
				if(moduleAuditoryConfig.getId().equals(Long.valueOf(moduleId))){
					entitiesFilter = moduleAuditoryConfig.getEntities(entityId);
					break;
				}
			}else{
				entitiesFilter.addAll(moduleAuditoryConfig.getEntities(entityId));
			}
		}
		return entitiesFilter;
	}
	
	public Collection<AuditableField> getAllFields() {
		Collection<AuditableField> result = new ArrayList<AuditableField>();

		for (ModuleAuditoryConfig module : modules) {
			result.addAll(module.getAllFields());
		}
		return result;
	}
	

	/**
	 * Mergea los modulos de este nodo con los iguales (usa el metodo .equals)
	 * del nodo recibido
	 * @param nodeAuditoryConfigToMerge
	 */
	public void mergeNode(NodeAuditoryConfig nodeAuditoryConfigToMerge) {
		
		// Merges each equal-named incoming module into the local one. Modules present only in the
		// other node are not copied over.
		for(ModuleAuditoryConfig moduleAuditoryConfig : modules) {

			for(ModuleAuditoryConfig aModule : nodeAuditoryConfigToMerge.getModules()) {

				if(moduleAuditoryConfig.equals(aModule)) {

					moduleAuditoryConfig.mergeModule(aModule);
				}
			}
		}
	}
	
	/**
	 * Devuelve un clon de un NodeAuditoryConfig con los modulos clonados, sin id
	 */
	protected NodeAuditoryConfig clone() throws CloneNotSupportedException {
		
		// Shallow copy, after which the modules are replaced with clones that point back at the
		// new node. The result is a separate tree whose node, module and class levels carry no id.
		NodeAuditoryConfig clonedNodeAuditoryConfig = (NodeAuditoryConfig) super.clone();
	
		//clono las propiedades simples
		clonedNodeAuditoryConfig.setEnabled(enabled);
		clonedNodeAuditoryConfig.setId(null);
		
		Set<ModuleAuditoryConfig> clonedModules = new HashSet<ModuleAuditoryConfig>();
		
		for(ModuleAuditoryConfig moduleAuditoryConfig : modules) {
			
			ModuleAuditoryConfig clonedModuleAuditoryConfig = moduleAuditoryConfig.clone();			
			clonedModuleAuditoryConfig.setNodeAuditoryConfig(clonedNodeAuditoryConfig);
			clonedModules.add(clonedModuleAuditoryConfig);
		}
		
		clonedNodeAuditoryConfig.setModules(clonedModules);		
		return clonedNodeAuditoryConfig;
	}
	

}
