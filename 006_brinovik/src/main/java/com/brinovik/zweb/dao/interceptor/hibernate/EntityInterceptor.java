/*
 * Records an audit trail of Hibernate inserts, updates and deletes of entities that implement
 * Auditable. The save, delete, dirty-check and collection callbacks collect pending entities into
 * per-thread maps keyed by node id. After a committed transaction, afterTransactionCompletion
 * calls the no-argument postFlush. For each collected entity whose class and operation are enabled
 * in the node audit configuration, postFlush builds an AuditedEntity whose AuditedField values are
 * read through bean property paths, then saves all of them under one AuditTransaction through the
 * DAO. clearAll empties every per-thread structure after each completion, so state never carries
 * over to the next transaction on the same thread.
 */
package com.brinovik.zweb.dao.interceptor.hibernate;

import com.brinovik.common.utils.DateUtils;
import com.brinovik.zweb.dao.IAuditoryDAO;
import com.brinovik.zweb.model.auditory.AuditTransaction;
import com.brinovik.zweb.model.auditory.Auditable;
import com.brinovik.zweb.model.auditory.AuditableField;
import com.brinovik.zweb.model.auditory.AuditableInternalComponent;
import com.brinovik.zweb.model.auditory.AuditedEntity;
import com.brinovik.zweb.model.auditory.AuditedField;
import com.brinovik.zweb.model.auditory.DirtyEntity;
import com.brinovik.zweb.model.auditory.conf.AuditableClass;
import com.brinovik.zweb.model.auditory.conf.NodeAuditoryConfig;
import com.brinovik.zweb.model.auditory.conf.OperationAuditoryConfig;
import com.brinovik.zweb.model.auditory.conf.OperationAuditoryConfig.Operation;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.EntityMode;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.collection.internal.AbstractPersistentCollection;
import org.hibernate.collection.internal.PersistentMap;
import org.hibernate.type.Type;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

@Deprecated
public class EntityInterceptor implements Interceptor, Serializable, InitializingBean {
	
	private static final long serialVersionUID = 1015570605924729729L;

	protected static final Logger logger = Logger.getLogger(EntityInterceptor.class);
    
	/**
	 * Name of the extra AuditedField that getValues appends to every record, holding the composed
	 * identifier text.
	 */
	private static final String ENTITYID = "ENTITYID";
	
	/**
	 * Used to load the configuration, refresh parent entities and save audit transactions; it must
	 * be set before the first audit check, because cfgProperties asserts it is non-null.
	 */
	private IAuditoryDAO auditoryDAO;
	
	/**
	 * Loaded lazily by cfgProperties and left null unless the DAO returns exactly one
	 * configuration; while it is null, every audit check returns null and nothing is recorded.
	 */
	private NodeAuditoryConfig config;
	
	/**
	 * Each thread owns its own maps, so sessions running on different threads keep separate
	 * pending audits; the Long keys are node ids taken from the entities.
	 */
	private final ThreadLocal<Map<Long, Set<Object>>> onSaveEntitiesThreadLocal = new ThreadLocal<Map<Long,Set<Object>>>();
	private final ThreadLocal<Map<Long, Set<Object>>> onDeleteEntitiesThreadLocal = new ThreadLocal<Map<Long,Set<Object>>>();
	private final ThreadLocal<Map<Long, Set<DirtyEntity>>> onUpdateEntitiesThreadLocal = new ThreadLocal<Map<Long,Set<DirtyEntity>>>();
	/**
	 * Keyed by the component instance itself, so flushing the same component again replaces its
	 * earlier snapshot.
	 */
	private final ThreadLocal<Map<Object, DirtyEntity>> onUpdateInternalComponentsThreadLocal = new ThreadLocal<Map<Object,DirtyEntity>>();
	private final ThreadLocal<Set<AuditedEntity>> onSaveAuditedEntitiesThreadLocal = new ThreadLocal<Set<AuditedEntity>>();
	private final ThreadLocal<Set<AuditedEntity>> onDeleteAuditedEntitiesThreadLocal = new ThreadLocal<Set<AuditedEntity>>();
	private final ThreadLocal<Set<AuditedEntity>> onUpdateAuditedEntitiesThreadLocal = new ThreadLocal<Set<AuditedEntity>>();
	/**
	 * Only whether this set or the internal-components map is non-empty is read, in
	 * processUpdateEvents.
	 */
	private final ThreadLocal<Set<Object>> updatedCollectionsThreadLocal = new ThreadLocal<Set<Object>>();

	
	public EntityInterceptor() {
	}
	
	
	public void setAuditoryDAO(IAuditoryDAO auditoryDAO) {
		this.auditoryDAO = auditoryDAO;
	}
	
