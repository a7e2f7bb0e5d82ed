/*
 * Builds and exposes a Hibernate SessionFactory and wraps common operations on it for the rest of
 * the manager package. Subclasses own the factory through the abstract getter and setter, and
 * initSessionFactory fills it from a config file plus optional property overrides. Every other
 * method reads that factory: currentSession opens a transaction on the context-bound session,
 * closeSession commits or rolls back and then closes it, and the remaining helpers read entity
 * metadata, single-table discriminators, and Hibernate proxies.
 */
package com.brinovik.app.manager;

import com.ia.wf.services.IConnectionProvider;
import com.ia.wf.services.ITransaction;
import com.brinovik.app.manager.exceptions.NoHayValorConEsteDiscriminador;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Interceptor;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.bytecode.internal.javassist.ProxyFactoryFactoryImpl;
import org.hibernate.bytecode.spi.ProxyFactoryFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;
import org.hibernate.proxy.ProxyFactory;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

public abstract class HibernateUtil implements IConnectionProvider
{
	private transient Logger logger = Logger.getLogger(this.getClass());

	public abstract SessionFactory getSessionFactory();
	public abstract void setSessionFactory(SessionFactory sessionFactory);

	public void initSessionFactory(String cfgFile, Map<String, String> hibernatePropertiesToOverride)
	{
		try
		{
			// Overrides are applied after the file is read, so a key in the map replaces the value
			// of the same key from the file.
			Configuration configuration = new Configuration().configure(cfgFile);
			if(hibernatePropertiesToOverride!=null)
			{
				for(String propertyName : hibernatePropertiesToOverride.keySet())
				{
					configuration.setProperty(propertyName,hibernatePropertiesToOverride.get(propertyName));
				}
			}
			// The registry is built from the configuration's properties only after the overrides
			// are set, so the built factory sees the overridden values.
			ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build();
			SessionFactory sessionFactory = configuration.buildSessionFactory(serviceRegistry);
			setSessionFactory(sessionFactory);
			logger.debug("initSessionFactory");
		} catch(Exception ex)
		{
			// Any failure, including a missing or invalid config file, surfaces as an unchecked
			// RuntimeException that keeps the original as cause.
			throw new RuntimeException("Exception armando SessionFactory: " + ex.getMessage(), ex);
		}
	}

	public void initSessionFactory(String cfgFile, Interceptor auditoriaZWebInterceptor, Map<Object,Object> hibernatePropertiesToOverride)
	{
		try
		{
			Configuration configuration = new Configuration().configure(cfgFile);
			if(hibernatePropertiesToOverride!=null)
			{
				for(Object propertyName : hibernatePropertiesToOverride.keySet())
				{
					// Keys and values are cast to String, so a non-String entry raises
					// ClassCastException, which the catch below wraps like any other build
					// failure.
					configuration.setProperty((String)propertyName,(String)hibernatePropertiesToOverride.get(propertyName));
				}
			}
			if(auditoriaZWebInterceptor!=null)
			{
				// The interceptor is set before the factory is built, so sessions from this
				// factory get it; with null, the configuration keeps its default.
				configuration.setInterceptor(auditoriaZWebInterceptor);
			}
			ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(configuration.getProperties()).build();
			SessionFactory sessionFactory = configuration.buildSessionFactory(serviceRegistry);
			setSessionFactory(sessionFactory);
			logger.debug("initSessionFactory");
		} catch(Exception ex)
		{
			throw new RuntimeException("Exception armando SessionFactory: " + ex.getMessage(), ex);
		}
	}

	public Session currentSession() throws HibernateException
	{
		// getCurrentSession returns the session bound to the configured current-session context,
		// and a transaction is begun only if none is active, so repeated calls share one
		// transaction.
		Session session = getSessionFactory().getCurrentSession();
		try
		{
			if(!session.getTransaction().isActive())
			{
				session.beginTransaction();
			}
		} catch(HibernateException e)
		{
			// A HibernateException is only logged and the session is still returned; any other
			// exception makes the method return null.
			logger.error(e.getMessage(), e);
		} catch(Exception e)
		{
			logger.error(e.getMessage(), e);
			return null;
		}
		return session;
	}

