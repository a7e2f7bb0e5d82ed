-- First-install data of the POS database (after schema.sql): the node CASA_CENTRAL that the
-- -Dkey names, a free sale point for the first machine that logs in, the user ADMIN (password
-- 1234) with the ventas perspective and the actions it checks, and the settings the start reads.

INSERT INTO estado (id, nombre, descripcion) VALUES
  (1, 'ACTIVO', 'Activo'), (2, 'BAJA', 'Baja'), (3, 'INACTIVO', 'Inactivo');

INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES
  (13, 'PUESTO_VENTA', 'Puesto de venta'), (19, 'CAJA', 'Caja'), (26, 'NODO', 'Nodo'),
  (43, 'DEPOSITO', 'Depósito');

-- The node, and its commercial entity under the same id.
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion)
  VALUES (1, 'CASA_CENTRAL', 'CASA CENTRAL', '001', '001', 'Casa central', 1, 1, 26, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (1, 'CASA_CENTRAL', 'CASA CENTRAL', '001', 1, 26, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (1, 'CASA CENTRAL');

-- A sale point without a machine: the first login on a machine registers it there.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (2, 'PUESTO 1', '1', 1, 13, 1);
INSERT INTO puesto_venta (id, codigo_tipo_puesto) VALUES (2, 'V');

ALTER SEQUENCE entidad_sq RESTART WITH 1001;

-- Security: the user ADMIN of CASA_CENTRAL; clave is the password in upper case as
-- UsuarioManagerImpl.encriptarClave stores it.
INSERT INTO seg_estado (estado, descripcion) VALUES (1, 'ACTIVO'), (2, 'INACTIVO');
INSERT INTO seg_usuario (usuario, alias, clave, descripcion, estado, nodo_creacion)
  VALUES (1, 'ADMIN', '3402348-4783283', 'Administrador', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (1, 1, 1);
INSERT INTO seg_grupo (grupo, alias, descripcion, nodo_creacion) VALUES (1, 'VENTAS', 'Ventas', 1);
INSERT INTO seg_grupo_usuario (grupo_usuario, usuario, grupo) VALUES (1, 1, 1);
ALTER SEQUENCE seg_usuario_sq RESTART WITH 1001;
ALTER SEQUENCE seg_grupo_usuario_sq RESTART WITH 1001;
INSERT INTO seg_permiso (permiso, alias, descripcion) VALUES (1, 'EJECUTAR', 'Ejecutar');

-- Every action of the Acciones enumeration, by its text.
INSERT INTO seg_accion (accion, alias) VALUES
  (1, 'COM.BRINOVIK.FTPOS.PLUGIN.AUTOCONSULTA.PERSPECTIVEAUTOCONSULTA'),
  (2, 'COM.BRINOVIK.FTPOS.PLUGIN.CAJA.PERSPECTIVECAJA'),
  (3, 'COM.BRINOVIK.FTPOS.PLUGIN.COMPRAS.PERSPECTIVECOMPRAS'),
  (4, 'RECALCULARSTOCKPENDIENTE'),
  (5, 'REEMPLAZARUNIDADESRECIBIDAS'),
  (6, 'COM.BRINOVIK.FTPOS.PLUGIN.EXPEDICION.PERSPECTIVEEXPEDICION'),
  (7, 'COM.BRINOVIK.FTPOS.PLUGIN.BROWSER.PERSPECTIVEZWEB'),
  (8, 'COM.BRINOVIK.FTPOS.PLUGIN.EMPLOYEE.PERSPECTIVEEMPLOYEE'),
  (9, 'ENROLARUSUARIO'),
  (10, 'COM.BRINOVIK.FTPOS.PLUGIN.MAIL.PERSPECTIVEMAIL'),
  (11, 'COM.BRINOVIK.FTPOS.PLUGIN.SPOOL.PERSPECTIVESPOOL'),
  (12, 'COM.BRINOVIK.FTPOS.PLUGIN.STOCK.PERSPECTIVESTOCK'),
  (13, 'STOCKACEROMASIVO'),
  (14, 'REEMPLAZARSTOCK'),
  (15, 'SUMARSTOCK'),
  (16, 'STOCKACERO'),
  (17, 'ALTADECLIENTES'),
  (18, 'EDITARCLIENTE'),
  (19, 'EDITARENTIDAD'),
  (20, 'HISTORICODECONSUMOS'),
  (21, 'HISTORICOPORMES'),
  (22, 'EDITARUNITARIOACARGOCONVENIOS'),
  (23, 'EDITARUNITARIOBRUTO'),
  (24, 'EDITARUNITARIOGENTILEZA'),
  (25, 'EDITARNUMEROAUTORIZACION'),
  (26, 'EDITARESTADORECETA'),
  (27, 'EDITAR_COMPROBANTES_F11'),
  (28, 'COM.BRINOVIK.FTPOS.PLUGIN.VENTAS.PERSPECTIVEVENTAS'),
  (29, 'CUPONPARACAMBIO'),
  (30, 'NOTADECREDITO'),
  (31, 'PERMITENCCONMODIFICACIONDEFP'),
  (32, 'PERMITENCGLOBAL'),
  (33, 'PERMITENCGLOBALTEMPORAL'),
  (34, 'REIMPRIMIRCOMPROBANTE'),
  (35, 'VALEDEPRODUCTO'),
  (36, 'CANTIDADAREPONER'),
  (37, 'MAS_COMPROBANTES'),
  (38, 'CAMBIARFP'),
  (39, 'DESCUENTOSGENERALES'),
  (40, 'DESCUENTOSPORRENGLON'),
  (41, 'EDITARDESCUENTO'),
  (42, 'IMPORTEMAXIMOPERMITIDO'),
  (43, 'ACTIVARPROTOTIPO'),
  (44, 'VALIDACIONCENTRALSINVINCULO'),
  (45, 'PERMITEALTAUSUARIOPADRON'),
  (46, 'PERMITEREALIZARRECIBO'),
  (47, 'APLICARCOBERTURAALTERNATIVA'),
  (48, 'CAMBIARPOSICIONCOLUMNAS'),
  (49, 'NOTADECREDITODIRECTA'),
  (50, 'PRESUPUESTO'),
  (51, 'PRESUPUESTOLIQUIDACION'),
  (52, 'RECIBIRMOVIMIENTOSDEPOSITOS'),
  (53, 'REMITO'),
  (54, 'BORRARENCARGO'),
  (55, 'PEE'),
  (56, 'PEEI'),
  (57, 'PEED'),
  (58, 'BORRARPRESUPUESTO'),
  (59, 'EDITARPRESUPUESTO'),
  (60, 'REIMPRIMIRPRESUPUESTO'),
  (61, 'MODIFICACANTIDADCONDESCUENTO'),
  (62, 'MODIFICARVALORESPORFP'),
  (63, 'BORRARCOMPPENDIENTEYASOCIADOS'),
  (64, 'BORRARVALE'),
  (65, 'REIMPRIMIRVALE'),
  (66, 'RESCATARVALE'),
  (67, 'RESOLVERVALE'),
  (68, 'BORRARCMPVARIOS'),
  (69, 'TRANSFERENCIAENTRESUCURSALES'),
  (70, 'CONFIRMAROPERACIONVENTA'),
  (71, 'AUTORIZAR_NOTA_DE_CREDITO'),
  (72, 'COM.BRINOVIK.FTPOS.PLUGIN.BROWSER.PERSPECTIVEWWW'),
  (73, 'RPT_PEDIDO_SUGERIDO'),
  (74, 'RPT_PEDIDO_ACTIVO'),
  (75, 'RPT_PEDIDO_RECIBIDO'),
  (76, 'RPT_PEDIDO_RECIBIDO_UBICACION'),
  (77, 'RPT_PEDIDO_RECIBIDO_TOTALES'),
  (78, 'RPT_PEDIDO_RECIBIDO_DETALLADO'),
  (79, 'RPT_PEDIDO_CM'),
  (80, 'RPT_RECLAMOS'),
  (81, 'RPT_RECLAMOS_TXT'),
  (82, 'RPT_PEDIDO_RECIBIDO_TIPO_GRUPO'),
  (83, 'RPT_PEDIDO_RECIBIDO_POR_REMITO'),
  (84, 'INGRESAR_A_PEDIDO_SUGERIDO_EN_EDICION'),
  (85, 'IMPRESIONPROSPECTOS'),
  (86, 'RPT_AJUSTE_INVENTARIO'),
  (87, 'RPT_DIFERENCIA_INVENTARIO'),
  (88, 'RPT_INVENTARIO'),
  (89, 'RPT_EVOLUCION_DETALLADA_STOCK'),
  (90, 'RPT_RECIBIR_MOVIMIENTOS_DEPOSITOS'),
  (91, 'RPT_CONSULTA_MOVIMIENTOS'),
  (92, 'RPT_PRESUPUESTO_INTERNO'),
  (93, 'RPT_GENERAR_ETIQUETAS_PRODUCTO'),
  (94, 'RPT_GENERAR_ETIQUETAS_PRODUCTO_6X4'),
  (95, 'RPT_GENERAR_ETIQUETAS_PRODUCTO_6X4_CON_REDONDEO'),
  (96, 'RPT_GENERAR_ETIQUETAS_PRODUCTO_ETIDATA_485X169'),
  (97, 'RPT_GENERAR_ETIQUETAS_PRODUCTO_ZEBRA_480X250'),
  (98, 'RPT_GENERAR_ETIQUETAS_PRODUCTO_SIN_IMP_ZEBRA_480X250'),
  (99, 'RPT_PRODUCTOS_PRECIOS'),
  (100, 'RPT_GENERAR_ROTULOS_PRODUCTO'),
  (101, 'CAJERO'),
  (102, 'AMC'),
  (103, 'VENTA_STOCK_NEGATIVO'),
  (104, 'VENTA_STOCK_NEGATIVO_UNIDAD_TRAZABLE'),
  (105, 'ROLLBACK'),
  (106, 'CAMBIAR_FORMA_PAGO'),
  (107, 'RPT_RESUMEN_CAJA'),
  (108, 'MOVIMIENTO_EFECTIVO'),
  (109, 'VENTA_ROTA_STOCK'),
  (110, 'ALTACLIENTE'),
  (111, 'MODIFICACIONCLIENTE'),
  (112, 'ENTIDADES_PROTEGIDAS'),
  (113, 'RPT_HOJA_DE_RUTA'),
  (114, 'DESBLOQUEO_RECEPCION_PEDIDO'),
  (115, 'VALIDAR_RECETA_SIN_ASOCIAR_PRESCRIPCION');

-- The group VENTAS may do all of them but the other perspectives and CAJERO (cash sessions).
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT accion, 1, accion, 1 FROM seg_accion
   WHERE alias <> 'CAJERO' AND (alias NOT LIKE '%.PERSPECTIVE%' OR alias = 'COM.BRINOVIK.FTPOS.PLUGIN.VENTAS.PERSPECTIVEVENTAS');

-- Settings read at start: the oldest build allowed (yyyyMMddhhmm) and how actions are confirmed.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (1, 'VERSION_MINIMA_TYS', 'Versión mínima del punto de venta', 1, false, NULL),
  (2, 'VERSIONES_INESTABLES_TYS', 'Versiones inestables del punto de venta', 1, true, ','),
  (3, 'ACCION_AL_CONFIRMAR', 'Acción al confirmar', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES
  (1, 1, 1, '201901010000'),
  (2, 3, 1, 'USAR_USUARIO_LOGUEADO');
ALTER SEQUENCE parametro_sq RESTART WITH 1001;

-- This server for SymmetricDS: node 1, range id 1, the place of CASA_CENTRAL in the node tree.
INSERT INTO sym_node_identity (node_id) VALUES ('1');
INSERT INTO node_id_external_id (sym_node_id, id_interno, codigo_jerarquico, servidor, sync_enabled, is_me, node_group_id)
  VALUES ('1', 1, '001', 'localhost', 1, true, 'POS');

-- ================================================================ print spool (#17)
-- The user the spool service works as (-Dcom.brinovik.ftpos.spool.username=901), how long printed
-- jobs stay, and the devices of PUESTO 1: ARCHIVO saves what it prints in /tmp/ftpos-impresiones
-- (reports, kind 7), IMPRESORA prints on a printer that this machine lacks (listings, kind 5). The
-- text reports of purchasing (RPT_RECLAMOS_TXT, RPT_PEDIDO_SUGERIDO) print as those kinds.
INSERT INTO seg_usuario (usuario, alias, descripcion, estado, nodo_creacion)
  VALUES (901, 'SPOOL', 'Servicio de impresión', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (901, 901, 1);

INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador)
  VALUES (901, 'DIAS_LIMPIEZA_SPOOL_IMPRESOS', 'Días que se guardan las impresiones impresas', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (901, 901, 1, '30');

INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (34, 'DISPOSITIVO', 'Dispositivo');
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (5, 'INFORMES', 'Informes'), (7, 'REPORTE', 'Reporte');
INSERT INTO tipo_dispositivo (id, nombre, descripcion, codigo, constante)
  VALUES (600, 'GENERICO', 'Impresora genérica (no fiscal)', 'Q0', 'GENERIC_DRIVER');

INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (901, 'ARCHIVO', '901', 1, 34, 1), (902, 'IMPRESORA', '902', 1, 34, 1);
INSERT INTO dispositivo (id, tipo_dispositivo, puerto, estado_dispositivo, puesto_venta, modo_impresion, carpeta_impresiones)
  VALUES (901, 600, NULL, 1, 2, 4, '/tmp/ftpos-impresiones'),
         (902, 600, 'IMPRESORA NO INSTALADA', 1, 2, 1, NULL);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (901, 901, 2, 7), (902, 902, 2, 5);

INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title) VALUES
  (901, 7, (SELECT accion FROM seg_accion WHERE alias = 'RPT_RECLAMOS_TXT'), 1, 10, 'Reclamos'),
  (902, 5, (SELECT accion FROM seg_accion WHERE alias = 'RPT_PEDIDO_SUGERIDO'), 1, 10, 'Pedido sugerido');

-- ================================================================ ventas (issue #16)
-- The sale the ventas perspective offers: a ticket (700), kept as temporal (324) or pending (325).
-- discriminador: the kind whose subclass of Operacion they are made as (OperacionVentaTicket and its
-- temporal and pending variants).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (700, 'VENTA_CON_TICKET_POS', 'POS - Venta con ticket', 'GEN', 700),
  (324, 'VENTA_CON_TICKET_TEMPORAL', 'POS - Venta con ticket temporal', 'GEN', 324),
  (325, 'VENTA_CON_TICKET_PENDIENTE', 'POS - Venta con ticket pendiente', 'GEN', 325);
-- The default currency of new values.
INSERT INTO moneda (id, nombre, descripcion) VALUES (1, 'PESOS', 'Pesos');
-- Their voucher (comprobante): a sale ticket, for CASA_CENTRAL and the nodes below it.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (196, 'TICKET_DE_VENTA_POS', 'Ticket de venta', 196);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, nodo) VALUES
  (1, 700, 196, true, true, 1), (2, 324, 196, true, false, 1), (3, 325, 196, true, false, 1);
-- The ticket's subtype (cash) and its one concept, the total; a sale's new ticket is "facturado" (34), a
-- temporal one "temporal" (84), a pending one "pendiente" (71).
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (1, 'CONTADO', 'Contado', 196, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (1, 1, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, false);
INSERT INTO estado_valor (id, nombre, descripcion) VALUES
  (34, 'FACTURADO', 'Facturado'), (71, 'PENDIENTE', 'Pendiente'), (84, 'TEMPORAL', 'Temporal');
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (1, 700, 1, NULL, 34), (2, 324, 1, NULL, 84), (3, 325, 1, NULL, 71);
-- Cash (billete, kind 3, a Billete), the payment a sale takes by default: its subtype (pesos), its amount,
-- and its state once the sale takes it, "cobrado" (17).
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (12, 'EFECTIVO', 'Efectivo');
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES (141, 'EFECTIVO', '141', 1, 12, 1);
INSERT INTO efectivo (id) VALUES (141);
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (3, 'BILLETE', 'Efectivo', 3);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (1, 3, 12, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (2, 'PESOS', 'Pesos', 3, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (2, 2, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, nodo) VALUES
  (4, 700, 3, false, false, 1), (5, 324, 3, false, false, 1), (6, 325, 3, false, false, 1);
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (17, 'COBRADO', 'Cobrado');
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4, 700, 2, NULL, 17), (5, 324, 2, NULL, 84), (6, 325, 2, NULL, 71);

-- Settings the ventas perspective reads when it opens: the card web service's timeout (ms), as its
-- client's default.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (101, 'TARJETA_WS_TIMEOUT', 'Tiempo de espera del servicio de tarjetas (ms)', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES
  (101, 101, 1, '25000');

-- ================================================================ fiscal printer (#21)
-- The fiscal printer of PUESTO 1: a Hasar P-441 (its driver, ControladorFiscalHasarP441, is chosen by
-- the kind's id, 307; the code H4 makes the device fiscal) on the serial port /dev/ttyS0, which prints
-- the kinds of the fiscal sale documents, tickets (1) and ticket invoices (2). Without the printer the
-- stand-in of com.taliter.fiscal takes its commands (./pos.sh spool -Dcom.brinovik.ftpos.spool.dispositivo=903).
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (1, 'TICKET', 'Ticket'), (2, 'TICKET_FACTURA', 'Ticket factura');
INSERT INTO tipo_dispositivo (id, nombre, descripcion, codigo, constante)
  VALUES (307, 'HASAR_P441', 'Impresora fiscal Hasar P-441', 'H4', 'HASAR_P441');
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (903, 'IMPRESORA FISCAL', '903', 1, 34, 1);
INSERT INTO dispositivo (id, tipo_dispositivo, puerto, estado_dispositivo, puesto_venta, modo_impresion)
  VALUES (903, 307, '/dev/ttyS0', 1, 2, 1);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (903, 903, 2, 1), (904, 903, 2, 2);
