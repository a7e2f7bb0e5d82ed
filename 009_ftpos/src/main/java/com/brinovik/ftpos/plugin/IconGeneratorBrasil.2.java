package com.brinovik.ftpos.plugin;

import java.awt.Color;

/**
 * Holds the icon palette and one method listing every icon to export. Each call passes a label, a
 * short string such as "F3" or "csP", two colors, sometimes an image file name, and a final name.
 * Icons are grouped under the persp string.
 */
public class IconGeneratorBrasil {
	
	private final Color COL_FICHA_PROD = new Color(215, 175, 0);
	private final Color COL_BUSQ_ICONOS = new Color(239, 127, 26);
	private final Color COL_CLIENTES = new Color(28, 187, 238);
	private final Color COL_MAPA = new Color(115, 80, 132);
	/**
	 * Same RGB (0, 107, 181) as COL_VENTAS_TOP2, so the calls below that use one or the other look
	 * alike. Keep both fields if the two are meant to be tuned apart.
	 */
	private final Color COL_VENTAS = new Color(0, 107, 181);
	private final Color COL_MENUGRAL = new Color(120, 120, 120);	
	private final Color COL_SPOOL = new Color(92, 92, 91);	
	private final Color COL_MENU_BOTTOM2 = new Color(140, 140, 140);	
	private final Color COL_COMPRAS_TOP2 = new Color(128, 164, 20);	
	private final Color COL_VENTAS_TOP2 = new Color(0, 107, 181);	
	private final Color COL_CAJAS_TOP2 = new Color(234, 124, 14);
	private final Color COL_CONSPROD_TOP2 = new Color(147, 76, 124);	
	private final Color COL_STOCK_TOP2 = new Color(172, 120, 81);	
	private final Color COL_ZWEB_TOP2 = new Color(152, 191, 1);	
	private final Color COL_WWW_TOP2 = new Color(37, 123, 118);	
	private final Color COL_IMAGEN_TOP2 = new Color(201, 0, 23);
	private final Color COL_MENSAJERIA = new Color(217, 176, 12);	
	