	/**
	 * The field is final and false, so isNewSession always returns false.
	 */
	private final boolean newSession = false;

	public boolean isNewSession()
	{
		return newSession;
	}

	/**
	 * Commits the current transaction. If the commit throws, it is rolled back and the exception
	 * is rethrown. The session is closed in every case.
	 */
	public void closeSession() throws HibernateException
	{
		try
		{
			this.getSessionFactory().getCurrentSession().getTransaction().commit();
		} catch(Exception e)
		{
			try
			{
				this.getSessionFactory().getCurrentSession().getTransaction().rollback();
			} catch(HibernateException e1)
			{
				// a failed rollback is ignored; the session is closed anyway
			}
			// The original commit exception is rethrown after the rollback attempt, and the
			// finally block still closes the session.
			throw e;
		} finally
		{
			this.getSessionFactory().getCurrentSession().close();
		}
	}

	public String[] getEntityKeys(Class entity) throws HibernateException
	{
		String key = getSessionFactory().getClassMetadata(entity).getIdentifierPropertyName();
		Class keyClass = null;
		try
		{
			// The identifier property name is tried as a class name: an id named "id" is not a
			// class, so the result is just {"id"}; if it does name a mapped class, that class's
			// property names are returned instead.
			keyClass = Class.forName(key);
		} catch(ClassNotFoundException e)
		{
			String res[] = new String[1];
			res[0] = key;
			return res;
		}

		return getSessionFactory().getClassMetadata(keyClass).getPropertyNames();

	}

	public Connection getConnection() throws Exception
	{
		// The connection comes from the ConnectionProvider service in the factory's own registry,
		// so it uses the same pool and settings as the sessions.
		Connection connection =
			getSessionFactory().
				getSessionFactoryOptions().
				getServiceRegistry().
				getService(ConnectionProvider.class)
			.getConnection();
		return connection;
	}

	public ITransaction getTransaction()
	{
		return null;
	}

	public String getCurrentDiscriminatorValue(Class _class)
	{
		try
		{
			// The cast needs a single-table persister; for another mapping, or no metadata, the
			// exception is logged and an empty string is returned.
			SingleTableEntityPersister persister = (SingleTableEntityPersister) currentSession().getSessionFactory().getClassMetadata(_class);
			return persister.getDiscriminatorSQLValue();
		} catch(Exception e)
		{
			logger.error(e.getMessage(), e);
		}
		return "";
	}

	public <T> T getClassNewInstanceFromDiscriminator(Class<T> _class, Object discriminator) throws Exception
	{
		return getClassFromDiscriminator(_class, discriminator).newInstance();
	}

	@Deprecated
	public <T> Class<T> getClassFromDiscriminator(Class<T> _class, Object discriminator) throws Exception
	{
		Session s = currentSession();
		return getClassFromDiscriminatorOrThrow(_class, discriminator, s);
	}

	public static <T> Class<T> getClassFromDiscriminatorOrThrow(Class<T> _class, Object discriminator, Session s)
		throws Exception, NoHayValorConEsteDiscriminador
	{
		Class<T> clazz = getClassFromDiscriminator(_class, discriminator, s);
		if(clazz==null) throw new NoHayValorConEsteDiscriminador();
		return clazz;
	}

	public static <T> Class<T> getClassFromDiscriminator(Class<T> _class, Object discriminator, Session s)
		throws Exception, NoHayValorConEsteDiscriminador
	{
		SingleTableEntityPersister persister = (SingleTableEntityPersister) (s.getSessionFactory().getClassMetadata(_class));
		String className = persister.getSubclassForDiscriminatorValue(discriminator);

		// A null class name means no subclass is mapped to this discriminator value, and it is
		// returned as null rather than thrown; the OrThrow variant turns it into
		// NoHayValorConEsteDiscriminador.
		return className==null ? null : (Class<T>) Class.forName(className);
	}

