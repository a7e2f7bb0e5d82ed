package com.brinovik.ftpos.commons;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExecutableExtensionFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.springframework.context.ApplicationContext;

/**
 * Hands the workbench the Spring beans that the controllers are injected with: a plugin.xml names a
 * view, handler or toolbar control as class="com.brinovik.ftpos.commons.SpringExtensionFactory:beanId", and
 * gets that bean of the Blueprint context of the bundle holding this class, which Gemini Blueprint
 * publishes as an ApplicationContext service named after the bundle.
 */
public class SpringExtensionFactory implements IExecutableExtensionFactory, IExecutableExtension {

	private static final String CONTEXT_NAME = "org.springframework.context.service.name";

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
			Object bean = bundleContext.getService(contexts.iterator().next()).getBean(beanId);
			// the bean is what plugin.xml declares, so it gets its attributes (a view's name and icon)
			if (bean instanceof IExecutableExtension) {
				((IExecutableExtension) bean).setInitializationData(config, propertyName, null);
			}
			return bean;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, name, e.getMessage(), e));
		}
	}
}
