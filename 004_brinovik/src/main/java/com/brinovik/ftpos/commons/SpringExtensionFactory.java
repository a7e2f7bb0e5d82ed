package com.brinovik.ftpos.commons;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.springframework.context.ApplicationContext;
import org.springframework.beans.factory.xml.DefaultNamespaceHandlerResolver;
import org.springframework.beans.factory.xml.DelegatingEntityResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.UrlResource;

/**
 * Hands the workbench the Spring beans that the controllers are injected with: a plugin.xml names a
 * view, handler or toolbar control as class="com.brinovik.ftpos.commons.SpringExtensionFactory:beanId", and
 * gets that bean of the Blueprint context of the bundle holding this class, which Gemini Blueprint
 * publishes as an ApplicationContext service named after the bundle. That context holds the Spring XML the
 * bundle's Spring-Context header names (what the start and the login need); the perspectives' own XML (the
 * other META-INF/spring/*.xml) is made, as a child of it, when the first of their beans is asked for: once a
 * user has logged in on a sale point, as their controllers expect.
 */
public class SpringExtensionFactory implements IExecutableExtensionFactory, IExecutableExtension {

	private static final String CONTEXT_NAME = "org.springframework.context.service.name";

	private static GenericXmlApplicationContext perspectivas;

	private IConfigurationElement config;
	private String propertyName;
	private String beanId;

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
		this.config = config;
		this.propertyName = propertyName;
		this.beanId = (String) data;
	}

	@Override
	public Object create() throws CoreException {
		BundleContext bundleContext = FrameworkUtil.getBundle(SpringExtensionFactory.class).getBundleContext();
		String name = bundleContext.getBundle().getSymbolicName();
		try {
			Collection<ServiceReference<ApplicationContext>> contexts = bundleContext.getServiceReferences(
					ApplicationContext.class, "(" + CONTEXT_NAME + "=" + name + ")");
			if (contexts.isEmpty()) {
				throw new IllegalStateException("No Spring context of " + name + " for the bean " + beanId);
			}
			ApplicationContext root = bundleContext.getService(contexts.iterator().next());
			Object bean = root.containsBean(beanId) ? root.getBean(beanId) : perspectivas(root).getBean(beanId);
			// the bean is what plugin.xml declares, so it gets its attributes (a view's name and icon)
			if (bean instanceof IExecutableExtension) {
				((IExecutableExtension) bean).setInitializationData(config, propertyName, null);
			}
			return bean;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, name, e.getMessage(), e));
		}
	}

	/**
	 * Whether Gemini Blueprint has published that context yet: it does once the context is refreshed, after the
	 * beans the login needs are made, and the views' beans are asked for from it.
	 */
	public static boolean hayContexto() {
		BundleContext bundleContext = FrameworkUtil.getBundle(SpringExtensionFactory.class).getBundleContext();
		try {
			return !bundleContext.getServiceReferences(ApplicationContext.class,
					"(" + CONTEXT_NAME + "=" + bundleContext.getBundle().getSymbolicName() + ")").isEmpty();
		} catch (InvalidSyntaxException e) {
			return false;
		}
	}

	private static synchronized ApplicationContext perspectivas(ApplicationContext root) {
		if (perspectivas == null) {
			org.osgi.framework.Bundle bundle = FrameworkUtil.getBundle(SpringExtensionFactory.class);
			List<String> hechos = Arrays.asList(bundle.getHeaders().get("Spring-Context").split("\\s*,\\s*"));
			GenericXmlApplicationContext context = new GenericXmlApplicationContext();
			context.setParent(root);
			context.setClassLoader(SpringExtensionFactory.class.getClassLoader());
			AnnotationConfigUtils.registerAnnotationConfigProcessors(context);
			// the schemas and namespace handlers of the XML are those of Spring's bundles
			ClassLoader spring = new ClassLoader(SpringExtensionFactory.class.getClassLoader()) {
				@Override
				protected Enumeration<URL> findResources(String name) throws IOException {
					Vector<URL> urls = new Vector<>();
					for (Class<?> c : new Class<?>[] { XmlBeanDefinitionReader.class, GenericXmlApplicationContext.class }) {
						urls.addAll(Collections.list(c.getClassLoader().getResources(name)));
					}
					return urls.elements();
				}
			};
			context.getReader().setEntityResolver(new DelegatingEntityResolver(spring));
			context.getReader().setNamespaceHandlerResolver(new DefaultNamespaceHandlerResolver(spring));
			for (Enumeration<URL> xml = bundle.findEntries("META-INF/spring", "*.xml", false); xml.hasMoreElements();) {
				URL url = xml.nextElement();
				if (!hechos.contains(url.getPath().substring(1))) {
					context.load(new UrlResource(url));
				}
			}
			context.refresh();
			perspectivas = context;
		}
		return perspectivas;
	}
}
