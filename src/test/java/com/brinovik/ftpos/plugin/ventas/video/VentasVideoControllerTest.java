package com.brinovik.ftpos.plugin.ventas.video;

import static com.brinovik.ftpos.commons.views.Fakes.fake;
import static org.junit.Assert.assertTrue;

import com.brinovik.ftpos.commons.views.Fakes;
import com.brinovik.ftpos.commons.views.video.VideoController;
import com.brinovik.ftpos.entidad.manager.IGenericEntidadManager;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.domain.gestion.INodoPorEntidadManager;
import com.brinovik.ftweb.domain.manager.IFiltroPorNodoManager;
import com.brinovik.ftweb.gestion.entidad.modelo.Nodo;
import com.brinovik.ftweb.gestion.entidad.cliente.modelo.Cliente;
import com.brinovik.ftweb.gestion.entidad.modelo.Entidad;
import com.brinovik.ftweb.gestion.entidad.modelo.NodoPorEntidad;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.ClassPathResource;

/**
 * The counter's video view, beside the sale, shows the video that the session's node gives the sale's
 * customer, or else his grouping entity; the customer handed as the controller's handler of EntidadComprobanteChange
 * hands it (the Publisher runs handlers on the workbench's display, which tests do not have).
 */
public class VentasVideoControllerTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		Fakes.close(shell);
	}

	@Test
	public void aCustomerWithoutAVideoShowsHisGroupsVideo() throws Exception {
		File video = File.createTempFile("video-particulares", ".html");
		video.deleteOnExit();
		Files.writeString(video.toPath(), "<html><body>Novedades para particulares</body></html>");
		Nodo nodo = new Nodo();
		IFiltroPorNodoManager filtro = fake(IFiltroPorNodoManager.class,
				Map.of("filtrarPorNodo", a -> a[1] == nodo ? new ArrayList<>((Collection<?>) a[0]) : null));
		// the controller and its view as ftpos-ventas.xml makes them, the view the one plugin.xml's view names
		DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(beans).loadBeanDefinitions(new ClassPathResource("META-INF/spring/ftpos-ventas.xml"));
		beans.registerSingleton("nodoManager", fake(INodoManager.class, Map.of("getNodoSesion", a -> nodo)));
		beans.registerSingleton("genericEntidadManager", fake(IGenericEntidadManager.class, Map.of("getNodoPorEntidadManager",
				a -> fake(INodoPorEntidadManager.class, Map.of("getFiltroPorNodoManager", b -> filtro)))));
		VentasVideoController controller = beans.getBean("ventasVideoController", VentasVideoController.class);
		assertTrue(Files.readString(Path.of("024_ventas/src/main/bundles/com.brinovik.ftpos.plugin.ventas/plugin.xml")).matches(
				"(?s).*<view id=\"" + VentasVideoView.ID + "\"[^>]*SpringExtensionFactory:ventasVideoView\".*"));
		VentasVideoView view = beans.getBean("ventasVideoView", VentasVideoView.class);
		Fakes.open(view, shell);

		// a customer with no video of his own shows his grouping entity's
		Cliente cliente = new Cliente();
		cliente.setNodosPorEntidad(new HashSet<>());
		Cliente agrupadora = new Cliente();
		NodoPorEntidad delNodo = new NodoPorEntidad();
		delNodo.setVideo(video.toURI().toString());
		agrupadora.setNodosPorEntidad(new HashSet<>(Set.of(delNodo)));
		cliente.setEntidadAgrupadora(agrupadora);
		Method mostrarVideo = VideoController.class.getDeclaredMethod("mostrarVideo", Entidad.class);
		mostrarVideo.setAccessible(true);
		mostrarVideo.invoke(controller, cliente);

		assertTrue(view.getUrl(), Fakes.runUntil(() -> String.valueOf(view.getUrl()).endsWith(video.getName()), 5000));
	}
}