	public void initialize(Object object)
	{
		// The isInitialized check avoids a second initialize call on an object or collection that
		// is already loaded.
		if(!Hibernate.isInitialized(object)) Hibernate.initialize(object);
	}

	public static <T> T deproxy(T modeloPersistente)
	{
		if(modeloPersistente==null) return null;
		return isProxy(modeloPersistente) ? executeProxy(modeloPersistente) : modeloPersistente;
	}

	public static <T> boolean isProxy(T modeloPersistente)
	{
		return HibernateProxy.class.isInstance(modeloPersistente);
	}

	private static <T> T executeProxy(T modeloPersistente)
	{
		if(modeloPersistente==null) return modeloPersistente;
		if(modeloPersistente instanceof HibernateProxy)
		{
			HibernateProxy proxy = (HibernateProxy) modeloPersistente;
			LazyInitializer lazyInitializer = proxy.getHibernateLazyInitializer();
			// getImplementation returns the real entity behind the proxy, loading it through the
			// proxy's session if it has not been loaded yet.
			return (T) lazyInitializer.getImplementation();
		} else
		{
			return modeloPersistente;
		}
	}

	/**
	 * This changes a proxy's hierarchy and it's tricky. Carefull please!
	 * @param <C> Child class (son)
	 * @param <T> Parent class (father)
	 * @param clazz Child class
	 * @param obj proxied parent instance
	 * @return a brand new son-proxy using parent-proxy session and elements
	 * @throws Exception
	 */
	public static <C extends T,T extends BasicId> C switchProxyHierarchyTo(Class<C> clazz,T obj) throws Exception
	{
		//java
		T realParent = executeProxy(obj);
		// The cast throws ClassCastException unless the loaded parent is really an instance of the
		// child class.
		C realChild = clazz.cast(realParent);
		//hibernate
		HibernateProxy proxy = (HibernateProxy) obj;
		ProxyFactoryFactory factoryFactory = new ProxyFactoryFactoryImpl();
		ProxyFactory proxyFactory = factoryFactory.buildProxyFactory();
		Set<Class> interfaces = new HashSet<Class>();
		interfaces.add(HibernateProxy.class);
		// Only the interfaces declared directly on the child class are added, together with
		// HibernateProxy so the result can be treated as a proxy.
		interfaces.addAll(Arrays.asList(clazz.getInterfaces()));
		Method getId = clazz.getMethod("getId");
		// The child class must have public getId() and setId(Long) methods, otherwise getMethod
		// throws NoSuchMethodException.
		Method setId = clazz.getMethod("setId",Long.class);
		proxyFactory.postInstantiate(clazz.getName(),clazz,interfaces,getId,setId,null);
		HibernateProxy childProxy =
			proxyFactory.getProxy(proxy.getHibernateLazyInitializer().getIdentifier(),proxy.getHibernateLazyInitializer().getSession());
		// Setting the already loaded child as the implementation means the new proxy does not load
		// the entity again.
		childProxy.getHibernateLazyInitializer().setImplementation(realChild);
		return (C) childProxy;
	}
	public static <T,C extends T> C deproxyStaticTo(T modeloPersistente,Class<C> sonClazz)
	{
		if(modeloPersistente==null) return null;
		T deproxiedInstance = isProxy(modeloPersistente)
			? executeProxy(modeloPersistente) : modeloPersistente;
		try
		{
			return sonClazz.cast(deproxiedInstance);
		}catch (ClassCastException cce)
		{
			// When the cast fails, the unchecked cast lets the instance through unchanged, so the
			// mismatch shows up only where the caller uses it as C.
			return (C) deproxiedInstance;
		}
	}

	public static Type entity(Session s,Class entityClass)
	{
		// Returns the Hibernate Type for an entity class, as needed to bind an entity as a typed
		// query parameter.
		return s.getSessionFactory().getTypeHelper().entity(entityClass);
	}
}