	/**
	 * persp is reassigned between groups, and each call takes whatever value was set last. Moving
	 * a line across a reassignment moves it to another group. "perspectivas", "ventas", "imagen",
	 * "stock" and "mesajeria" are each set more than once, so their icons are spread over several
	 * blocks.
	 */
	void export() {

		String persp = "perspectivas";

		// The only "perspectivas" entry before the block that sets persp to "perspectivas" again
		// further down.
		exportIcon(iconoPerspectiva(persp, "VENDAS", "aV", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "ventas"));

		persp = "ventas";
		exportIcon(iconoMenu(persp, "Oper.", "F3", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "operaciones_"));
		exportIcon(iconoMenu(persp, "Consul.", "F11", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "consulta"));
		exportIcon(iconoMenu(persp, "Observ.", "cO", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "observacion"));
		exportIcon(iconoMenu(persp, "G.Tem.", "cF1O", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "guarda_temporal"));
		exportIcon(iconoMenu(persp, "Profis.", "cP", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "profesional"));
		exportIcon(iconoMenu(persp, "R.Tem.", "cT", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "rescata_temporal"));
		exportIcon(iconoMenu(persp, "G.Pend.", "aF10", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "guarda_pendiente"));
		exportIcon(iconoMenu(persp, "V.Pred.", "F12", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "valores_defecto"));
		exportIcon(iconoMenu(persp, "Repetir", "cF12", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "repetir"));
		exportIcon(iconoMenu(persp, "Vto.", "cF", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vencimiento"));
		exportIcon(iconoMenu(persp, "Interc.", "cS", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "interconsulta"));
		exportIcon(iconoMenu(persp, "Histór.", "cH", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "historico"));
		exportIcon(iconoMenu(persp, "V.Impr.", "csP", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_impresion"));
		exportIcon(iconoMenu(persp, "V.Tem.", "csT", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_temporal"));
		exportIcon(iconoMenu(persp, "Soma", "a+", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "suma"));

		exportIcon(iconoVista(persp, "Ítens", "cI", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_items"));
		exportIcon(iconoVista(persp, "Pagamento", "F9", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_pagos"));
		exportIcon(iconoVista(persp, "Convênios", "F8", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_convenios"));
		exportIcon(iconoVista(persp, "Assistente", "cA", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_asistente"));
		// These three use COL_VENTAS rather than COL_VENTAS_TOP2; both hold the same color.
		exportIcon(iconoVista(persp, "Notícias", "cN", COL_VENTAS, COL_VENTAS, "vista_noticias"));
		exportIcon(iconoVista(persp, "Painel Senha", "cs*", COL_VENTAS, COL_VENTAS, "vista_turnero"));
		exportIcon(iconoVista(persp, "Vídeos", "cD", COL_VENTAS, COL_VENTAS, "vista_videos"));

		exportIcon(iconoTitulo(persp, "VENDAS", "F1", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "titulo"));

		// Mirrors the vista entries of "ventas" with the same names, second strings and colors. A
		// change to one list should be repeated in the other.
		persp = "tb_vendas";
		exportIcon(iconoToolbar(persp, "Ítens", "cI", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_items"));
		exportIcon(iconoToolbar(persp, "Pagamentos", "F9", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_pagos"));
		exportIcon(iconoToolbar(persp, "Convênios", "F8", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_convenios"));
		exportIcon(iconoToolbar(persp, "Assistente", "cA", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "vista_asistente"));
		exportIcon(iconoToolbar(persp, "Notícias", "cN", COL_VENTAS, COL_VENTAS, "vista_noticias"));
		exportIcon(iconoToolbar(persp, "Painel Senha", "cs*", COL_VENTAS, COL_VENTAS, "vista_turnero"));
		exportIcon(iconoToolbar(persp, "Vídeos", "cD", COL_VENTAS, COL_VENTAS, "vista_videos"));
		
		persp = "clientes";
		// In the mini calls, either the second string or the image file name is filled, while the
		// other is left empty.
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_CLIENTES, COL_CLIENTES, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apaga.", "", COL_CLIENTES, COL_CLIENTES, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "Nó", "", COL_CLIENTES, COL_CLIENTES, "lupa.png", "nodo"));
		exportIcon(iconoVistaMini(persp, "Novo", "", COL_CLIENTES, COL_CLIENTES, "nuevo.png", "nuevo"));
		exportIcon(iconoVistaMini(persp, "Alt.", "", COL_CLIENTES, COL_CLIENTES, "actualizar.png", "modificar"));
		exportIcon(iconoVistaMini(persp, "C.Sal.", "cF9", COL_CLIENTES, COL_CLIENTES, "", "consultar_saldo"));
		exportIcon(iconoVistaMini(persp, "Rec.", "F4", COL_CLIENTES, COL_CLIENTES, "", "recibo"));

		persp = "convenios";
		exportIcon(iconoVistaMini(persp, "V.Rec.", "F2", COL_VENTAS, COL_VENTAS, "", "validar_receta"));
		
		persp = "ficha";
		exportIcon(iconoVistaMini(persp, "Det.", "cF5", COL_FICHA_PROD, COL_FICHA_PROD, "", "detalle"));
		exportIcon(iconoVistaMini(persp, "Evol.", "cF6", COL_FICHA_PROD, COL_FICHA_PROD, "", "evolucion"));

		persp = "noticias";
		exportIcon(iconoVistaMini(persp, "Segui.", "", COL_VENTAS, COL_VENTAS, "adelante.png", "adelante"));
		exportIcon(iconoVistaMini(persp, "Trás", "", COL_VENTAS, COL_VENTAS, "atras.png", "atras"));
		exportIcon(iconoVistaMini(persp, "Alt.", "", COL_VENTAS, COL_VENTAS, "actualizar.png", "actualizar"));
		exportIcon(iconoVistaMini(persp, "Início", "", COL_VENTAS, COL_VENTAS, "inicio_blanco.png", "inicio"));
		
		persp = "ventas";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_VENTAS, COL_VENTAS, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_VENTAS, COL_VENTAS, "suprimir.png", "suprimir"));

		persp = "mesajeria";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_MENSAJERIA, COL_MENSAJERIA, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_MENSAJERIA, COL_MENSAJERIA, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "Env.", "", COL_MENSAJERIA, COL_MENSAJERIA, "enviar.png", "enviar"));
		
		persp = "spool";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_SPOOL, COL_SPOOL, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_SPOOL, COL_SPOOL, "suprimir.png", "suprimir"));
		
		persp = "productos";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_CONSPROD_TOP2, COL_CONSPROD_TOP2, "suprimir.png", "suprimir"));

		persp = "imagen";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "suprimir.png", "suprimir"));
		exportIcon(iconoVistaMini(persp, "VN", "F2", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "nodo"));

		persp = "compras";
		exportIcon(iconoVistaMini(persp, "Forn.", "cF7", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "", "stock_proveedor"));
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "suprimir.png", "suprimir"));
		// Unlike the other mini entries, this one fills both the second string and the image file
		// name.
		exportIcon(iconoVistaMini(persp, "Prec.", "csH", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "precarga_historico.png", "precarga_historico"));

		persp = "stock";
		exportIcon(iconoVistaMini(persp, "Inser.", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "insertar.png", "insertar"));
		exportIcon(iconoVistaMini(persp, "Apag.", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "suprimir.png", "suprimir"));

		persp = "zweb";
		exportIcon(iconoVistaMini(persp, "Segui.", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "adelante.png", "adelante"));
		exportIcon(iconoVistaMini(persp, "Trás", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "atras.png", "atras"));
		exportIcon(iconoVistaMini(persp, "Início", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "inicio_blanco.png", "inicio"));
		exportIcon(iconoVistaMini(persp, "Atua.", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "actualizar.png", "actualizar"));
		exportIcon(iconoVistaMini(persp, "Parar", "", COL_ZWEB_TOP2, COL_ZWEB_TOP2, "parar.png", "parar"));

		persp = "www";
		exportIcon(iconoVistaMini(persp, "Segui.", "", COL_WWW_TOP2, COL_WWW_TOP2, "adelante.png", "adelante"));
		exportIcon(iconoVistaMini(persp, "Trás", "", COL_WWW_TOP2, COL_WWW_TOP2, "atras.png", "atras"));
		exportIcon(iconoVistaMini(persp, "Início", "", COL_WWW_TOP2, COL_WWW_TOP2, "inicio_blanco.png", "inicio"));
		exportIcon(iconoVistaMini(persp, "Alte.", "", COL_WWW_TOP2, COL_WWW_TOP2, "actualizar.png", "actualizar"));
		exportIcon(iconoVistaMini(persp, "Parar", "", COL_WWW_TOP2, COL_WWW_TOP2, "parar.png", "parar"));
		
		// The inverted mini entries pass an empty label and fill both the second string and the
		// image file.
		persp = "imagen";
		exportIcon(iconoVistaMiniInvertido(persp, "", "cF6", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png", "cambiar_directorio"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cF5", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "actualizar.png", "actualizar_listado"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cF7", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "lupa.png", "buscar"));
		
		persp = "stock";
		exportIcon(iconoVistaMiniInvertido(persp, "", "F4", COL_STOCK_TOP2, COL_STOCK_TOP2, "lupa.png", "buscar"));
		
		persp = "ventas";
		exportIcon(iconoVistaMiniInvertido(persp, "", "cU", COL_VENTAS, COL_VENTAS, "orientacion.png", "orientacion"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cM", COL_VENTAS, COL_VENTAS, "porcentajes.png", "detalles_IVA"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cR", COL_VENTAS, COL_VENTAS, "saltear.png", "saltear_validacion"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "F4", COL_VENTAS, COL_VENTAS, "lupa.png", "buscar_filtro"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "cL", COL_VENTAS, COL_VENTAS, "prototipos.png", "activar_prototipos"));
		
		persp = "mesajeria";
		exportIcon(iconoVistaMiniInvertido(persp, "", "F5", COL_MENSAJERIA, COL_MENSAJERIA, "actualizar.png", "refrescar"));
		exportIcon(iconoVistaMiniInvertido(persp, "", "F3", COL_MENSAJERIA, COL_MENSAJERIA, "responder.png", "responder"));
		
		// General views shared across groups; "Ajuda", "Console" and "Janelas" use the gray
		// COL_MENUGRAL.
		persp = "common";
		exportIcon(iconoVista(persp, "Ficha", "F5", COL_FICHA_PROD, COL_FICHA_PROD, "vista_ficha"));
		exportIcon(iconoVista(persp, "Ícones", "F6", COL_BUSQ_ICONOS, COL_BUSQ_ICONOS, "vista_iconos"));
		exportIcon(iconoVista(persp, "Clientes", "F7", COL_CLIENTES, COL_CLIENTES, "vista_clientes"));
		exportIcon(iconoVista(persp, "Mapa", "cG", COL_MAPA, COL_MAPA, "vista_mapa"));
		
		exportIcon(iconoVista(persp, "Ajuda", "cF1", COL_MENUGRAL, COL_MENUGRAL, "ayuda"));
		exportIcon(iconoVista(persp, "Console", "caC", COL_MENUGRAL, COL_MENUGRAL, "consola"));
		exportIcon(iconoVista(persp, "Janelas", "csF1", COL_MENUGRAL, COL_MENUGRAL, "ventanas"));

		// Mirrors the "common" entries with the same names, second strings and colors.
		persp = "tb_common";
		exportIcon(iconoToolbar(persp, "Ficha", "F5", COL_FICHA_PROD, COL_FICHA_PROD, "vista_ficha"));
		exportIcon(iconoToolbar(persp, "Ícones", "F6", COL_BUSQ_ICONOS, COL_BUSQ_ICONOS, "vista_iconos"));
		exportIcon(iconoToolbar(persp, "Clientes", "F7", COL_CLIENTES, COL_CLIENTES, "vista_clientes"));
		exportIcon(iconoToolbar(persp, "Mapa", "cG", COL_MAPA, COL_MAPA, "vista_mapa"));
		
		// These two pass an empty string in the image-file slot, so they go through the
		// seven-argument form of iconoToolbar. "Janelas" below goes through the six-argument form.
		exportIcon(iconoToolbar(persp, "Ajuda", "cF1", COL_MENUGRAL, COL_MENUGRAL, "", "ayuda"));
		exportIcon(iconoToolbar(persp, "Console", "caC", COL_MENUGRAL, COL_MENUGRAL, "", "consola"));
		exportIcon(iconoToolbar(persp, "Janelas", "csF1", COL_MENUGRAL, COL_MENUGRAL, "ventanas"));
		
		// Same seven labels and second strings as the later "perspectivas" block. The first entry
		// is named "herramientas" here but "utiles" there. Only the last two entries here give an
		// image file.
		persp = "tb_perspectivas";
		exportIcon(iconoToolbar(persp, "Ferram.", "cF2", COL_MENUGRAL, COL_MENUGRAL, "herramientas"));
		exportIcon(iconoToolbar(persp, "Dimensionar", "aEnter", COL_MENUGRAL, COL_MENUGRAL, "dimensionar"));
		exportIcon(iconoToolbar(persp, "Cancelar", "cZ", COL_MENUGRAL, COL_MENUGRAL, "cancelar"));
		exportIcon(iconoToolbar(persp, "Sair", "aX", COL_MENUGRAL, COL_MENUGRAL, "salir"));
		exportIcon(iconoToolbar(persp, "Confirmar", "F10", COL_MENUGRAL, COL_MENUGRAL, "confirmar"));
		exportIcon(iconoToolbar(persp, "Calculadora", "", COL_MENUGRAL, COL_MENUGRAL, "tb_perspectiva_calculadora.png", "calculadora"));
		exportIcon(iconoToolbar(persp, "Teclado", "", COL_MENUGRAL, COL_MENUGRAL, "tb_perspectiva_teclado.png", "teclado"));
		
		// Every entry here gives its own image file and uses COL_MENU_BOTTOM2 (140, 140, 140).
		// That is a lighter gray than the COL_MENUGRAL (120, 120, 120) used by the toolbar block
		// above.
		persp = "perspectivas";
		exportIcon(iconoPerspectiva(persp, "Ferram.", "cF2", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_herramientas.png", "utiles"));
		exportIcon(iconoPerspectiva(persp, "Dimensionar", "aEnter", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_dimensionar.png", "dimensionar"));
		exportIcon(iconoPerspectiva(persp, "Cancelar", "cZ", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_cancelar.png", "cancelar"));
		exportIcon(iconoPerspectiva(persp, "Sair", "aX", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_salir.png", "salir"));
		exportIcon(iconoPerspectiva(persp, "Confirmar", "F10", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_confirmar.png", "confirmar"));
		exportIcon(iconoPerspectiva(persp, "Calculadora", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_calculadora.png", "calculadora"));
		exportIcon(iconoPerspectiva(persp, "Teclado", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "perspectiva_teclado.png", "teclado"));

		// None of the tool entries has a second string; each relies on its own image file.
		persp = "herramienta";
		exportIcon(iconoTools(persp, "Mail", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_mail.png", "mail"));
		exportIcon(iconoTools(persp, "Calculad.", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_calculadora.png", "calculadora"));
		exportIcon(iconoTools(persp, "Teclado", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_teclado.png", "teclado"));
		exportIcon(iconoTools(persp, "Remoto", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_soporte_remoto.png", "soporte_remoto"));
		exportIcon(iconoTools(persp, "Config.", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_configuracion.png", "configuracion"));
		exportIcon(iconoTools(persp, "D.Norvia", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_restaurar.png", "restaurar_diseno_brinovik"));
		exportIcon(iconoTools(persp, "D.Usuário", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_restaurar_usuario.png", "restaurar_diseno_usuario"));
		exportIcon(iconoTools(persp, "Gravar", "", COL_MENU_BOTTOM2, COL_MENU_BOTTOM2, "herramienta_guardar.png", "guardar_diseno_usuario"));
		
		// Grid entries come in pairs: an action, then a "reloj.png" entry of the same color for
		// its in-progress state. The pairs are consultar/consultando in COL_CAJAS_TOP2,
		// declarar/declarando in COL_STOCK_TOP2 and validar/validando in COL_VENTAS_TOP2. Recolor
		// both members of a pair together.
		persp = "grilla";
		exportIcon(iconoGrilla(persp, "Consultar", "sF10", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "", "consultar"));
		exportIcon(iconoGrilla(persp, "Aguarde", "", COL_CAJAS_TOP2, COL_CAJAS_TOP2, "reloj.png", "consultando"));
		exportIcon(iconoGrilla(persp, "Declarar", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "", "declarar"));
		exportIcon(iconoGrilla(persp, "Aguarde", "", COL_STOCK_TOP2, COL_STOCK_TOP2, "reloj.png", "declarando"));
		exportIcon(iconoGrilla(persp, "Não Validar", "cR", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "no_validar"));
		exportIcon(iconoGrilla(persp, "Erro/Tentar", "F10", COL_IMAGEN_TOP2, COL_IMAGEN_TOP2, "", "error"));
		// The three "tilde.png" states share one image and differ only in color: COL_FICHA_PROD,
		// COL_MAPA and COL_COMPRAS_TOP2.
		exportIcon(iconoGrilla(persp, "Local", "", COL_FICHA_PROD, COL_FICHA_PROD, "tilde.png", "local"));
		exportIcon(iconoGrilla(persp, "Forçado", "", COL_MAPA, COL_MAPA, "tilde.png", "forzado"));
		exportIcon(iconoGrilla(persp, "Validado", "", COL_COMPRAS_TOP2, COL_COMPRAS_TOP2, "tilde.png", "validado"));
		exportIcon(iconoGrilla(persp, "Reverter", "", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "revertir.png", "revertir"));
		exportIcon(iconoGrilla(persp, "Validar", "F10", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "", "validar"));
		exportIcon(iconoGrilla(persp, "Validando", "", COL_VENTAS_TOP2, COL_VENTAS_TOP2, "reloj.png", "validando"));

	}

}