	/**
	 * Nothing is loaded at startup; the configuration is fetched on first use by cfgProperties.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		
	}
	
	/**
	 * Runs the DAO query again on every call while config is still null, so zero or several stored
	 * configurations mean a query per audit check.
	 */
	public void cfgProperties() {
		if (this.config == null) {
			Assert.notNull(auditoryDAO);
			List<NodeAuditoryConfig> audits = auditoryDAO.findAllNodeConfigurations();
			if (audits != null && audits.size() == 1) {
				this.config = audits.get(0);
			}
		}
	}
	
	/**
	 * A non-null result is how every caller decides to audit. The lookup uses the entity's
	 * canonical class name, and null comes back for a null operation or a missing configuration.
	 */
	protected OperationAuditoryConfig isOperationConfigured(Object auditableEntity, Operation operation) {
		if (operation != null) {
			cfgProperties();
			if(config != null) {
				return config.getOperationConfig(new AuditableClass(auditableEntity.getClass().getCanonicalName()), operation);
			}
		}
		return null;
	}

	protected boolean isAuditable(Object object) {
		return object instanceof Auditable;
	}
	
	protected boolean isAuditableInternalComponent(Object object) {
		return object instanceof AuditableInternalComponent;
	}
	
	/**
	 * This getter and the ones below return the calling thread's instance, creating and storing an
	 * empty one on first use, so callers never see null.
	 */
	private Map<Long, Set<Object>> getOnSaveEntities() {
		Map<Long, Set<Object>> localMap = onSaveEntitiesThreadLocal.get();
		if (localMap == null) {
			onSaveEntitiesThreadLocal.set(new HashMap<Long, Set<Object>>());
		}
		return onSaveEntitiesThreadLocal.get();
	}
	
	private Map<Long, Set<Object>> getOnDeleteEntities() {
		Map<Long, Set<Object>> localMap = onDeleteEntitiesThreadLocal.get();
		if (localMap == null) {
			onDeleteEntitiesThreadLocal.set(new HashMap<Long, Set<Object>>());
		}
		return onDeleteEntitiesThreadLocal.get();
	}

	
	private Map<Long, Set<DirtyEntity>> getOnUpdateEntities() {
		Map<Long, Set<DirtyEntity>> localMap = onUpdateEntitiesThreadLocal.get();
		if (localMap == null) {
			onUpdateEntitiesThreadLocal.set(new HashMap<Long, Set<DirtyEntity>>());
		}
		return onUpdateEntitiesThreadLocal.get();
	}
	
	private Map<Object, DirtyEntity> getOnUpdateInternalComponents() {
		Map<Object, DirtyEntity> localMap = onUpdateInternalComponentsThreadLocal.get();
		if (localMap == null) {
			onUpdateInternalComponentsThreadLocal.set(new HashMap<Object, DirtyEntity>());
		}
		return onUpdateInternalComponentsThreadLocal.get();
	}
	
	
	private Set<AuditedEntity> getOnSaveAuditedEntities() {
		Set<AuditedEntity> localSet = onSaveAuditedEntitiesThreadLocal.get();
		if (localSet == null) {
			onSaveAuditedEntitiesThreadLocal.set(new HashSet<AuditedEntity>());
		}
		return onSaveAuditedEntitiesThreadLocal.get();
	}
	
	private Set<AuditedEntity> getOnDeleteAuditedEntities() {
		Set<AuditedEntity> localSet = onDeleteAuditedEntitiesThreadLocal.get();
		if (localSet == null) {
			onDeleteAuditedEntitiesThreadLocal.set(new HashSet<AuditedEntity>());
		}
		return onDeleteAuditedEntitiesThreadLocal.get();
	}
	
	private Set<AuditedEntity> getOnUpdateAuditedEntities() {
		Set<AuditedEntity> localSet = onUpdateAuditedEntitiesThreadLocal.get();
		if (localSet == null) {
			onUpdateAuditedEntitiesThreadLocal.set(new HashSet<AuditedEntity>());
		}
		return onUpdateAuditedEntitiesThreadLocal.get();
	}
	
	private Set<Object> getUpdatedCollections() {
		Set<Object> localSet = updatedCollectionsThreadLocal.get();
		if (localSet == null) {
			updatedCollectionsThreadLocal.set(new HashSet<Object>());
		}
		return updatedCollectionsThreadLocal.get();
	}

	
	@Override
	public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
		return false;
	}

	/**
	 * Called during the flush dirty-check to queue auditable entities as candidate updates; it
	 * always returns null, so Hibernate's own dirty detection decides what is flushed.
	 */
	@Override
	public int[] findDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		if(isAuditable(entity)) {
			
			Auditable<?> auditableEntity = (Auditable<?>)entity;
			Operation op = null;
			
			// Only an entity with no recognised operation is stamped UPDATE and given a non-null
			// op; one already stamped INSERT or DELETE leaves op null and is not queued here.
			if(Operation.getValue(auditableEntity.getAuditableOperation()) == null) {
				((Auditable<?>) entity).setAuditableOperation(Operation.UPDATE.getDescription());
				op = Operation.getValue(auditableEntity.getAuditableOperation());
			}
			
			// The operation is matched by its database code, ignoring case, and also has to be
			// enabled in the configuration.
			if(op != null && Operation.UPDATE.getOperationInDB().equalsIgnoreCase(op.getOperationInDB()) &&
				isOperationConfigured(entity, op) != null) {
				
				Long nodeId = auditableEntity.getNodeId();
				
				if(getOnUpdateEntities().get(nodeId) == null) {
					getOnUpdateEntities().put(nodeId, Collections.synchronizedSet(new HashSet<DirtyEntity>()));
				}
			
				// The snapshot is later removed by onFlushDirty with a newly built DirtyEntity,
				// which succeeds only when DirtyEntity equality matches the two.
				DirtyEntity dirtyEntity = new DirtyEntity(entity, id, currentState, previousState, propertyNames, types);				
				getOnUpdateEntities().get(nodeId).add(dirtyEntity);
			}
		}

		
		return null;
	}

	/**
	 * Called for entities Hibernate found dirty. It builds the update record immediately from the
	 * current property values and drops the matching findDirty candidate, so processUpdateEvents
	 * does not record it again. It returns false because the state arrays are not changed.
	 */
	@Override
	public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) throws CallbackException {
		if(isAuditable(entity)) {

			Auditable<?> auditableEntity = (Auditable<?>)entity;
			
			// An entity without a stamped operation is treated as an UPDATE.
			Operation op = Operation.getValue(auditableEntity.getAuditableOperation());
			if(op == null) {
				op = Operation.UPDATE;
			}
			
			OperationAuditoryConfig operationAuditoryConfig = isOperationConfigured(entity, op);
			if(operationAuditoryConfig != null) {
				
				Long nodeId = auditableEntity.getNodeId();
				
				Map<String, AuditableField> fields = operationAuditoryConfig.getEnabledAuditableFields();
			
				AuditedEntity auditedEntity = new AuditedEntity();				
				AuditableClass aClass = AuditableClass.getAuditableClassById(
						AuditableClass.AuditableClassEnum.getAuditableClassEnumIdByQualifiedClassname(auditableEntity.getClass().getCanonicalName()));				
				auditedEntity.setAuditableClass(aClass);
								
				// The entity id is dereferenced here and becomes the record's entity id and part
				// of the ENTITYID text.
				String entityId = auditableEntity.getId().toString();
				
				auditedEntity.setOperation(op.getDescription());
				auditedEntity.setNodeId(auditableEntity.getNodeId());
				auditedEntity.setUsername(auditableEntity.getUsername());

				if (fields != null) {
					Set<AuditedField> auditedFields = getValues(entity, fields, entityId);					
					for(AuditedField auditedField : auditedFields) {
						auditedField.setAuditedEntity(auditedEntity);
					}
					auditedEntity.setAuditedFields(auditedFields);
				}
				auditedEntity.setEntityId(entityId);
				getOnUpdateAuditedEntities().add(auditedEntity);
				
				DirtyEntity dirtyEntity = new DirtyEntity(entity, id, currentState, previousState, propertyNames, types);
				if(getOnUpdateEntities().get(nodeId) != null) {
					getOnUpdateEntities().get(nodeId).remove(dirtyEntity);				
				}
				// Clearing the stamp makes the next flush of this entity start again from
				// findDirty.
				auditableEntity.setAuditableOperation(null);
			}			
			
		}
		// Checked independently of the Auditable branch, so an object of both kinds is handled by
		// both; a non-empty components map later lets processUpdateEvents record remaining
		// candidates.
		if(isAuditableInternalComponent(entity)) {
			
			DirtyEntity dirtyInternalComponent = new DirtyEntity(entity, id, currentState, previousState, propertyNames, types);
			getOnUpdateInternalComponents().put(entity, dirtyInternalComponent);
		}

		return false;
	}
	
	/**
	 * Debug-logs each property whose current value differs from its previous one, comparing with
	 * ObjectUtils.equals so null on both sides counts as equal.
	 */
	private void whichPropertyChanged(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
		logger.debug(entity.getClass());
		if (entity instanceof AuditableInternalComponent && previousState == null) {
			logger.warn("***** PreviousState is null *****");
		} else {

			if(entity instanceof Auditable || entity instanceof AuditableInternalComponent) {
				
				for (int i=0;i<propertyNames.length;i++) {
					if (!ObjectUtils.equals(currentState[i], previousState[i])) {

						logger.debug(propertyNames[i]+" ("+previousState[i]+") -> ("+currentState[i]+")");
					}
					
				}
			} else {
				logger.debug("No es auditable");
			}
		}
	}

	
	/**
	 * Only stamps INSERT and queues the entity under its node id; field values are read later, in
	 * postFlush. It returns false because the state is not modified.
	 */
	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {

		if (isAuditable(entity)) {

			Long nodeId = ((Auditable<?>)entity).getNodeId();
			((Auditable<?>)entity).setAuditableOperation(Operation.INSERT.getDescription());
			
			// The per-node set is created on first use and wrapped as synchronized; a duplicate
			// save of the same entity collapses into one entry.
			Set<Object> set = getOnSaveEntities().get(nodeId);
			if (set == null) {
				set = Collections.synchronizedSet(new HashSet<Object>());
				getOnSaveEntities().put(nodeId, set);
			}
			
			set.add(entity);
		}
		return false;
	}
	
	/**
	 * Mirrors onSave with the DELETE stamp and its own per-node set; the record is built later
	 * from the entity object itself, not from the state array.
	 */
	@Override
	public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) throws CallbackException {
		if (isAuditable(entity)) {

		    Long nodeId = ((Auditable<?>)entity).getNodeId();
		    ((Auditable<?>)entity).setAuditableOperation(Operation.DELETE.getDescription());
		    
			Set<Object> set = getOnDeleteEntities().get(nodeId);
			if (set == null) {
				set = Collections.synchronizedSet(new HashSet<Object>());
				getOnDeleteEntities().put(nodeId, set);
			}
			
			set.add(entity);
		}
	}
	
	@Override
	public void onCollectionRecreate(Object collection, Serializable key) throws CallbackException {
		Collection<?> tmpCollection = null;
		
		// Only Hibernate's persistent collections are handled; anything else is logged and
		// ignored.
		if (!(collection instanceof AbstractPersistentCollection)) {
			logger.warn("onCollectionRecreate clase desconocida");
			return;
		}
		
		Object o = ((AbstractPersistentCollection)collection).getValue();
		
		// A map-backed value is reduced to its values; any value that is neither a Collection nor
		// a PersistentMap ends the call with a warning.
		if(!(o instanceof Collection)) {
			
			if(!(o instanceof PersistentMap)) {
				logger.warn("onCollectionRecreate clase desconocida");
				return;
			}
			
			tmpCollection = ((PersistentMap)o).values();   	
		} else {
		
			tmpCollection = (Collection<?>)o;
		
		} 
		for (Object entity : tmpCollection) {
			isAuditable(entity);
		}
	}
	
	@Override
	public void onCollectionRemove(Object collection, Serializable key) throws CallbackException {
				
		// Unwraps the removed collection in the same way as onCollectionRecreate.
		Collection<?> tmpCollection = null;
		
		if (!(collection instanceof AbstractPersistentCollection)) {
			logger.warn("onCollectionRecreate clase desconocida");
			return;
		}
		
		Object o = ((AbstractPersistentCollection)collection).getValue();
		
		if (!(o instanceof Collection)) {
			
			if(!(o instanceof PersistentMap)) {
				logger.warn("onCollectionRecreate clase desconocida");
				return;
			}
			
			tmpCollection = ((PersistentMap)o).values();   	
		} else {
		
			tmpCollection = (Collection<?>)o;
		
		}
		
		for (Object entity : tmpCollection) {
			isAuditable(entity);
		}
	}

	/**
	 * Remembers changed collections whose owner is auditable or an internal component; the set
	 * only needs to be non-empty to enable recording in processUpdateEvents.
	 */
	@Override
	public void onCollectionUpdate(Object collection, Serializable key) throws CallbackException {


		if (((AbstractPersistentCollection)collection).getOwner() instanceof Auditable ||
				((AbstractPersistentCollection)collection).getOwner() instanceof AuditableInternalComponent) {
			getUpdatedCollections().add(collection);
		} 
	}
	
	/**
	 * Hibernate's flush hooks do nothing here; auditing runs from the no-argument postFlush,
	 * called only after a commit.
	 */
	@Override	
	public void preFlush(Iterator entities) throws CallbackException {
	}


	@Override
	public void postFlush(Iterator entities) throws CallbackException {
	}

	/**
	 * Processes inserts, then deletes, then updates, and writes nothing when all three result sets
	 * are empty. The transaction takes its node id and username from the first non-null values met
	 * in that order. Within each HashSet the order is arbitrary, so with two inserts from nodes 3
	 * and 5 either node may be used.
	 */
	public void postFlush() throws CallbackException {

		
		processEvents(getOnSaveEntities(), getOnSaveAuditedEntities(), Operation.INSERT);
		processEvents(getOnDeleteEntities(), getOnDeleteAuditedEntities(), Operation.DELETE);
		processUpdateEvents();

		if(getOnSaveAuditedEntities().isEmpty() && getOnDeleteAuditedEntities().isEmpty() && getOnUpdateAuditedEntities().isEmpty()) {
			return;
		}
		
		AuditTransaction auditTransaction = new AuditTransaction();
		// The log date is the moment of post-commit processing, not the time of the individual
		// changes.
		auditTransaction.setLogDate(Calendar.getInstance());

		Long nodeId = null;
		String userName = null;
		
		auditTransaction.addAllAuditedEntities(getOnSaveAuditedEntities());
		
		for (AuditedEntity onSaveAuditedEntity : getOnSaveAuditedEntities()) {
			
			onSaveAuditedEntity.setAuditTransaction(auditTransaction);
			if (nodeId == null) {
				nodeId = onSaveAuditedEntity.getNodeId();
			}
			if (userName == null) {
				userName = onSaveAuditedEntity.getUsername();
			}
		}

		auditTransaction.addAllAuditedEntities(getOnDeleteAuditedEntities());
		
		for (AuditedEntity onDeleteAuditedEntity : getOnDeleteAuditedEntities()) {
			
			onDeleteAuditedEntity.setAuditTransaction(auditTransaction);
			
			if (nodeId == null) {
				nodeId = onDeleteAuditedEntity.getNodeId();	
			}
			
			if (userName == null) {
				userName = onDeleteAuditedEntity.getUsername();				
			}
			
		}
		
		auditTransaction.addAllAuditedEntities(getOnUpdateAuditedEntities());
		
		for (AuditedEntity onUpdateAuditedEntity : getOnUpdateAuditedEntities()) {
			
			onUpdateAuditedEntity.setAuditTransaction(auditTransaction);
						
			if (nodeId == null) {
				nodeId = onUpdateAuditedEntity.getNodeId();
			}		
			if (userName == null) {
				userName = onUpdateAuditedEntity.getUsername();
			}
		}

		auditTransaction.setNodeId(nodeId);
		auditTransaction.setUsername(userName);
		
		// One DAO save per committed transaction, covering every record built above.
		auditoryDAO.save(auditTransaction);
		
	}
	
	/**
	 * For each queued entity, the operation stamped on it overrides the default passed in. With
	 * enabled fields, a full record with field values is built. With no fields but
	 * logWithoutFields set, a bare record with class, id, operation and node is built, without
	 * username. Otherwise nothing is recorded. The stamp is cleared in every case.
	 */
	private void processEvents(Map<Long, Set<Object>> entities, Set<AuditedEntity> auditiedEntities, Operation operation) {
	
		
		for(Entry<Long, Set<Object>> entry : entities.entrySet()) {
		

			
			for(Object auditableEntity : entry.getValue()) {

				Operation op = Operation.getValue(((Auditable<?>)auditableEntity).getAuditableOperation());
				if(op == null) {
					op = operation;
				}
				
				OperationAuditoryConfig operationAuditoryConfig = isOperationConfigured(auditableEntity, op);

				if(operationAuditoryConfig != null) {
					Map<String, AuditableField> fields = operationAuditoryConfig.getEnabledAuditableFields();
					
					if(fields != null) {
						AuditedEntity auditedEntity = new AuditedEntity();
						
						// The full record looks its AuditableClass up by id, while the bare record
						// below builds a new AuditableClass with only the id set.
						AuditableClass aClass = AuditableClass.getAuditableClassById(
								AuditableClass.AuditableClassEnum.getAuditableClassEnumIdByQualifiedClassname(auditableEntity.getClass().getCanonicalName()));						
						auditedEntity.setAuditableClass(aClass);
						
						String entityId = ((Auditable<?>)auditableEntity).getId().toString();
						
						auditedEntity.setOperation(op.getDescription());
						auditedEntity.setNodeId(((Auditable<?>)auditableEntity).getNodeId());
						auditedEntity.setUsername(((Auditable<?>)auditableEntity).getUsername());
						
						Set<AuditedField> auditedFields = getValues(auditableEntity, fields, entityId);
						for(AuditedField auditedField : auditedFields) {
							auditedField.setAuditedEntity(auditedEntity);
						}
						auditedEntity.setAuditedFields(auditedFields);
						auditedEntity.setEntityId(entityId);
						auditiedEntities.add(auditedEntity);
					} else {
						if(operationAuditoryConfig.getLogWithoutFields()) {
							AuditedEntity auditedEntity = new AuditedEntity();
							
							AuditableClass aClass = new AuditableClass();
							aClass.setId(
									AuditableClass.AuditableClassEnum.getAuditableClassEnumIdByQualifiedClassname(auditableEntity.getClass().getCanonicalName()));
							auditedEntity.setAuditableClass(aClass);
							
							auditedEntity.setEntityId(((Auditable<?>)auditableEntity).getId().toString());
							auditedEntity.setOperation(op.getDescription());
							auditedEntity.setNodeId(((Auditable<?>)auditableEntity).getNodeId());	
							
							auditiedEntities.add(auditedEntity);							
						}
					}
			    }
				((Auditable<?>) auditableEntity).setAuditableOperation(null);
			}
		}	
	}
	
	/**
	 * Records the update candidates still left after onFlushDirty, meaning entities whose own
	 * columns were not flushed as dirty. They are recorded only when some auditable collection or
	 * internal component changed on this thread. That test covers the whole transaction, not the
	 * candidate's own collections.
	 */
	private void processUpdateEvents() {
		
		
		for(Entry<Long, Set<DirtyEntity>> entry : getOnUpdateEntities().entrySet()) {
			
			Long nodeId = entry.getKey();
			
			
			for(DirtyEntity possibleDirtyEntity: entry.getValue()) {
				
				Auditable<?> auditableEntity = (Auditable<?>)possibleDirtyEntity.getEntity();
				// A candidate whose stamp was already cleared gives a null op, so
				// isOperationConfigured returns null and it is skipped.
				Operation op = Operation.getValue(auditableEntity.getAuditableOperation());
				OperationAuditoryConfig operationAuditoryConfig = isOperationConfigured(possibleDirtyEntity.getEntity(), op);
				
				if(operationAuditoryConfig != null && 
				   (getUpdatedCollections().size() != 0 || getOnUpdateInternalComponents().size() != 0)) {
					AuditedEntity auditedEntity = new AuditedEntity();
					AuditableClass aClass = new AuditableClass();
					aClass.setId(AuditableClass.AuditableClassEnum.getAuditableClassEnumIdByQualifiedClassname(possibleDirtyEntity.getEntity().getClass().getCanonicalName()));
					String entityId = possibleDirtyEntity.getId().toString();
					auditedEntity.setAuditableClass(aClass);
					auditedEntity.setOperation(op.getDescription());
					// The node id comes from the map key, and no username is set on these records.
					auditedEntity.setNodeId(nodeId);
					Map<String, AuditableField> fields = operationAuditoryConfig.getEnabledAuditableFields();
					if(fields != null) {					
						Set<AuditedField> auditedFields = getValues(possibleDirtyEntity.getEntity(), fields, entityId);
						for(AuditedField auditedField : auditedFields) {
							auditedField.setAuditedEntity(auditedEntity);
						}
						auditedEntity.setAuditedFields(auditedFields);
					}
					auditedEntity.setEntityId(entityId);
					getOnUpdateAuditedEntities().add(auditedEntity);
				}
				auditableEntity.setAuditableOperation(null);
			}
		}
	}		



	/**
	 * Reads each configured property path, which may be nested with dots. BeanUtils supplies the
	 * string form and PropertyUtils the typed value. The result also always contains an ENTITYID
	 * field. A failure on one field is logged and only that field is skipped.
	 */
	private Set<AuditedField> getValues(Object auditableEntity, Map<String, AuditableField> auditableFields, String entityId) {
		Set<AuditedField> values = new HashSet<AuditedField>();
		// The identifier text starts from the id; for id 42 and an identifier field labelled Code
		// with value A1, the final text is "-- Code: A1<br/>-- ( id: 42 )".
		entityId = "-- ( id: " + entityId + " )";
		AuditableField auditableField = null;
		
		for (String auditableFieldName : auditableFields.keySet()) {

			try {
				String value = BeanUtils.getProperty(auditableEntity, auditableFieldName);
				Object valueObj = PropertyUtils.getProperty(auditableEntity, auditableFieldName);

				auditableField = auditableFields.get(auditableFieldName);

				// Refresh case: for the path customer.name with an empty value and refreshEntity
				// set, the parent is customer and the simple field is name. The parent is
				// refreshed through the DAO unless it is an internal component, and then read
				// again.
				if((value == null || value.isEmpty()) && Boolean.TRUE.equals(auditableField.getRefreshEntity()) && auditableFieldName.contains(".")) {

					String fieldSimple = auditableFieldName.substring(auditableFieldName.lastIndexOf(".") + 1, auditableFieldName.length());
					String qualifiedParentProperty = auditableFieldName.substring(0, auditableFieldName.lastIndexOf("."));
					Object parentEntity = PropertyUtils.getProperty(auditableEntity, qualifiedParentProperty);
					try {
						if (!(parentEntity instanceof AuditableInternalComponent)) {
							auditoryDAO.refresh(parentEntity);
						}
						
						valueObj = PropertyUtils.getProperty(parentEntity, fieldSimple);
						value = BeanUtils.getProperty(parentEntity, fieldSimple);
					} catch (Exception e) {
						// INVALID marks a value that could not be obtained; the check below drops
						// such fields entirely.
						value = "INVALID";
						logger.warn("***** No se pudo hacer refresh de la entidad en cuesti\u00f3n *****");
					}

					if(value == null || value.isEmpty()) {
						value = "INVALID";
						logger.warn("***** No se est\u00e1 obteniendo correctamente el valor a auditar. Verificar que no venga en nulo *****");
					}
				} 

				// The comparison ignores case, so any property whose text is invalid in any casing
				// is also left out.
				if(!"INVALID".equalsIgnoreCase(value)) {
					// Dates replace the BeanUtils text with the DateUtils date-and-time format.
					if(valueObj != null && valueObj instanceof Date) {
						value = DateUtils.getDateAndTimeAsString((Date)valueObj);
					}
					// BigDecimal values are written in plain notation with their full scale, so
					// BigDecimal 12.50 is stored as "12.50".
					if(valueObj != null && valueObj instanceof BigDecimal) {
						value = ((BigDecimal) valueObj).toPlainString();
					} 
					// A null value is stored as an empty string, so every kept field has a
					// non-null value.
					if(value == null || value.isEmpty()) {
						value = "";
					}
					
					AuditedField auditedField = new AuditedField(auditableFieldName, auditableField.getLabel(), "", value);
					values.add(auditedField);
					// Each identifier field is prepended, so with several of them the last one
					// read appears first in the ENTITYID text.
					if (auditableField.getIdentifierField()) {
						entityId = "-- "+auditableField.getLabel()+": "+value+"<br/>"+entityId;
					}
				}
			} catch (IllegalAccessException e2) {
				logger.error("Error",e2);
			} catch (InvocationTargetException e2) {
				logger.error("Error",e2);
			} catch (NoSuchMethodException e2) {
				logger.error("Error",e2);
			} catch (Exception e2) {
				logger.info("Error al obtener el valor del atributo "+auditableFieldName+" de "+auditableEntity.getClass().getSimpleName());
			}
		}
		
		// Added even when no configured field could be read, so every record carries at least the
		// PK entry.
		values.add(new AuditedField(ENTITYID, "PK", "", entityId));
		
		return values;
	}
	  
	
	/**
	 * Linear search returning the first matching index, or -1 when the name is absent.
	 */
	private int getPropertyNameIndex(String propertyName, String[] propertyNames) {
		int idx;
		for (idx=0;idx<propertyNames.length;idx++) {
			if (propertyNames[idx].equals(propertyName)) {
				return idx;
			}
		}
		return -1;
	}
	
	/**
	 * The SQL is returned unchanged, and the null results below leave transient detection,
	 * instantiation and entity naming and lookup to Hibernate's defaults.
	 */
	@Override
	public String onPrepareStatement(String sql) {
	    return sql;
	}

	@Override
	public Boolean isTransient(Object entity) {
		return null;
	}

	@Override
	public Object instantiate(String entityName, EntityMode entityMode, Serializable id) throws CallbackException {
		return null;
	}

	@Override
	public String getEntityName(Object object) throws CallbackException {
		return null;
	}

	@Override
	public Object getEntity(String entityName, Serializable id) throws CallbackException {
		return null;
	}
	
	
	@Override
	public void afterTransactionBegin(Transaction tx) {
	}

	@Override
	public void beforeTransactionCompletion(Transaction tx) {
	}
	
	/**
	 * Audit records are written only when the transaction committed. The finally block clears
	 * state after commits, rollbacks and failures inside postFlush alike, so a failed audit write
	 * leaves no stale entries.
	 */
	@Override
	public void afterTransactionCompletion(Transaction tx) {
		try {
			if (tx.wasCommitted()) {
				postFlush();
			}
			tx.wasRolledBack();
		} finally {
			clearAll();
		}
	}
	
	/**
	 * Empties the contents but keeps the per-thread instances, which the getters then reuse.
	 */
	private void clearAll() {
		getOnSaveAuditedEntities().clear();
		getOnSaveEntities().clear();
		getOnDeleteAuditedEntities().clear();
		getOnDeleteEntities().clear();
		getOnUpdateAuditedEntities().clear();
		getOnUpdateEntities().clear();
		getOnUpdateInternalComponents().clear();
		getUpdatedCollections().clear();
	}
	
}
