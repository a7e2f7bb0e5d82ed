-- First-install data of the POS database (after schema.sql): the node CASA_CENTRAL that the
-- -Dkey names, a free sale point for the first machine that logs in, the user ADMIN (password
-- 1234) with the ventas perspective and the actions it checks, and the settings the start reads.

INSERT INTO estado (id, nombre, descripcion) VALUES
  (1, 'ACTIVO', 'Activo'), (2, 'BAJA', 'Baja'), (3, 'INACTIVO', 'Inactivo');

INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES
  (13, 'PUESTO_VENTA', 'Puesto de venta'), (19, 'CAJA', 'Caja'), (26, 'NODO', 'Nodo'),
  (43, 'DEPOSITO', 'Depósito');

-- The nodes, each with its commercial entity under the same id: node 1 is the central back office (FTW),
-- whose data (settings, prices, kinds) holds for the nodes below it; the branch CASA_CENTRAL (10) below it is
-- the node the -Dkey names, where the sales are made (the code rejects values of node 1).
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion)
  VALUES (1, 'FTW', 'FTW', '000', '000', 'Administración central', 0, 1, 26, 1);
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion)
  VALUES (10, 'CASA_CENTRAL', 'CASA CENTRAL', '000.001', '000.001', 'Casa central', 1, 1, 26, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (1, 'FTW', 'FTW', '000', 1, 26, 1), (10, 'CASA_CENTRAL', 'CASA CENTRAL', '001', 1, 26, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (1, 'ADMINISTRACION CENTRAL'), (10, 'CASA CENTRAL');

-- A sale point without a machine: the first login on a machine registers it there.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (2, 'PUESTO 1', '1', 1, 13, 10);
INSERT INTO puesto_venta (id, codigo_tipo_puesto) VALUES (2, 'V');

ALTER SEQUENCE entidad_sq RESTART WITH 1001;

-- Security: the user ADMIN of CASA_CENTRAL; clave is the password in upper case as
-- UsuarioManagerImpl.encriptarClave stores it.
INSERT INTO seg_estado (estado, descripcion) VALUES (1, 'ACTIVO'), (2, 'INACTIVO');
INSERT INTO seg_usuario (usuario, alias, clave, descripcion, estado, nodo_creacion)
  VALUES (1, 'ADMIN', '3402348-4783283', 'Administrador', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (1, 1, 10);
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

-- Settings read at start: the oldest build allowed (yyyyMMddhhmm) and how actions are confirmed (1: as
-- the user logged in).
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (1, 'VERSION_MINIMA_TYS', 'Versión mínima del punto de venta', 1, false, NULL),
  (2, 'VERSIONES_INESTABLES_TYS', 'Versiones inestables del punto de venta', 1, true, ','),
  (3, 'ACCION_AL_CONFIRMAR', 'Acción al confirmar', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES
  (1, 1, 1, '201901010000'),
  (2, 3, 1, '1');
ALTER SEQUENCE parametro_sq RESTART WITH 1001;

-- This server for SymmetricDS: node 1, range id 1, the place of CASA_CENTRAL in the node tree.
INSERT INTO sym_node_identity (node_id) VALUES ('1');
INSERT INTO node_id_external_id (sym_node_id, id_interno, codigo_jerarquico, servidor, sync_enabled, is_me, node_group_id)
  VALUES ('1', 1, '000.001', 'localhost', 1, true, 'POS');

-- ================================================================ print spool (#17)
-- The user the spool service works as (-Dcom.brinovik.ftpos.spool.username=901), how long printed
-- jobs stay, and the devices of PUESTO 1: ARCHIVO saves what it prints in /tmp/ftpos-impresiones
-- (reports, kind 7), IMPRESORA prints on a printer that this machine lacks (listings, kind 5). The
-- text reports of purchasing (RPT_RECLAMOS_TXT, RPT_PEDIDO_SUGERIDO) print as those kinds.
INSERT INTO seg_usuario (usuario, alias, descripcion, estado, nodo_creacion)
  VALUES (901, 'SPOOL', 'Servicio de impresión', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (901, 901, 10);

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
-- The ticket's subtype (cash) and its one concept, the total; a sale's new ticket is "ingresado" (4: the
-- fiscal printer then numbers it), a temporal one "temporal" (84), a pending one "pendiente" (71).
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (1, 'CONTADO', 'Contado', 196, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (1, 1, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, false);
INSERT INTO estado_valor (id, nombre, descripcion) VALUES
  (4, 'INGRESADO', 'Ingresado'), (34, 'FACTURADO', 'Facturado'), (71, 'PENDIENTE', 'Pendiente'), (84, 'TEMPORAL', 'Temporal');
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (1, 700, 1, NULL, 4), (2, 324, 1, NULL, 84), (3, 325, 1, NULL, 71);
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

-- ================================================================ a sale (#21)
-- What a sale of PUESTO 1 reads: its deposit, the products with their groups, codes, IVA rates, prices and
-- stock there, the default customer ("consumidor final") and a customer with a CUIT.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES (3, 'DEPOSITO 1', '3', 1, 43, 1);
INSERT INTO deposito (id, visible) VALUES (3, 1);
UPDATE puesto_venta SET deposito = 3 WHERE id = 2;
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (1, 1, 1, true), (3, 3, 10, true), (10, 10, 10, true), (141, 141, 1, true);
-- PUESTO 1's cash register (caja 4) and issuing center (centro de emisión 5, point of sale 0001), a fiscal
-- controller (C): the fiscal printer numbers its vouchers.
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (14, 'CENTRO_EMISION', 'Centro de emisión');
INSERT INTO tipo_centro_emision (id, nombre, descripcion) VALUES
  (1, 'M', 'Manual'), (2, 'C', 'Controladora fiscal'), (3, 'R', 'Registradora'), (4, 'E', 'Electrónica'),
  (5, 'A', 'Electrónica anticipada');
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (4, 'CAJA 1', '4', 1, 19, 10), (5, 'PUNTO DE VENTA 0001', '0001', 1, 14, 10);
INSERT INTO caja (id, codigo_tipo_caja, usa_control) VALUES (4, 'V', false);
INSERT INTO centro_emision (id, tipo_centro_emision) VALUES (5, 2);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (4, 4, 10, true), (5, 5, 10, true);
UPDATE puesto_venta SET caja = 4, centro_emision = 5 WHERE id = 2;

INSERT INTO situacion_iva (id, nombre, descripcion, codigo_externo) VALUES
  (1, 'I', 'Responsable inscripto', 'I'), (2, 'N', 'Responsable no inscripto', 'N'), (3, 'C', 'Consumidor final', 'C'),
  (4, 'E', 'Exento', 'E'), (5, 'M', 'Monotributista', 'M'), (6, 'A', 'IVA no alcanzado', 'A'), (0, 'S', 'Sin asignar', 'S');
-- The pharmacy (its nodes' commercial entity) is a responsable inscripto, so it may issue invoices A.
UPDATE entidad_comercial SET cuit = '30710000006', situacion_iva = 1 WHERE id IN (1, 10);

-- Customers: the default one (the customer manager's idEntidadDefault, 111; code 99999, the one a fiscal
-- ticket names no customer for) and one with a CUIT, of the customers' group PARTICULARES (113).
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (11, 'CLIENTE', 'Cliente'), (22, 'ENTIDAD_AGRUPADORA', 'Entidad agrupadora');
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (111, 'CONSUMIDOR FINAL', 'CONSUMIDOR FINAL', '99999', 1, 11, 1),
  (112, 'FARMACIA DEL CENTRO SRL', 'FARMACIA DEL CENTRO', '112', 1, 11, 1),
  (113, 'PARTICULARES', 'PARTICULARES', '113', 1, 22, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES
  (111, 'CONSUMIDOR FINAL', NULL, 3), (112, 'FARMACIA DEL CENTRO SRL', '30712345671', 1), (113, 'PARTICULARES', NULL, 3);
INSERT INTO entidad_agrupadora (id) VALUES (113);
INSERT INTO cliente (id, apellido, fecha_alta, entidad_agrupadora) VALUES
  (111, 'CONSUMIDOR FINAL', now(), NULL), (112, 'FARMACIA DEL CENTRO SRL', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (111, 111, 1, true), (112, 112, 1, true), (113, 113, 1, true);
-- A ticket is to a customer.
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (2, 196, 11, 1);

-- IVA rates, kinds of code and of group (each kind's discriminador its own id: the Grupo subclass of its groups).
INSERT INTO tipo_alicuota_iva (id, nombre, descripcion, alicuota) VALUES
  (1, 'EXENTO', 'Exento', 0), (2, 'IVA 21%', 'IVA 21%', 21), (3, 'IVA 10.5%', 'IVA 10,5%', 10.5);
-- The IVA rate each kind of rate has at CASA_CENTRAL.
INSERT INTO nodo_por_tipo_alicuota_iva (id, nodo, tipo_alicuota_iva, alicuota) VALUES (1, 1, 1, 0), (2, 1, 2, 21), (3, 1, 3, 10.5);
INSERT INTO tipo_codigo (id, nombre, descripcion, multiple) VALUES
  (1, 'BARRAS', 'Código de barras', true), (2, 'TROQUEL', 'Troquel', false), (3, 'ALFABETA', 'Alfabeta', false);
INSERT INTO tipo_grupo (id, nombre, descripcion, discriminador, unico, obligatorio, orden, estado) VALUES
  (1, 'ALICUOTA IVA', 'Alícuota de IVA', 1, true, false, 1, 1), (2, 'RUBRO', 'Rubro', 2, true, true, 2, 1),
  (3, 'LABORATORIO', 'Laboratorio', 3, true, false, 3, 1), (8, 'DROGA PRESENTACION', 'Droga y presentación', 8, true, false, 8, 1),
  (9, 'DROGA', 'Droga', 9, true, false, 9, 1);
INSERT INTO grupo (id, tipo_grupo, nombre, codigo, estado, nodo_creacion) VALUES
  (1, 2, 'MEDICAMENTOS', '01', 1, 1), (2, 2, 'PERFUMERIA', '02', 1, 1),
  (3, 3, 'LABORATORIO DEL PLATA', '01', 1, 1), (4, 9, 'IBUPROFENO', '01', 1, 1), (5, 9, 'PARACETAMOL', '02', 1, 1);
INSERT INTO nodo_por_grupo (id, grupo, nodo, habilitado) VALUES (1, 1, 1, true), (2, 2, 1, true), (3, 3, 1, true), (4, 4, 1, true), (5, 5, 1, true);

-- Products, their barcodes and groups, sold at CASA_CENTRAL at these prices.
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, tipo_producto, tipo_alicuota_iva, estado, nodo_creacion, fecha_actualizacion) VALUES
  (1, 'IBUPROFENO 400 MG X 10 COMP', 'IBUPROFENO 400', 'Ibuprofeno 400 mg, 10 comprimidos', '7790001', 1, 2, 1, 1, now()),
  (2, 'PARACETAMOL 500 MG X 20 COMP', 'PARACETAMOL 500', 'Paracetamol 500 mg, 20 comprimidos', '7790002', 1, 2, 1, 1, now()),
  (3, 'ALCOHOL EN GEL 250 ML', 'ALCOHOL GEL', 'Alcohol en gel, 250 ml', '7790003', 1, 2, 1, 1, now());
INSERT INTO producto_codigo (id, producto, codigo, tipo_codigo, habilitado, nodo) VALUES
  (1, 1, '7790001', 1, true, 1), (2, 2, '7790002', 1, true, 1), (3, 3, '7790003', 1, true, 1);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES
  (1, 1, 1, 1), (2, 3, 1, 1), (3, 4, 1, 1), (4, 1, 2, 1), (5, 3, 2, 1), (6, 5, 2, 1), (7, 2, 3, 1);
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES
  (1, 1, 1, true, true), (2, 2, 1, true, true), (3, 3, 1, true, true);
INSERT INTO nodo_por_producto_precio (id, producto, nodo, precio_venta, precio_costo, fecha_vigencia, fecha_actualizacion) VALUES
  (1, 1, 1, 1500.00, 900.00, now() - interval '1 day', now()),
  (2, 2, 1, 980.50, 600.00, now() - interval '1 day', now()),
  (3, 3, 1, 2300.00, 1400.00, now() - interval '1 day', now());
-- The concepts a ticket's amounts are (the total its principal), each computed by its JXPath script on the
-- voucher: its items' totals (IVA included); cash takes its amount as given.
INSERT INTO concepto (id, nombre, descripcion) VALUES
  (1, 'MONTO', 'Monto'), (500, 'TOTAL_BRUTO', 'Total'), (503, 'TOTAL_BRUTO_EXENTO', 'Total exento'),
  (541, 'TOTAL_BRUTO_GRAVADO_POS', 'Total gravado'), (512, 'IVA_21', 'IVA 21%');
UPDATE subtipo_valor_cpto SET concepto = 500, script_calculo = 'sum(itemsValor/total)' WHERE id = 1;
UPDATE subtipo_valor_cpto SET concepto = 1 WHERE id = 2;
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (3, 1, 541, 'GRAVADO', 'Total gravado', 2, 2, 1, false, false, false, false, false, 'sum(itemsValor[alicuota > 0]/total)'),
  (4, 1, 503, 'EXENTO', 'Total exento', 3, 3, 1, false, false, false, false, false, 'sum(itemsValor[alicuota = 0]/total)'),
  (5, 1, 512, 'IVA 21%', 'IVA 21%', 4, 4, 1, false, false, false, false, false, 'sum(itemsValor[alicuota = 21]/total) * 21 div 121');
-- The agreements a sale's items are checked against (kind of value 211: Convenio and its items).
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES (211, 'CONVENIO', 'Convenio', 211, 211);
-- Mileage vouchers (bono, kind 1), which a sale offers when its kind of operation takes them.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (1, 'BONO', 'Bono', 1);
-- The branch transfer (255), which a confirmation checks the operation against.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (255, 'EMITIR_TRANSFERENCIA_SUCURSAL', 'Transferencia a sucursal', 'GEN', 255);
-- Vouchers for goods owed (vale, kind 218), which a confirmation checks the sale for.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (218, 'VALE_POS', 'Vale', 0);
-- How each kind of value moves stock and balances in its operation ("=" not at all): the ticket of a
-- confirmed sale (700) takes its items out of stock.
UPDATE tipo_opera_valor SET modificastock = '=', modifica_saldo = '=';
UPDATE tipo_opera_valor SET modificastock = '-' WHERE tipo_operacion = 700 AND tipo_valor = 196;
-- The vouchers that go to the sales VAT book (the configuration kind 903; 902 purchases, 113 withholdings
-- and perceptions): the ticket.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (902, 'CFG_LIBRO_IVA_COMPRA', 'Libro IVA compras', 'V', 0), (903, 'CFG_LIBRO_IVA_VENTA', 'Libro IVA ventas', 'V', 0),
  (113, 'CFG_LIBRO_RET_PER', 'Libro de retenciones y percepciones', 'V', 0);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (7, 903, 196, true, false, '=', '=', 1);
-- Accounting: the year and its open periods (accounting, 1, and VAT, 2) from the start of this one, the
-- accounts, and the entry a ticket sale books: cash to the debit, the net sale and its IVA to the credit.
INSERT INTO ejercicio (id, nombre, denominacion, fecha_desde, orden, cerrado, numero_asiento, nodo_creacion) VALUES
  (1, 'EJERCICIO', 'Ejercicio en curso', date_trunc('year', now()), 1, false, 0, 1);
INSERT INTO periodo (id, discriminador, fecha_desde, descripcion, orden, cerrado, ejercicio, nodo, nodo_creacion) VALUES
  (1, 1, date_trunc('year', now()), 'Período contable', 1, false, 1, 1, 1),
  (2, 2, date_trunc('year', now()), 'Período de IVA', 1, false, 1, 1, 1);
INSERT INTO cuenta (id, nombre, codigo, imputable, nodo, nodo_creacion) VALUES
  (1, 'CAJA', '1.1.01', true, 1, 1), (2, 'VENTAS', '4.1.01', true, 1, 1), (3, 'IVA DEBITO FISCAL', '2.1.03', true, 1, 1);
INSERT INTO concepto (id, nombre, descripcion) VALUES (504, 'TOTAL_NETO_GRAVADO', 'Neto gravado'), (505, 'TOTAL_NETO_NO_GRAVADO', 'Neto no gravado');
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (6, 1, 504, 'NETO GRAVADO', 'Neto gravado', 5, 5, 1, false, false, false, false, false, 'sum(itemsValor[alicuota > 0]/total) * 100 div 121'),
  (7, 1, 505, 'NETO NO GRAVADO', 'Neto no gravado', 6, 6, 1, false, false, false, false, false, 'sum(itemsValor[alicuota = 0]/total)');
INSERT INTO asiento_modelo (id, nombre, por_comprobante, nodo, nodo_creacion) VALUES (1, 'VENTA CON TICKET', false, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (1, 1, 1, 2, 2, true, 100, false, 1), (2, 1, 2, 6, 1, false, 100, false, 1), (3, 1, 2, 7, 1, false, 100, false, 1),
  (4, 1, 3, 5, 1, false, 100, false, 1);
INSERT INTO tipo_oper_entidad (id, asiento_modelo, tipo_operacion) VALUES (1, 1, 700);
-- The other configuration kinds of operation the sale reads (each lists, by its tipo_opera_valor, the kinds
-- of value it holds; most hold none yet): the sales vouchers (617) are the ticket's. And the preparation
-- coupons (kind of value 270), which a confirmation checks the sale for.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (173, 'CFG_ARMAR_REPOSICION_CONTINUA', 'Reposición continua', 'V', 0),
  (307, 'CFG_RECLAMOS_DEVOLUCIONES_Y_RETIROS', 'Reclamos, devoluciones y retiros', 'V', 0),
  (323, 'CFG_COMPROBANTES_DE_CAJA', 'Comprobantes de caja', 'V', 0),
  (413, 'CFG_GENERAR_EVENTO_PREPARACION', 'Eventos de preparación', 'V', 0),
  (567, 'CFG_COMPROBANTES_MODULO_CAJA', 'Comprobantes del módulo de caja', 'V', 0),
  (570, 'CFG_ESTADOS_A_DESCARTAR', 'Estados a descartar', 'V', 0),
  (597, 'CFG_GENERAR_EVENTO_DEVOLUCION', 'Eventos de devolución', 'V', 0),
  (598, 'CFG_STOCK_RESERVADO', 'Stock reservado', 'V', 0),
  (603, 'CFG_STOCK_RESERVADO_PRESUPUESTO', 'Stock reservado por presupuestos', 'V', 0),
  (613, 'CFG_TIPO_DE_VALORES_PENDIENTES_DE_ENTREGA', 'Valores pendientes de entrega', 'V', 0),
  (615, 'CFG_STOCK_PEDIDOS_PENDIENTE_RECEPCION', 'Pedidos pendientes de recepción', 'V', 0),
  (616, 'CFG_STOCK_PEDIDOS_ACTIVOS', 'Pedidos activos', 'V', 0),
  (617, 'CFG_COMPROBANTES_VENTA', 'Comprobantes de venta', 'V', 0),
  (618, 'CFG_COMPROBANTES_TX', 'Comprobantes de transferencia', 'V', 0);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (8, 617, 196, true, false, '=', '=', 1);
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (270, 'PREPARACION', 'Cupón de preparación', 0);
-- The configuration kind of operation 319: the kinds of value it takes (none here) are validated online.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES (319, 'CFG_VALIDA_ONLINE', 'Valores que se validan en línea', 'V', 0);
-- Prices are those the central node (FTW, 1) gives: without this setting a price of node 1 is left out. A
-- sale may be to no customer in particular (the default one, "consumidor final").
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (102, 'USA_PRECIOS_FTW', 'Usa los precios del nodo central', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (102, 102, 1, 'true');
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (103, 'PERMITE_VENDER_SIN_SELECCIONAR_CLIENTE', 'Permite vender sin seleccionar cliente', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (103, 103, 1, 'true');
-- Their stock in PUESTO 1's deposit: the last movement of each (actual) leaves stockactual.
INSERT INTO stock (id, producto, fecha, costo, precio_venta, stock, stockactual, actual, deposito, nodo, nodo_creacion) VALUES
  (1, 1, now() - interval '1 day', 900.00, 1500.00, 50, 50, true, 3, 10, 10),
  (2, 2, now() - interval '1 day', 600.00, 980.50, 30, 30, true, 3, 10, 10),
  (3, 3, now() - interval '1 day', 1400.00, 2300.00, 20, 20, true, 3, 10, 10);
SELECT setval('producto_sq', 1000);
SELECT setval('producto_codigo_sq', 1000);
SELECT setval('grupo_sq', 1000);
SELECT setval('grupo_producto_sq', 1000);
SELECT setval('nodo_por_producto_sq', 1000);
SELECT setval('nodo_por_producto_precio_sq', 1000);
SELECT setval('stock_sq', 1000);
SELECT setval('nodo_por_grupo_sq', 1000);
SELECT setval('nodo_por_entidad_sq', 1000);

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
-- How a confirmed ticket prints (#21): the ticket (the kind of value 196 of operation 700) as a fiscal
-- ticket (print kind 1) on the sale point's device for it, which numbers it (AUTONUMERA): until printed the
-- ticket carries the default number.
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES (1, 1, 1, 1, 1, false);
INSERT INTO tipo_valor_tipo_dispositivo (id, tipo_valor, tipo_dispositivo, clave, valor) VALUES (1, 196, 307, 'AUTONUMERA', 'true');

-- ================================================================ an invoice (#21)
-- A sale to a customer who is a responsable inscripto (or exento) becomes a sale with invoice (701; kept as
-- temporal 326 or pending 327): its voucher is a sales invoice (kind of value 197, its class FacturaVenta),
-- with the ticket's concepts, the same cash payment, printed and numbered by the fiscal printer as a ticket
-- invoice (print kind 2), in the sales VAT book, booked as the ticket is.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (701, 'VENTA_CON_FACTURA_POS', 'POS - Venta con factura', 'GEN', 701),
  (326, 'VENTA_CON_FACTURA_TEMPORAL', 'POS - Venta con factura temporal', 'GEN', 326),
  (327, 'VENTA_CON_FACTURA_PENDIENTE', 'POS - Venta con factura pendiente', 'GEN', 327);
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (197, 'FACTURA_DE_VENTA_POS', 'Factura de venta', 197, 197);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (3, 197, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (3, 'CONTADO', 'Contado', 197, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 10, 3, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (11, 701, 197, true, true, '-', '=', 1), (12, 326, 197, true, false, '=', '=', 1), (13, 327, 197, true, false, '=', '=', 1),
  (14, 701, 3, false, false, '=', '=', 1), (15, 326, 3, false, false, '=', '=', 1), (16, 327, 3, false, false, '=', '=', 1),
  (17, 903, 197, true, false, '=', '=', 1), (18, 617, 197, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (11, 701, 3, NULL, 4), (12, 326, 3, NULL, 84), (13, 327, 3, NULL, 71),
  (14, 701, 2, NULL, 17), (15, 326, 2, NULL, 84), (16, 327, 2, NULL, 71);
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES (2, 1, 2, 11, 1, false);
INSERT INTO tipo_valor_tipo_dispositivo (id, tipo_valor, tipo_dispositivo, clave, valor) VALUES (2, 197, 307, 'AUTONUMERA', 'true');
INSERT INTO asiento_modelo (id, nombre, por_comprobante, nodo, nodo_creacion) VALUES (2, 'VENTA CON FACTURA', false, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (5, 2, 1, 2, 2, true, 100, false, 1), (6, 2, 2, 16, 3, false, 100, false, 1), (7, 2, 2, 17, 3, false, 100, false, 1),
  (8, 2, 3, 15, 3, false, 100, false, 1);
INSERT INTO tipo_oper_entidad (id, asiento_modelo, tipo_operacion) VALUES (2, 2, 701);

-- ================================================================ the stock perspective (#26)
-- The operations of the stock perspective (Constants.OperacionStock), which F3 offers: stock adjustment (277),
-- inventory (279), inventory differences (285), internal budget between deposits (571), receiving the movements
-- of other deposits (579) and the query of movements (590).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (277, 'ARMAR_AJUSTE_DE_STOCK', 'Ajuste de stock', 'GEN', 0),
  (279, 'INVENTARIO', 'Inventario', 'GEN', 0),
  (285, 'DIFERENCIAS_DE_INVENTARIO', 'Diferencias de inventario', 'GEN', 0),
  (571, 'PRESUPUESTO_INTERNO', 'Presupuesto interno', 'GEN', 0),
  (579, 'RECIBIR_MOVIMIENTOS_DEPOSITOS', 'Recibir movimientos de depósitos', 'GEN', 0),
  (590, 'CONSULTA_MULTIPLE_MOVIMIENTOS', 'Consulta múltiple de movimientos', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
-- ADMIN's group may open the perspective (Alt+S) and each of its operations (OperacionStock.getSegKey).
INSERT INTO seg_accion (accion, alias)
  SELECT v.accion, v.alias FROM (VALUES
    (4001, 'TIPO_OPERACION_277'), (4002, 'TIPO_OPERACION_279'), (4003, 'TIPO_OPERACION_285'),
    (4004, 'TIPO_OPERACION_571'), (4005, 'TIPO_OPERACION_579'), (4006, 'TIPO_OPERACION_590')) AS v (accion, alias)
   WHERE NOT EXISTS (SELECT 1 FROM seg_accion a WHERE a.alias = v.alias);
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 4100 + row_number() OVER (ORDER BY a.accion), 1, a.accion, 1 FROM seg_accion a
   WHERE (a.alias = 'COM.BRINOVIK.FTPOS.PLUGIN.STOCK.PERSPECTIVESTOCK' OR a.alias IN ('TIPO_OPERACION_277', 'TIPO_OPERACION_279',
          'TIPO_OPERACION_285', 'TIPO_OPERACION_571', 'TIPO_OPERACION_579', 'TIPO_OPERACION_590'))
     AND NOT EXISTS (SELECT 1 FROM seg_grupo_accion_permiso p WHERE p.grupo = 1 AND p.accion = a.accion);
-- The pharmacy keeps its stock in several deposits (USO_MULTIPLES_DEPOSITOS): PUESTO 1's (DEPOSITO 1, code 3)
-- and DEPOSITO 2 (code 2), both of CASA_CENTRAL. Two products of this section have stock in both.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador)
  SELECT 4001, 'USO_MULTIPLES_DEPOSITOS', 'Usa múltiples depósitos', 1, false, NULL
   WHERE NOT EXISTS (SELECT 1 FROM tipo_parametro WHERE clave = 'USO_MULTIPLES_DEPOSITOS');
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT 4001, id, 1, 'true' FROM tipo_parametro WHERE clave = 'USO_MULTIPLES_DEPOSITOS';
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (4001, 'DEPOSITO 2', 'DEPOSITO 2', '2', 1, 43, 1);
INSERT INTO deposito (id, visible) VALUES (4001, 1);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (4001, 4001, 10, true);
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, codigo_externo, tipo_producto, tipo_alicuota_iva, estado, nodo_creacion, fecha_actualizacion) VALUES
  (4001, 'AMOXICILINA 500 MG X 16 CAPS', 'AMOXICILINA 500', 'Amoxicilina 500 mg, 16 cápsulas', '7794001', '4001', 1, 2, 1, 1, now()),
  (4002, 'ASPIRINA 100 MG X 30 COMP', 'ASPIRINA 100', 'Ácido acetilsalicílico 100 mg, 30 comprimidos', '7794002', '4002', 1, 2, 1, 1, now());
INSERT INTO producto_codigo (id, producto, codigo, tipo_codigo, habilitado, nodo) VALUES
  (4001, 4001, '7794001', 1, true, 1), (4002, 4002, '7794002', 1, true, 1);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES (4001, 1, 4001, 1), (4002, 3, 4001, 1), (4003, 1, 4002, 1), (4004, 3, 4002, 1);
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES
  (4001, 4001, 1, true, true), (4002, 4002, 1, true, true);
INSERT INTO nodo_por_producto_precio (id, producto, nodo, precio_venta, precio_costo, fecha_vigencia, fecha_actualizacion) VALUES
  (4001, 4001, 1, 3200.00, 2000.00, now() - interval '1 day', now()),
  (4002, 4002, 1, 1250.00, 700.00, now() - interval '1 day', now());
INSERT INTO stock (id, producto, fecha, costo, precio_venta, stock, stockactual, actual, deposito, nodo, nodo_creacion) VALUES
  (4001, 4001, now() - interval '1 day', 2000.00, 3200.00, 40, 40, true, 3, 10, 10),
  (4002, 4002, now() - interval '1 day', 700.00, 1250.00, 25, 25, true, 3, 10, 10),
  (4003, 4001, now() - interval '1 day', 2000.00, 3200.00, 12, 12, true, 2, 10, 10),
  (4004, 4002, now() - interval '1 day', 700.00, 1250.00, 8, 8, true, 2, 10, 10);

-- Stock adjustment (job 19): an adjustment (voucher of kind 201, "ingresado" while it is built, 277) holds a
-- value per reason (the subtypes of 202 adds, 203 takes away, 204 leaves as is; the "(+)" or "(-)" of the kind's
-- description is what the items' Saldo adds or takes away, #42); confirming it (278) moves the stock of the
-- adjustment's deposit by each reason's items and leaves the adjustment "confirmado" (80).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (278, 'CONFIRMAR_AJUSTE_DE_STOCK', 'Confirmar ajuste de stock', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (201, 'COMP_DE_AJUSTE_DE_STOCK', 'Ajuste de stock', 0), (202, 'AJUSTE_DE_STOCK_SUMA', 'Ajuste de stock (+)', 0),
  (203, 'AJUSTE_DE_STOCK_RESTA', 'Ajuste de stock (-)', 0), (204, 'AJUSTE_DE_STOCK_IGUAL', 'Ajuste de stock: sin cambio', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (80, 'CONFIRMADO', 'Confirmado'), (20, 'ANULADO', 'Anulado')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (4001, 'AJUSTE', 'Ajuste de stock', 201, 1, false, true),
  (4002, 'SOBRANTE', 'Aumento por sobrante', 202, 1, false, true),
  (344, 'ROTURA', 'Disminución por rotura', 203, 1, false, true),
  (345, 'VENCIMIENTO', 'Disminución por vencimiento', 203, 1, false, true),
  (346, 'CONTROL', 'Control de inventario', 204, 1, false, true)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (4001, 277, 201, true, false, '=', '=', 1), (4002, 277, 202, false, false, '=', '=', 1),
  (4003, 277, 203, false, false, '=', '=', 1), (4004, 277, 204, false, false, '=', '=', 1),
  (4005, 278, 201, true, false, '=', '=', 1), (4006, 278, 202, false, false, '+', '=', 1),
  (4007, 278, 203, false, false, '-', '=', 1), (4008, 278, 204, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4001, 277, 4001, NULL, 4), (4002, 277, 4002, NULL, 4), (4003, 277, 344, NULL, 4), (4004, 277, 345, NULL, 4),
  (4005, 277, 346, NULL, 4), (4006, 278, 4001, NULL, 80), (4007, 278, 4002, NULL, 80), (4008, 278, 344, NULL, 80),
  (4009, 278, 345, NULL, 80), (4010, 278, 346, NULL, 80);
-- An adjustment and its reasons' values belong to the deposit whose stock they move.
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES
  (4001, 201, 43, 1), (4002, 202, 43, 1), (4003, 203, 43, 1), (4004, 204, 43, 1);
-- An adjustment saved for later (Ctrl+F10, 277) stays "ingresado" and is confirmed from that state.
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4011, 277, 4001, 4, 4), (4012, 277, 4002, 4, 4), (4013, 277, 344, 4, 4), (4014, 277, 345, 4, 4), (4015, 277, 346, 4, 4),
  (4016, 278, 4001, 4, 80), (4017, 278, 4002, 4, 80), (4018, 278, 344, 4, 80), (4019, 278, 345, 4, 80), (4020, 278, 346, 4, 80);

-- Physical inventory count (job 20): an inventory (voucher of kind 209, of a deposit) is counted and saved
-- ("ingresado", 279); Ctrl+R replaces the stock by the count (282), Ctrl+S adds the count (280), Ctrl+0 sets it to
-- zero (284): each puts the differences in values of the kinds that add (206), take away (207) or leave as is
-- (208), of the node, and confirms the inventory; Ctrl+D (281) leaves it "pendiente de resolución" (81) for the
-- differences control (job 22). The operations' values are "activo" (67) or "confirmado" (80).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (280, 'CONFIRMAR_SUMA_DE_STOCK', 'Confirmar suma de stock', 'GEN', 0),
  (281, 'CONFIRMAR_CONTROL_DE_DIFERENCIAS', 'Confirmar control de diferencias', 'GEN', 0),
  (282, 'CONFIRMAR_REEMPLAZO_DE_INVENTARIO', 'Confirmar reemplazo de inventario', 'GEN', 0),
  (284, 'CONFIRMAR_STOCK_A_CERO', 'Confirmar stock a cero', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (209, 'COMP_DE_CARGA_DE_INVENTARIO', 'Inventario', 0), (206, 'CARGA_DE_INVENTARIO_SUMA', 'Inventario: suma', 0),
  (207, 'CARGA_DE_INVENTARIO_RESTA', 'Inventario: resta', 0), (208, 'CARGA_DE_INVENTARIO_IGUAL', 'Inventario: sin cambio', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (67, 'ACTIVO', 'Activo'), (81, 'PENDIENTE_RESOL', 'Pendiente de resolución')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (4003, 'INVENTARIO', 'Inventario', 209, 1, false, true), (4004, 'SUMA', 'Inventario: suma', 206, 1, false, true),
  (4005, 'RESTA', 'Inventario: resta', 207, 1, false, true), (4006, 'IGUAL', 'Inventario: sin cambio', 208, 1, false, true);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES
  (4005, 209, 43, 1), (4006, 209, 26, 1), (4007, 206, 26, 1), (4008, 207, 26, 1), (4009, 208, 26, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (4009, 279, 209, true, false, '=', '=', 1), (4010, 281, 209, true, false, '=', '=', 1),
  (4011, 280, 209, true, false, '=', '=', 1), (4012, 280, 206, false, false, '+', '=', 1),
  (4013, 282, 209, true, false, '=', '=', 1), (4014, 282, 206, false, false, '+', '=', 1),
  (4015, 282, 207, false, false, '-', '=', 1), (4016, 282, 208, false, false, '=', '=', 1),
  (4017, 284, 209, true, false, '=', '=', 1), (4018, 284, 206, false, false, '+', '=', 1),
  (4019, 284, 207, false, false, '-', '=', 1), (4020, 284, 208, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4021, 279, 4003, NULL, 4), (4022, 279, 4003, 4, 4), (4023, 281, 4003, NULL, 81), (4024, 281, 4003, 4, 81),
  (4025, 280, 4003, NULL, 80), (4026, 280, 4003, 4, 80), (4027, 282, 4003, NULL, 80), (4028, 282, 4003, 4, 80),
  (4029, 284, 4003, NULL, 80), (4030, 284, 4003, 4, 80),
  (4031, 280, 4004, NULL, 80), (4032, 282, 4004, NULL, 80), (4033, 282, 4005, NULL, 80), (4034, 282, 4006, NULL, 80),
  (4035, 284, 4004, NULL, 80), (4036, 284, 4005, NULL, 80), (4037, 284, 4006, NULL, 80);

-- Import and export of an inventory (job 21): the collectors' files are in the stock bundle's folder argox/
-- (STOCKENT.DAT or INVENTOR.TXT read, STOCKSAL.DAT or MASTER.TXT and LIST.TXT written); a file of codes and
-- counts (csv) is read through the validating entity of kind of relation 48 of the node, IMPORTAR STOCK, whose
-- format is the stock csv (43): from /tmp/ftpos-inventario/ida, moved to bkp once read, its answer in rta
-- (./pos.sh makes the folders).
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (21, 'ENTE_VALIDADOR', 'Ente validador') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (48, 'IMPORTAR_STOCK', 'Importación de stock') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (43, 'IMPORTAR_STOCK_CSV', 'Stock en csv') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (4002, 'IMPORTAR STOCK', 'IMPORTAR STOCK', '4002', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (4002, 'IMPORTAR STOCK');
INSERT INTO ente_validador (id) VALUES (4002);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nodo, nodo_creacion)
  VALUES (4001, 10, 4002, 48, 10, 1);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, mensaje_ida, mensaje_bkp, mensaje_rta)
  VALUES (4002, 4002, 10, true, 43, '/tmp/ftpos-inventario/ida/', '/tmp/ftpos-inventario/bkp/', '/tmp/ftpos-inventario/rta/');

-- Inventory differences control (job 22): an inventory left "pendiente de resolución" (81) by Ctrl+D is shown
-- with a new adjustment (201) of its deposit; each item's new count against the stock goes to the values that add
-- (206), take away (207) or leave as is (208), which confirming (285) moves in the stock.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (4021, 285, 201, true, false, '=', '=', 1), (4022, 285, 206, false, false, '+', '=', 1),
  (4023, 285, 207, false, false, '-', '=', 1), (4024, 285, 208, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4038, 285, 4001, NULL, 80), (4039, 285, 4001, 81, 80), (4040, 285, 4004, NULL, 80), (4041, 285, 4005, NULL, 80),
  (4042, 285, 4006, NULL, 80);

-- Internal budget (job 23): a budget (310) of the node moves goods from an origin deposit (its entity) to a
-- destination deposit (its secondary entity); it is saved "ingresado" (571) and offered again while it is.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (310, 'PRESUPUESTO_INTERNO', 'Presupuesto interno', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (4007, 'PRESUPUESTO_INTERNO', 'Presupuesto interno', 310, 1, false, true);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (4010, 310, 26, 1), (4011, 310, 43, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (4025, 571, 310, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4043, 571, 4007, NULL, 4), (4044, 571, 4007, 4, 4);

-- Receiving the movements of other deposits (job 24): goods sent from DEPOSITO 2 to DEPOSITO 1 wait in the
-- transit deposit (code 12) as a pending entry (312, "pendiente"); receiving them (579) takes them out of transit
-- (313) and confirms the entry "recibido". The first install holds one such movement of the two products.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (4003, 'DEPOSITO EN TRANSITO', 'EN TRANSITO', '12', 1, 43, 1);
INSERT INTO deposito (id, visible) VALUES (4003, 1);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (4003, 4003, 10, true);
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (577, 'GENERAR_MOVIMIENTO_A_DEPOSITO', 'Generar movimiento a depósito', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (312, 'MOVIMIENTO_INTERNO_STOCK_INGRESO', 'Movimiento interno: ingreso', 0),
  (313, 'MOVIMIENTO_INTERNO_STOCK_EGRESO_TRANSITO', 'Movimiento interno: egreso de tránsito', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (15, 'RECIBIDO', 'Recibido') ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (4008, 'INGRESO', 'Ingreso de movimiento interno', 312, 1, false, true),
  (4009, 'EGRESO_TRANSITO', 'Egreso de tránsito', 313, 1, false, true);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (4012, 312, 43, 1), (4013, 313, 43, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (4026, 577, 312, true, false, '=', '=', 1),
  (4027, 579, 313, true, false, '-', '=', 1), (4028, 579, 312, false, false, '+', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (4045, 577, 4008, NULL, 71), (4046, 579, 4009, NULL, 15), (4047, 579, 4008, 71, 15);
INSERT INTO stock (id, producto, fecha, costo, precio_venta, stock, stockactual, actual, deposito, nodo, nodo_creacion) VALUES
  (4005, 4001, now() - interval '1 day', 2000.00, 3200.00, 4, 4, true, 12, 10, 10),
  (4006, 4002, now() - interval '1 day', 700.00, 1250.00, 2, 2, true, 12, 10, 10);
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion, fecha_creacion)
  VALUES (4001, 2, 0, 577, now() - interval '1 day', 10, 1, now() - interval '1 day');
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, entidad_secundaria, nodo_creacion, usuario_creacion,
    fecha_creacion, fecha_emision, discriminador, moneda, monto_principal, cod_jerarquico_nodo)
  VALUES (4001, '0001-00004001', 312, 4008, 71, 3, 4001, 10, 1, now() - interval '1 day', now() - interval '1 day', 0, 1, 0, '001.001');
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (4001, 4001, 4001, true, 71);
-- Its items' received counts may be typed (codigo_rta EDITA).
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, precio_unitario, nro_deposito, codigo_rta) VALUES
  (4001, '0', 4001, 4001, 2, 1, 4, 0, 12, 'EDITA'), (4002, '0', 4001, 4002, 2, 2, 2, 0, 12, 'EDITA');
-- ================================================================ spool administration (#29)
-- ADMIN's group may open the spool perspective (its action, 11).
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 9001, 1, accion, 1 FROM seg_accion WHERE alias = 'COM.BRINOVIK.FTPOS.PLUGIN.SPOOL.PERSPECTIVESPOOL'
  ON CONFLICT DO NOTHING;
-- How old (days) the pending jobs are that the perspective offers to delete when it opens.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador)
  VALUES (9001, 'DIAS_LIMPIEZA_SPOOL', 'Días que se guardan las impresiones pendientes', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (9001, 9001, 1, '30') ON CONFLICT DO NOTHING;
-- The devices of PUESTO 1 are installed at its node, CASA_CENTRAL, by ADMIN: the monitor lists a node's own.
UPDATE entidad SET nodo_creacion = 10, usuario_creacion = 1 WHERE id IN (901, 902, 903);
-- Fiscal closings from the Cierres view (jobs 147, 38): a Z (day, operation 77, its report the kind of value 52,
-- subtype 61, as the spool names them) and an X (cashier, operation 249), each a voucher of the default
-- customer that prints as a fiscal closing (print kind 4) on PUESTO 1's fiscal printer (device 903).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (77, 'ARMAR_INFORME_Z', 'Cierre de jornada (Z)', 'GEN', 77),
  (249, 'ARMAR_INFORME_X', 'Cierre de cajero (X)', 'GEN', 0) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (52, 'INFORME_Z', 'Informe Z', -11), (9010, 'INFORME_X', 'Informe X', -10) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (9001, 52, 11, 1), (9002, 9010, 11, 1) ON CONFLICT DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (61, 'INFORME_Z', 'Informe Z', 52, 1, false, true), (9010, 'INFORME_X', 'Informe X', 9010, 1, false, true) ON CONFLICT DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (9001, 77, 52, true, true, '=', '=', 1), (9002, 249, 9010, true, true, '=', '=', 1) ON CONFLICT DO NOTHING;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (9001, 77, 61, NULL, 4), (9002, 249, 9010, NULL, 4) ON CONFLICT DO NOTHING;
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (4, 'CIERRE_FISCAL', 'Cierre fiscal') ON CONFLICT DO NOTHING;
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (9001, 903, 2, 4) ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES
  (9001, 1, 4, 9001, 1, false), (9002, 1, 4, 9002, 1, false) ON CONFLICT DO NOTHING;
-- The fiscal printer's programming from the Programación view (jobs 148, 40): a request (operation 252) whose
-- voucher (kind of value 177) carries the command; it prints as a fiscal closing does, on device 903, and the
-- spool writes the printer's answer back into it.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (252, 'PROGRAMAR_CONTROLADOR_FISCAL', 'Programación del controlador fiscal', 'GEN', 0) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (177, 'PROGRAMACION', 'Programación', 0) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (9003, 177, 11, 1) ON CONFLICT DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (9177, 'PROGRAMACION', 'Programación', 177, 1, false, true) ON CONFLICT DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (9003, 252, 177, true, true, '=', '=', 1) ON CONFLICT DO NOTHING;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (9003, 252, 9177, NULL, 4) ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES
  (9003, 1, 4, 9003, 1, false) ON CONFLICT DO NOTHING;
-- Saving the assignments, rules and copies of the spool (its views' Confirmar) is the action GRABAR_SPOOL, ADMIN's.
INSERT INTO seg_accion (accion, alias) VALUES (9001, 'GRABAR_SPOOL') ON CONFLICT DO NOTHING;
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso) VALUES (9002, 1, 9001, 1) ON CONFLICT DO NOTHING;
-- Shelf price labels (jobs 34, 66): the product query's F7, format PLANTILLAETIQUETAS, sends the chosen rows to
-- the label facade; the labels print as the action RPT_GENERAR_ETIQUETAS_PRODUCTO's kind (ETIQUETAS), which PUESTO 1
-- gives to the ARCHIVO device (901, files in /tmp/ftpos-impresiones), with the templates the settings name
-- (one for plain prices, one for promotions), rendered on a voucher of kind 230.
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (9020, 'ETIQUETAS', 'Etiquetas de góndola') ON CONFLICT DO NOTHING;
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (9020, 901, 2, 9020) ON CONFLICT DO NOTHING;
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title)
  SELECT 9020, 9020, accion, 1, 10, 'Etiquetas de góndola' FROM seg_accion WHERE alias = 'RPT_GENERAR_ETIQUETAS_PRODUCTO'
  ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (230, 'IMPRESION_DE_ETIQUETAS', 'Impresión de etiquetas', 0) ON CONFLICT DO NOTHING;
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (9020, 'ETIQUETA_PRECIO', 'Etiqueta de góndola', E'<%# producto/descripcion%>\n<%# concat(''$ '', precioUnitario)%>\n\n', NULL, 1),
  (9021, 'ETIQUETA_PROMO', 'Etiqueta de góndola con promoción', E'<%# producto/descripcion%>\n<%# concat(''$ '', precioUnitario, '' OFERTA $ '', precioPromoEtiqueta)%>\n\n', NULL, 1)
  ON CONFLICT DO NOTHING;
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (9020, 'MOTOR_ETIQUETAS_PLANTILLA', 'Plantilla de las etiquetas de precios', 1, false, NULL),
  (9021, 'MOTOR_ETIQUETAS_PLANTILLA_PROMO', 'Plantilla de las etiquetas con promociones', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES
  (9020, 9020, 1, 'ETIQUETA_PRECIO'), (9021, 9021, 1, 'ETIQUETA_PROMO') ON CONFLICT DO NOTHING;

-- ================================================================ the product query, image, mail, time clock, kiosk, browser and replication perspectives (#30)
-- ADMIN's group may open each perspective (the product query Alt+R, the replication monitor Alt+Y, the mail Alt+M,
-- the kiosk Alt+A, the time clock Alt+I, the back-office web Alt+Z and the allowed sites Alt+W).
INSERT INTO seg_accion (accion, alias)
  SELECT v.accion, v.alias FROM (VALUES
    (10001, 'COM.BRINOVIK.FTPOS.PLUGIN.PRODUCTOS.PERSPECTIVECONSULTAPRODUCTOS'),
    (10002, 'COM.BRINOVIK.FTPOS.PLUGIN.SYMMETRIC.PERSPECTIVESYMMETRIC')) AS v (accion, alias)
   WHERE NOT EXISTS (SELECT 1 FROM seg_accion a WHERE a.alias = v.alias);
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 10100 + row_number() OVER (ORDER BY a.accion), 1, a.accion, 1 FROM seg_accion a
   WHERE a.alias IN ('COM.BRINOVIK.FTPOS.PLUGIN.PRODUCTOS.PERSPECTIVECONSULTAPRODUCTOS',
                     'COM.BRINOVIK.FTPOS.PLUGIN.SYMMETRIC.PERSPECTIVESYMMETRIC', 'COM.BRINOVIK.FTPOS.PLUGIN.MAIL.PERSPECTIVEMAIL',
                     'COM.BRINOVIK.FTPOS.PLUGIN.AUTOCONSULTA.PERSPECTIVEAUTOCONSULTA', 'COM.BRINOVIK.FTPOS.PLUGIN.EMPLOYEE.PERSPECTIVEEMPLOYEE',
                     'COM.BRINOVIK.FTPOS.PLUGIN.BROWSER.PERSPECTIVEZWEB', 'COM.BRINOVIK.FTPOS.PLUGIN.BROWSER.PERSPECTIVEWWW')
     AND NOT EXISTS (SELECT 1 FROM seg_grupo_accion_permiso p WHERE p.grupo = 1 AND p.accion = a.accion);
-- The kinds of group a product's sheet reads (its origin, 6, and its sale ethics, 7, ProductoManager) and the
-- kind that the product browser ("Asistente") lists as its tree when a sale point names none (10,
-- GrupoDeProductosManager.getTipoGrupoPuestoVenta): its roots have three-character codes, their children
-- "root.xxx"; the products of a leaf group are listed when it is chosen.
INSERT INTO tipo_grupo (id, nombre, descripcion, discriminador, unico, obligatorio, orden, estado) VALUES
  (6, 'ORIGEN', 'Origen', 6, true, false, 6, 1), (7, 'ETICA VENTA', 'Ética de venta', 7, true, false, 7, 1),
  (10, 'ASISTENTE', 'Grupos del asistente', 10, false, false, 10, 1)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO grupo (id, tipo_grupo, nombre, codigo, estado, nodo_creacion) VALUES
  (10001, 10, 'MEDICAMENTOS', '001', 1, 1), (10002, 10, 'CUIDADO PERSONAL', '002', 1, 1),
  (10003, 10, 'ANALGESICOS', '001.001', 1, 1), (10004, 7, 'VENTA LIBRE', '01', 1, 1);
INSERT INTO nodo_por_grupo (id, grupo, nodo, habilitado) VALUES
  (10001, 10001, 1, true), (10002, 10002, 1, true), (10003, 10003, 1, true), (10004, 10004, 1, true);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES
  (10001, 10003, 1, 1), (10002, 10003, 2, 1), (10003, 10002, 3, 1), (10004, 10004, 1, 1), (10005, 10004, 2, 1), (10006, 10004, 3, 1);
-- The sale policies and kinds of replenishment the filters (F4) offer.
INSERT INTO tipo_politica_venta (id, nombre, descripcion) VALUES
  (10001, 'VENTA LIBRE', 'Venta libre'), (10002, 'BAJO RECETA', 'Venta bajo receta') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_reposicion (id, nombre, descripcion) VALUES
  (10001, 'AUTOMATICA', 'Reposición automática'), (10002, 'MANUAL', 'Reposición manual') ON CONFLICT (id) DO NOTHING;
-- The replication monitor (Alt+Y) lists the batches of SymmetricDS not yet delivered: two that the central node
-- refused and one still loading here.
INSERT INTO sym_outgoing_batch (batch_id, node_id, status, error_flag, sql_message, failed_data_id, create_time) VALUES
  (10001, '1', 'ER', 1, 'duplicate key value violates unique constraint', 10001, now() - interval '2 hours'),
  (10002, '1', 'ER', 1, 'duplicate key value violates unique constraint', 10002, now() - interval '1 hour');
INSERT INTO sym_incoming_batch (batch_id, node_id, status, error_flag, sql_message, create_time) VALUES
  (10003, '1', 'LD', 0, NULL, now() - interval '10 minutes');
-- Internal mail (Alt+M): a message is a value of kind 168 (Mensaje) that an operation sends (169: "enviado", 13),
-- the addressee reads (170: "leído", 25), answers (171: the answer is sent, the message "respondido", 39) or
-- deletes (172: "ignorado", 36). A second user of CASA_CENTRAL, VENDEDOR (password 1234, group VENTAS), to
-- write to.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (168, 'MENSAJE', 'Mensaje', 168) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (10001, 168, 26, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (10001, 'MENSAJE', 'Mensaje', 168, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (10001, 10001, 'MONTO', 'Monto', 1, 1, 1, false, false, false, true, false);
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (169, 'ENVIAR', 'Enviar mensaje', 'GEN', 0), (170, 'RECIBIR', 'Leer mensaje', 'GEN', 0),
  (171, 'RESPONDER', 'Responder mensaje', 'GEN', 0), (172, 'BORRAR', 'Borrar mensaje', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (10001, 169, 168, true, false, '=', '=', 1), (10002, 170, 168, true, false, '=', '=', 1),
  (10003, 171, 168, true, false, '=', '=', 1), (10004, 172, 168, true, false, '=', '=', 1);
INSERT INTO estado_valor (id, nombre, descripcion) VALUES
  (13, 'ENVIADO', 'Enviado'), (25, 'LEIDO', 'Leído'), (39, 'RESPONDIDO', 'Respondido'), (36, 'IGNORADO', 'Ignorado')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (10001, 169, 10001, NULL, 13), (10002, 170, 10001, 13, 25), (10003, 171, 10001, NULL, 13),
  (10004, 171, 10001, 13, 39), (10005, 171, 10001, 25, 39), (10006, 172, 10001, 13, 36), (10007, 172, 10001, 25, 36),
  (10008, 172, 10001, 39, 36);
INSERT INTO seg_usuario (usuario, alias, clave, descripcion, estado, nodo_creacion)
  VALUES (10001, 'VENDEDOR', '3402348-4783283', 'Vendedor', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (10001, 10001, 10);
INSERT INTO seg_grupo_usuario (grupo_usuario, usuario, grupo) VALUES (10001, 10001, 1);
-- The time clock (Alt+I): an employee's clocking in is a value of kind 169 that operation 216 saves, clocking out one
-- of kind 170 saved by 217 (EmployeeController), both "ingresado" (4).
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (169, 'INGRESO_PERSONAL', 'Ingreso de personal', 0), (170, 'EGRESO_PERSONAL', 'Egreso de personal', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (10002, 169, 26, 1), (10003, 170, 26, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (10002, 'INGRESO', 'Ingreso', 169, 1, false, true), (10003, 'EGRESO', 'Egreso', 170, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (10002, 10002, 'MONTO', 'Monto', 1, 1, 1, false, false, false, true, false),
  (10003, 10003, 'MONTO', 'Monto', 1, 1, 1, false, false, false, true, false);
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (216, 'INGRESO_PERSONAL', 'Ingreso de personal', 'GEN', 0), (217, 'EGRESO_PERSONAL', 'Egreso de personal', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (10005, 216, 169, true, false, '=', '=', 1), (10006, 217, 170, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (10009, 216, 10002, NULL, 4), (10010, 217, 10003, NULL, 4);
-- ================================================================ traceability and electronic invoices (#27)
-- ADMIN's permission for the traceability and electronic invoice perspectives.
INSERT INTO seg_accion (accion, alias) VALUES
  (8001, 'COM.BRINOVIK.FTPOS.PLUGIN.TRAZABILIDAD.PERSPECTIVETRAZABILIDAD'),
  (8002, 'COM.BRINOVIK.FTPOS.PLUGIN.FACTURAELECTRONICA.PERSPECTIVEFACTURAELECTRONICA');
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso) VALUES (8001, 1, 8001, 1), (8002, 1, 8002, 1);

-- Traceability is reported (TRAZAINFORMA) as a pharmacy, to the test environment: the validator's WSDL of
-- that environment (ftpos-trazabilidad.xml) names this machine's stand-in.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (8001, 'TRAZABILIDAD', 'Trazabilidad', 1, false, NULL),
  (8002, 'AMBIENTE_TZ', 'Ambiente de trazabilidad', 1, false, NULL),
  (8003, 'COMPORTAMIENTO_TZ', 'Comportamiento de trazabilidad', 1, false, NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT v.id, t.id, 1, v.valor FROM (VALUES (8001, 'TRAZABILIDAD', 'TRAZAINFORMA'), (8002, 'AMBIENTE_TZ', 'TESTING'),
    (8003, 'COMPORTAMIENTO_TZ', 'FARMACIA')) v (id, clave, valor) JOIN tipo_parametro t ON t.clave = v.clave;

-- CASA_CENTRAL's traceability validator (a relation of kind 23 to an ente validador): ANMAT (format 12), with
-- the branch's user and password of the service.
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (21, 'ENTE_VALIDADOR', 'Ente validador') ON CONFLICT DO NOTHING;
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (12, 'ANMAT', 'ANMAT'), (13, 'TCODE', 'TCODE') ON CONFLICT DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (23, 'ENTE_VALIDADOR_TRAZABILIDAD', 'Ente validador de trazabilidad') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES (8010, 'ANMAT', 'ANMAT', '8010', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (8010, 'ANMAT');
INSERT INTO ente_validador (id) VALUES (8010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, usuario, clave) VALUES (8010, 8010, 10, true, 12, 'casacentral', 'traza1234');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (8010, 10, 8010, 23, 'ANMAT', 10);

-- Two past sales of PUESTO 1 (tickets printed, as a sale of #21 leaves them) whose items are traced units: the
-- traceability queue. Sale 8001 sold IBUPROFENO and PARACETAMOL, both events to report (A); sale 8002 sold an
-- IBUPROFENO whose unit ANMAT refused (R: its GTIN's check digit is wrong); unit 8004 is another IBUPROFENO in
-- stock, to replace it with. GTINs: 0779000100001-9 and 0779000100002-6 (GS1 check digits).
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion) VALUES
  (8001, 2, 700, 700, now() - interval '2 hours', '', 4, 10, 10, 1, 1, now() - interval '2 hours', now() - interval '2 hours'),
  (8002, 2, 700, 700, now() - interval '1 hour', '', 4, 10, 10, 1, 1, now() - interval '1 hour', now() - interval '1 hour');
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision) VALUES
  (8001, '0001-00008001', 196, 4, 111, 10, 1, now() - interval '2 hours', now() - interval '2 hours', 3, 196, 1, 1,
    now() - interval '2 hours', 2480.50, '000.001', 'S', false, 'M', '1', 5),
  (8002, '0001-00008002', 196, 4, 111, 10, 1, now() - interval '1 hour', now() - interval '1 hour', 3, 196, 1, 1,
    now() - interval '1 hour', 1500.00, '000.001', 'S', false, 'M', '1', 5);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (8001, 8001, 8001, true, 4), (8002, 8002, 8002, true, 4);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
    precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (8001, '196', 8001, 1, 2, 1, 1, 0, 1500.00, 1500.00, 1500.00, 0, 1500.00, 0, 0, 21, 0),
  (8002, '196', 8001, 2, 2, 2, 1, 0, 980.50, 980.50, 980.50, 0, 980.50, 0, 0, 21, 0),
  (8003, '196', 8002, 1, 2, 1, 1, 0, 1500.00, 1500.00, 1500.00, 0, 1500.00, 0, 0, 21, 0);
INSERT INTO unidad_trazable (id, version, producto, dispensada, gtin, serie, lote, vencimiento, stock, nodo_creacion, fecha_creacion) VALUES
  (8001, 0, 1, true, '07790001000019', 'SER8001', 'L2401', '2028-06-30', 0, 10, now() - interval '3 days'),
  (8002, 0, 2, true, '07790001000026', 'SER8002', 'L2402', '2028-06-30', 0, 10, now() - interval '3 days'),
  (8003, 0, 1, true, '07790001000018', 'SER8003', 'L2401', '2028-06-30', 0, 10, now() - interval '3 days'),
  (8004, 0, 1, false, '07790001000019', 'SER8004', 'L2401', '2028-06-30', 1, 10, now() - interval '3 days');
INSERT INTO evento_trazabilidad (id, operacion, item_valor, unidad_trazable, cod_movimiento_traz, cod_movimiento_stock, estado,
    mensaje_respuesta, cantidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion) VALUES
  (8001, 8001, 8001, 8001, 'V', 'VE', 'A', NULL, 1, 10, 1, now() - interval '2 hours', now() - interval '2 hours'),
  (8002, 8001, 8002, 8002, 'V', 'VE', 'A', NULL, 1, 10, 1, now() - interval '2 hours', now() - interval '2 hours'),
  (8003, 8002, 8003, 8003, 'V', 'VE', 'R', '10: GTIN 07790001000018 inexistente', 1, 10, 1, now() - interval '1 hour', now() - interval '1 hour');
UPDATE unidad_trazable SET evento_trazabilidad = id WHERE id IN (8001, 8002, 8003);

-- Electronic invoices: AFIP is reached through the central server (URL_SERVER_LOCAL, this machine's stand-in),
-- in homologation, with the FEV1 service and the branch's certificate. The background services run every
-- 30 s; PUESTO 1 runs the cross-branch operations. The monitor's events: sale 8001's voucher authorized (CAE),
-- sale 8002's refused by the central server.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (8004, 'URL_SERVER_LOCAL', 'URL del servidor central', 1, false, NULL),
  (8005, 'FE_AMBIENTE', 'Ambiente de factura electrónica', 1, false, NULL),
  (8006, 'FE_SERVICIO', 'Servicio de factura electrónica', 1, false, NULL),
  (8007, 'FE_CARPETA_CERTIFICADO', 'Certificado de factura electrónica', 1, false, NULL),
  (8008, 'FRECUENCIA_EJECUCION_SERVICIOS', 'Frecuencia de los servicios de alta prioridad (ms)', 1, false, NULL),
  (8009, 'FRECUENCIA_EJECUCION_SERVICIOS_BAJA_PRIORIDAD', 'Frecuencia de los servicios de baja prioridad (ms)', 1, false, NULL),
  (8010, 'PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL', 'Puesto de las operaciones intersucursal', 1, false, NULL),
  (8011, 'GENERAR_OPERACION_INTERSUCURSAL', 'Generar operaciones intersucursal', 1, false, NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT v.id, t.id, 1, v.valor FROM (VALUES (8004, 'URL_SERVER_LOCAL', 'http://localhost:18030/'), (8005, 'FE_AMBIENTE', 'HOMOLOGACION'),
    (8006, 'FE_SERVICIO', 'WSFEV1'), (8007, 'FE_CARPETA_CERTIFICADO', 'casacentral'), (8008, 'FRECUENCIA_EJECUCION_SERVICIOS', '30000'),
    (8009, 'FRECUENCIA_EJECUCION_SERVICIOS_BAJA_PRIORIDAD', '30000'), (8010, 'PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL', '1'),
    (8011, 'GENERAR_OPERACION_INTERSUCURSAL', 'SIEMPRE')) v (id, clave, valor) JOIN tipo_parametro t ON t.clave = v.clave;
INSERT INTO factura_electronica (id, version, operacion_valor, mensaje_respuesta, cae, fecha_vencimiento_cae, fecha_autorizacion,
    codificacion, estado, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion) VALUES
  (8001, 0, 8001, NULL, 70000000008001, now() + interval '10 days', now() - interval '2 hours', '0001-00008001', 'I', 10, 1,
    now() - interval '2 hours', now() - interval '2 hours'),
  (8002, 0, 8002, '10016: Falta el importe total', NULL, NULL, NULL, '0001-00008002', 'R', 10, 1,
    now() - interval '1 hour', now() - interval '1 hour');
-- ================================================================ the cashier (#28)
-- The caja perspective: ADMIN (group VENTAS) may open it; the user CAJERO (password 1234), of VENTAS and of
-- the group CAJEROS, is also a cashier (CAJERO): at the login he opens a rendición (cash session) on a
-- cash register, and in the caja perspective collects the vouchers that the counters send to it.
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 5000, 1, accion, 1 FROM seg_accion WHERE alias = 'COM.BRINOVIK.FTPOS.PLUGIN.CAJA.PERSPECTIVECAJA';
INSERT INTO seg_usuario (usuario, alias, clave, descripcion, estado, nodo_creacion)
  VALUES (5001, 'CAJERO', '3402348-4783283', 'Cajero', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (5001, 5001, 10);
INSERT INTO seg_grupo (grupo, alias, descripcion, nodo_creacion) VALUES (5001, 'CAJEROS', 'Cajeros', 1);
INSERT INTO seg_grupo_usuario (grupo_usuario, usuario, grupo) VALUES (5001, 5001, 1), (5002, 5001, 5001);
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 5000 + accion, 5001, accion, 1 FROM seg_accion
   WHERE alias IN ('CAJERO', 'COM.BRINOVIK.FTPOS.PLUGIN.CAJA.PERSPECTIVECAJA');

-- PUESTO 1's cash register (caja 4, of #21) is a CAJA (C), a register a cashier opens his rendiciones on:
-- its code V was none of a register's kinds (C caja, R line of rendición, P line of period, E encargado).
UPDATE caja SET codigo_tipo_caja = 'C' WHERE id = 4;

-- A rendición: the operation that opens it (703) makes its voucher, a cash settlement (kind of value 63),
-- "ingresado" while it is open, numbered by the node's own book (talonario) of rendiciones.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (703, 'ABRIR_RENDICION_DE_CAJA', 'Apertura de rendición de caja', 'GEN', 703),
  (704, 'CERRAR_RENDICION_DE_CAJA', 'Cierre de rendición de caja', 'GEN', 707)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (63, 'RENDICION_CAJA', 'Rendición de caja', 63)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (5000, 63, 19, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (5000, 'RENDICION', 'Rendición', 63, 1, false, true);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (5000, 703, 63, true, false, '=', '=', 1), (5001, 704, 63, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (5000, 703, 5000, NULL, 4);
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (5000, 'TALONARIO', 'Talonario');
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (5000, 'RENDICIONES DE CAJA', '5000', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (5000, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (5000, 63);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (5000, 5000, 10, true);

-- The vouchers the caja perspective lists (the configuration kinds 323 and 567): a sale's ticket and invoice,
-- once printed (numbered), "ingresado" or "agrupado" (11).
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (11, 'AGRUPADO', 'Agrupado') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (5010, 323, 196, true, false, '=', '=', 1), (5011, 323, 197, true, false, '=', '=', 1),
  (5012, 567, 196, true, false, '=', '=', 1), (5013, 567, 197, true, false, '=', '=', 1);
-- How often (seconds) the caja perspective reloads the vouchers sent to the register.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador)
  VALUES (5000, 'CAJA_FRECUANCIA_REFRESCO', 'Frecuencia de refresco de los comprobantes de caja (s)', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (5000, 5000, 1, '5');
-- A second cash register of CASA_CENTRAL, a line of periods (P): the cashier may show its vouchers beside his
-- own (F6), moves cash to it and closes its periods into a register (caja 4).
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES (5001, 'CAJA 2', '5001', 1, 19, 10);
INSERT INTO caja (id, codigo_tipo_caja, usa_control) VALUES (5001, 'P', false);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (5001, 5001, 10, true);
-- Collecting them (445): one operation of the register's own voucher, a cash collection (kind of value 5050) of
-- the cashier's register, to which each collected voucher is added, stamped with the rendición's number.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (445, 'COBRAR_COMPROBANTE_DE_CAJA', 'Cobro de comprobantes en caja', 'GEN', 707) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (5050, 'COBRO_DE_CAJA', 'Cobro de caja', 0);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (5050, 5050, 19, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (5050, 'COBRO', 'Cobro', 5050, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (5050, 5050, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, false, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (5050, 445, 5050, true, false, '=', '=', 1), (5051, 445, 196, false, false, '=', '=', 1), (5052, 445, 197, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (5050, 445, 5050, NULL, 17), (5051, 445, 1, 4, 17), (5052, 445, 3, 4, 17);
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (5002, 'COBROS DE CAJA', '5002', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (5002, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (5002, 5050);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (5002, 5002, 10, true);
-- Changing the change given (vueltos, F7): cash (subtype PESOS) keeps what the customer paid with (concept 8,
-- ABONACON) and the change (9, VUELTO) beside its amount.
INSERT INTO concepto (id, nombre, descripcion) VALUES (8, 'ABONACON', 'Abona con'), (9, 'VUELTO', 'Vuelto')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (5100, 2, 8, 'ABONA CON', 'Abona con', 2, 2, 1, false, false, false, false, false),
  (5101, 2, 9, 'VUELTO', 'Vuelto', 3, 3, 1, false, false, false, false, false);
-- Cash in (185), cash out (186) and moves between registers (611 out of the cashier's register, 612 into the
-- other): each makes its voucher of the register, "ingresado", for the motive (a MovimientoEfectivo, kind of
-- entity 33), with its cash; a motive's limits are its node's monto_descuento (least) and monto_maximo.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (185, 'PIE_INGRESO_EFECTIVO', 'Ingreso de efectivo', 'GEN', 707), (186, 'PEE_EGRESO_EFECTIVO', 'Egreso de efectivo', 'GEN', 707),
  (611, 'POS_ENVIO_A_CAJA', 'Envío a caja', 'GEN', 707), (612, 'POS_ENVIO_DE_CAJA', 'Envío de caja', 'GEN', 707)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (5060, 'INGRESO_EFECTIVO', 'Ingreso de efectivo', 0), (5061, 'EGRESO_EFECTIVO', 'Egreso de efectivo', 0),
  (319, 'ENVIO_A_CAJA', 'Envío a caja', 0), (320, 'ENVIO_DE_CAJA', 'Envío de caja', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (33, 'MOVIMIENTO_EFECTIVO', 'Motivo de movimiento de efectivo')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES
  (5060, 5060, 33, 1), (5061, 5061, 33, 1), (5062, 319, 33, 1), (5063, 320, 33, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (5060, 'INGRESO', 'Ingreso', 5060, 1, false, false), (5061, 'EGRESO', 'Egreso', 5061, 1, false, false),
  (5062, 'ENVIO', 'Envío a caja', 319, 1, false, false), (5063, 'ENVIO', 'Envío de caja', 320, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (5060, 5060, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false),
  (5061, 5061, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false),
  (5062, 5062, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false),
  (5063, 5063, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (5060, 185, 5060, true, false, '=', '=', 1), (5061, 185, 3, false, false, '=', '=', 1),
  (5062, 186, 5061, true, false, '=', '=', 1), (5063, 186, 3, false, false, '=', '=', 1),
  (5064, 611, 319, true, false, '=', '=', 1), (5065, 611, 3, false, false, '=', '=', 1),
  (5066, 612, 320, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (5060, 185, 5060, NULL, 4), (5061, 185, 2, NULL, 17), (5062, 186, 5061, NULL, 4), (5063, 186, 2, NULL, 17),
  (5064, 611, 5062, NULL, 4), (5065, 611, 2, NULL, 17), (5066, 612, 5063, NULL, 4);
-- The motives: a deposit to the bank (rubro 1, the only kind a move between registers takes) and petty
-- expenses, between 100 and 5000.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion, rubro_default) VALUES
  (5010, 'TRASPASO DE EFECTIVO', '5010', 1, 33, 10, 1), (5011, 'GASTOS MENORES', '5011', 1, 33, 10, 2);
INSERT INTO movimiento_efectivo (id) VALUES (5010), (5011);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, monto_descuento, monto_maximo) VALUES
  (5010, 5010, 10, true, NULL, NULL), (5011, 5011, 10, true, 100, 5000);
-- Their vouchers are numbered by the node's own book of cash movements.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (5003, 'MOVIMIENTOS DE EFECTIVO', '5003', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (5003, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (5003, 5060), (5003, 5061), (5003, 319), (5003, 320);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (5003, 5003, 10, true);
-- Closing a rendición (F12, 704): the cashier counts his cash (the blind count, 6198) and his card coupons; the
-- close computes the system's totals (cash 2545, cards 2706, all 1256) and leaves the rendición "rendido" (79).
INSERT INTO concepto (id, nombre, descripcion) VALUES
  (5200, 'CIERRE_CIEGO_EFECTIVO', 'Efectivo contado'), (5201, 'CIERRE_CIEGO_TARJETAS', 'Cupones de tarjeta contados'),
  (5202, 'TOTAL_RENDICION_EFECTIVO', 'Total efectivo'), (5203, 'TOTAL_RENDICION_TARJETAS', 'Total tarjetas'),
  (5204, 'TOTAL_RENDICION', 'Total rendición');
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (6198, 5000, 5200, 'EFECTIVO CONTADO', 'Efectivo contado', 1, 1, 1, true, true, true, false, false),
  (5200, 5000, 5201, 'TARJETAS CONTADAS', 'Cupones de tarjeta contados', 2, 2, 1, true, true, true, false, false),
  (2545, 5000, 5202, 'TOTAL EFECTIVO', 'Total efectivo', 3, 3, 1, true, false, false, false, false),
  (2706, 5000, 5203, 'TOTAL TARJETAS', 'Total tarjetas', 4, 4, 1, true, false, false, false, false),
  (1256, 5000, 5204, 'TOTAL RENDICION', 'Total rendición', 5, 5, 1, true, false, false, true, false)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (79, 'RENDIDO', 'Rendido') ON CONFLICT (id) DO NOTHING;
-- Closing a period (Ctrl+F12) closes the lines' movements into a new rendición of the period's register,
-- made "rendido" at once.
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (5001, 704, 5000, 4, 79), (5002, 704, 5000, NULL, 79);
-- ================================================================ card payments (#24)
-- A sale paid by card: the kind of value 9 (card installments, CuotaTarjeta), its subtype and amount, taken
-- by the sale and the invoice (as cash is) and "cobrado" (17) once confirmed; cards are entities of kind 8
-- (Tarjeta) paid in one installment (the plan 7001 and its installment 7003, kind 24).
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES
  (8, 'TARJETA', 'Tarjeta'), (21, 'ENTE_VALIDADOR', 'Ente validador'), (24, 'CUOTA_PLAN_PAGO', 'Cuota de plan de pago')
  ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (9, 'CUOTA_TARJETA', 'Tarjeta', 9) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (7001, 9, 8, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (7001, 'TARJETA', 'Tarjeta', 9, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (7001, 7001, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (7001, 700, 9, false, false, '=', '=', 1), (7002, 324, 9, false, false, '=', '=', 1), (7003, 325, 9, false, false, '=', '=', 1),
  (7004, 701, 9, false, false, '=', '=', 1), (7005, 326, 9, false, false, '=', '=', 1), (7006, 327, 9, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (7001, 700, 7001, NULL, 17), (7002, 324, 7001, NULL, 84), (7003, 325, 7001, NULL, 71),
  (7004, 701, 7001, NULL, 17), (7005, 326, 7001, NULL, 84), (7006, 327, 7001, NULL, 71);
-- The sale's vouchers (ticket 196, invoice 197) are validated online (the configuration kind 319): their card
-- payments go to their validator.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (7007, 319, 196, true, false, '=', '=', 1), (7008, 319, 197, true, false, '=', '=', 1);
-- booked as cash is, the card's amount to the debit of the cards to collect
INSERT INTO cuenta (id, nombre, codigo, imputable, nodo, nodo_creacion) VALUES (7001, 'TARJETAS A COBRAR', '1.1.05', true, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (7001, 1, 7001, 7001, 7001, true, 100, false, 1), (7002, 2, 7001, 7001, 7001, true, 100, false, 1);
INSERT INTO plan_pago (id, nombre, descripcion, cuotas, cuotas_validar) VALUES (7001, '1 CUOTA', 'Un pago', 1, 1);
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES (7003, 'CUOTA 1 DE 1', '1', 1, 24, 1);
INSERT INTO cuota_plan_pago (id, plan_pago) VALUES (7003, 7001);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (7003, 7003, 1, true);

-- The cards VISA (7001) and MASTERCARD (7002), each validated through the payment manager (the ente
-- validador 7010), which knows them by their brand (relation of kind 55); PUESTO 1 is its terminal T0001
-- (relation of kind 56).
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (7001, 'VISA', 'VISA', '7001', 1, 8, 1), (7002, 'MASTERCARD', 'MASTERCARD', '7002', 1, 8, 1),
  (7010, 'PAYMENT MANAGER', 'PM', '7010', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (7001, 'VISA'), (7002, 'MASTERCARD'), (7010, 'PAYMENT MANAGER');
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (7001, 'CREDITO'), (7002, 'DEBITO');
INSERT INTO ente_validador (id) VALUES (7010);
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (70, 'API_PM', 'API del administrador de pagos') ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, entidad_validadora) VALUES
  (7001, 7001, 1, true, 7010), (7002, 7002, 1, true, 7010);
-- the payment manager at the central node names its service (ZDataPmService reads it from the node coded
-- 000), at CASA_CENTRAL its store, user and key
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato) VALUES (7010, 7010, 1, true, 'pm-farmacias', 70);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, usuario, clave, tipo_formato) VALUES
  (7011, 7010, 10, true, 'S001', 'casacentral', 'clave-pm-001', 70);
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (55, 'CODIGO_TARJETA', 'Código de la tarjeta en el validador'),
  (56, 'TERMINAL_PUESTO', 'Terminal del puesto en el validador') ON CONFLICT DO NOTHING;
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nodo) VALUES
  (7001, 7001, 7010, 55, 'VISA', 1), (7002, 7002, 7010, 55, 'MASTER', 1), (7003, 7010, 2, 56, 'T0001', 10);
-- (The clients of the payment services look their service up on the node coded 000, the central node: a
-- node's code is its hierarchical code, NodoBase.setCodigoJerarquico, so the hierarchy starts at 000.)
-- The payment manager's API: its stand-in on this machine (stubs/standin/PagosServer, started by ./pos.sh).
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (7001, 'URL_API_PM', 'URL de la API del administrador de pagos', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 7001, id, 1, 'http://localhost:18241/api-pm/' FROM tipo_parametro WHERE clave = 'URL_API_PM';
-- The card CABAL (7003), validated by ICard (the ente validador 7020, format 78) at its service on this
-- machine (the stand-in stubs/standin/PagosServer), which knows it by its code (relation 55) and PUESTO 1
-- as its cash register CAJA01 (relation 69).
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (7004, 'CABAL', 'CABAL', '7004', 1, 8, 1), (7020, 'ICARD', 'ICARD', '7020', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (7004, 'CABAL'), (7020, 'ICARD');
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (7004, 'CREDITO');
INSERT INTO ente_validador (id) VALUES (7020);
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (78, 'ICARD', 'ICard') ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, entidad_validadora) VALUES (7004, 7004, 1, true, 7020);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato) VALUES (7020, 7020, 1, true, 'icard', 78);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, url, tipo_formato) VALUES
  (7021, 7020, 10, true, 'S001', 'http://localhost:18242', 78);
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (69, 'CAJA_PUESTO', 'Caja del puesto en el validador') ON CONFLICT DO NOTHING;
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nodo) VALUES
  (7004, 7004, 7020, 55, 'CABAL', 1), (7005, 7020, 2, 69, 'CAJA01', 10);
-- The cards AMEX (7005, code AX) and NARANJA (7006, code NX), validated by Wondersoft (the ente validador
-- 7030, format 48) over TCP at its server on this machine (the stand-in stubs/standin/PagosServer, whose
-- terminal reads an AMEX card); the answer is awaited up to ADESFA_TIMEOUT ms.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (7005, 'AMEX', 'AMEX', '7005', 1, 8, 1), (7006, 'NARANJA', 'NARANJA', '7006', 1, 8, 1), (7030, 'WONDERSOFT', 'WONDERSOFT', '7030', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (7005, 'AMEX'), (7006, 'NARANJA'), (7030, 'WONDERSOFT');
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (7005, 'CREDITO'), (7006, 'CREDITO');
INSERT INTO ente_validador (id) VALUES (7030);
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (48, 'WONDERSOFT', 'Wondersoft') ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, entidad_validadora) VALUES
  (7005, 7005, 1, true, 7030), (7006, 7006, 1, true, 7030);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, url, tipo_formato) VALUES
  (7030, 7030, 10, true, 'S001', 'http://localhost:18243', 48);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nodo) VALUES
  (7006, 7005, 7030, 55, 'AX', 1), (7007, 7006, 7030, 55, 'NX', 1);
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (7002, 'ADESFA_TIMEOUT', 'Tiempo de espera de las validaciones en línea (ms)', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 7002, id, 1, '30000' FROM tipo_parametro WHERE clave = 'ADESFA_TIMEOUT'
  AND NOT EXISTS (SELECT 1 FROM parametro p JOIN tipo_parametro t ON t.id = p.tipo_parametro WHERE t.clave = 'ADESFA_TIMEOUT');
-- The Wondersoft transaction names the pharmacy's address (CASA_CENTRAL's first one) and the sale point's
-- equipment (relation 50; without one the equipment 000).
INSERT INTO direccion (id, calle, numero, codigo_postal, localidad, entidad_comercial, nodo_creacion) VALUES
  (7001, 'AV. CORRIENTES', '1234', '1043', 'CIUDAD AUTONOMA DE BUENOS AIRES', 10, 1);
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (50, 'EQUIPO_PUESTO', 'Equipo del puesto en el validador') ON CONFLICT DO NOTHING;
-- ================================================================ customers at the sale (#23)
-- The central server (the "concentrador") that customers are created and updated on and that looks
-- taxpayers up in the ARCA registry, and the server of the sales history: both on this machine, the
-- stand-in stubs/standin/ServidorCentralStandIn that ./pos.sh starts on port 18023 (URL_SERVER_LOCAL, the
-- #27 section's, names the central server's other stand-in on 18030, which hands these calls on to it).
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (6001, 'URL_SERVER_CONCENTRADOR', 'Servidor central (concentrador)', 1, false, NULL),
  (6003, 'NODO_GRUPO_DEFAULT_ABM_CLIENTES', 'Nodo de creación de los clientes nuevos', 1, false, NULL),
  (6004, 'DIAS_A_MOSTRAR_HISTORICO_CLIENTE', 'Días de compras que muestra el histórico del cliente', 1, false, NULL);
-- A new customer is created, by default, at the node the session's node was created at (EDITABLE: it may
-- be changed); a customer's purchase history shows the last 90 days.
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES
  (6001, 6001, 1, 'http://localhost:18023/'), (6003, 6003, 1, 'EDITABLE'),
  (6004, 6004, 1, '90');
-- The kinds of phone a customer's phones are of.
INSERT INTO tipo_telefono (id, nombre, descripcion) VALUES (6001, 'FIJO', 'Teléfono fijo'), (6002, 'CELULAR', 'Celular');
-- The allowed sites of the WWW perspective (Alt+W), one per line, each URL then its description: pages of this
-- machine that ./pos.sh serves from stubs/www.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (10001, 'URLS_PERMITIDAS', 'Sitios permitidos del navegador', 1, true, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES
  (10001, 10001, 1, E'http://localhost:8089/farmacia/ Farmacia\nhttp://localhost:8089/vademecum/ Vademécum');
-- ================================================================ the purchasing perspective (#25)
-- The kinds of operation it offers (OperacionCompras: suggested replenishment 154, active orders 158, receiving
-- pending orders 31, supplier invoices 229, the orders' query 159; claims and returns are 307, above), and ADMIN's
-- permission for the perspective and each of them (their security key TIPO_OPERACION_<id>).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (154, 'ARMAR_REPOSICION_CONTINUA', 'Reposición sugerida', 'GEN', 0),
  (158, 'PEDIDOS_ACTIVOS', 'Pedidos activos', 'GEN', 0),
  (31, 'RECIBIR_PEDIDO_PENDIENTE', 'Recibir pedidos pendientes', 'GEN', 0),
  (229, 'INGRESO_Y_CONTROL_FACTURAS', 'Ingresar factura de compra', 'GEN', 0),
  (159, 'CONSULTA_MULTIPLE_DE_PEDIDOS', 'Consulta múltiple de pedidos', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO seg_accion (accion, alias) VALUES
  (3000, 'TIPO_OPERACION_154'), (3001, 'TIPO_OPERACION_158'), (3002, 'TIPO_OPERACION_31'),
  (3003, 'TIPO_OPERACION_229'), (3004, 'TIPO_OPERACION_159'), (3005, 'TIPO_OPERACION_307');
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT CASE WHEN accion >= 3000 THEN accion ELSE 3010 END, 1, accion, 1 FROM seg_accion
   WHERE alias = 'COM.BRINOVIK.FTPOS.PLUGIN.COMPRAS.PERSPECTIVECOMPRAS' OR accion BETWEEN 3000 AND 3005;

-- Suppliers (kind of entity 2), of node 1 and enabled at CASA_CENTRAL: the wholesalers DROGUERIA DEL SUD (3001) and
-- MONROE AMERICANA (3002), each its own kind of transmission (nodo_por_proveedor). The suggested order gives each
-- product to its favourite supplier by group (nodo_grupo_proveedor): the laboratory's medicines to DEL SUD, the
-- perfumery to MONROE; each sells them at its price list's cost (lista_precio, nodo_grupo_lista_proveedor).
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (2, 'PROVEEDOR', 'Proveedor') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_transmision (id, nombre, descripcion) VALUES
  (2, 'VERBAL', 'Verbal'), (5, 'WEB', 'Web'), (6, 'ARCHIVO', 'Archivo') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (3001, 'DROGUERIA DEL SUD SA', 'DEL SUD', '3001', 1, 2, 1),
  (3002, 'MONROE AMERICANA SA', 'MONROE', '3002', 1, 2, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES
  (3001, 'DROGUERIA DEL SUD SA', '30500000017', 1), (3002, 'MONROE AMERICANA SA', '30500000025', 1);
INSERT INTO proveedor (id, letra_habitual, prioridad, pago_por_resumen) VALUES (3001, 'A', 1, false), (3002, 'A', 2, false);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (3001, 3001, 1, true), (3002, 3002, 1, true);
INSERT INTO nodo_por_proveedor (id, reclamos_por_unidades, reclamos_por_importes, tipo_transmision) VALUES
  (3001, 1, 1, 6), (3002, 1, 1, 2);
INSERT INTO nodo_grupo_proveedor (id, nodo, entidad, tipo_grupo, grupo, prioridad, estado, nodo_creacion) VALUES
  (3001, 1, 3001, 3, 3, 1, 1, 1), (3002, 1, 3002, 2, 2, 1, 1, 1);
INSERT INTO lista_precio (id, nombre, proveedor, precio_incluye_iva, fecha_vigencia, estado, nodo_creacion) VALUES
  (3001, 'LISTA DEL SUD', 3001, false, now() - interval '30 days', 1, 1),
  (3002, 'LISTA MONROE', 3002, false, now() - interval '30 days', 1, 1);
INSERT INTO item_lista_precio (id, lista_precio, producto, precio_sugerido, precio_costo, fecha_vigencia, nodo_creacion) VALUES
  (3001, 3001, 1, 1500.00, 880.00, now() - interval '30 days', 1), (3002, 3001, 2, 980.50, 590.00, now() - interval '30 days', 1),
  (3003, 3002, 3, 2300.00, 1380.00, now() - interval '30 days', 1), (3004, 3002, 1, 1500.00, 905.00, now() - interval '30 days', 1);
INSERT INTO nodo_grupo_lista_proveedor (id, nodo, entidad, tipo_grupo, grupo, lista_precio, politica_compra, prioridad, estado, nodo_creacion) VALUES
  (3001, 1, 3001, 3, 3, 3001, 'C', 1, 1, 1), (3002, 1, 3002, 2, 2, 3002, 'C', 1, 1, 1), (3003, 1, 3002, 3, 3, 3002, 'C', 2, 1, 1);

-- The suggested order (kind of value 96) the operation 154 makes, one per supplier, "ingresado" (4); the order to
-- a supplier (18, a Pedido) it becomes. The sales a suggested order replenishes are the vouchers of the
-- configuration kind 173 (tickets and invoices, in the state their sale leaves them), each item related to the
-- order's item that replenishes it (kind of relation 4). The last day it was computed is a setting.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (96, 'PEDIDO_SUGERIDO', 'Pedido sugerido', 0, 0),
  (18, 'PEDIDO_A_PROVEEDOR', 'Pedido a proveedor', 18, 18) ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (3001, 'PEDIDO SUGERIDO', 'Pedido sugerido', 96, 1, false, true),
  (3002, 'PEDIDO', 'Pedido a proveedor', 18, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (3001, 3001, 500, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, true, 'sum(itemsValor/total)'),
  (3002, 3002, 500, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, true, 'sum(itemsValor/total)');
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (3001, 154, 96, true, false, '=', '=', 1),
  (3002, 173, 196, true, false, '+', '=', 1), (3003, 173, 197, true, false, '+', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (3001, 154, 3001, NULL, 4), (3002, 173, 1, NULL, 4), (3003, 173, 3, NULL, 4);
INSERT INTO tipo_relacion_item (id, nombre, descripcion) VALUES (4, 'VENTA_PEDIDO_SUGERIDO', 'Venta repuesta por un pedido sugerido')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (3001, 'ULTIMA_FECHA_PROCESAMIENTO_PS', 'Último día en que se calculó el pedido sugerido', 1, false, NULL);
-- Suggested and supplier orders are to suppliers; the stock still to come from the suppliers is that of the orders
-- pending reception or received in part (configuration kind 615, their states the origins), the stock ordered
-- that of the active orders (616).
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (3001, 96, 2, 1), (3002, 18, 2, 1);
INSERT INTO estado_valor (id, nombre, descripcion) VALUES
  (67, 'ACTIVO', 'Activo'), (73, 'RECIBIDO_PMENTE', 'Recibido parcialmente'), (15, 'RECIBIDO', 'Recibido'),
  (16, 'CONTROLADO', 'Controlado'), (69, 'FUSIONADO', 'Fusionado'), (20, 'ANULADO', 'Anulado'),
  (70, 'PENDIENTE_SIN_FALTAS', 'Pendiente sin faltas'), (74, 'RECIBIDO_SIN_FACTURA', 'Recibido sin factura'),
  (93, 'RECIBIDO_PMENTE_SIN_FACTURA', 'Recibido parcialmente sin factura'), (36, 'IGNORADO', 'Ignorado'),
  (75, 'RESUELTO', 'Resuelto'), (81, 'PENDIENTE_RESOL', 'Pendiente de resolución'), (11, 'AGRUPADO', 'Agrupado')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (3004, 615, 18, true, false, '+', '=', 1), (3005, 616, 18, true, false, '+', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (3004, 615, 3002, 71, NULL), (3005, 615, 3002, 73, NULL), (3006, 616, 3002, 67, NULL);
-- Two sales of two days ago at CASA_CENTRAL (tickets of the operation 700) that no suggested order has replenished
-- yet: 6 IBUPROFENO 400 and 2 PARACETAMOL 500 (DEL SUD's), 3 ALCOHOL EN GEL (MONROE's).
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, puesto_venta, usuario_creacion) VALUES
  (3001, 0, 700, now() - interval '2 days', 10, 2, 1), (3002, 0, 700, now() - interval '2 days', 10, 2, 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, centro_emision) VALUES
  (3001, '0001-00003001', 196, 1, 4, 111, 3, 196, 1, 2, now() - interval '2 days', now() - interval '2 days', 10961.00, '000.001', false, 10, 1, 5),
  (3002, '0001-00003002', 196, 1, 4, 111, 3, 196, 1, 2, now() - interval '2 days', now() - interval '2 days', 6900.00, '000.001', false, 10, 1, 5);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (3001, 3001, 3001, true, 4), (3002, 3002, 3002, true, 4);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (3001, '196', 3001, 1, 2, 1, 6, 0, 9000.00, 9000.00, 1500.00, 880.00, 1500.00, 0, 0, 21, 0),
  (3002, '196', 3001, 2, 2, 2, 2, 0, 1961.00, 1961.00, 980.50, 590.00, 980.50, 0, 0, 21, 0),
  (3003, '196', 3002, 3, 2, 1, 3, 0, 6900.00, 6900.00, 2300.00, 1380.00, 2300.00, 0, 0, 21, 0);
-- Confirming the suggested order (156) makes an order to each supplier (155, "armar pedido"), active (67); the
-- suggested order is confirmed (80).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (155, 'ARMAR_PEDIDO', 'Armar pedido', 'GEN', 0),
  (156, 'CONFIRMAR_REPOSICION_CONTINUA', 'Confirmar reposición sugerida', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (80, 'CONFIRMADO', 'Confirmado') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (3006, 155, 18, true, false, '=', '=', 1), (3007, 156, 96, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (3007, 155, 3002, NULL, 67), (3008, 156, 3001, 4, 80), (3009, 154, 3001, 4, 4);
-- Two orders to suppliers made yesterday at CASA_CENTRAL (operation 155): 4 IBUPROFENO 400 pending reception from
-- DEL SUD (71), 5 ALCOHOL EN GEL active at MONROE (67); the first is stock still to come (615).
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES
  (3010, 0, 155, now() - interval '1 day', 10), (3011, 0, 155, now() - interval '1 day', 10);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (3010, '0001-00003010', 18, 3002, 71, 3001, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 3520.00, '001.001', false, 10, 1),
  (3011, '0001-00003011', 18, 3002, 67, 3002, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 6900.00, '001.001', false, 10, 1);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (3010, 3010, 3010, true, 71), (3011, 3011, 3011, true, 67);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (3010, '18', 3010, 1, 2, 1, 4, 0, 3520.00, 3520.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (3011, '18', 3011, 3, 2, 1, 5, 0, 6900.00, 6900.00, 1380.00, 1380.00, 2300.00, 0, 0, 21, 0);
-- The kiosk's video view (Ctrl+V) shows the chosen product's video at the node: IBUPROFENO's and PARACETAMOL's are
-- pages of this machine (stubs/www); the others fall back to the default video.
UPDATE nodo_por_producto SET video = 'http://localhost:8089/videos/ibuprofeno.html' WHERE producto = 1 AND nodo = 1;
UPDATE nodo_por_producto SET video = 'http://localhost:8089/videos/paracetamol.html' WHERE producto = 2 AND nodo = 1;

-- ================================================================ the picking robots (#26)
-- Stock from the Mach4 robot (job 33): in the inventory, Ctrl+G (shown on the robot's interface station,
-- ROBOT_PUESTO_INTERFACE: PUESTO 1) asks the robot of the node's active robot preparation rule (kind 4) for
-- its whole stock; the rule's ente validador, of format Mach4 (30), is at the url of its node entry (the
-- stand-in stubs/mach4-robot.py, which ./pos.sh starts) and its code is the robot's station number.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador)
  SELECT 4010, 'ROBOT_PUESTO_INTERFACE', 'Puesto de interfaz con el robot', 1, false, NULL
   WHERE NOT EXISTS (SELECT 1 FROM tipo_parametro WHERE clave = 'ROBOT_PUESTO_INTERFACE');
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT 4010, id, 1, '1' FROM tipo_parametro WHERE clave = 'ROBOT_PUESTO_INTERFACE';
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (30, 'ROBOT_PREPARACION_MACH4', 'Robot de preparación Mach4')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (4010, 'ROBOT MACH4', 'ROBOT MACH4', '4010', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (4010, 'ROBOT MACH4');
INSERT INTO ente_validador (id) VALUES (4010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, codigo, url)
  VALUES (4010, 4010, 10, true, 30, '1', 'http://localhost:14004');
INSERT INTO regla_preparacion (id, tipo, prioridad, ente_validador, estado, nodo_creacion)
  VALUES (4001, 4, 1, 4010, 1, 10);
-- ================================================================ the other operations of the ventas perspective (#22)
-- A credit note (702, POS - Nota de crédito; kept as temporal 328 or pending 329) voids a confirmed ticket or
-- invoice (Ctrl+Q, the voucher, F6 Nota de crédito): its voucher is a sales credit note (kind of value 173, its class
-- NotaCreditoCliente) with the ticket's concepts, which brings the items back to stock and the money back in
-- cash; the voided ticket or invoice and its cash go to "anulado" (20); the fiscal printer numbers and prints
-- it as a credit note (print kind 8).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (702, 'NOTA_DE_CREDITO_POS', 'POS - Nota de crédito', 'GEN', 702),
  (328, 'NOTA_DE_CREDITO_POS_TEMPORAL', 'POS - Nota de crédito temporal', 'GEN', 328),
  (329, 'NOTA_DE_CREDITO_POS_PENDIENTE', 'POS - Nota de crédito pendiente', 'GEN', 329)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (173, 'NOTA_DE_CREDITO_POS', 'Nota de crédito', 173, 173) ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (20, 'ANULADO', 'Anulado') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (8, 'NOTA_DE_CREDITO', 'Nota de crédito') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (2001, 173, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (2001, 'CONTADO', 'Contado', 173, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 2000, 2001, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (2001, 702, 173, true, true, '+', '=', 1), (2002, 328, 173, true, false, '=', '=', 1), (2003, 329, 173, true, false, '=', '=', 1),
  (2004, 702, 196, false, false, '=', '=', 1), (2005, 702, 197, false, false, '=', '=', 1),
  (2006, 702, 3, false, false, '=', '=', 1), (2007, 328, 3, false, false, '=', '=', 1), (2008, 329, 3, false, false, '=', '=', 1),
  (2009, 903, 173, true, false, '=', '=', 1), (2010, 617, 173, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (2001, 702, 2001, NULL, 4), (2002, 328, 2001, NULL, 84), (2003, 329, 2001, NULL, 71),
  (2004, 702, 1, 4, 20), (2005, 702, 3, 4, 20), (2006, 702, 2, 17, 20),
  (2007, 702, 2, NULL, 17), (2008, 328, 2, NULL, 84), (2009, 329, 2, NULL, 71);
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES (2001, 1, 8, 2001, 1, false);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (2001, 903, 2, 8);
INSERT INTO tipo_valor_tipo_dispositivo (id, tipo_valor, tipo_dispositivo, clave, valor) VALUES (2001, 173, 307, 'AUTONUMERA', 'true');
-- The kinds of value whose items the voucher search shows with their stock (configuration kind 604).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (604, 'CFG_TIPO_VALORES_MOSTRAR_STOCK', 'Valores que muestran el stock', 'V', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (2011, 604, 196, true, false, '=', '=', 1), (2012, 604, 197, true, false, '=', '=', 1), (2013, 604, 173, true, false, '=', '=', 1);
-- A voucher may be voided by a credit note within 30 days of its issue.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (2001, 'DIAS_VALIDEZ_DEVOLUCIONES', 'Días en que un comprobante admite nota de crédito', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (2001, 2001, 1, '30');
-- The rescue of a temporal sale (Ctrl+R) leaves out the vouchers for pending goods (256, kept as temporal 266).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (256, 'EMITIR_VALE', 'POS - Emitir vale', 'GEN', 256),
  (266, 'EMITIR_VALE_TEMPORAL', 'POS - Emitir vale temporal', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
-- A temporal or pending ticket rescued at the counter is confirmed as a sale: the ticket and its cash leave
-- "temporal" (84) or "pendiente" (71).
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (2010, 700, 1, 84, 4), (2011, 700, 2, 84, 17), (22001, 700, 1, 71, 4), (22002, 700, 2, 71, 17);
-- Merging temporal tickets (Ctrl+U, Suma comprobantes): the chosen tickets and their cash become values of one
-- operation 189 (IMPRIMIR_SUMA_COMPROBANTES) whose voucher is a sum of vouchers (kind of value 184), its total the
-- tickets' amounts; the tickets and their cash stay temporal, to be collected.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (189, 'IMPRIMIR_SUMA_COMPROBANTES', 'POS - Suma de comprobantes', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (184, 'SUMA_COMPROBANTES', 'Suma de comprobantes', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22001, 'CONTADO', 'Contado', 184, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (22001, 22001, 500, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, false, 'sum(operacionesValor/valor[tipoValor/id = 196]/montoPrincipal)');
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22001, 184, 11, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22001, 189, 184, true, false, '=', '=', 1), (22002, 189, 196, false, false, '=', '=', 1), (22003, 189, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22003, 189, 22001, NULL, 4), (22004, 189, 1, 84, 84), (22005, 189, 2, 84, 84);
-- A budget (Ctrl+O, EMITIR_PRESUPUESTO 253): its voucher is a presupuesto (kind of value 178) with the ticket's
-- concepts and its cash, "ingresado" (4) when issued; it moves no stock. Ctrl+F changes its expiry while it is new. Retrieved
-- from the voucher search (Ctrl+Q, Retrieve) and confirmed as a ticket (700), it goes to "facturado" (34).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (253, 'EMITIR_PRESUPUESTO', 'POS - Emitir presupuesto', 'GEN', 253) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (178, 'PRESUPUESTO', 'Presupuesto', 178, 178) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22002, 178, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22002, 'CONTADO', 'Contado', 178, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22010, 22002, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22004, 253, 178, true, true, '=', '=', 1), (22005, 700, 178, false, false, '=', '=', 1), (22006, 253, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22006, 253, 22002, NULL, 4), (22007, 700, 22002, 4, 34), (22008, 253, 2, NULL, 4), (22009, 700, 2, 4, 17);
-- Job 171: a budget prints on the ARCHIVO device (901, files in /tmp/ftpos-impresiones) with its template, which the
-- print preview (Ctrl+W) shows before it is issued.
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (22510, 'PRESUPUESTO', 'Presupuesto') ON CONFLICT (id) DO NOTHING;
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES (22510, 1, 22510, 22004, 1, false);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (22510, 901, 2, 22510);
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (22510, 'PRESUPUESTO', 'Presupuesto', E'PRESUPUESTO <%= concat(valor/codificacion, '''')%>\n<%# concat(producto/descripcion, '' '', cantidad, '' x $ '', precioUnitario)%>\n<%= concat(''TOTAL $ '', valor/montoPrincipal)%>\n', NULL, 1);
INSERT INTO dispositivo_plantilla (id, plantilla, dispositivo, tipo_valor) VALUES (22510, 22510, 901, 178);
-- Job 156: a sale's items with units in its Vale column are owed to the customer: confirming the sale (700) issues a
-- vale (kind of value 218) for them by an operation EMITIR_VALE (256; kept as temporal 266), "ingresado" (4), which puts
-- back in stock the units the sale took out and that the customer has not taken (the sale checks stock for the others only).
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22520, 218, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22520, 'VALE', 'Vale', 218, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22520, 22520, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22520, 256, 218, true, false, '+', '=', 1), (22521, 266, 218, true, false, '=', '=', 1), (22522, 700, 218, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22520, 256, 22520, NULL, 4), (22521, 266, 22520, NULL, 84);
-- A vale "ingresado" is found in the voucher search (Ctrl+Q, its kind VALE) and retrieved: delivering its goods
-- (ENTREGAR_VALE 321) takes them out of stock and leaves the vale "entregado" (43); withdrawing it (RETIRAR_VALE 626)
-- leaves it "retirado" (113) and moves no stock.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (321, 'ENTREGAR_VALE', 'POS - Entregar vale', 'GEN', 321), (626, 'RETIRAR_VALE', 'POS - Retirar vale', 'GEN', 626)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (43, 'ENTREGADO', 'Entregado'), (90, 'ENTREGADO_PMENTE', 'Entregado parcialmente'),
  (113, 'RETIRADO', 'Retirado') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22590, 321, 218, true, false, '-', '=', 1), (22591, 626, 218, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22590, 321, 22520, 4, 43), (22591, 626, 22520, 4, 113);
-- Job 157: the units owed by a vale may become a pending order to the supplier picked (CompromisoPedidoPendienteHandler),
-- whose kind of transmission is AUTOMATICO (11).
INSERT INTO tipo_transmision (id, nombre, descripcion) VALUES (11, 'AUTOMATICO', 'Automático') ON CONFLICT (id) DO NOTHING;
-- A customer order (Ctrl+O, EMITIR_ENCARGO_A_CLIENTE 368; permission PEE): its voucher is an encargo (kind of value 217)
-- with the ticket's concepts, "ingresado" (4); it moves no stock. Confirming it offers each item as a pending order.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (368, 'EMITIR_ENCARGO_A_CLIENTE', 'POS - Encargo a cliente', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (217, 'ENCARGO_CLIENTE_POS', 'Encargo a cliente', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22700, 217, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22700, 'CONTADO', 'Contado', 217, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22700, 22700, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22700, 368, 217, true, false, '=', '=', 1), (22701, 368, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22700, 368, 22700, NULL, 4), (22701, 368, 2, NULL, 4);
-- An internal order (Ctrl+O, EMITIR_ENCARGO_INTERNO 370; permission PEEI): its voucher is an internal encargo (kind of
-- value 251), "ingresado" (4), which asks for no pending order. An order of an unmet demand (Ctrl+O,
-- EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA 371; permission PEED) is issued as the customer's encargo (217), whose items
-- are offered as pending orders. Neither moves stock.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (370, 'EMITIR_ENCARGO_INTERNO', 'POS - Encargo interno', 'GEN', 0),
  (371, 'EMITIR_ENCARGO_POR_DEMANDA_NO_SATISFECHA', 'POS - Encargo por demanda no satisfecha', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (251, 'ENCARGO_INTERNO_POS', 'Encargo interno', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22710, 251, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22710, 'CONTADO', 'Contado', 251, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22710, 22710, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22710, 370, 251, true, false, '=', '=', 1), (22711, 370, 3, false, false, '=', '=', 1),
  (22712, 371, 217, true, false, '=', '=', 1), (22713, 371, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22710, 370, 22710, NULL, 4), (22711, 370, 2, NULL, 4), (22712, 371, 22700, NULL, 4), (22713, 371, 2, NULL, 4);
-- Job 158: PUESTO 1 delivers home; the customer GOMEZ MARIA allows it (envio_domicilio PERMITE, '2'): confirming her
-- sale asks whether it goes home and, in "Datos domicilio", which of her phones and addresses.
UPDATE puesto_venta SET envia_domicilio = true WHERE id = 2;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (22530, 'GOMEZ MARIA', 'GOMEZ MARIA', '22530', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (22530, 'GOMEZ MARIA', NULL, 3);
INSERT INTO cliente (id, apellido, nombres_propios, tipo_documento, documento, fecha_alta, entidad_agrupadora, envio_domicilio) VALUES
  (22530, 'GOMEZ', 'MARIA', 'DNI', '30111222', now(), 113, '2');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (22530, 22530, 1, true);
INSERT INTO direccion (id, calle, numero, localidad, entidad_comercial, nodo_creacion) VALUES (22530, 'RIVADAVIA', '4512', 'CABA', 22530, 1);
INSERT INTO telefono (id, prefijo, numero, entidad_comercial, tipo_telefono) VALUES (22530, '11', '45678901', 22530, 6002);
-- The sale's items taken from a budget are related to the budget's items.
INSERT INTO tipo_relacion_item (id, nombre, descripcion) VALUES (2, 'PRESUPUESTO_VENTA', 'Venta de un presupuesto') ON CONFLICT (id) DO NOTHING;
-- Job 162: Ctrl+Shift+O edits the sale's observations and, F5, what the customer pays the cash with (ABONA CON),
-- which may not be less than the cash's amount.
UPDATE subtipo_valor_cpto SET visible_pos = true, editable = true WHERE id = 5100;
-- Job 44: the product search (an unknown name in the item row, "Sí" to the search by approximation) offers the kinds
-- of product group of the session's node and those above it: the kinds are defined at the central node.
UPDATE tipo_grupo SET nodo_creacion = 1 WHERE nodo_creacion IS NULL;
-- Job 175: the news view (Noticias) opens on this page of this machine that ./pos.sh serves from stubs/www.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (22200, 'URL_NOTICIAS', 'Noticias', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (22200, 22200, 1, 'http://localhost:8089/noticias/');
-- Job 159: a customer's receipt (F6, the customer, Enter, F4; INGRESAR_RECIBO_CLIENTE 184): its voucher is a receipt
-- (kind of value 19, ReciboCliente) of one item, the amount paid on the current account, which lowers the customer's
-- balance ('-'); it is paid in cash, "cobrado" (17).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (184, 'INGRESAR_RECIBO_CLIENTE', 'POS - Recibo de cliente', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (19, 'RECIBO_A_CLIENTE', 'Recibo', 19) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22540, 19, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22540, 'CONTADO', 'Contado', 19, 1, true, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (22540, 22540, 500, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, false, 'sum(itemsValor/total)');
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22540, 184, 19, true, false, '=', '-', 1), (22541, 184, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22540, 184, 22540, NULL, 4), (22541, 184, 2, NULL, 17);
-- GOMEZ MARIA and RUIZ CARLOS, who hold no card and buy on their current account (SIEMPRE), owe on it at CASA_CENTRAL
-- (node 10) 1200 and 2500; FARMACIA DEL CENTRO SRL, with no kind of document, 5000.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (22541, 'RUIZ CARLOS', 'RUIZ CARLOS', '22541', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (22541, 'RUIZ CARLOS', NULL, 3);
INSERT INTO cliente (id, apellido, nombres_propios, tipo_documento, documento, fecha_alta, entidad_agrupadora) VALUES
  (22541, 'RUIZ', 'CARLOS', 'DNI', '28333444', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, compra_cta_corriente) VALUES (22541, 22541, 1, true, '1');
UPDATE nodo_por_entidad SET compra_cta_corriente = '1' WHERE id = 22530;
INSERT INTO saldo (id, version, entidad, fecha, saldo, monto, nodo_creacion) VALUES
  (22540, 0, 22530, now() - interval '2 day', 1200, 1200, 10), (22541, 0, 22541, now() - interval '2 day', 2500, 2500, 10),
  (22542, 0, 112, now() - interval '2 day', 5000, 5000, 10);
-- Job 45: the additional data of a sale's ticket (Ctrl+E): the prototype DATOS DEL PACIENTE for the ticket sales (700) to
-- RUIZ CARLOS, its fields the physician (text, required) and the physician's licence (a whole number).
INSERT INTO prototipo_tipo_dato (id, nombre, descripcion) VALUES (1, 'T', 'Texto'), (2, 'E', 'Entero') ON CONFLICT (id) DO NOTHING;
INSERT INTO prototipo_dato_codificado (id, nombre, estado, tipo_dato, longitud_maxima) VALUES
  (22550, 'TEXTO', 1, 1, 50), (22551, 'ENTERO', 1, 2, 9);
INSERT INTO prototipo (id, nombre, estado, multiple, item, cantidad_estricta, modo_impresion, nodo_creacion) VALUES
  (22550, 'DATOS DEL PACIENTE', 1, false, false, false, 0, 1);
INSERT INTO prototipo_detalle (id, prototipo, nombre, orden, estado, dato_codificado, longitud_maxima, mayuscula, obligatorio, imprimible, visible, guardar, repetible) VALUES
  (22550, 22550, 'MEDICO', 1, 1, 22550, 50, true, true, false, true, true, false),
  (22551, 22550, 'MATRICULA', 2, 1, 22551, 9, false, false, false, true, true, false);
INSERT INTO prototipo_operacion_valor (id, nombre, estado, prototipo, tipo_operacion, entidad, nodo_creacion) VALUES
  (22550, 'DATOS DEL PACIENTE EN LA VENTA', 1, 22550, 700, 22541, 1);
-- Job 155: a delivery note to the customer (Ctrl+O, "Emitir remito"; EMITIR_REMITO 254): its voucher is a remito (kind of
-- value 27) with the ticket's concepts, "ingresado" (4), which takes its items out of stock.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (254, 'EMITIR_REMITO', 'POS - Emitir remito', 'GEN', 254) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (27, 'REMITO_A_CLIENTE', 'Remito', 27) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22560, 27, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22560, 'REMITO', 'Remito', 27, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22560, 22560, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22560, 254, 27, true, false, '-', '=', 1), (22561, 254, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22560, 254, 22560, NULL, 4), (22561, 254, 2, NULL, 17);
-- DIAZ LAURA, with her document, pays in cash (no current account).
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (22560, 'DIAZ LAURA', 'DIAZ LAURA', '22560', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (22560, 'DIAZ LAURA', NULL, 3);
INSERT INTO cliente (id, apellido, nombres_propios, tipo_documento, documento, fecha_alta, entidad_agrupadora) VALUES
  (22560, 'DIAZ', 'LAURA', 'DNI', '27444555', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (22560, 22560, 1, true);
-- A transfer to a branch (Ctrl+O, "Transferencia a sucursal"; 255): its voucher is a branch transfer (kind of value 102,
-- TransferenciaDeSucursal) with the invoice's concepts, "ingresado" (4), which takes the items out of stock; its customer
-- is the branch SUCURSAL NORTE, of the pharmacy's own CUIT, which takes transfers (transferencia_sucursal SIEMPRE, '1').
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (102, 'TRANSFERENCIA_DE_SUCURSAL_POS', 'Transferencia a sucursal', 102, 102) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22570, 102, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22570, 'TRANSFERENCIA', 'Transferencia', 102, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22570, 22570, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22570, 255, 102, true, false, '-', '=', 1), (22571, 255, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22570, 255, 22570, NULL, 4), (22571, 255, 2, NULL, 17);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (22570, 'SUCURSAL NORTE', 'SUCURSAL NORTE', '22570', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva, transferencia_sucursal) VALUES
  (22570, 'SUCURSAL NORTE', '30710000006', 1, '1');
INSERT INTO cliente (id, apellido, tipo_documento, documento, fecha_alta, entidad_agrupadora) VALUES
  (22570, 'SUCURSAL NORTE', 'CUIT', '30710000006', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (22570, 22570, 1, true);
-- A picking basket (Ctrl+O, "Generar canasto"; GENERAR_CANASTO 519): its voucher is a basket (kind of value 105) with the
-- ticket's concepts, "ingresado" (4); it moves no stock until it is delivered.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (519, 'GENERAR_CANASTO', 'POS - Generar canasto', 'GEN', 519) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (105, 'CANASTO', 'Canasto', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (22580, 105, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (22580, 'CANASTO', 'Canasto', 105, 1, false, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo)
  SELECT id + 22580, 22580, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo
    FROM subtipo_valor_cpto WHERE subtipo_valor = 1;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22580, 519, 105, true, false, '=', '=', 1), (22581, 519, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22580, 519, 22580, NULL, 4), (22581, 519, 2, NULL, 17);
-- Their vouchers are numbered by the node's own books (talonarios), one a kind: remitos, transfers and baskets, from 1 on.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (22400, 'REMITOS', '22400', 1, 5000, 10), (22401, 'TRANSFERENCIAS A SUCURSAL', '22401', 1, 5000, 10),
  (22402, 'CANASTOS', '22402', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES
  (22400, 1, 99999999, 1, true, false), (22401, 1, 99999999, 1, true, false), (22402, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (22400, 27), (22401, 102), (22402, 105);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES
  (22400, 22400, 10, true), (22401, 22401, 10, true), (22402, 22402, 10, true);
-- Job 160, the manual note of a Brazilian node (Ctrl+O, "Nota manual"; NOTA_MANUAL 269): offered once the ECF's Redução Z of
-- the day is emitted; NotaManualDialog asks its number, kept as the ticket's codification (NF:0000000123). The ticket is
-- "manual" (101), takes its items out of stock and is paid in cash; at a node of no PAF-ECF profile Y or Z it is at once
-- taken as the cupom fiscal of the manual note (IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL 270), which leaves it "ingresado" (4).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (269, 'NOTA_MANUAL', 'POS - Nota manual', 'GEN', 0),
  (270, 'IMPRIMIR_CUPOM_FISCAL_NOTA_MANUAL', 'POS - Cupom fiscal de nota manual', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (101, 'MANUAL', 'Manual') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (22300, 269, 196, true, false, '-', '=', 1), (22301, 269, 3, false, false, '=', '=', 1),
  (22302, 270, 196, true, false, '=', '=', 1), (22303, 270, 3, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (22300, 269, 1, NULL, 101), (22301, 269, 2, NULL, 17), (22302, 270, 1, 101, 4), (22303, 270, 2, 17, 17);

-- ================================================================ dispense orders to the picking robot (#26)
-- Job 33: a ticket or invoice confirmed at the counter is an event of the robot preparation rule (closed on
-- the sale, cierre 4): the tickets and invoices are vouchers that make preparation events (413), the sales
-- take the preparation kind of value (270). The rule's contract holds the robot's products (7794001,
-- 7794002). The interface station's background service (FRECUENCIA_EJECUCION_SERVICIOS) sends each event's
-- items of the contract to the Mach4 robot as a dispense order and marks the event with its answer.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (26001, 413, 196, true, false, '=', '=', 1), (26002, 413, 197, true, false, '=', '=', 1),
  (26003, 700, 270, false, false, '=', '=', 1), (26004, 701, 270, false, false, '=', '=', 1);
INSERT INTO contrato (id, nombre, codigo, estado, nodo_creacion) VALUES (26001, 'ROBOT MACH4', '26001', 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, rechazo, prioridad, nodo_creacion) VALUES
  (26001, 26001, 4001, false, 1, 1), (26002, 26001, 4002, false, 1, 1);
UPDATE regla_preparacion SET cierre = 4, contrato = 26001 WHERE id = 4001;

-- ================================================================ changing the payment method of a paid voucher (#28)
-- Job 124: Ctrl+Alt+F in the caja, after the identification of a user allowed CAMBIAR_FORMA_PAGO: cash for a card
-- (377) or a card for cash (378) for an amount. Its voucher (28001, of the cash entity, amount 0) is numbered by
-- the book of cash movements and stamped with the rendición; the cash and the card's coupon carry the amount, the
-- one given back marked "R".
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (377, 'CAMBIAR_EFECTIVO_POR_TARJETA', 'Cambiar efectivo por tarjeta', 'GEN', 707),
  (378, 'CAMBIAR_TARJETA_POR_EFECTIVO', 'Cambiar tarjeta por efectivo', 'GEN', 707) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (28001, 'CAMBIO_FORMA_PAGO', 'Cambio de forma de pago', 0);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (28001, 28001, 12, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (28001, 'CAMBIO', 'Cambio de forma de pago', 28001, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (28001, 28001, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, false, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (28001, 377, 28001, true, false, '=', '=', 1), (28002, 377, 3, false, false, '=', '=', 1), (28003, 377, 9, false, false, '=', '=', 1),
  (28004, 378, 28001, true, false, '=', '=', 1), (28005, 378, 3, false, false, '=', '=', 1), (28006, 378, 9, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (28001, 377, 28001, NULL, 4), (28002, 377, 2, NULL, 17), (28003, 377, 7001, NULL, 17),
  (28004, 378, 28001, NULL, 4), (28005, 378, 2, NULL, 17), (28006, 378, 7001, NULL, 17);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (5003, 28001);
-- The dialog offers the integrated cash withdrawal too (458, job 128).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (458, 'RETIRO_DE_EFECTIVO_INTEGRADO', 'Retiro de efectivo integrado', 'GEN', 707) ON CONFLICT (id) DO NOTHING;
-- Once the payment manager approves the card's cashback (API PM, job 128), its voucher holds the cash given out (marked
-- "R") and the card's coupon, as the cash for a card above.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (28501, 458, 28001, true, false, '=', '=', 1), (28502, 458, 3, false, false, '=', '=', 1), (28503, 458, 9, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (28501, 458, 28001, NULL, 4), (28502, 458, 2, NULL, 17), (28503, 458, 7001, NULL, 17);
-- The turnero (job 172): the queue server's base URL, the stand-in stubs/servicios/turnos.py that ./pos.sh starts.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (22100, 'URL_ZTURNOS', 'URL del servidor de turnos', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (22100, 22100, 1, 'http://localhost:19222/');
-- The counter tells the queue server who calls a number by the sale point's short name.
UPDATE entidad SET nombre_corto = 'PUESTO 1' WHERE id = 2 AND nombre_corto IS NULL;
-- ================================================================ electronic invoices and the central server (#27)
-- PUESTO 2 (27001) issues electronic invoices: its issuing center, point of sale 0002, is electronic (E), so at a
-- login there the background services authorize its pending electronic invoices through the central server
-- (job 63). It shares PUESTO 1's deposit and cash register. Two past invoices A to FARMACIA DEL CENTRO wait to be
-- authorized (A); a third one's voucher already holds a CAE, which the authorization skips.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (27001, 'PUESTO 2 - FACTURA ELECTRONICA', '27001', 1, 13, 10), (27002, 'PUNTO DE VENTA 0002', '0002', 1, 14, 10);
INSERT INTO centro_emision (id, tipo_centro_emision) VALUES (27002, 4);
INSERT INTO puesto_venta (id, codigo_tipo_puesto, caja, centro_emision, deposito) VALUES (27001, 'V', 4, 27002, 3);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (27001, 27001, 10, true), (27002, 27002, 10, true);
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion)
  SELECT v.id, 27001, 701, 701, now() - v.hace, '', 4, 10, 10, 1, 1, now() - v.hace, now() - v.hace
    FROM (VALUES (27001, interval '50 minutes'), (27002, interval '40 minutes'), (27003, interval '30 minutes')) v (id, hace);
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision, letra_factura, numero_autorizacion, fecha_adicional, forma_autorizacion_receta)
  SELECT v.id, v.codificacion, 197, 4, 112, 10, 1, o.fecha, o.fecha, 1, 197, 3, 1, o.fecha, v.total, '000.001', 'E', false, 'M', '1',
    27002, 'A', v.cae, v.vence, v.forma
    FROM (VALUES (27001, '0002-00000001', 2480.50, NULL, NULL::timestamp, NULL::bigint), (27002, '0002-00000002', 3000.00, NULL, NULL, NULL),
      (27003, '0002-00000077', 1500.00, '70000000027003', now() + interval '10 days', 1)) v (id, codificacion, total, cae, vence, forma)
    JOIN operacion o ON o.id = v.id;
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES
  (27001, 27001, 27001, true, 4), (27002, 27002, 27002, true, 4), (27003, 27003, 27003, true, 4);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
    precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (27001, '197', 27001, 1, 2, 1, 1, 0, 1500.00, 1500.00, 1500.00, 0, 1500.00, 0, 0, 21, 0),
  (27002, '197', 27001, 2, 2, 2, 1, 0, 980.50, 980.50, 980.50, 0, 980.50, 0, 0, 21, 0),
  (27003, '197', 27002, 1, 2, 1, 2, 0, 3000.00, 3000.00, 1500.00, 0, 1500.00, 0, 0, 21, 0),
  (27004, '197', 27003, 1, 2, 1, 1, 0, 1500.00, 1500.00, 1500.00, 0, 1500.00, 0, 0, 21, 0);
-- their totals, net and IVA, and their cash (a Billete of the cash entity 141, "cobrado")
INSERT INTO valor_concepto (id, valor, concepto, monto) SELECT v.id * 10 + c.n, v.id, c.cpto, CASE c.n WHEN 1 THEN v.monto_principal
    WHEN 2 THEN round(v.monto_principal / 1.21, 2) ELSE v.monto_principal - round(v.monto_principal / 1.21, 2) END
  FROM valor v CROSS JOIN (VALUES (1, 11), (2, 16), (3, 15)) c (n, cpto) WHERE v.id IN (27001, 27002, 27003);
INSERT INTO valor (id, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion, discriminador,
    subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, repuesto, comprobante, force_local_validation, orden)
  SELECT id + 100, 3, 17, 141, 10, 1, fecha_creacion, fecha_creacion, 3, 2, 1, fecha_creacion, monto_principal, '000.001', false, id, false, '1'
    FROM valor WHERE id IN (27001, 27002, 27003);
INSERT INTO valor_concepto (id, valor, concepto, monto) SELECT id * 10, id, 2, monto_principal FROM valor WHERE id IN (27101, 27102, 27103);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES
  (27101, 27001, 27101, false, 17), (27102, 27002, 27102, false, 17), (27103, 27003, 27103, false, 17);
INSERT INTO factura_electronica (id, version, operacion_valor, estado, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion)
  SELECT ov.id, 0, ov.id, 'A', 10, 1, o.fecha, o.fecha FROM operacion_valor ov JOIN operacion o ON o.id = ov.operacion
   WHERE ov.id IN (27001, 27002, 27003);
-- Cross-branch operations (job 65): CASA_CENTRAL buys from the branch SUCURSAL NORTE (node 27020), which is the
-- supplier 27012 to it (a relation of kind 42, node to supplier), and is itself the customer 27011 to the other
-- nodes (kind 53, node to customer). Its orders to SUCURSAL NORTE wait (A) for the background services to create
-- each as a receipt NO CREADO at that node through the central server (motor 1, ENVÍO MERCADERÍA A NODO); the one
-- to DROGUERIA DEL SUD, a supplier that is no node of the group, is refused.
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (42, 'NODO_PROVEEDOR', 'Proveedor que es un nodo'),
  (53, 'NODO_CLIENTE', 'Cliente que es un nodo') ON CONFLICT DO NOTHING;
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion)
  VALUES (27020, 'SUCURSAL_NORTE', 'SUCURSAL NORTE', '000.002', '000.002', 'Sucursal norte', 2, 1, 26, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (27020, 'SUCURSAL_NORTE', 'SUCURSAL NORTE', '002', 1, 26, 1), (27011, 'CASA CENTRAL (CLIENTE)', 'CASA CENTRAL', '27011', 1, 11, 1),
  (27012, 'SUCURSAL NORTE (PROVEEDOR)', 'SUCURSAL NORTE', '27012', 1, 2, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (27020, 'SUCURSAL NORTE', '30710000006', 1),
  (27011, 'CASA CENTRAL', '30710000006', 1), (27012, 'SUCURSAL NORTE', '30710000006', 1);
INSERT INTO cliente (id, apellido, fecha_alta) VALUES (27011, 'CASA CENTRAL', now());
INSERT INTO proveedor (id, letra_habitual, prioridad, pago_por_resumen) VALUES (27012, 'A', 3, false);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (27011, 27011, 1, true), (27012, 27012, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES
  (27011, 10, 27011, 53, 'CASA CENTRAL', 10), (27012, 27020, 27012, 42, 'SUCURSAL NORTE', 10);
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion, fecha_creacion)
  VALUES (27021, 2, 0, 155, now() - interval '3 hours', 10, 1, now() - interval '3 hours'),
         (27022, 2, 0, 155, now() - interval '3 hours', 10, 1, now() - interval '3 hours');
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, fecha_emision,
    fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (27021, '0001-00027021', 18, 3002, 67, 27012, 1, 18, 1, now() - interval '3 hours', now() - interval '3 hours', 3160.00, '000.001', false, 10, 1),
  (27022, '0001-00027022', 18, 3002, 67, 3001, 1, 18, 1, now() - interval '3 hours', now() - interval '3 hours', 1760.00, '000.001', false, 10, 1);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (27021, 27021, 27021, true, 67), (27022, 27022, 27022, true, 67);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
    precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (27021, '18', 27021, 1, 2, 1, 2, 0, 1760.00, 1760.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (27022, '18', 27021, 2, 2, 2, 2, 0, 1400.00, 1400.00, 700.00, 590.00, 980.50, 0, 0, 21, 0),
  (27023, '18', 27022, 1, 2, 1, 2, 0, 1760.00, 1760.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0);
INSERT INTO factura_electronica (id, version, operacion_valor, estado, codigo_motor_de_eventos, nodo_creacion, usuario_creacion, fecha_creacion,
    fecha_modificacion) VALUES
  (27021, 0, 27021, 'A', 1, 10, 1, now() - interval '3 hours', now() - interval '3 hours'),
  (27022, 0, 27022, 'A', 1, 10, 1, now() - interval '3 hours', now() - interval '3 hours');
-- The IRSA sales file (job 32): CASA_CENTRAL reports its sales to the shopping mall's ente validador IRSA (27030, a
-- relation of kind 46, its store code S0001), whose files are written to /tmp/ftpos-irsa/ida (irsa.txt; ./pos.sh
-- makes the folders) and sent, when its CliSiTef library answers, to SiTef at the url.
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (46, 'ENTE_VALIDADOR_IRSA', 'Ente validador IRSA') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES (27030, 'IRSA', 'IRSA', '27030', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (27030, 'IRSA');
INSERT INTO ente_validador (id) VALUES (27030);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, url, mensaje_ida, mensaje_bkp) VALUES
  (27030, 27030, 10, true, 'localhost:19272', '/tmp/ftpos-irsa/ida/', '/tmp/ftpos-irsa/bkp/');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (27030, 10, 27030, 46, 'S0001', 'IRSA', 10), (27031, 2, 27030, 46, 'T0001', 'IRSA', 10);
-- Job 82: PUESTO 1's background services send each pending IRSA event (motor 5) of its sales to SiTef through the
-- CliSiTef library (its stand-in stubs/clisitef.c, built by ./pos.sh where the program loads it): sales 8001 and
-- 8002 wait (A); a third event's voucher 27043 still bears the default number, so it waits until it is printed.
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision)
  SELECT 27043, '9999999999999999', tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision FROM valor WHERE id = 8002;
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion)
  SELECT 27043, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion FROM operacion WHERE id = 8002;
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (27043, 27043, 27043, true, 4);
INSERT INTO factura_electronica (id, version, operacion_valor, estado, codigo_motor_de_eventos, nodo_creacion, usuario_creacion, fecha_creacion,
    fecha_modificacion) VALUES
  (27041, 0, 8001, 'A', 5, 10, 1, now() - interval '2 hours', now() - interval '2 hours'),
  (27042, 0, 8002, 'A', 5, 10, 1, now() - interval '1 hour', now() - interval '1 hour'),
  (27043, 0, 27043, 'A', 5, 10, 1, now() - interval '1 hour', now() - interval '1 hour');
-- Job 105: at PUESTO 2 the low priority services e-mail the electronic invoices to FARMACIA DEL CENTRO instead of
-- printing them (ENVIO_MAIL_A_CLIENTE_REEMPLAZA_IMPRESION), from ENVIO_MAIL_REMITENTE, through the central server's
-- e-mail API (job 86): each event (motor 8) renders its voucher with the template that the ARCHIVO device prints
-- invoices with at that sale point, as a PDF attached to the mail. Invoices 27001 and 27002 wait (A); a third
-- invoice 27044 still bears the default number, so it waits until it is printed.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (27050, 'ENVIO_MAIL_A_CLIENTE_REEMPLAZA_IMPRESION', 'El mail al cliente reemplaza la impresión', 1, false, NULL),
  (27051, 'ENVIO_MAIL_REMITENTE', 'Remitente de los mails a clientes', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT v.id, t.id, 1, v.valor
  FROM (VALUES (27050, 'ENVIO_MAIL_A_CLIENTE_REEMPLAZA_IMPRESION', 'true'), (27051, 'ENVIO_MAIL_REMITENTE', 'farmacia@casacentral.example'))
    v (id, clave, valor) JOIN tipo_parametro t ON t.clave = v.clave;
UPDATE cliente SET mail = 'compras@farmaciadelcentro.example' WHERE id = 112;
INSERT INTO impresion_operacion (id, tipo_impresion, tipo_valor, tipo_operacion, copias, prioridad, es_copia) VALUES (27050, 2, 197, 701, 1, 10, false);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (27050, 901, 27001, 2);
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES (27050, 'FACTURA_MAIL', 'Factura enviada por mail',
  E'FARMACIA CASA CENTRAL\nFACTURA <%= valor/letraFactura%> <%= valor/codificacion%>\nCLIENTE: <%= entidad/nombre%>\n', NULL, 1);
INSERT INTO dispositivo_plantilla (id, plantilla, dispositivo, tipo_valor) VALUES (27050, 27050, 901, 197);
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion)
  SELECT 27044, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion FROM operacion WHERE id = 27002;
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision, letra_factura)
  SELECT 27044, '9999999999999999', tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision, letra_factura FROM valor WHERE id = 27002;
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (27044, 27044, 27044, true, 4);
INSERT INTO factura_electronica (id, version, operacion_valor, estado, codigo_motor_de_eventos, nodo_creacion, usuario_creacion, fecha_creacion,
    fecha_modificacion) SELECT 27050 + ov.id - 27000, 0, ov.id, 'A', 8, 10, 1, o.fecha, o.fecha
    FROM operacion_valor ov JOIN operacion o ON o.id = ov.operacion WHERE ov.id IN (27001, 27002, 27044);
-- Job 87: the branches whose stock CASA_CENTRAL may consult (NODOS_INTERCONSULTA_STOCK, by node name), among those the
-- central server gives it (zws/sucursal): the supplier change of an active order (compras, Ctrl+W) then offers the
-- group's node suppliers first.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (27052, 'NODOS_INTERCONSULTA_STOCK', 'Sucursales de la interconsulta de stock', 1, true, ',') ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 27052, id, 1, 'SUCURSAL_NORTE' FROM tipo_parametro WHERE clave = 'NODOS_INTERCONSULTA_STOCK';
-- SUCURSAL NORTE takes the transfers of the other branches (SIEMPRE, '1'), so that search lists it.
UPDATE entidad_comercial SET transferencia_sucursal = '1' WHERE id = 27020;
-- the order to a supplier then names the node itself (its entity, kind 26)
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (27603, 18, 26, 1);
-- Its invoices are documents of the central server: SUCURSAL NORTE (27012) has no ente validador of digital invoices, so
-- at reception Ctrl+Shift+D takes the format FACWEB_BRINOVIK and asks the central server (adesfa/documents of the node
-- 27020, for CASA CENTRAL's customer 27011; the stand-in on 18023) for the invoice whose sale point, letter and number
-- are typed (its payment terms: a supplier's node entry). Two orders to SUCURSAL NORTE wait for reception.
INSERT INTO nodo_por_proveedor (id, reclamos_por_unidades, reclamos_por_importes, tipo_transmision) VALUES (27012, 1, 1, 5);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion) VALUES
  (27600, 0, 155, now() - interval '2 days', 10, 1), (27601, 0, 155, now() - interval '1 day', 10, 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (27600, '0001-00027600', 18, 3002, 70, 27012, 1, 18, 1, 2, now() - interval '2 days', now() - interval '2 days', 3160.00, '001.001', false, 10, 1, 5),
  (27601, '0001-00027601', 18, 3002, 70, 27012, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 2250.00, '001.001', false, 10, 1, 5);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (27600, 27600, 27600, true, 70), (27601, 27601, 27601, true, 70);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (27600, '18', 27600, 1, 2, 1, 2, 0, 1760.00, 1760.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (27601, '18', 27600, 2, 2, 2, 2, 0, 1400.00, 1400.00, 700.00, 700.00, 980.50, 0, 0, 21, 0),
  (27602, '18', 27601, 3, 2, 1, 3, 0, 2250.00, 2250.00, 750.00, 750.00, 1200.00, 0, 0, 21, 0);
-- ================================================================ the Hasar 2G fiscal printer and reprinting the last fiscal document (#29)
-- Jobs 180 and 39: a Hasar second-generation fiscal printer (kind of device 333, its driver ControladorFiscalHasar1000F;
-- the code HA makes it fiscal) of PUESTO 1 at the network address of its puerto, where ./pos.sh starts its stand-in
-- (stubs/hasar2g-printer.py). The Asignación view gives it the print kinds it prints (tickets, 1); it numbers them.
INSERT INTO tipo_dispositivo (id, nombre, descripcion, codigo, constante)
  VALUES (333, 'HASAR_1000F', 'Impresora fiscal Hasar 2G (RG 3561)', 'HA', 'HASAR_1000F') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion, usuario_creacion)
  VALUES (29001, 'IMPRESORA FISCAL 2G', '29001', 1, 34, 10, 1);
INSERT INTO dispositivo (id, tipo_dispositivo, puerto, estado_dispositivo, puesto_venta, modo_impresion)
  VALUES (29001, 333, 'localhost:19290', 1, 2, 1);
INSERT INTO tipo_valor_tipo_dispositivo (id, tipo_valor, tipo_dispositivo, clave, valor) VALUES
  (29001, 196, 333, 'AUTONUMERA', 'true'), (29002, 197, 333, 'AUTONUMERA', 'true');
-- Reprinting a voucher (the voucher search's F9, operation 354): its own voucher, a reprint (kind of value 29354), and
-- the reprinted ticket or invoice queued again on its print kind; the spool that printed it last asks the printer
-- to reprint it.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (354, 'POS_REIMPRIMIR_COMPROBANTES', 'POS - Reimprimir comprobantes', 'GEN', 0) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (29354, 'REIMPRESION', 'Reimpresión', 0);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (29354, 29354, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (29354, 'REIMPRESION', 'Reimpresión', 29354, 1, false, true);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (29354, 354, 29354, true, false, '=', '=', 1), (29355, 354, 196, false, true, '=', '=', 1),
  (29356, 354, 197, false, true, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (29354, 354, 29354, NULL, 4), (29355, 354, 1, 4, 4), (29356, 354, 3, 4, 4);
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES
  (29355, 1, 1, 29355, 1, false), (29356, 1, 2, 29356, 1, false);
-- ================================================================ purchasing: the supplier's stock (#25)
-- The supplier stock query of the suggested order (Ctrl+J, job 3) offers the suppliers with an ente validador of
-- stock queries (a relation of kind 44): MONROE's is WS MONROE, its availability web service (format 42), whose
-- node entry names the WSDL's address (the stand-in stubs/servicios/monroe.py, which ./pos.sh starts) and the
-- pharmacy's user, password and client code there.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (42, 'MONROE_WS_DISPONIBILIDAD_PRODUCTO', 'Monroe: disponibilidad de productos')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (44, 'CONSULTA_STOCK_PROVEEDOR', 'Ente validador de consulta de stock')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (25001, 'WS MONROE', 'WS MONROE', '25001', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (25001, 'WS MONROE');
INSERT INTO ente_validador (id) VALUES (25001);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, codigo, usuario, clave, url)
  VALUES (25001, 25001, 10, true, 42, '25001', 'casacentral', 'monroe1234', 'http://localhost:19250/monroe?wsdl');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (25001, 3002, 25001, 44, 'WS MONROE', 1);

-- ================================================================ purchasing: editing the active orders (#25)
-- A second active order (155, made today) to MONROE, sent verbally: 2 IBUPROFENO 400 and 1 ALCOHOL EN GEL, so
-- that MONROE's two active orders can be merged (Ctrl+F) and the merged order's same products grouped (Ctrl+A).
-- MONROE's first active order is sent verbally too (a merge compares the orders' kinds of transmission).
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES (25010, 0, 155, now(), 10);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25010, '0001-00025010', 18, 3002, 67, 3002, 1, 18, 1, 2, now(), now(), 3190.00, '001.001', false, 10, 1, 2);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25010, 25010, 25010, true, 67);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25010, '18', 25010, 1, 2, 1, 2, 0, 1810.00, 1810.00, 905.00, 905.00, 1500.00, 0, 0, 21, 0),
  (25011, '18', 25010, 3, 2, 2, 1, 0, 1380.00, 1380.00, 1380.00, 1380.00, 2300.00, 0, 0, 21, 0);
UPDATE valor SET tipo_transmision = 2 WHERE id = 3011 AND tipo_transmision IS NULL;
-- Confirming an active order (F10, operation 224) leaves it pending reception (71).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (224, 'CONFIRMAR_PEDIDOS_ACTIVOS', 'Confirmar pedidos activos', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (25020, 224, 18, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES (25020, 224, 3002, 67, 71);
-- ================================================================ the shell's tools, users and permissions (#31)
-- The user manual (F1): the page of this machine that ./pos.sh serves from stubs/www; the active perspective and
-- view follow the "?".
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (31001, 'URL_WIKI', 'Manual del usuario', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (31001, 31001, 1, 'http://localhost:8089/manual/?');
-- A second user with fewer permissions (AUXILIAR / 1234): the ventas and product query perspectives only; any other
-- action asks for a user who has it (IdentifyController).
INSERT INTO seg_grupo (grupo, alias, descripcion, nodo_creacion) VALUES (31001, 'AUXILIARES', 'Auxiliares de farmacia', 1);
INSERT INTO seg_usuario (usuario, alias, clave, descripcion, estado, nodo_creacion)
  VALUES (31001, 'AUXILIAR', '3402348-4783283', 'Auxiliar de farmacia', 1, 1);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (31001, 31001, 10);
INSERT INTO seg_grupo_usuario (grupo_usuario, usuario, grupo) VALUES (31001, 31001, 31001);
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso) VALUES
  (31001, 31001, 28, 1), (31002, 31001, 10001, 1);
-- ================================================================ card payments on the LaPos terminal (#24)
-- The card DINERS (24001) is validated by the LaPos terminal (the ente validador 24010, format 51), which the
-- POS talks to through the exchange folders of LAPOS_DIRECTORY (the request in ida, the answer in rta, both moved
-- to bak): there ./pos.sh starts the terminal's stand-in stubs/lapos-terminal.py. The answer is awaited up to
-- LAPOS_TIMEOUT ms; the plan and the merchant's code go in each request.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (24001, 'DINERS', 'DINERS', '24001', 1, 8, 1), (24010, 'LAPOS', 'LAPOS', '24010', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (24001, 'DINERS'), (24010, 'LAPOS');
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (24001, 'CREDITO');
INSERT INTO ente_validador (id) VALUES (24010);
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (51, 'LAPOS', 'LaPos') ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, entidad_validadora) VALUES (24001, 24001, 1, true, 24010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato) VALUES (24010, 24010, 1, true, 'lapos', 51);
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (24001, 'LAPOS_DIRECTORY', 'Carpeta de intercambio con LaPos', 1, false, NULL),
  (24002, 'LAPOS_PLAN', 'Código de plan de LaPos', 1, false, NULL),
  (24003, 'LAPOS_CODIGOCOMERCIO', 'Código de comercio en LaPos', 1, false, NULL),
  (24004, 'LAPOS_TIMEOUT', 'Tiempo de espera de LaPos (ms)', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT v.id, t.id, 1, v.valor FROM (VALUES
    (24001, 'LAPOS_DIRECTORY', '/tmp/ftpos-lapos'), (24002, 'LAPOS_PLAN', 'DC'),
    (24003, 'LAPOS_CODIGOCOMERCIO', '03659307'), (24004, 'LAPOS_TIMEOUT', '30000')) v (id, clave, valor)
  JOIN tipo_parametro t ON t.clave = v.clave;
-- The audit trail (AuditoriaController, AuditoriaManager): on, for the ventas module at CASA_CENTRAL; a change of an
-- item's gross unit price (action EDITARUNITARIOBRUTO) is audited, its old and new price, and saved with the sale.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (31002, 'ACTIVAR_AUDITORIA_TYS', 'Auditoría de las acciones del punto de venta', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (31002, 31002, 1, 'true');
INSERT INTO audit_modulo_config (id, nombre) VALUES (31001, 'VENTAS');
INSERT INTO audit_modulo_por_nodo_config (id, audit_modulo_config, nodo) VALUES (31001, 31001, 10);
INSERT INTO audit_evento_config (id, accion) VALUES (31001, 23);
INSERT INTO audit_evento_por_modulo_config (id, audit_modulo_config, audit_evento_config, nombre_evento_en_modulo, habilitado)
  VALUES (31001, 31001, 31001, 'Precio unitario bruto', true);
INSERT INTO audit_tipo_operacion_config (id, nombre, descripcion) VALUES (7, 'ACCION', 'Acción del punto de venta');
INSERT INTO audit_operacion_por_evento_config (id, audit_evento_por_modulo_config, audit_tipo_operacion_config,
  auditar_sin_cambios, habilitado) VALUES (31001, 31001, 7, false, true);
INSERT INTO audit_atributo_config (id, audit_operacion_por_evento_config, atributo, etiqueta)
  VALUES (31001, 31001, 'precioUnitarioBruto', 'Precio unitario bruto');
-- A user bound to his till's disk (job 178): ENCARGADO / 1234 (group VENTAS) logs in only on the machine whose
-- disks' serials (DiskSerialUtils) include the one of serial_number1, the MD5 of the disk WD-WCC4E0123456.
INSERT INTO seg_usuario (usuario, alias, clave, descripcion, estado, nodo_creacion, serial_number1)
  VALUES (31502, 'ENCARGADO', '3402348-4783283', 'Encargado de turno', 1, 1, '40b6e4e2ee7a2d6ac89df85695bd5d');
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (31502, 31502, 10);
INSERT INTO seg_grupo_usuario (grupo_usuario, usuario, grupo) VALUES (31502, 31502, 1);
-- The customer's address on the map (Ctrl+Shift+M in ventas, job 68): FARMACIA DEL CENTRO and a second customer,
-- MARIA GOMEZ, each with an address in the city of CASA_CENTRAL, whose own address (AV. CORRIENTES 1234) centers it.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (31501, 'GOMEZ MARIA', 'GOMEZ MARIA', '31501', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (31501, 'GOMEZ MARIA', NULL, 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES (31501, 'GOMEZ', 'MARIA', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (31501, 31501, 1, true);
INSERT INTO direccion (id, calle, numero, codigo_postal, localidad, entidad_comercial, nodo_creacion) VALUES
  (31501, 'SARMIENTO', '850', '1041', 'CIUDAD AUTONOMA DE BUENOS AIRES', 112, 1),
  (31502, 'AV. RIVADAVIA', '5200', '1424', 'CIUDAD AUTONOMA DE BUENOS AIRES', 31501, 1);

-- ================================================================ the image perspective (#30)
-- Alt+N opens the image perspective (after an identification: it always identifies), allowed to ADMIN's group.
-- Its kinds of image (TipoImagen's constant ids: product, group, node), the first listed being the one it opens
-- with; a picture is scaled down to the kind's largest size. Two pictures stored at CASA_CENTRAL for the database
-- view (F7, Ctrl+F7 searches by name); the folder view (F6, Ctrl+F6) reads stubs/imagenes, whose files are named
-- after the products' barcodes (7790009 is no product's).
INSERT INTO seg_accion (accion, alias)
  SELECT 30001, 'COM.BRINOVIK.FTPOS.PLUGIN.IMAGEN.PERSPECTIVEIMAGEN'
   WHERE NOT EXISTS (SELECT 1 FROM seg_accion a WHERE a.alias = 'COM.BRINOVIK.FTPOS.PLUGIN.IMAGEN.PERSPECTIVEIMAGEN');
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 30001, 1, a.accion, 1 FROM seg_accion a WHERE a.alias = 'COM.BRINOVIK.FTPOS.PLUGIN.IMAGEN.PERSPECTIVEIMAGEN'
     AND NOT EXISTS (SELECT 1 FROM seg_grupo_accion_permiso p WHERE p.grupo = 1 AND p.accion = a.accion);
INSERT INTO tipo_imagen (id, nombre, descripcion, alto_maximo, ancho_maximo) VALUES
  (1, 'PRODUCTO', 'Imagen de producto', 480, 640), (2, 'GRUPO', 'Imagen de grupo', 480, 640),
  (3, 'NODO', 'Imagen de nodo', 480, 640)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO imagen_archivo (id, archivo, nodo_creacion, fecha_creacion) VALUES
  (30001, decode('iVBORw0KGgoAAAANSUhEUgAAACAAAAAYAQMAAAChnW13AAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAABlBMVEX/pQD////52iT3AAAAAWJLR0QB/wIt3gAAAAd0SU1FB+oMEQk1L1Bvi98AAAAMSURBVAjXY2AYGAAAAHgAAdrtolcAAAAldEVYdGRhdGU6Y3JlYXRlADIwMjYtMTItMTdUMDk6NTM6NDcrMDA6MDBJ+R8uAAAAJXRFWHRkYXRlOm1vZGlmeQAyMDI2LTEyLTE3VDA5OjUzOjQ3KzAwOjAwOKSnkgAAAABJRU5ErkJggg==', 'base64'), 10, now()),
  (30002, decode('iVBORw0KGgoAAAANSUhEUgAAACAAAAAYAQMAAAChnW13AAAABGdBTUEAALGPC/xhBQAAACBjSFJNAAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAABlBMVEWAAID///9WMD0+AAAAAWJLR0QB/wIt3gAAAAd0SU1FB+oMEQk1L1Bvi98AAAAMSURBVAjXY2AYGAAAAHgAAdrtolcAAAAldEVYdGRhdGU6Y3JlYXRlADIwMjYtMTItMTdUMDk6NTM6NDcrMDA6MDBJ+R8uAAAAJXRFWHRkYXRlOm1vZGlmeQAyMDI2LTEyLTE3VDA5OjUzOjQ3KzAwOjAwOKSnkgAAAABJRU5ErkJggg==', 'base64'), 10, now());
INSERT INTO imagen (id, nombre, formato, ancho, alto, peso, thumbnail, tipo_imagen, imagen_archivo, nodo_creacion, nodo_modificacion, fecha_creacion)
  SELECT v.id, v.nombre, 'png', 32, 24, length(a.archivo), a.archivo, 1, a.id, 10, 10, now()
    FROM (VALUES (30001, 'CAJA NARANJA', 30001), (30002, 'CAJA VIOLETA', 30002)) AS v (id, nombre, archivo)
    JOIN imagen_archivo a ON a.id = v.archivo;
-- Two products of CASA_CENTRAL's own, the node the image views offer: folder auto-association looks for the
-- products created at the chosen node whose barcode is a file's name (stubs/imagenes/7793001.png, 7793002.png).
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, tipo_producto, tipo_alicuota_iva, estado, nodo_creacion, fecha_actualizacion) VALUES
  (30001, 'CREMA DE MANOS 100 ML', 'CREMA MANOS', 'Crema de manos, 100 ml', '7793001', 1, 2, 1, 10, now()),
  (30002, 'PROTECTOR SOLAR FPS 50', 'PROTECTOR 50', 'Protector solar FPS 50, 120 ml', '7793002', 1, 2, 1, 10, now());
INSERT INTO producto_codigo (id, producto, codigo, tipo_codigo, habilitado, nodo) VALUES
  (30001, 30001, '7793001', 1, true, 10), (30002, 30002, '7793002', 1, true, 10);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES (30001, 2, 30001, 10), (30002, 2, 30002, 10);
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES
  (30001, 30001, 10, true, true), (30002, 30002, 10, true, true);
INSERT INTO nodo_por_producto_precio (id, producto, nodo, precio_venta, precio_costo, fecha_vigencia, fecha_actualizacion) VALUES
  (30001, 30001, 10, 3100.00, 1800.00, now() - interval '1 day', now()),
  (30002, 30002, 10, 7450.00, 4300.00, now() - interval '1 day', now());

-- ================================================================ purchasing: receiving pending orders (#25)
-- Receiving (F2, Recibir pedidos pendientes, job 7) lists the orders to suppliers pending reception (71, 70) or
-- received in part (73, 93); confirming (F10) saves the operation 490 (RECIBIR_PEDIDO_PENDIENTE_NUEVO) with the
-- supplier's delivery note (a remito de proveedor, kind of value 214, its class Remito), which brings the received
-- units into stock, and the orders in their new state (received, or received in part, with or without invoice).
-- A second order pending reception from DROGUERIA DEL SUD (made yesterday, pending without shortfalls, 70, so that it
-- is no stock to come of the suggested order): 3 IBUPROFENO 400 and 4 PARACETAMOL 500.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (490, 'RECIBIR_PEDIDO_PENDIENTE_NUEVO', 'Recibir pedidos pendientes', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (214, 'REMITO_DE_PROVEEDOR', 'Remito de proveedor', 27, 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (25100, 214, 2, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (25100, 'REMITO PROVEEDOR', 'Remito de proveedor', 214, 1, false, true);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (25100, 490, 214, true, false, '+', '=', 1), (25101, 490, 18, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (25100, 490, 25100, NULL, 4), (25101, 490, 3002, 71, 15), (25102, 490, 3002, 71, 73), (25103, 490, 3002, 71, 74),
  (25104, 490, 3002, 71, 93), (25105, 490, 3002, 73, 15), (25106, 490, 3002, 73, 73), (25107, 490, 3002, 93, 74),
  (25108, 490, 3002, 93, 93), (25109, 490, 3002, 70, 15), (25116, 490, 3002, 70, 73), (25117, 490, 3002, 70, 74),
  (25118, 490, 3002, 70, 93);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES (25100, 0, 155, now() - interval '1 day', 10);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25100, '0001-00025100', 18, 3002, 70, 3001, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 5000.00, '001.001', false, 10, 1, 2);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25100, 25100, 25100, true, 70);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25100, '18', 25100, 1, 2, 1, 3, 0, 2640.00, 2640.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (25101, '18', 25100, 2, 2, 2, 4, 0, 2360.00, 2360.00, 590.00, 590.00, 980.50, 0, 0, 21, 0);
-- The invoice that comes with the goods is entered at the reception (Ingreso de Comprobante Manual) or later (229,
-- job 10): a supplier's invoice (kind of value 98, its class FacturaCompra), of the subtype FACTURA A PROVEEDOR,
-- whose total is its items'; a new one is sent by contra-reembolso (kind of transmission 8).
INSERT INTO tipo_transmision (id, nombre, descripcion) VALUES (8, 'CONTRAREEMBOLSO', 'Contra reembolso') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (98, 'FACTURA_DE_COMPRA_POS', 'Factura de compra', 98, 98) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (25110, 98, 2, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (25110, 'FACTURA A PROVEEDOR', 'Factura A de proveedor', 98, 1, true, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (25110, 25110, 500, 'TOTAL', 'Total', 1, 1, 1, true, true, true, true, true, 'sum(itemsValor/total)');
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (25110, 490, 98, false, false, '=', '=', 1), (25111, 229, 98, true, false, '=', '+', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (25110, 490, 25110, NULL, 4), (25111, 229, 25110, NULL, 4), (25112, 229, 25110, 4, 16);
-- Entering the invoice of orders received without it (229, job 10) lists the orders received without invoice (74)
-- or received in part (73); its operation holds the invoice and the orders in their new state (received, 15, or
-- still received in part). Transfers from another branch are entered by the operation 248.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (248, 'INGRESO_Y_CONTROL_TRANSFERENCIAS', 'Ingreso y control de transferencias', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (25112, 229, 18, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (25113, 229, 3002, 74, 15), (25114, 229, 3002, 73, 73), (25115, 229, 3002, 93, 73);
-- After a reception the POS offers the reception's report (RPT_PEDIDO_RECIBIDO), a listing (kind 5).
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title) VALUES
  (25120, 5, (SELECT accion FROM seg_accion WHERE alias = 'RPT_PEDIDO_RECIBIDO'), 1, 10, 'Recepción de pedidos');
-- The invoice dialog takes the kind of order "Droguería" of the node's parents (a purchase, tipo 1) by default.
INSERT INTO tipo_pedido (id, nombre, descripcion, tipo, nodo) VALUES (25130, 'Droguería', 'Pedido a droguería', 1, 1);
-- An order to MONROE received yesterday without its invoice (74; the reception 490 with MONROE's delivery note
-- 0001-00025141): 2 IBUPROFENO 400 and 1 ALCOHOL EN GEL, as many invoiced (cantidad3) as expected (cantidad1), its
-- invoice to be entered (229).
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES
  (25140, 0, 155, now() - interval '2 days', 10), (25141, 0, 490, now() - interval '1 day', 10);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25140, '0001-00025140', 18, 3002, 74, 3002, 1, 18, 1, 2, now() - interval '2 days', now() - interval '2 days', 3190.00, '001.001', false, 10, 1, 2),
  (25141, '0001-00025141', 214, 25100, 4, 3002, 1, 27, 1, 2, now() - interval '1 day', now() - interval '1 day', 0, '001.001', false, 10, 1, NULL);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES
  (25140, 25140, 25140, true, 67), (25141, 25141, 25141, true, 4), (25142, 25141, 25140, false, 74);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total, cantidad_recibida,
                        cantidad1, cantidad3) VALUES
  (25140, '18', 25140, 1, 2, 1, 2, 0, 1810.00, 1810.00, 905.00, 905.00, 1500.00, 0, 0, 21, 0, 2, 2, 2),
  (25141, '18', 25140, 3, 2, 2, 1, 0, 1380.00, 1380.00, 1380.00, 1380.00, 2300.00, 0, 0, 21, 0, 1, 1, 1);
INSERT INTO item_valor_pedido (id, valor_remito, base_facturada, neto_facturado, faltas, nodo_creacion) VALUES
  (25140, 25141, 905.00, 1810.00, 0, 10), (25141, 25141, 1380.00, 1380.00, 0, 10);
-- The reception block: a supplier with claims still pending (ingresado, 4) older than CANTIDAD_DIAS_MAXIMA_RECLAMOS_SIN_RESOLVER
-- days is blocked for reception ("Se encontraron reclamos pendientes sin resolver…") until a user allowed to
-- DESBLOQUEO_RECEPCION_PEDIDO identifies: DROGUERIA DEL SUD's claim (a claim to a supplier, kind of value 74) of ten days ago.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (25150, 'CANTIDAD_DIAS_MAXIMA_RECLAMOS_SIN_RESOLVER', 'Días de un reclamo sin resolver que bloquean la recepción', 1, false, NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT 25150, id, 1, '7' FROM tipo_parametro WHERE clave = 'CANTIDAD_DIAS_MAXIMA_RECLAMOS_SIN_RESOLVER';
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (74, 'RECLAMO_A_PROVEEDOR', 'Reclamo a proveedor', 18, 18) ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (25150, 'RECLAMO POR FALTAS', 'Reclamo por faltas', 74, 1, false, true);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (25150, '0001-00025150', 74, 25150, 4, 3001, 1, 18, 1, 2, now() - interval '10 days', now() - interval '10 days', 880.00, '001.001', false, 10, 1);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25150, '18', 25150, 1, 2, 1, 1, 0, 880.00, 880.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0);
-- ================================================================ agreements at the sale (#23)
-- The health insurer OSDE (kind of entity 1) and its plan OSDE 210 (kind 3), enabled at the central node with
-- a quick code (F8's insurer search lists those that have one), and the plan's agreement in force: it covers
-- 40% of IBUPROFENO (product 1) and PARACETAMOL (2); ALCOHOL EN GEL (3) is not in it.
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES
  (1, 'OBRA_SOCIAL', 'Obra social'), (3, 'PLAN_OBRA_SOCIAL', 'Plan de obra social') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23001, 'OSDE', 'OSDE', '23001', 1, 1, 1), (23002, 'OSDE 210', 'OSDE 210', '23002', 1, 3, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (23001, 'OSDE');
INSERT INTO obra_social (id, valida_on_line, valida_local, solo_coseguro, padron_por_plan, vende_prod_baja, continua_eval, precio_sistema, redondea)
  VALUES (23001, false, true, false, false, false, false, true, false);
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23002, '210', true, false, 23001);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido) VALUES
  (23001, 23001, 1, true, 'OS'), (23002, 23002, 1, true, '210');
INSERT INTO nodo_por_obra_social (id, orden) VALUES (23001, 1);
INSERT INTO nodo_por_plan_os (id) VALUES (23002);
-- The prescription (receta, kind of value 2) a plan's agreement is sold under, which a sale takes; the first
-- coverage of a sale is kind of prescription 1. Its name is the one the fiscal printer's prescription document looks
-- its agreements up by (RECE).
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES (2, 'RECE', 'Receta', 2, 2)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (23001, 2, 1, 1), (23002, 2, 3, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (23001, 700, 2, false, false, '=', '=', 1), (23002, 701, 2, false, false, '=', '=', 1);
-- Its subtype and amount, the share of its items the insurer covers; "cobrado" (17) once the sale confirms.
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (23001, 'RECETA', 'Receta', 2, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (23001, 23001, 1, 'MONTO', 'Monto cubierto', 1, 1, 1, true, true, false, true, false, 'sum(itemsValor/montoTotalCubierto)');
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (23001, 700, 23001, NULL, 17), (23002, 701, 23001, NULL, 17);
INSERT INTO tipo_receta (id, nombre, descripcion) VALUES (1, 'PRIMERA', 'Primera cobertura'), (2, 'SEGUNDA', 'Segunda cobertura')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, estricto, estado, nodo_creacion) VALUES
  (23001, 'OSDE 210 AMBULATORIO', 'OSDE210', 1, false, 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, porcentaje_cobertura, rechazo, prioridad, nodo_creacion) VALUES
  (23001, 23001, 1, 40, false, 1, 1), (23002, 23001, 2, 40, false, 1, 1);
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23001, 23002, 3, 23001, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
-- The plan's kind of treatment (ambulatory), which the agreement's prescription is chosen under, and its rule
-- (norma): medicines (the group MEDICAMENTOS, 1), up to 3 lines and 4 units a prescription.
INSERT INTO tipo_tratamiento (id, nombre, descripcion) VALUES (23001, 'AMBULATORIO', 'Tratamiento ambulatorio');
INSERT INTO norma (id, nombre, estado) VALUES (23001, 'OSDE 210 AMBULATORIO', 1);
INSERT INTO clasificacion (id, discriminador, nombre, estado, nodo_creacion) VALUES (23001, 1, 'MEDICAMENTOS', 1, 1);
INSERT INTO clasificacion_grupo (id, clasificacion, grupo, estado, nodo_creacion) VALUES (23001, 23001, 1, 1, 1);
INSERT INTO clasificacion_norma (id, clasificacion, norma, cantidad_receta, maxima_renglon, cantidad_renglones, orden, estado, nodo_creacion)
  VALUES (23001, 23001, 23001, 4, 2, 3, 1, 1, 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23001, 23001, 23002, 3, 23001, 1, 3, 4, 1, 1);
-- The kinds of co-payment (what the customer pays is computed over): on the balance by default (1).
INSERT INTO tipo_coseguro (id, nombre, descripcion) VALUES
  (1, 'SALDO', 'Sobre el saldo'), (2, 'BRUTO', 'Sobre el bruto'), (3, 'COBERTURA_ANTERIOR', 'Sobre la cobertura anterior'),
  (4, 'COBERTURA_ACUMULADA', 'Sobre la cobertura acumulada') ON CONFLICT (id) DO NOTHING;
-- Booked as cash and cards are: the insurer's share to the debit of the insurers to collect.
INSERT INTO cuenta (id, nombre, codigo, imputable, nodo, nodo_creacion) VALUES (23001, 'OBRAS SOCIALES A COBRAR', '1.1.06', true, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (23001, 1, 23001, 23001, 23001, true, 100, false, 1), (23002, 2, 23001, 23001, 23001, true, 100, false, 1);
-- The pharmacy office fee (job 73): the contract its setting names gives 5% of each medicine's amount (the group
-- MEDICAMENTOS, 1), plus IVA, up to 500; the sale adds it as the fee product (the constant id 777) at its end.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (23001, 'CODIGO_CONTRATO_HONORARIO_FARMACIA', 'Código del contrato del honorario de oficina de farmacia', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (23001, 23001, 1, 'HOF');
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, monto_maximo, estricto, estado, nodo_creacion) VALUES
  (23002, 'HONORARIO OFICINA DE FARMACIA', 'HOF', 1, 500, false, 1, 1);
INSERT INTO contrato_grupo (id, contrato, grupo, porcentaje_descuento, rechazo, prioridad, nodo_creacion) VALUES
  (23001, 23002, 1, 5, false, 1, 1);
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, tipo_producto, tipo_alicuota_iva, estado, nodo_creacion, fecha_actualizacion) VALUES
  (777, 'HONORARIO OFICINA DE FARMACIA', 'HONORARIO OF', 'Honorario de oficina de farmacia', NULL, 1, 2, 1, 1, now());
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES (23001, 777, 1, true, false);

-- ================================================================ delivery carriers: assigning, unassigning and settling deliveries (#28)
-- Job 126: the cashier assigns home-delivery vouchers (tipo_envio D) to a carrier (F8; a Transporte, kind of
-- entity 38), unassigns them (Alt+F8) and settles what the carrier brings back (Ctrl+F8). Each is an operation
-- (261 assign, 262 unassign, 263 settle) whose voucher, a home delivery (kind of value 226) of the carrier,
-- numbered by its own book, gathers the delivery vouchers and their cash, with a change given (vuelto, 182) of the
-- register; unassigning and settling carry the assignment's change on and add a settled change (289).
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (38, 'TRANSPORTE', 'Transporte') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (28100, 'MOTOMENSAJERIA VELOZ', 'MOTO VELOZ', '28100', 1, 38, 10);
INSERT INTO entidad_comercial (id, razon_social, cuit) VALUES (28100, 'MOTOMENSAJERIA VELOZ', '20281000007');
INSERT INTO transporte (id, expedicion) VALUES (28100, false);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (28100, 28100, 10, true);
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (261, 'ASIGNAR_ENVIO', 'Asignación de envío a transportista', 'GEN', 707),
  (262, 'DESASIGNAR_ENVIO', 'Desasignación de envío a transportista', 'GEN', 707),
  (263, 'RENDICION_ENVIO', 'Rendición de envío por transportista', 'GEN', 707) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (226, 'ENVIO_A_DOMICILIO', 'Envío a domicilio', 0), (182, 'VUELTO', 'Vuelto', 0), (289, 'REND_VUELTO', 'Rendición de vuelto', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (28100, 226, 38, 1), (28101, 182, 19, 1), (28102, 289, 19, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (28100, 'ENVIO', 'Envío a domicilio', 226, 1, false, true), (28101, 'VUELTO', 'Vuelto', 182, 1, false, true),
  (28102, 'REND_VUELTO', 'Rendición de vuelto', 289, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (28100, 28100, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, false, true, false),
  (28101, 28101, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, false, true, false),
  (28102, 28102, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, false, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo)
  SELECT 28100 + o.n * 10 + v.n, o.id, v.tv, v.n = 0, false, '=', '=', 1
    FROM (VALUES (0, 261), (1, 262), (2, 263)) o (n, id)
    CROSS JOIN (VALUES (0, 226), (1, 196), (2, 3), (3, 182), (4, 289)) v (n, tv);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino)
  SELECT 28100 + o.n * 10 + s.n, o.id, s.st, s.origen, 4
    FROM (VALUES (0, 261), (1, 262), (2, 263)) o (n, id)
    CROSS JOIN (VALUES (0, 28100, NULL::bigint), (1, 28101, NULL), (2, 28102, NULL), (3, 1, 4), (4, 2, 4), (5, 28101, 4)) s (n, st, origen);
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES (28101, 'ENVIOS A DOMICILIO', '28101', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (28101, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (28101, 226);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (28101, 28101, 10, true);
-- Two tickets sold at PUESTO 1's counter for home delivery, printed and sent to the register (CAJA 1), each with its cash.
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion)
  SELECT v.id, 2, 700, 700, now() - v.hace, '', 4, 10, 10, 1, 1, now() - v.hace, now() - v.hace
    FROM (VALUES (28101, interval '25 minutes'), (28102, interval '20 minutes')) v (id, hace);
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision)
  SELECT v.id, v.codificacion, 196, 4, 111, 10, 1, o.fecha, o.fecha, 3, 196, 1, 1, o.fecha, v.total, '000.001', 'S', false, 'D', '1', 5
    FROM (VALUES (28101, '0001-00028101', 1500.00), (28102, '0001-00028102', 980.50)) v (id, codificacion, total)
    JOIN operacion o ON o.id = v.id;
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
    precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (28101, '196', 28101, 1, 2, 1, 1, 0, 1500.00, 1500.00, 1500.00, 0, 1500.00, 0, 0, 21, 0),
  (28102, '196', 28102, 2, 2, 1, 1, 0, 980.50, 980.50, 980.50, 0, 980.50, 0, 0, 21, 0);
INSERT INTO valor_concepto (id, valor, concepto, monto) SELECT v.id * 10 + c.n, v.id, c.cpto, CASE c.n WHEN 1 THEN v.monto_principal
    WHEN 2 THEN round(v.monto_principal / 1.21, 2) ELSE v.monto_principal - round(v.monto_principal / 1.21, 2) END
  FROM valor v CROSS JOIN (VALUES (1, 11), (2, 16), (3, 15)) c (n, cpto) WHERE v.id IN (28101, 28102);
INSERT INTO valor (id, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion, discriminador,
    subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, repuesto, comprobante, force_local_validation)
  SELECT id + 10, 3, 4, 141, 10, 1, fecha_creacion, fecha_creacion, 3, 2, 1, fecha_creacion, monto_principal, '000.001', false, id, false
    FROM valor WHERE id IN (28101, 28102);
INSERT INTO valor_concepto (id, valor, concepto, monto) SELECT id * 10, id, 2, monto_principal FROM valor WHERE id IN (28111, 28112);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES
  (28101, 28101, 28101, true, 4), (28102, 28102, 28102, true, 4), (28111, 28101, 28111, false, 4), (28112, 28102, 28112, false, 4);

-- ================================================================ Brazil: a pharmacy node, its ECF printers and the fiscal menu (#32)
-- The node FARMACIA_BRASIL (32010, 000.032) is a Brazilian pharmacy (NODO=FARMACIA_BRASIL ./pos.sh): its address is
-- in BRASIL, its setting USA_TS_BRASIL turns the Brazilian code on, ADMIN may log in there. Its sale point
-- PDV 1 - BRASIL (32002) takes PUESTO 1's deposit, cash register and issuing center, and has the ECF printers of
-- the pharmacy's company (ecf_farmacia): a Daruma MACH02 (the active one) and a Bematech MP4000.
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion)
  VALUES (32010, 'FARMACIA_BRASIL', 'FARMACIA BRASIL', '000.032', '000.032', 'Farmácia Brasil', 32, 1, 26, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (32010, 'FARMACIA_BRASIL', 'FARMACIA BRASIL', '032', 1, 26, 1), (32002, 'PDV 1 - BRASIL', 'PDV 1', '32002', 1, 13, 32010);
INSERT INTO entidad_comercial (id, razon_social, cuit) VALUES (32010, 'FARMACIA BRASIL LTDA', '12345678000195');
INSERT INTO pais (id, nombre, descripcion) VALUES (32001, 'BRASIL', 'Brasil');
INSERT INTO provincia (id, nombre, nombre_corto, pais) VALUES (32001, 'SAO PAULO', 'SP', 32001);
INSERT INTO direccion (id, calle, numero, codigo_postal, localidad, bairro, provincia, pais, entidad_comercial, nodo_creacion)
  VALUES (32010, 'AVENIDA PAULISTA', '1000', '01310-100', 'SAO PAULO', 'BELA VISTA', 32001, 32001, 32010, 1);
INSERT INTO puesto_venta (id, codigo_tipo_puesto, deposito, caja, centro_emision) VALUES (32002, 'V', 3, 4, 5);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES
  (32010, 32010, 32010, true), (32003, 3, 32010, true), (32004, 4, 32010, true), (32005, 5, 32010, true);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (32001, 1, 32010);
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (32001, 'USA_TS_BRASIL', 'Punto de venta de Brasil', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT 32001, id, 32010, 'true' FROM tipo_parametro WHERE clave = 'USA_TS_BRASIL';
INSERT INTO ecf_fabricante (id, nome) VALUES (32001, 'DARUMA'), (32002, 'BEMATECH');
INSERT INTO ecf_modelo (id, nome, ecf_fabricante) VALUES (32001, 'MACH02', 32001), (32002, 'MP4000', 32002);
INSERT INTO ecf_farmacia (id, razao_social, cnpj_farmacia, inscricao_estadual, inscricao_municipal, endereco, numero,
    bairro, cidade, cep, telefone, responsavel)
  VALUES (32001, 'FARMACIA BRASIL LTDA', '12345678000195', '110042490114', '12345', 'AVENIDA PAULISTA', '1000',
    'BELA VISTA', 'SAO PAULO', '01310-100', '1133334444', 'JOAO DA SILVA');
INSERT INTO impressora_ecf (id, nodo, puesto_venta, codigo, descricao, status, nf, vsb, ns, gt, ecf_modelo, modelo_ecf,
    tipo_ecf, marca_ecf, mf_adicional, numero_caixa, ecf_farmacia) VALUES
  (32001, 32010, 32002, '1', 'DARUMA MACH 2', true, 'BR0309ECF0001', '01.00.00', 'DR0311BR000000000001', '0', 32001,
    'MACH 2', 'ECF-IF', 'DARUMA', ' ', '001', 32001),
  (32002, 32010, 32002, '2', 'BEMATECH MP-4000 TH FI', false, 'BR0305ECF0002', '01.00.01', 'BE0505SC000000000002', '0',
    32002, 'MP-4000 TH FI', 'ECF-IF', 'BEMATECH', ' ', '001', 32001);
-- The ECF perspective (Alt+F, job 114): ADMIN may open it.
INSERT INTO seg_accion (accion, alias) VALUES (32001, 'COM.BRINOVIK.FTPOS.PLUGIN.MENUFISCAL.PERSPECTIVEECF');
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso) VALUES (32001, 1, 32001, 1);
-- The products the pharmacy stocks, which the fiscal menu's stock file (Estoque, job 42) lists.
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES
  (32501, 1, 32010, true, false), (32502, 2, 32010, true, false);
-- SNGPC (job 110): the pharmacy's traceability validator is ANVISA (format 15, ANVISA_SNGPC); its pharmacist (CPF_RESPONSAVEL_
-- TECNICO) sends the controlled-drug movements of a period on F10 of the traceability perspective (Alt+T) to the SNGPC
-- web service of the test environment, this machine's stand-in (stubs/servicios/sngpc.py, port 19410, named in
-- ftpos-trazabilidad.xml); so the sales are not sent every 10 s (PAUSAR_TRAZABILIDAD_EN_VENTAS). Yesterday's sale
-- 32600 of PDV 1 - BRASIL sold a traced AMOXICILINA (a controlled drug) whose prescription was not recorded.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (15, 'ANVISA_SNGPC', 'ANVISA SNGPC') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES (32600, 'ANVISA', 'ANVISA', '32600', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (32600, 'ANVISA');
INSERT INTO ente_validador (id) VALUES (32600);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, usuario, clave)
  VALUES (32600, 32600, 32010, true, 15, 'rt@farmaciabrasil.com.br', 'sngpc1234');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (32600, 32010, 32600, 23, 'ANVISA', 32010);
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (32600, 'CPF_RESPONSAVEL_TECNICO', 'CPF del farmacéutico responsable', 1, false, NULL),
  (32601, 'PAUSAR_TRAZABILIDAD_EN_VENTAS', 'Pausar la trazabilidad en ventas', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT v.id, t.id, 32010, v.valor FROM (VALUES (32600, 'CPF_RESPONSAVEL_TECNICO', '12345678909'),
    (32601, 'PAUSAR_TRAZABILIDAD_EN_VENTAS', 'true')) v (id, clave, valor) JOIN tipo_parametro t ON t.clave = v.clave;
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion) VALUES
  (32600, 32002, 700, 700, now() - interval '1 day', '', 4, 32010, 32010, 1, 1, now() - interval '1 day', now() - interval '1 day');
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision) VALUES
  (32600, '0001-00032600', 196, 4, 111, 32010, 1, now() - interval '1 day', now() - interval '1 day', 3, 196, 1, 1,
    now() - interval '1 day', 2100.00, '000.032', 'S', false, 'M', '1', 5);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (32600, 32600, 32600, true, 4);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
    precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (32600, '196', 32600, 4001, 2, 1, 1, 0, 2100.00, 2100.00, 2100.00, 0, 2100.00, 0, 0, 21, 0);
INSERT INTO unidad_trazable (id, version, producto, dispensada, gtin, serie, lote, vencimiento, stock, nodo_creacion, fecha_creacion) VALUES
  (32600, 0, 4001, true, '07794001000017', 'SER32600', 'L3260', '2028-06-30', 0, 32010, now() - interval '3 days');
INSERT INTO evento_trazabilidad (id, operacion, item_valor, unidad_trazable, cod_movimiento_traz, cod_movimiento_stock, estado,
    mensaje_respuesta, cantidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion) VALUES
  (32600, 32600, 32600, 32600, 'V', 'VE', 'A', NULL, 1, 32010, 1, now() - interval '1 day', now() - interval '1 day');
UPDATE unidad_trazable SET evento_trazabilidad = id WHERE id = 32600;
-- Two sales of a controlled medicine with its prescription (job 110): CLONAZEPAM 2 MG (32610, a medicine sold by the
-- box, unit 1) received five days ago from DISTRIBUIDORA PAULISTA (its delivery note 32610, two traced units; the entry
-- is informed already, and names the supplier of each unit sold), sold three and two days ago at PDV 1 - BRASIL. Each sold item carries the prescription data the sale
-- saves as its item's additional data (the prototype RECEITUARIO): the kind of prescription, its notification number,
-- its date, the prescriber, the prescriber's register, council and state, prolonged use and kind of use.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (32610, 'DISTRIBUIDORA PAULISTA LTDA', 'DIST PAULISTA', '32610', 1, 2, 32010);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (32610, 'DISTRIBUIDORA PAULISTA LTDA', '98765432000110', 1);
INSERT INTO proveedor (id, letra_habitual, prioridad, pago_por_resumen) VALUES (32610, 'A', 3, false);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (32610, 32610, 32010, true);
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, codigo_externo, tipo_producto, tipo_alicuota_iva, estado,
    unidad_de_medida, nodo_creacion, fecha_actualizacion) VALUES
  (32610, 'CLONAZEPAM 2 MG X 30 COMP', 'CLONAZEPAM 2', 'Clonazepam 2 mg, 30 comprimidos', '7891032610', '32610', 1, 2, 1, '1', 32010, now());
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES (32610, 32610, 32010, true, true);
INSERT INTO prototipo_tipo_dato (id, nombre, descripcion) VALUES (32610, 'F', 'Fecha') ON CONFLICT DO NOTHING;
INSERT INTO prototipo_dato_codificado (id, nombre, estado, tipo_dato) VALUES
  (7, 'FECHA_EMISION', 1, 32610), (8, 'NOMBRE_PRESCRIPTOR', 1, 1), (9, 'NUMERO_MATRICULA', 1, 1), (10, 'TIPO_TRATAMIENTO', 1, 1),
  (12, 'NUMERO_COMPROBANTE', 1, 1), (40, 'TIPO_RECETARIO', 1, 1), (47, 'TIPO_USO_MEDICAMENTO', 1, 1), (48, 'CONSEJO_PROFESIONAL', 1, 1),
  (49, 'PROVINCIA_ESTADO', 1, 1) ON CONFLICT DO NOTHING;
INSERT INTO prototipo (id, nombre, estado, multiple, item, cantidad_estricta, nodo_creacion) VALUES (32610, 'RECEITUARIO', 1, false, true, false, 32010);
INSERT INTO prototipo_detalle (id, prototipo, nombre, orden, estado, dato_codificado, mascara, obligatorio, visible, guardar)
  SELECT 32610 + n, 32610, nombre, n + 1, 1, dc, CASE dc WHEN 7 THEN 'dd/MM/yyyy' END, true, true, true
    FROM (VALUES (0, 'TIPO RECEITUARIO', 40), (1, 'NUMERO NOTIFICACAO', 12), (2, 'DATA PRESCRICAO', 7), (3, 'PRESCRITOR', 8),
      (4, 'REGISTRO PROFISSIONAL', 9), (5, 'CONSELHO', 48), (6, 'UF CONSELHO', 49), (7, 'USO PROLONGADO', 10), (8, 'TIPO DE USO', 47))
      d (n, nombre, dc);
INSERT INTO unidad_trazable (id, version, producto, dispensada, gtin, serie, lote, vencimiento, stock, nodo_creacion, fecha_creacion) VALUES
  (32610, 0, 32610, true, '1055300210017', 'SER32610', 'CLZ2610', '2028-09-30', 0, 32010, now() - interval '5 days'),
  (32611, 0, 32610, true, '1055300210017', 'SER32611', 'CLZ2610', '2028-09-30', 0, 32010, now() - interval '5 days');
INSERT INTO operacion (id, puesto_venta, discriminador, tipo_operacion, fecha, observaciones, caja, nodo_creacion, nodo_modificacion,
    usuario_creacion, usuario_modificacion, fecha_creacion, fecha_modificacion)
  SELECT v.id, 32002, v.disc, v.tipo, now() - v.hace, '', 4, 32010, 32010, 1, 1, now() - v.hace, now() - v.hace
    FROM (VALUES (32610, 0, 490, interval '5 days'), (32620, 700, 700, interval '3 days'), (32621, 700, 700, interval '2 days'))
      v (id, disc, tipo, hace);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
    fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (32610, '32610', 214, 25100, 4, 32610, 1, 27, 1, 2, now() - interval '6 days', now() - interval '5 days', 0, '000.032', false, 32010, 1);
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion,
    situacion_iva, discriminador, subtipo_valor, moneda, fecha_emision, monto_principal, cod_jerarquico_nodo, es_fiscal, repuesto,
    tipo_envio, orden, centro_emision)
  SELECT o.id, '0001-000' || o.id, 196, 4, 111, 32010, 1, o.fecha, o.fecha, 3, 196, 1, 1, o.fecha, 85.90, '000.032', 'S', false, 'M', '1', 5
    FROM operacion o WHERE o.id IN (32620, 32621);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES
  (32610, 32610, 32610, true, 4), (32620, 32620, 32620, true, 4), (32621, 32621, 32621, true, 4);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
    precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (32610, '0', 32610, 32610, 2, 1, 2, 0, 0, 0, 40.00, 40.00, 85.90, 0, 0, 21, 0),
  (32620, '196', 32620, 32610, 2, 1, 1, 0, 85.90, 85.90, 85.90, 40.00, 85.90, 0, 0, 21, 0),
  (32621, '196', 32621, 32610, 2, 1, 1, 0, 85.90, 85.90, 85.90, 40.00, 85.90, 0, 0, 21, 0);
INSERT INTO prototipo_dato_adicional (id, prototipo, numero_linea, item_valor, nodo_creacion, usuario_creacion, fecha_creacion)
  SELECT id, 32610, 1, id, 32010, 1, fecha_creacion FROM valor WHERE id IN (32620, 32621);
INSERT INTO prototipo_dato_adicional_detalle (id, prototipo_dato_adicional, prototipo_detalle, dato)
  SELECT 32630 + (v.id - 32620) * 10 + d.n, v.id, 32610 + d.n, CASE d.n WHEN 1 THEN 'SP' || v.id || '01'
      WHEN 2 THEN to_char(v.fecha_creacion - interval '1 day', 'DD/MM/YYYY') ELSE d.dato END
    FROM valor v CROSS JOIN (VALUES (0, '2'), (1, NULL), (2, NULL), (3, 'MARIA APARECIDA SOUZA'), (4, '123456'), (5, 'CRM'), (6, 'SP'),
      (7, 'N'), (8, '1')) d (n, dato)
    WHERE v.id IN (32620, 32621);
INSERT INTO evento_trazabilidad (id, operacion, item_valor, unidad_trazable, cod_movimiento_traz, cod_movimiento_stock, estado,
    mensaje_respuesta, cantidad, nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion)
  SELECT v.id, v.op, v.op, v.unidad, v.cod, v.stock, v.estado, NULL, 1, 32010, 1, o.fecha_creacion, o.fecha_creacion
    FROM (VALUES (32610, 32610, 32610, 'R', 'RE', 'I'), (32611, 32610, 32611, 'R', 'RE', 'I'), (32620, 32620, 32610, 'V', 'VE', 'A'),
      (32621, 32621, 32611, 'V', 'VE', 'A')) v (id, op, unidad, cod, stock, estado) JOIN operacion o ON o.id = v.op;
UPDATE unidad_trazable SET evento_trazabilidad = id + 10 WHERE id IN (32610, 32611);
-- A third unit received (32612) is in stock to be sold in ventas (barcode 7891032610, group CONTROLADOS): the sale asks
-- for its unit (the prototype TRAZABILIDAD) and its prescription (RECEITUARIO), which its event then sends.
INSERT INTO grupo (id, tipo_grupo, nombre, codigo, estado, nodo_creacion) VALUES (32610, 9, 'CONTROLADOS', '32610', 1, 32010);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES (32610, 32610, 32610, 32010), (32611, 1, 32610, 32010);
INSERT INTO producto_codigo (id, producto, codigo, tipo_codigo, habilitado, nodo) VALUES (32610, 32610, '7891032610', 1, true, 32010);
INSERT INTO nodo_por_producto_precio (id, producto, nodo, precio_venta, precio_costo, fecha_vigencia, fecha_actualizacion) VALUES
  (32610, 32610, 32010, 85.90, 40.00, now() - interval '6 days', now());
INSERT INTO stock (id, producto, fecha, costo, precio_venta, stock, stockactual, actual, deposito, nodo, nodo_creacion) VALUES
  (32610, 32610, now() - interval '5 days', 40.00, 85.90, 1, 1, true, 3, 32010, 32010);
INSERT INTO prototipo_dato_codificado (id, nombre, estado, tipo_dato) VALUES (1, 'GTIN', 1, 1), (2, 'SERIE', 1, 1) ON CONFLICT DO NOTHING;
INSERT INTO prototipo (id, nombre, estado, multiple, item, cantidad_estricta, nodo_creacion) VALUES (32611, 'TRAZABILIDADE', 1, false, true, true, 32010);
INSERT INTO prototipo_detalle (id, prototipo, nombre, orden, estado, dato_codificado, obligatorio, visible, guardar) VALUES
  (32620, 32611, 'GTIN', 1, 1, 1, true, true, true), (32621, 32611, 'SERIE', 2, 1, 2, true, true, true);
INSERT INTO prototipo_operacion_valor (id, nombre, estado, prototipo, tipo_operacion, grupo, inicio, nodo_creacion) VALUES
  (32610, 'RECEITUARIO DOS CONTROLADOS', 1, 32610, 700, 32610, false, 32010), (32611, 'CONTROLADOS TRAZAVEIS', 1, 32611, NULL, 32610, false, 32010);
INSERT INTO unidad_trazable (id, version, producto, dispensada, gtin, serie, lote, vencimiento, stock, nodo_creacion, fecha_creacion) VALUES
  (32612, 0, 32610, false, '1055300210017', 'SER32612', 'CLZ2610', '2028-09-30', 1, 32010, now() - interval '5 days');
INSERT INTO evento_trazabilidad (id, operacion, item_valor, unidad_trazable, cod_movimiento_traz, cod_movimiento_stock, estado, cantidad,
    nodo_creacion, usuario_creacion, fecha_creacion, fecha_modificacion)
  SELECT 32612, 32610, 32610, 32612, 'R', 'RE', 'I', 1, 32010, 1, fecha_creacion, fecha_creacion FROM operacion WHERE id = 32610;
UPDATE unidad_trazable SET evento_trazabilidad = 32612 WHERE id = 32612;
-- The buyer of a controlled medicine: SILVA MARIA, a customer of the pharmacy whose address has a GLN (the address a
-- sale of traced units records).
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (32630, 'SILVA MARIA', 'SILVA MARIA', '32630', 1, 11, 32010);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (32630, 'SILVA MARIA', '12345678909', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES (32630, 'SILVA', 'MARIA', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (32630, 32630, 32010, true);
INSERT INTO direccion (id, calle, numero, codigo_postal, localidad, bairro, provincia, pais, gln, entidad_comercial, nodo_creacion)
  VALUES (32630, 'RUA AUGUSTA', '500', '01304-000', 'SAO PAULO', 'CONSOLACAO', 32001, 32001, '7891000000010', 32630, 32010);

-- Yesterday's Redução Z of the Daruma (CRZ 6, job 117) as the PAF-ECF controller keeps it (R02 with its partial
-- totalizers R03) and the management report printed before it (R06), which the fiscal menu's "Movimento por ECF" and
-- "Re. PAF-ECF" (job 42) list: the drivers' stand-ins give no reduction data to keep.
INSERT INTO paf_ecf_r02 (id, ecf, data_insercao, numero_usuario, crz, coo, cro, data_movimento, data_emissao,
    hora_emissao, venda_bruta_diaria, param_issqn)
  VALUES (32700, 32001, current_date - 1, 1, 6, 35, 1, current_date - 1, current_date - 1 + time '21:58:10',
    current_date - 1 + time '21:58:10', 3461.00, 'N');
INSERT INTO paf_ecf_r03 (id, ecf, data_insercao, numero_usuario, crz, totalizador_parcial, valor_acumulado) VALUES
  (32701, 32001, current_date - 1, 1, 6, '01T1800', 3461.00), (32702, 32001, current_date - 1, 1, 6, 'I1', 0),
  (32703, 32001, current_date - 1, 1, 6, 'OPNF', 100.00), (32704, 32001, current_date - 1, 1, 6, 'OPNF', 40.00);
INSERT INTO paf_ecf_r06 (id, ecf, data_insercao, numero_usuario, coo, gnf, grg, cdc, denominacao, data_final_emissao,
    hora_final_emissao)
  VALUES (32705, 32001, current_date - 1, 1, '34', '12', '3', '', 'RG', current_date - 1 + time '21:55:02',
    current_date - 1 + time '21:55:02');
-- ================================================================ the pharmacy's current-account card (#24, jobs 62, 177, 75)
-- The pharmacy's own card TARJETA FARMACIA (24501, kind 8, paid as the other cards in one installment), validated
-- online by the card server (the ente validador CUENTA CORRIENTE, 24510, format 9, ADESFA_MEDIOS_DE_PAGO_2) at the
-- URL its node entry names: the stand-in stubs/servicios/tarjeta.py that ./pos.sh starts on port 18244.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (9, 'ADESFA_MEDIOS_DE_PAGO_2', 'Medios de pago (servicio web)') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (24501, 'TARJETA FARMACIA', 'TARJETA FARMACIA', '24501', 1, 8, 1), (24510, 'CUENTA CORRIENTE', 'CTA CTE', '24510', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (24501, 'TARJETA FARMACIA'), (24510, 'CUENTA CORRIENTE');
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (24501, 'CREDITO');
INSERT INTO ente_validador (id) VALUES (24510);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, entidad_validadora) VALUES (24501, 24501, 1, true, 24510);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, url, tipo_formato) VALUES
  (24510, 24510, 10, true, 'S001', 'http://localhost:18244/ftweb/tarjetaws/ValidarTarjeta?wsdl', 9);
-- Its holders: customers whose relation to the card (kind 37) carries the card's number. The server knows the
-- cards of PEREZ JUAN (limit 5000) and GOMEZ ANA (1500); that of LOPEZ LUIS it does not.
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (37, 'TARJETA_CLIENTE', 'Tarjeta del cliente') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (24521, 'PEREZ JUAN', 'PEREZ JUAN', '24521', 1, 11, 1), (24522, 'GOMEZ ANA', 'GOMEZ ANA', '24522', 1, 11, 1),
  (24523, 'LOPEZ LUIS', 'LOPEZ LUIS', '24523', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (24521, 'PEREZ JUAN', 3), (24522, 'GOMEZ ANA', 3), (24523, 'LOPEZ LUIS', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (24521, 'PEREZ', 'JUAN', now(), 113), (24522, 'GOMEZ', 'ANA', now(), 113), (24523, 'LOPEZ', 'LUIS', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (24521, 24521, 1, true), (24522, 24522, 1, true), (24523, 24523, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (24521, 24521, 24501, 37, '6042000000000001', 'TARJETA FARMACIA', 1), (24522, 24522, 24501, 37, '6042000000000002', 'TARJETA FARMACIA', 1),
  (24523, 24523, 24501, 37, '6042000000000099', 'TARJETA FARMACIA', 1);
-- A sale on the customer's current account (job 75): the kind of value 22 (CuentaCorriente) to a customer, which
-- raises the customer's balance (saldo) when the sale confirms ('+'), within the customer's credit limit
-- (limite_credito: PEREZ JUAN 10000, GOMEZ ANA 2000). Booked to the debit of the debtors for sales.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (22, 'CUENTA_CORRIENTE', 'Cuenta corriente', 22) ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (24530, 22, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (24530, 'CUENTA CORRIENTE', 'Cuenta corriente', 22, 1, true, false);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (24530, 24530, 1, 'MONTO', 'Monto', 1, 1, 1, true, true, true, true, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (24530, 700, 22, false, false, '=', '+', 1), (24531, 324, 22, false, false, '=', '=', 1), (24532, 325, 22, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (24530, 700, 24530, NULL, 17), (24531, 324, 24530, NULL, 84), (24532, 325, 24530, NULL, 71);
INSERT INTO cuenta (id, nombre, codigo, imputable, nodo, nodo_creacion) VALUES (24530, 'DEUDORES POR VENTAS', '1.1.07', true, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (24530, 1, 24530, 24530, 24530, true, 100, false, 1);
UPDATE cliente SET limite_credito = 10000 WHERE id = 24521;
UPDATE cliente SET limite_credito = 2000 WHERE id = 24522;
-- both buy on their current account: GOMEZ ANA only on it (compra_cta_corriente '1', SIEMPRE), PEREZ JUAN, the card's
-- holder, with his card too ('2', PREGUNTA: allowed, not the only way; #46, job 62)
UPDATE nodo_por_entidad SET compra_cta_corriente = '1' WHERE id = 24522;
UPDATE nodo_por_entidad SET compra_cta_corriente = '2' WHERE id = 24521;
-- A customer's receipt (kind of value 19) paid on the card and a credit note (173) of a sale paid with it are validated
-- online as the sale's vouchers are (configuration kind 319, job 177): Recibo, AnularRecibo, NotaDeCredito.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (24550, 319, 19, true, false, '=', '=', 1), (24551, 319, 173, true, false, '=', '=', 1);
-- The receipt is saved on the card (its secondary entity, the customer, swapped with it: a card's kind of entity 8).
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (24550, 19, 8, 1);
-- A receipt asks for its customer's kind of document: the card's holders have theirs.
UPDATE cliente SET tipo_documento = 'DNI', documento = CAST(id AS varchar) || '000' WHERE id IN (24521, 24522, 24523);
-- SOSA LAURA, who pays as she likes, holds an additional card of PEREZ JUAN's account (the same number): a sale paid
-- with it that a credit note voids (Ctrl+Q, F6) gives the card its amount back.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (24543, 'SOSA LAURA', 'SOSA LAURA', '24543', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (24543, 'SOSA LAURA', 3);
INSERT INTO cliente (id, apellido, nombres_propios, tipo_documento, documento, fecha_alta, entidad_agrupadora) VALUES
  (24543, 'SOSA', 'LAURA', 'DNI', '24543000', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (24543, 24543, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (24543, 24543, 24501, 37, '6042000000000001', 'TARJETA FARMACIA', 1);
-- A credit note (702, kept as 328 or 329) of a sale paid with the card takes the card's payment (kind of value 9) and
-- voids it (17 to 20) as it voids the sale's cash.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (24552, 702, 9, false, false, '=', '=', 1), (24553, 328, 9, false, false, '=', '=', 1), (24554, 329, 9, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (24552, 702, 7001, 17, 20), (24553, 702, 7001, NULL, 17), (24554, 328, 7001, NULL, 84), (24555, 329, 7001, NULL, 71);
-- The cash register's operation (OperacionCaja, 707), whose kinds of value move the register's balance besides the
-- customer's (SaldoManager.saldaCaja): none of this section's.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (707, 'VALORES_COMPROBANTES_CAJA', 'Valores que saldan la caja', 'GEN', 707) ON CONFLICT DO NOTHING;
-- ================================================================ purchasing: deferred replenishment (#25)
-- Deferring items of the suggested order (Ctrl+D, job 6) moves them, with an observation, into the supplier's
-- deferred order (kind of value 97, "PEDIDO DIFERIDO", ingresado), from which they are copied or moved back.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (97, 'PEDIDO_DIFERIDO', 'Pedido diferido', 0, 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (25500, 97, 2, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (25500, 'PEDIDO DIFERIDO', 'Pedido diferido', 97, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (25500, 25500, 500, 'TOTAL', 'Total', 1, 1, 1, true, true, false, true, true, 'sum(itemsValor/total)');
-- ================================================================ purchasing: claims, returns and withdrawals (#25)
-- In "Reclamos, devoluciones y retiros" (307, job 15) Insert enters a claim to a supplier (74, the operation 230), a
-- return (215: 302, or 304 while it is pending) or a withdrawal (219: 308), each numbered by its voucher book and
-- "ingresado" (a pending return: "pendiente", 71, which F10 confirms by 302); Ctrl+L lists them by supplier, product
-- and state; Delete ignores one (231, 303, 309: "ignorado").
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (230, 'INGRESAR_RECLAMO_A_PROVEEDOR', 'Ingresar reclamo a proveedor', 'GEN', 0),
  (231, 'IGNORAR_RECLAMO_A_PROVEEDOR', 'Ignorar reclamo a proveedor', 'GEN', 0),
  (302, 'INGRESAR_DEVOLUCION_A_PROVEEDOR', 'Ingresar devolución a proveedor', 'GEN', 0),
  (303, 'IGNORAR_DEVOLUCION_A_PROVEEDOR', 'Ignorar devolución a proveedor', 'GEN', 0),
  (304, 'SOLICITUD_DEVOLUCION_A_PROVEEDOR', 'Solicitud de devolución a proveedor', 'GEN', 0),
  (308, 'INGRESAR_RETIRO_DE_PROVEEDOR', 'Ingresar retiro de proveedor', 'GEN', 0),
  (309, 'IGNORAR_RETIRO_DE_PROVEEDOR', 'Ignorar retiro de proveedor', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (215, 'DEVOLUCION_A_PROVEEDOR', 'Devolución a proveedor', 18, 18),
  (219, 'RETIRO_DE_PROVEEDOR', 'Retiro de proveedor', 18, 18) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (25510, 74, 2, 1), (25511, 215, 2, 1), (25512, 219, 2, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (25510, 'DEVOLUCION POR VENCIMIENTO', 'Devolución de productos vencidos', 215, 1, false, true),
  (25511, 'RETIRO POR ROTURA', 'Retiro de productos rotos', 219, 1, false, true);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (25510, 230, 74, true, false, '=', '=', 1), (25511, 231, 74, true, false, '=', '=', 1),
  (25512, 302, 215, true, false, '=', '=', 1), (25513, 303, 215, true, false, '=', '=', 1),
  (25514, 304, 215, true, false, '=', '=', 1), (25515, 308, 219, true, false, '=', '=', 1),
  (25516, 309, 219, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (25510, 230, 25150, NULL, 4), (25511, 231, 25150, 4, 36), (25512, 302, 25510, NULL, 4), (25513, 302, 25510, 71, 4),
  (25514, 304, 25510, NULL, 71), (25515, 303, 25510, 4, 36), (25516, 303, 25510, 71, 36), (25517, 308, 25511, NULL, 4),
  (25518, 309, 25511, 4, 36);
-- their voucher book: numbers from 1 on
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (25510, 'RECLAMOS A PROVEEDORES', '25510', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (25510, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (25510, 74), (25510, 215), (25510, 219);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (25510, 25510, 10, true);
-- ================================================================ purchasing: the supplier's digital vouchers (#25)
-- Receiving an order, Ctrl+Shift+C (job 13) lists the supplier's vouchers already entered at the node and still usable
-- for it (repuesto: their items may be added): two digital invoices of DROGUERIA DEL SUD entered three days ago (229),
-- one controlled (16), the other "ingresado".
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, fecha_creacion, usuario_creacion) VALUES
  (25520, 0, 229, now() - interval '3 days', 10, now() - interval '3 days', 1),
  (25521, 0, 229, now() - interval '3 days', 10, now() - interval '3 days', 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva, letra_factura,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (25520, '0003-00000501', 98, 25110, 16, 3001, 1, 98, 1, 2, 'A', now() - interval '3 days', now() - interval '3 days', 2640.00, '000.001', true, 10, 1),
  (25521, '0003-00000502', 98, 25110, 4, 3001, 1, 98, 1, 2, 'A', now() - interval '3 days', now() - interval '3 days', 2360.00, '000.001', true, 10, 1);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25520, 25520, 25520, true, 16), (25521, 25521, 25521, true, 4);
-- ================================================================ purchasing: the claims' report (#25)
-- F11 on marked claims or returns (job 16) prints them as text (RPT_RECLAMOS_TXT, the REPORTE kind that PUESTO 1
-- gives to the ARCHIVO device, #17) with the template chosen for their kind of value and the device's kind (generic):
-- a line per claimed product.
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (25530, 'RECLAMOS_TXT', 'Reclamos a proveedores',
   E'<%# concat(producto/descripcion, '' x '', cantidad, '' $ '', monto)%>\n\n', NULL, 1);
INSERT INTO tipo_dispositivo_plantilla (id, plantilla, tipo_dispositivo) VALUES (25530, 25530, 600);
INSERT INTO tipo_valor_plantilla (id, plantilla, tipo_valor) VALUES (25530, 25530, 74), (25531, 25530, 215), (25532, 25530, 219);
-- ================================================================ purchasing: the order file to the wholesaler (#25)
-- Confirming (F10) an active order of DROGUERIA DEL SUD sent by file (job 78) writes it in the format of its ente
-- validador of order generation (a relation of kind 58: PEDIDOS DEL SUD, format 7) into that entity's exchange folder
-- (mensaje_ida), reads the wholesaler's answer from mensaje_rta (its stand-in stubs/drogueria-delsud.py, which
-- ./pos.sh starts on /tmp/ftpos-delsud) and keeps both in mensaje_bkp; the order is then pending (71), its units
-- those served. An active order of DEL SUD to send by file: 10 AMOXICILINA and 6 ASPIRINA.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (7, 'DELSUD', 'Droguería del Sud: pedido por archivo') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (58, 'GENERACION_PEDIDOS', 'Ente validador de generación de pedidos')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (25540, 'PEDIDOS DEL SUD', 'PEDIDOS DEL SUD', '25540', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (25540, 'PEDIDOS DEL SUD');
INSERT INTO ente_validador (id) VALUES (25540);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, codigo, mensaje_ida, mensaje_rta, mensaje_bkp)
  VALUES (25540, 25540, 10, true, 7, '25540', '/tmp/ftpos-delsud/ida/', '/tmp/ftpos-delsud/rta/', '/tmp/ftpos-delsud/bkp/');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (25540, 3001, 25540, 58, 'PEDIDOS DEL SUD', 1);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion) VALUES (25545, 0, 155, now() - interval '1 day', 10, 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25545, '0001-00025545', 18, 3002, 67, 3001, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 24200.00, '001.001', false, 10, 1, 6);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25545, 25545, 25545, true, 67);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25545, '18', 25545, 4001, 2, 1, 10, 0, 20000.00, 20000.00, 2000.00, 2000.00, 3200.00, 0, 0, 21, 0),
  (25546, '18', 25545, 4002, 2, 2, 6, 0, 4200.00, 4200.00, 700.00, 700.00, 1250.00, 0, 0, 21, 0);
-- ================================================================ purchasing: Monroe's receipts (#25)
-- Receiving an order of MONROE AMERICANA, Ctrl+Shift+D (job 64's receipts) asks its ente validador of digital invoices
-- (a relation of kind 27: FD MONROE, format 44, Monroe's receipt service) for the invoice whose sale point, letter and
-- number are typed (the stand-in stubs/servicios/monroe.py at the node entry's url) and enters it. An order to MONROE
-- pending reception without shortfalls (70): 2 ALCOHOL EN GEL and 3 IBUPROFENO 400.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (44, 'FACWEB_MONROE', 'Monroe: comprobantes por web service') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (27, 'FACTURA_DIGITAL', 'Ente validador de factura digital') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES (25550, 'FD MONROE', 'FD MONROE', '25550', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (25550, 'FD MONROE');
INSERT INTO ente_validador (id) VALUES (25550);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, codigo, url)
  VALUES (25550, 25550, 10, true, 44, '25550', 'http://localhost:19250/monroe/comprobantes/');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (25550, 3002, 25550, 27, 'FD MONROE', 1);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion) VALUES (25555, 0, 155, now() - interval '2 days', 10, 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25555, '0001-00025555', 18, 3002, 70, 3002, 1, 18, 1, 2, now() - interval '2 days', now() - interval '2 days', 5475.00, '001.001', false, 10, 1, 2);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25555, 25555, 25555, true, 70);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25555, '18', 25555, 3, 2, 1, 2, 0, 2760.00, 2760.00, 1380.00, 1380.00, 2300.00, 0, 0, 21, 0),
  (25556, '18', 25555, 1, 2, 2, 3, 0, 2715.00, 2715.00, 905.00, 905.00, 1500.00, 0, 0, 21, 0);
-- ================================================================ purchasing: a supplier's digital invoice file (#25)
-- Receiving DROGUERIA DEL SUD's order, Ctrl+Shift+D (job 11) reads the invoice files chosen in the file dialog in the
-- format of DEL SUD's ente validador of digital invoices (a relation of kind 27: FD DEL SUD, format 16, tab-separated:
-- a header "C", a line "D" per product) and enters each one.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (16, 'FACDIG_DELSUD', 'Droguería del Sud: factura digital') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES (25560, 'FD DEL SUD', 'FD DEL SUD', '25560', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (25560, 'FD DEL SUD');
INSERT INTO ente_validador (id) VALUES (25560);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, codigo) VALUES (25560, 25560, 10, true, 16, '25560');
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (25560, 3001, 25560, 27, 'FD DEL SUD', 1);
-- ================================================================ print rules, copies and the old configuration (#29, job 145)
-- The rules the seed writes take fixed ids; the Cantidad de impresiones view's new ones take the sequence's.
SELECT setval('nodo_por_impresion_sq', 100000);
-- The former setting (impresion_operacion) that the view's Importar copies into a node without rules of its own:
-- tickets print once plus a copy, invoices once.
INSERT INTO impresion_operacion (id, tipo_impresion, tipo_valor, tipo_operacion, copias, prioridad, es_copia) VALUES
  (29500, 1, 196, 700, 1, 10, false), (29501, 2, 197, 701, 0, 10, false);
-- Non-fiscal printing (job 37): the product query's shelf signs (F7, format "Rótulos Góndola", output TXT) print as the
-- action RPT_GENERAR_ROTULOS_PRODUCTO's kind, ETIQUETAS (device ARCHIVO, files in /tmp/ftpos-impresiones), with a
-- template of the generic printer for printing labels (kind of value 230) that the user picks: a text one (version 1,
-- a .txt) or a version 5 one, which the spool lays out as a PDF.
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title)
  SELECT 29510, 9020, accion, 1, 10, 'Rótulos de góndola' FROM seg_accion WHERE alias = 'RPT_GENERAR_ROTULOS_PRODUCTO';
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (29510, 'ROTULO_TXT', 'Rótulo de góndola (texto)', E'ROTULO\n<%# producto/descripcion%>\n<%# concat(''$ '', precioUnitario)%>\n', 1, 1),
  (29511, 'ROTULO_PDF', 'Rótulo de góndola (PDF)', E'{b}ROTULO DE GONDOLA\n<%# producto/descripcion%>\n{big}<%# concat(''$ '', precioUnitario)%>\n', 5, 1);
INSERT INTO tipo_dispositivo_plantilla (id, plantilla, tipo_dispositivo) VALUES (29510, 29510, 600), (29511, 29511, 600);
INSERT INTO tipo_valor_plantilla (id, plantilla, tipo_valor) VALUES (29510, 29510, 230), (29511, 29511, 230);
-- Preparation coupons (job 106): the active coupon rule (kind 3) of CASA_CENTRAL makes a preparation event of each
-- sale (cierre 4) whose products its contract holds (Ibuprofeno, Paracetamol); once the fiscal printer has numbered
-- the ticket, the sale point's background service renders the rule's template with the sale's items and queues it
-- as the print kind PREPARACION, which PUESTO 1 gives to ARCHIVO (a .txt in /tmp/ftpos-impresiones).
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (27, 'PREPARACION', 'Cupón de preparación') ON CONFLICT DO NOTHING;
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (29520, 901, 2, 27);
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (29520, 'CUPON_PREPARACION', 'Cupón de preparación', E'CUPON DE PREPARACION\n<%# concat(cantidad, '' x '', producto/descripcion)%>\n', 1, 1);
INSERT INTO contrato (id, nombre, codigo, estado, nodo_creacion) VALUES (29520, 'CUPON DE PREPARACION', '29520', 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, rechazo, prioridad, nodo_creacion) VALUES
  (29520, 29520, 1, false, 1, 1), (29521, 29520, 2, false, 1, 1);
INSERT INTO regla_preparacion (id, tipo, prioridad, cierre, contrato, plantilla, tipo_impresion, cantidad_copias_fija, estado, nodo_creacion)
  VALUES (29520, 3, 1, 4, 29520, 29520, 27, 1, 1, 10);
-- Viewing reports (job 67): the product query's labels in format "A4 - 4x7", output PDF, are the report etiquetas.jasper
-- (the spool bundle's resources/rpt, compiled by the build from etiquetas.jrxml), shown in the report viewer, whose
-- Imprimir queues the PDF on ARCHIVO.
UPDATE impresion_raw SET report_file_name = 'etiquetas.jasper' WHERE id = 9020;
-- A copy of a ticket (the print rules' copies, job 145) prints on the fiscal printer as a non-fiscal document with
-- the template that the Configuración view assigns to the device and the kind of value (job 108): a text template
-- of the Hasar P-441 for sale tickets.
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (29540, 'COPIA_TICKET', 'Copia de ticket (documento no fiscal)', E'COPIA DE TICKET\n<%# concat(cantidad, '' x '', producto/descripcion, '' $ '', precioUnitario)%>\n', 1, 1);
INSERT INTO tipo_dispositivo_plantilla (id, plantilla, tipo_dispositivo) VALUES (29540, 29540, 307);
INSERT INTO tipo_valor_plantilla (id, plantilla, tipo_valor) VALUES (29540, 29540, 196);
-- The fiscal drivers (job 41): the text logger (kind 0, ControladorTextLogger), a fiscal printer of PUESTO 1 that
-- writes what it prints into the spool's log (./pos.sh spool -Dcom.brinovik.ftpos.spool.dispositivo=29550); the
-- Cierres view sends it X and Z closings when it is chosen in the monitor.
INSERT INTO tipo_dispositivo (id, nombre, descripcion, codigo, constante)
  VALUES (0, 'TEXT_LOGGER', 'Impresora fiscal de prueba (registro de texto)', 'LO', 'LOGGER');
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion, usuario_creacion)
  VALUES (29550, 'IMPRESORA DE PRUEBA', '29550', 1, 34, 10, 1);
INSERT INTO dispositivo (id, tipo_dispositivo, puerto, estado_dispositivo, puesto_venta, modo_impresion)
  VALUES (29550, 0, 'LOG', 1, 2, 1);
-- An Epson TM-U220 (kind 207, its driver ControladorFiscalEpsonTMU220; the code EU makes it fiscal) of PUESTO 1 on the
-- serial port /dev/ttyS2, whose commands the stand-in of com.taliter.fiscal takes and logs in /tmp/ftpos-fiscal/ttyS2.log
-- (./pos.sh spool -Dcom.brinovik.ftpos.spool.dispositivo=29560).
INSERT INTO tipo_dispositivo (id, nombre, descripcion, codigo, constante)
  VALUES (207, 'EPSON_TMU220', 'Impresora fiscal Epson TM-U220', 'EU', 'EPSON_TMU220') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion, usuario_creacion)
  VALUES (29560, 'IMPRESORA FISCAL EPSON', '29560', 1, 34, 10, 1);
INSERT INTO dispositivo (id, tipo_dispositivo, puerto, estado_dispositivo, puesto_venta, modo_impresion)
  VALUES (29560, 207, '/dev/ttyS2', 1, 2, 1);
-- An Epson of the second generation (kind 208, its driver ControladorFiscalEpson900AF; the code E9 makes it fiscal) of
-- PUESTO 1 on the serial port /dev/ttyS3 at 9600 baud, driven through the vendor's native library, whose stand-in
-- (stubs/epson-fiscal-interface.c) logs its calls in /tmp/ftpos-fiscal/epson2g-4.log
-- (./pos.sh spool -Dcom.brinovik.ftpos.spool.dispositivo=29570).
INSERT INTO tipo_dispositivo (id, nombre, descripcion, codigo, constante)
  VALUES (208, 'EPSON_900AF', 'Impresora fiscal Epson de segunda generación', 'E9', 'EPSON_900AF') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion, usuario_creacion)
  VALUES (29570, 'IMPRESORA FISCAL EPSON 2G', '29570', 1, 34, 10, 1);
INSERT INTO dispositivo (id, tipo_dispositivo, puerto, baudios, estado_dispositivo, puesto_venta, modo_impresion)
  VALUES (29570, 208, '/dev/ttyS3', '9600', 1, 2, 1);
-- It numbers the sale tickets it prints, as the Hasar P-441 does (the kind of value 196 of the device kind).
INSERT INTO tipo_valor_tipo_dispositivo (id, tipo_valor, tipo_dispositivo, clave, valor) VALUES (29570, 196, 208, 'AUTONUMERA', 'true');
-- Homologated non-fiscal documents of pharmacy (job 108): with IMPRIMIR_RECETA_COMO_DNFH_FARMACIA the prescription
-- of a sale under an agreement (kind of value 2 of the ticket, 23001) prints as the print kind RECETA on PUESTO 1's
-- fiscal printer (903), which issues it as a homologated document (./pos.sh spool -Dcom.brinovik.ftpos.spool.dispositivo=903).
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (29530, 'IMPRIMIR_RECETA_COMO_DNFH_FARMACIA', 'Imprime la receta como documento no fiscal homologado', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (29530, 29530, 1, 'true');
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (29530, 'RECETA', 'Receta');
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES (29530, 1, 29530, 23001, 1, false);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (29530, 903, 2, 29530);
-- ================================================================ IIBB perception at the sale (#23)
-- The pharmacy (its nodes' commercial entity) is a perception agent of Buenos Aires' gross-income tax
-- (jurisdiction 902): an invoice A to a responsable inscripto perceives at the rate ARBA gives for the
-- customer's CUIT, asked with the pharmacy's own ARBA user and password of the stand-in stubs/servicios/arba.py.
UPDATE entidad_comercial SET agente_percepcion_iibb = true, codigo_jurisdiccion = 902,
  arba_usuario = '30710000006', arba_clave = 'clave-arba' WHERE id IN (1, 10);
-- Two responsables inscriptos of the customers' group PARTICULARES: ARBA's register (the stand-in's) holds
-- PERFUMERIA LA PLATA SA; LABORATORIO NORTE SRL is not in it, so ARBA answers its error 11 at the sale.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23500, 'PERFUMERIA LA PLATA SA', 'PERFUMERIA LA PLATA', '23500', 1, 11, 1),
  (23501, 'LABORATORIO NORTE SRL', 'LABORATORIO NORTE', '23501', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES
  (23500, 'PERFUMERIA LA PLATA SA', '30715555553', 1), (23501, 'LABORATORIO NORTE SRL', '30712222227', 1);
INSERT INTO cliente (id, apellido, fecha_alta, entidad_agrupadora) VALUES
  (23500, 'PERFUMERIA LA PLATA SA', now(), 113), (23501, 'LABORATORIO NORTE SRL', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23500, 23500, 1, true), (23501, 23501, 1, true);
-- #23 (part A) the product at the sale, traced medicines and the IIBB perception (jobs 170, 46-48, 169, 94)
-- The sale's product view (Ctrl+Shift+V) shows the product's detailed stock evolution, the report evolucionStock.jasper
-- (the spool bundle's resources/rpt, compiled by the build from evolucionStock.jrxml).
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title, report_file_name)
  SELECT 23510, 7, accion, 1, 10, 'Evolución detallada del stock', 'evolucionStock.jasper' FROM seg_accion
   WHERE alias = 'RPT_EVOLUCION_DETALLADA_STOCK';
-- Traced medicines at the sale (job 169): AMOXICILINA 500 (barcode 7790235, group AMOXICILINA) is traced by unit
-- (GTIN and serial, the prototype TRAZABILIDAD of the items of any sale), three units of lot L2503 in stock.
INSERT INTO grupo (id, tipo_grupo, nombre, codigo, estado, nodo_creacion) VALUES (23520, 9, 'AMOXICILINA', '23520', 1, 1);
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, tipo_producto, tipo_alicuota_iva, estado, nodo_creacion, fecha_actualizacion) VALUES
  (23520, 'AMOXICILINA 500 MG X 16 CAPS', 'AMOXICILINA 500', 'Amoxicilina 500 mg, 16 cápsulas', '7790235', 1, 2, 1, 10, now());
INSERT INTO producto_codigo (id, producto, codigo, tipo_codigo, habilitado, nodo) VALUES (23520, 23520, '7790235', 1, true, 10);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES (23520, 23520, 23520, 10), (23521, 1, 23520, 10);
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES (23520, 23520, 10, true, true);
INSERT INTO nodo_por_producto_precio (id, producto, nodo, precio_venta, precio_costo, fecha_vigencia, fecha_actualizacion) VALUES
  (23520, 23520, 10, 2150.00, 1200.00, now() - interval '1 day', now());
INSERT INTO stock (id, producto, fecha, costo, precio_venta, stock, stockactual, actual, deposito, nodo, nodo_creacion) VALUES
  (23520, 23520, now() - interval '3 days', 1200.00, 2150.00, 3, 3, true, 3, 10, 10);
INSERT INTO prototipo_dato_codificado (id, nombre, estado) VALUES (1, 'GTIN', 1), (2, 'SERIE', 1), (3, 'LOTE', 1)
  ON CONFLICT DO NOTHING;
INSERT INTO prototipo (id, nombre, estado, multiple, item, cantidad_estricta, nodo_creacion) VALUES
  (23520, 'TRAZABILIDAD', 1, false, true, true, 1);
INSERT INTO prototipo_detalle (id, prototipo, nombre, orden, estado, dato_codificado, obligatorio, visible, guardar) VALUES
  (23520, 23520, 'GTIN', 1, 1, 1, true, true, true), (23521, 23520, 'SERIE', 2, 1, 2, true, true, true);
INSERT INTO prototipo_operacion_valor (id, nombre, estado, prototipo, grupo, inicio, nodo_creacion) VALUES
  (23520, 'Medicamentos trazables', 1, 23520, 23520, false, 1);
INSERT INTO unidad_trazable (id, version, producto, dispensada, gtin, serie, lote, vencimiento, stock, nodo_creacion, fecha_creacion) VALUES
  (23520, 0, 23520, false, '07790235000014', 'SER23520', 'L2503', '2028-03-31', 1, 10, now() - interval '3 days'),
  (23521, 0, 23520, false, '07790235000014', 'SER23521', 'L2503', '2028-03-31', 1, 10, now() - interval '3 days'),
  (23522, 0, 23520, false, '07790235000014', 'SER23522', 'L2503', '2028-03-31', 1, 10, now() - interval '3 days');
-- IIBB perception on an invoice (job 94): the invoice's concept PERCEPCION IIBB BS AS (jurisdiction 902, its code) is
-- the operation's perception (importePercepcionIIBB: the customer's ARBA rate on the invoice's base without VAT, the
-- concept TOTAL_BRUTO_GRAVADO), from a base of 300.00 on (BASE_PERCEPCION_IIBB; none is no perception at all).
INSERT INTO concepto (id, nombre, descripcion) VALUES (502, 'TOTAL_BRUTO_GRAVADO', 'Total gravado sin IVA'),
  (570, 'PERCEPCION_IIBB', 'Percepción IIBB') ON CONFLICT DO NOTHING;
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (23531, 3, 502, 'GRAVADO SIN IVA', 'Total gravado sin IVA', 8, 6, 1, false, false, false, false, false, 'sum(itemsValor[alicuota > 0]/total) * 100 div 121'),
  (23530, 3, 570, 'PERCEPCION IIBB BS AS', 'Percepción IIBB Buenos Aires', 902, 7, 1, true, true, false, false, false, 'importePercepcionIIBB');
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (23530, 'BASE_PERCEPCION_IIBB', 'Base imponible mínima de la percepción de IIBB', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 23530, id, 1, '300.00' FROM tipo_parametro WHERE clave = 'BASE_PERCEPCION_IIBB';
-- The invoice's perceptions (PERCEPCION_IIBB_TOTAL, 516) are what the sale's cash and the invoice's total add to its items,
-- booked to the credit of the perceptions to deposit.
INSERT INTO concepto (id, nombre, descripcion) VALUES (516, 'PERCEPCION_IIBB_TOTAL', 'Percepciones IIBB') ON CONFLICT DO NOTHING;
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (23600, 3, 516, 'PERCEPCIONES IIBB', 'Percepciones IIBB', 9, 8, 1, false, false, false, false, false, 'importePercepcionIIBB');
UPDATE subtipo_valor_cpto SET script_calculo = 'sum(itemsValor/totalNeto) + sum(valoresConcepto[subTipoValorCpto/concepto/id = 516]/monto)' WHERE id = 11;
INSERT INTO cuenta (id, nombre, codigo, imputable, nodo, nodo_creacion) VALUES (23600, 'PERCEPCION IIBB A DEPOSITAR', '2.1.05', true, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (23600, 2, 23600, 23600, 3, false, 100, false, 1);
-- Promotions at the sale (job 72), which the agreements' validation applies when ACTIVAR_PROMOCIONES_TYS is on: the
-- promotion ANALGESICOS 10% (an entity of kind 41), in force at the central node, takes 10% off each unit of
-- PARACETAMOL (2) and of IBUPROFENO (1), its two priorities' destination; the sale carries it as a value of kind 268
-- (a Promocion), whose discount is booked to the debit of the discounts given. A ticket's total is its items' net of
-- such discounts (totalNeto, what each item's amount is), as the sale's payments and their check add up.
UPDATE subtipo_valor_cpto SET script_calculo = 'sum(itemsValor/totalNeto)' WHERE id = 1;
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (23610, 'ACTIVAR_PROMOCIONES_TYS', 'Activa las promociones en el punto de venta', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 23610, id, 1, 'true' FROM tipo_parametro WHERE clave = 'ACTIVAR_PROMOCIONES_TYS';
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (41, 'PROMOCION', 'Promoción') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23610, 'ANALGESICOS 10%', 'ANALGESICOS 10%', '23610', 1, 41, 1);
INSERT INTO promo (id) VALUES (23610);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23610, 23610, 1, true);
INSERT INTO nodo_por_promo (id, vigencia_desde, vigencia_hasta) VALUES (23610, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years');
INSERT INTO promo_aplicacion (id, porcentaje_descuento, tipo, tipo_aplicacion, nodo_creacion) VALUES (23610, 10, 2, 1, 1);
INSERT INTO promo_uso (id, promo, tipo_uso, prioridad, promo_aplicacion, reutilizar_producto, estricto, nodo_creacion) VALUES
  (23610, 23610, 1, 1, 23610, false, false, 1), (23611, 23610, 1, 2, 23610, false, false, 1);
INSERT INTO promo_uso_producto (id, promo_uso, producto, cantidad, origen, nodo_creacion) VALUES
  (23610, 23610, 2, 1, false, 1), (23611, 23611, 1, 1, false, 1);
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES (268, 'PROMOCION', 'Promoción', 268, 268)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (23610, 268, 41, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (23610, 700, 268, false, false, '=', '=', 1), (23611, 701, 268, false, false, '=', '=', 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (23610, 'PROMOCION', 'Promoción', 268, 1, false, true);
INSERT INTO concepto (id, nombre, descripcion) VALUES (508, 'DESCUENTO', 'Descuento') ON CONFLICT DO NOTHING;
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (23610, 23610, 1, 'MONTO', 'Monto cubierto', 1, 1, 1, true, true, false, true, false, 'sum(itemsValor/montoTotalCubierto)'),
  (23611, 23610, 508, 'DESCUENTO', 'Descuento de la promoción', 2, 2, 1, true, true, false, false, false, 'descuentoAfiliado');
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (23610, 700, 23610, NULL, 17), (23611, 701, 23610, NULL, 17);
INSERT INTO cuenta (id, nombre, codigo, imputable, nodo, nodo_creacion) VALUES (23610, 'DESCUENTOS OTORGADOS', '4.2.01', true, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (23610, 1, 23610, 23611, 23610, true, 100, false, 1), (23611, 2, 23610, 23611, 23610, true, 100, false, 1);
-- #23 (part B) the prescription validated online with ADESFA messages (jobs 166, 53): the health insurer IOSFA
-- (23750) and its plan IOSFA GENERAL (23751), whose agreement covers 50% of IBUPROFENO (1) and PARACETAMOL (2), are
-- validated by the ente validador VALIDADOR IOSFA (23752, format 25 ADESFA_30) through the exchange folders of its
-- node entry: the stand-in stubs/validador-adesfa.py that ./pos.sh starts on /tmp/ftpos-adesfa. It knows the
-- insurer by its code 150 and the affiliates 1500123401 (MARTINEZ LAURA) and 1500123402 (SOSA PEDRO), whom the
-- customers 23760 and 23761 are (their agreement, a relation of kind 38, carries the affiliate number); RUIZ
-- CARLOS's 1500129999 it does not know.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (25, 'ADESFA_30', 'ADESFA 3.0') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23750, 'IOSFA', 'IOSFA', '23750', 1, 1, 1), (23751, 'IOSFA GENERAL', 'IOSFA GENERAL', '23751', 1, 3, 1),
  (23752, 'VALIDADOR IOSFA', 'VALIDADOR IOSFA', '23752', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit) VALUES (23750, 'IOSFA', '30714444448'), (23752, 'VALIDADOR IOSFA', NULL);
INSERT INTO obra_social (id, valida_on_line, valida_local, solo_coseguro, padron_por_plan, vende_prod_baja, continua_eval, precio_sistema, redondea)
  VALUES (23750, true, true, false, false, false, false, true, false);
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23751, 'GEN', true, false, 23750);
INSERT INTO ente_validador (id, codigo_procesador) VALUES (23752, 'IOSFA');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido, entidad_validadora) VALUES
  (23750, 23750, 1, true, 'IOS', 23752), (23751, 23751, 1, true, 'GEN', NULL);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato, mensaje_ida, mensaje_rta, mensaje_bkp)
  VALUES (23752, 23752, 10, true, '23752', 25, '/tmp/ftpos-adesfa/ida/', '/tmp/ftpos-adesfa/rta/', '/tmp/ftpos-adesfa/bkp/');
INSERT INTO nodo_por_obra_social (id, orden) VALUES (23750, 2);
INSERT INTO nodo_por_plan_os (id) VALUES (23751);
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, estricto, estado, nodo_creacion) VALUES
  (23750, 'IOSFA GENERAL AMBULATORIO', 'IOSFAGEN', 1, false, 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, porcentaje_cobertura, rechazo, prioridad, nodo_creacion) VALUES
  (23750, 23750, 1, 50, false, 1, 1), (23751, 23750, 2, 50, false, 1, 1);
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23750, 23751, 3, 23750, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23750, 23001, 23751, 3, 23001, 1, 3, 4, 1, 1);
-- The codes the validator knows the insurer (financiador, a relation of kind 25) and its plan (kind 26) by.
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (25, 'OS_ENTE_VALIDADOR', 'Código de la obra social en el validador'),
  (26, 'PLAN_ENTE_VALIDADOR', 'Código del plan en el validador'), (38, 'CLIENTE_CONVENIO', 'Convenio del cliente') ON CONFLICT DO NOTHING;
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23750, 23750, 23752, 25, '150', 'IOSFA', 1), (23751, 23751, 23752, 26, 'GEN', 'IOSFA GENERAL', 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23760, 'MARTINEZ LAURA', 'MARTINEZ LAURA', '23760', 1, 11, 1), (23761, 'SOSA PEDRO', 'SOSA PEDRO', '23761', 1, 11, 1),
  (23762, 'RUIZ CARLOS', 'RUIZ CARLOS', '23762', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (23760, 'MARTINEZ LAURA', 3), (23761, 'SOSA PEDRO', 3), (23762, 'RUIZ CARLOS', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (23760, 'MARTINEZ', 'LAURA', now(), 113), (23761, 'SOSA', 'PEDRO', now(), 113), (23762, 'RUIZ', 'CARLOS', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23760, 23760, 1, true), (23761, 23761, 1, true), (23762, 23762, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23760, 23760, 23751, 38, '1500123401', 'MARTINEZ LAURA', 1), (23761, 23761, 23751, 38, '1500123402', 'SOSA PEDRO', 1),
  (23762, 23762, 23751, 38, '1500129999', 'RUIZ CARLOS', 1);
-- #23 (part B) electronic prescriptions through API OS (jobs 56, 168): the insurer OSPEPRI (23770) and its plan
-- OSPEPRI FARMACIA (23771), 70% of IBUPROFENO (1) and PARACETAMOL (2), are validated by the ente validador API OS
-- RECETAS (23772, format 25) through the API-OS client (it validates by API: a relation of kind 54) at the setting
-- URL_API_OS, whose stand-in stubs/servicios/siempre.py answers the prescriptions with prescripciones.py: the
-- service it names is the code of the validator's central entry (recetas), the validator the insurer's (ospepri).
-- It knows the insurer by its code 151 and the affiliates 2900111101 (GARCIA ELENA, customer 23780) and 2900111102
-- (DIAZ JORGE, 23781); TORRES MARIO's (23782) 2900119999 it does not know. The same validator answers the queries
-- of the agreements view (job 168): a beneficiary's electronic prescriptions (relation 51, F3) and one of them
-- (relation 49, F4), in ADESFA 3.1 messages (the validator's code, a relation of kind 3): GARCIA ELENA has
-- ERX-1001 (IBUPROFENO, PARACETAMOL) and ERX-1002 (2 PARACETAMOL).
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (54, 'VALIDAR_POR_API_OS', 'Valida por API OS'),
  (3, 'CODIGO_ADESFA_31', 'Código ADESFA 3.1 de la entidad'),
  (49, 'OS_CONSULTA_RECETA_ELECTRONICA', 'Validador de la consulta de una receta electrónica'),
  (51, 'OS_CONSULTA_RECETAS_ELECTRONICAS', 'Validador de la consulta de las recetas del beneficiario') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23770, 'OSPEPRI', 'OSPEPRI', '23770', 1, 1, 1), (23771, 'OSPEPRI FARMACIA', 'OSPEPRI FARMACIA', '23771', 1, 3, 1),
  (23772, 'API OS RECETAS', 'API OS RECETAS', '23772', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit) VALUES (23770, 'OSPEPRI', NULL), (23772, 'API OS RECETAS', NULL);
INSERT INTO obra_social (id, valida_on_line, valida_local, solo_coseguro, padron_por_plan, vende_prod_baja, continua_eval, precio_sistema, redondea)
  VALUES (23770, true, true, false, false, false, false, true, false);
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23771, 'FAR', true, false, 23770);
INSERT INTO ente_validador (id, codigo_procesador) VALUES (23772, 'APIOS');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido, codigo, entidad_validadora) VALUES
  (23770, 23770, 1, true, 'OSP', 'ospepri', 23772), (23771, 23771, 1, true, 'FAR', NULL, NULL);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, usuario, clave, tipo_formato) VALUES
  (23772, 23772, 1, true, 'recetas', NULL, NULL, 25), (23773, 23772, 10, true, '23772', 'casacentral', 'clave-recetas', 25);
INSERT INTO nodo_por_obra_social (id, orden) VALUES (23770, 3);
INSERT INTO nodo_por_plan_os (id) VALUES (23771);
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, estricto, estado, nodo_creacion) VALUES
  (23770, 'OSPEPRI FARMACIA AMBULATORIO', 'OSPEPRIFAR', 1, false, 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, porcentaje_cobertura, rechazo, prioridad, nodo_creacion) VALUES
  (23770, 23770, 1, 70, false, 1, 1), (23771, 23770, 2, 70, false, 1, 1);
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23770, 23771, 3, 23770, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23770, 23001, 23771, 3, 23001, 1, 3, 4, 1, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23780, 'GARCIA ELENA', 'GARCIA ELENA', '23780', 1, 11, 1), (23781, 'DIAZ JORGE', 'DIAZ JORGE', '23781', 1, 11, 1),
  (23782, 'TORRES MARIO', 'TORRES MARIO', '23782', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (23780, 'GARCIA ELENA', 3), (23781, 'DIAZ JORGE', 3), (23782, 'TORRES MARIO', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (23780, 'GARCIA', 'ELENA', now(), 113), (23781, 'DIAZ', 'JORGE', now(), 113), (23782, 'TORRES', 'MARIO', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23780, 23780, 1, true), (23781, 23781, 1, true), (23782, 23782, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23770, 23770, 23772, 25, '151', 'OSPEPRI', 1), (23771, 23771, 23772, 26, 'FAR', 'OSPEPRI FARMACIA', 1),
  (23772, 23772, 23772, 54, NULL, 'API OS RECETAS', 1), (23773, 23770, 23772, 49, NULL, 'API OS RECETAS', 1),
  (23774, 23770, 23772, 51, NULL, 'API OS RECETAS', 1), (23775, 23772, 23772, 3, '30700000237720', 'API OS RECETAS', 1),
  (23780, 23780, 23771, 38, '2900111101', 'GARCIA ELENA', 1), (23781, 23781, 23771, 38, '2900111102', 'DIAZ JORGE', 1),
  (23782, 23782, 23771, 38, '2900119999', 'TORRES MARIO', 1);
-- #23 (part B) the ISSN (Neuquen, job 54): the insurer ISSN (23790) and its plan ISSN GENERAL (23791), 60% of IBUPROFENO
-- (1) and PARACETAMOL (2), validated by the ISSN's validator software (23792, format 60) through the folders of its
-- node entry: the stand-in stubs/validador-issn.py that ./pos.sh starts on /tmp/ftpos-issn. It knows the affiliates
-- by document: SUAREZ CARMEN 28123456 (customer 23795) and BLANCO RAUL 30987654 (23796); ROMERO LUIS's (23797)
-- 29999999 it does not know.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (60, 'ISSN', 'ISSN (Neuquén)') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23790, 'ISSN', 'ISSN', '23790', 1, 1, 1), (23791, 'ISSN GENERAL', 'ISSN GENERAL', '23791', 1, 3, 1),
  (23792, 'VALIDADOR ISSN', 'VALIDADOR ISSN', '23792', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (23790, 'ISSN'), (23792, 'VALIDADOR ISSN');
INSERT INTO obra_social (id, valida_on_line, valida_local, solo_coseguro, padron_por_plan, vende_prod_baja, continua_eval, precio_sistema, redondea)
  VALUES (23790, true, true, false, false, false, false, true, false);
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23791, '10', true, false, 23790);
INSERT INTO ente_validador (id, codigo_procesador) VALUES (23792, 'ISSN');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido, entidad_validadora) VALUES
  (23790, 23790, 1, true, 'ISSN', 23792), (23791, 23791, 1, true, 'ISG', NULL);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato, mensaje_ida, mensaje_rta, mensaje_bkp)
  VALUES (23792, 23792, 10, true, '01', 60, '/tmp/ftpos-issn/ida/', '/tmp/ftpos-issn/rta/', '/tmp/ftpos-issn/bkp/');
INSERT INTO nodo_por_obra_social (id, orden) VALUES (23790, 4);
INSERT INTO nodo_por_plan_os (id) VALUES (23791);
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, estricto, estado, nodo_creacion) VALUES
  (23790, 'ISSN GENERAL AMBULATORIO', 'ISSNGEN', 1, false, 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, porcentaje_cobertura, rechazo, prioridad, nodo_creacion) VALUES
  (23790, 23790, 1, 60, false, 1, 1), (23791, 23790, 2, 60, false, 1, 1);
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23790, 23791, 3, 23790, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23790, 23001, 23791, 3, 23001, 1, 3, 4, 1, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23795, 'SUAREZ CARMEN', 'SUAREZ CARMEN', '23795', 1, 11, 1), (23796, 'BLANCO RAUL', 'BLANCO RAUL', '23796', 1, 11, 1),
  (23797, 'ROMERO LUIS', 'ROMERO LUIS', '23797', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (23795, 'SUAREZ CARMEN', 3), (23796, 'BLANCO RAUL', 3), (23797, 'ROMERO LUIS', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (23795, 'SUAREZ', 'CARMEN', now(), 113), (23796, 'BLANCO', 'RAUL', now(), 113), (23797, 'ROMERO', 'LUIS', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23795, 23795, 1, true), (23796, 23796, 1, true), (23797, 23797, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23795, 23795, 23791, 38, '28123456', 'SUAREZ CARMEN', 1), (23796, 23796, 23791, 38, '30987654', 'BLANCO RAUL', 1),
  (23797, 23797, 23791, 38, '29999999', 'ROMERO LUIS', 1);
-- #23 (part B) Traditum (job 55): the insurer PREPAGA DEL SUR (23800) and its plan PDS 300 (23801), 40% of IBUPROFENO
-- (1) and PARACETAMOL (2), whose agreement codes (contrato_producto.codigo) are the practices 1001 and 1002, authorized by
-- the ente validador TRADITUM (23802, format 55) with HL7 v2.4 messages posted to the url of its node entry, after a
-- login with its user and password: the stand-in stubs/servicios/traditum.py that ./pos.sh starts on 19260. It knows
-- the affiliates ACOSTA MARIA 8000123401 (customer 23805) and MOLINA JUAN 8000123402 (23806); VEGA ROSA's (23807)
-- 8000129999 it does not know. The insurer validates locally too (valida_local): its agreement's coverage is worked
-- out at the sale and authorized as it is.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (55, 'TRADITUM', 'Traditum (HL7)') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23800, 'PREPAGA DEL SUR', 'PREPAGA DEL SUR', '23800', 1, 1, 1), (23801, 'PDS 300', 'PDS 300', '23801', 1, 3, 1),
  (23802, 'TRADITUM', 'TRADITUM', '23802', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (23800, 'PREPAGA DEL SUR'), (23802, 'TRADITUM');
INSERT INTO obra_social (id, valida_on_line, valida_local, solo_coseguro, padron_por_plan, vende_prod_baja, continua_eval, precio_sistema, redondea)
  VALUES (23800, true, true, false, false, false, false, true, false);
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23801, '300', true, false, 23800);
INSERT INTO ente_validador (id, codigo_procesador) VALUES (23802, 'TRADITUM');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido, entidad_validadora, valida_local) VALUES
  (23800, 23800, 1, true, 'PDS', 23802, true), (23801, 23801, 1, true, 'P300', NULL, NULL);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato, url, usuario, clave)
  VALUES (23802, 23802, 10, true, '800123', 55, 'http://localhost:19260/', 'FARMACIA', 'traditum');
INSERT INTO nodo_por_obra_social (id, orden) VALUES (23800, 5);
INSERT INTO nodo_por_plan_os (id) VALUES (23801);
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, estricto, estado, nodo_creacion) VALUES
  (23800, 'PDS 300 AMBULATORIO', 'PDS300', 1, false, 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, porcentaje_cobertura, rechazo, prioridad, nodo_creacion, codigo) VALUES
  (23800, 23800, 1, 40, false, 1, 1, '1001'), (23801, 23800, 2, 40, false, 1, 1, '1002');
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23800, 23801, 3, 23800, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23800, 23001, 23801, 3, 23001, 1, 3, 4, 1, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23805, 'ACOSTA MARIA', 'ACOSTA MARIA', '23805', 1, 11, 1), (23806, 'MOLINA JUAN', 'MOLINA JUAN', '23806', 1, 11, 1),
  (23807, 'VEGA ROSA', 'VEGA ROSA', '23807', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (23805, 'ACOSTA MARIA', 3), (23806, 'MOLINA JUAN', 3), (23807, 'VEGA ROSA', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (23805, 'ACOSTA', 'MARIA', now(), 113), (23806, 'MOLINA', 'JUAN', now(), 113), (23807, 'VEGA', 'ROSA', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23805, 23805, 1, true), (23806, 23806, 1, true), (23807, 23807, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23805, 23805, 23801, 38, '8000123401', 'ACOSTA MARIA', 1), (23806, 23806, 23801, 38, '8000123402', 'MOLINA JUAN', 1),
  (23807, 23807, 23801, 38, '8000129999', 'VEGA ROSA', 1);
-- #23 (part B) the OSEP (Mendoza, job 54): the insurer OSEP (23700) and its plan OSEP AMBULATORIO (23701), 40% of
-- IBUPROFENO (1) and PARACETAMOL (2) (Alfabeta codes 12345 and 23456), validated by the OSEP's validator software
-- (23702, format 10 OSEP, pharmacy 4521) through the folders of its node entry: the stand-in stubs/validador-osep.py
-- that ./pos.sh starts on /tmp/ftpos-osep. It knows the affiliates 200012345 (LOPEZ MARTA, customer 23710) and
-- 200067890 (ACOSTA JUAN, 23711); MOLINA ROSA's (23712) 200099999 it does not know. The plan's prescription asks,
-- as its additional data (prototype RECETA OSEP), the prescription's number and the prescriber's registration,
-- which fill the frame's fields.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (10, 'OSEP', 'OSEP (Mendoza)'), (58, 'OSEP2', 'OSEP (Mendoza), terminal T')
  ON CONFLICT DO NOTHING;
UPDATE producto SET codigo_alfabeta = 12345 WHERE id = 1;
UPDATE producto SET codigo_alfabeta = 23456 WHERE id = 2;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23700, 'OSEP', 'OSEP', '23700', 1, 1, 1), (23701, 'OSEP AMBULATORIO', 'OSEP AMBULATORIO', '23701', 1, 3, 1),
  (23702, 'VALIDADOR OSEP', 'VALIDADOR OSEP', '23702', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (23700, 'OSEP'), (23702, 'VALIDADOR OSEP');
INSERT INTO obra_social (id, valida_on_line, valida_local, solo_coseguro, padron_por_plan, vende_prod_baja, continua_eval, precio_sistema, redondea)
  VALUES (23700, true, true, false, false, false, false, true, false);
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23701, 'AMB', true, false, 23700);
INSERT INTO ente_validador (id, codigo_procesador) VALUES (23702, 'OSEP');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido, entidad_validadora) VALUES
  (23700, 23700, 1, true, 'OSEP', 23702), (23701, 23701, 1, true, 'OSA', NULL);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato, mensaje_ida, mensaje_rta, mensaje_bkp)
  VALUES (23702, 23702, 10, true, '4521', 10, '/tmp/ftpos-osep/ida/', '/tmp/ftpos-osep/rta/', '/tmp/ftpos-osep/bkp/');
INSERT INTO nodo_por_obra_social (id, orden) VALUES (23700, 5);
INSERT INTO nodo_por_plan_os (id) VALUES (23701);
INSERT INTO contrato (id, nombre, codigo, tipo_contrato, estricto, estado, nodo_creacion) VALUES
  (23700, 'OSEP AMBULATORIO', 'OSEPAMB', 1, false, 1, 1);
INSERT INTO contrato_producto (id, contrato, producto, porcentaje_cobertura, rechazo, prioridad, nodo_creacion) VALUES
  (23700, 23700, 1, 40, false, 1, 1), (23701, 23700, 2, 40, false, 1, 1);
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23700, 23701, 3, 23700, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23700, 23001, 23701, 3, 23001, 1, 3, 4, 1, 1);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23710, 'LOPEZ MARTA', 'LOPEZ MARTA', '23710', 1, 11, 1), (23711, 'ACOSTA JUAN', 'ACOSTA JUAN', '23711', 1, 11, 1),
  (23712, 'MOLINA ROSA', 'MOLINA ROSA', '23712', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (23710, 'LOPEZ MARTA', 3), (23711, 'ACOSTA JUAN', 3), (23712, 'MOLINA ROSA', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (23710, 'LOPEZ', 'MARTA', now(), 113), (23711, 'ACOSTA', 'JUAN', now(), 113), (23712, 'MOLINA', 'ROSA', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (23710, 23710, 1, true), (23711, 23711, 1, true), (23712, 23712, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23710, 23710, 23701, 38, '200012345', 'LOPEZ MARTA', 1), (23711, 23711, 23701, 38, '200067890', 'ACOSTA JUAN', 1),
  (23712, 23712, 23701, 38, '200099999', 'MOLINA ROSA', 1);
-- Its plan OSEP PLANES ESPECIALES (23703, the same 40%) is validated by the terminal T of the same software (23704,
-- format 58 OSEP2, OsepManager2), where ACOSTA JUAN is an affiliate too.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (23703, 'OSEP PLANES ESPECIALES', 'OSEP PLANES ESPECIALES', '23703', 1, 3, 1), (23704, 'VALIDADOR OSEP T', 'VALIDADOR OSEP T', '23704', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (23704, 'VALIDADOR OSEP T');
INSERT INTO plan_obra_social (id, sigla, liquida, corrido, obra_social) VALUES (23703, 'ESP', true, false, 23700);
INSERT INTO ente_validador (id, codigo_procesador) VALUES (23704, 'OSEP2');
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo_rapido, entidad_validadora) VALUES (23703, 23703, 1, true, 'OSE', 23704);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato, mensaje_ida, mensaje_rta, mensaje_bkp)
  VALUES (23704, 23704, 10, true, '4521', 58, '/tmp/ftpos-osep/ida/', '/tmp/ftpos-osep/rta/', '/tmp/ftpos-osep/bkp/');
INSERT INTO nodo_por_plan_os (id) VALUES (23703);
INSERT INTO contrato_convenio (id, entidad, tipo_entidad, contrato, prioridad, fecha_vigencia_desde, fecha_vigencia_hasta, nodo_creacion) VALUES
  (23703, 23703, 3, 23700, 1, date_trunc('year', now()), date_trunc('year', now()) + interval '5 years', 1);
INSERT INTO tratamiento (id, tipo_tratamiento, entidad, tipo_entidad, norma, estado, cantidad_renglones, cantidad_unidades, orden, nodo_creacion) VALUES
  (23703, 23001, 23703, 3, 23001, 1, 3, 4, 1, 1);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (23713, 23711, 23703, 38, '200067890', 'ACOSTA JUAN', 1);
INSERT INTO prototipo_dato_codificado (id, nombre, estado, tipo_dato, longitud_maxima, campo_destino) VALUES
  (23720, 'NUMERO DE RECETA', 1, 2, 12, 'encabezadoReceta/formulario/numero'),
  (23721, 'MATRICULA DEL PRESCRIPTOR', 1, 2, 6, 'encabezadoReceta/prescriptor/nroMatricula');
INSERT INTO prototipo (id, nombre, estado, multiple, item, cantidad_estricta, modo_impresion, nodo_creacion) VALUES
  (23720, 'RECETA OSEP', 1, false, false, false, 0, 1);
INSERT INTO prototipo_detalle (id, prototipo, nombre, orden, estado, dato_codificado, longitud_maxima, mayuscula, obligatorio, imprimible, visible, guardar, repetible) VALUES
  (23720, 23720, 'NUMERO DE RECETA', 1, 1, 23720, 12, false, true, false, true, true, false),
  (23721, 23720, 'MATRICULA', 2, 1, 23721, 6, false, true, false, true, true, false);
INSERT INTO prototipo_operacion_valor (id, nombre, estado, prototipo, subtipo_valor, entidad, nodo_creacion) VALUES
  (23720, 'RECETA OSEP EN LA VENTA', 1, 23720, 23001, 23701, 1), (23721, 'RECETA OSEP ESPECIAL EN LA VENTA', 1, 23720, 23001, 23703, 1);
-- ================================================================ Siempre's loyalty points and current account (#24, jobs 57, 167)
-- The cards SIEMPRE PUNTOS (24601) and SIEMPRE CUENTA (24602), paid as the other cards in one installment, validated
-- online by Siempre (the ente validador 24610, format 74 SIEMPRE_PUNTOS, and 24611, format 75 SIEMPRE_TARJETA) through
-- the API-OS client at URL_API_OS: the stand-in stubs/servicios/siempre.py that ./pos.sh starts on port 18246. The
-- service each names is the code of its central node's entry; a card's own code there is its validator.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (74, 'SIEMPRE_PUNTOS', 'Siempre puntos'),
  (75, 'SIEMPRE_TARJETA', 'Siempre cuenta corriente') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (24601, 'SIEMPRE PUNTOS', 'SIEMPRE PUNTOS', '24601', 1, 8, 1), (24602, 'SIEMPRE CUENTA', 'SIEMPRE CUENTA', '24602', 1, 8, 1),
  (24610, 'SIEMPRE', 'SIEMPRE', '24610', 1, 21, 1), (24611, 'SIEMPRE CTA CTE', 'SIEMPRE CTA CTE', '24611', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (24601, 'SIEMPRE PUNTOS'), (24602, 'SIEMPRE CUENTA'),
  (24610, 'SIEMPRE'), (24611, 'SIEMPRE CTA CTE');
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (24601, 'CREDITO'), (24602, 'CREDITO');
INSERT INTO ente_validador (id) VALUES (24610), (24611);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, entidad_validadora) VALUES
  (24601, 24601, 1, true, 'puntos', 24610), (24602, 24602, 1, true, 'cuenta', 24611);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, usuario, clave, tipo_formato) VALUES
  (24610, 24610, 1, true, 'siempre', NULL, NULL, 74), (24611, 24610, 10, true, 'S001', 'casacentral', 'clave-siempre', 74),
  (24612, 24611, 1, true, 'siempre', NULL, NULL, 75), (24613, 24611, 10, true, 'S001', 'casacentral', 'clave-siempre', 75);
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (24601, 'URL_API_OS', 'URL de la API de validaciones (API-OS)', 1, false, NULL) ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor) SELECT 24601, id, 1, 'http://localhost:18246/' FROM tipo_parametro WHERE clave = 'URL_API_OS';
-- Siempre knows its affiliates by the customer's external code: PEREZ JUAN is 24601 (3000 points, limit 5000),
-- GOMEZ ANA 24602 (100 points, limit 1000); LOPEZ LUIS's 24699 it does not know.
UPDATE entidad SET codigo_externo = '24601' WHERE id = 24521;
UPDATE entidad SET codigo_externo = '24602' WHERE id = 24522;
UPDATE entidad SET codigo_externo = '24699' WHERE id = 24523;
-- Two affiliates who pay as they like (GOMEZ buys only on her current account): RUIZ MARTA 24603 (3000
-- points, limit 5000) and DIAZ PEDRO 24604 (200 points, limit 1000).
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion, codigo_externo) VALUES
  (24541, 'RUIZ MARTA', 'RUIZ MARTA', '24541', 1, 11, 1, '24603'), (24542, 'DIAZ PEDRO', 'DIAZ PEDRO', '24542', 1, 11, 1, '24604');
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (24541, 'RUIZ MARTA', 3), (24542, 'DIAZ PEDRO', 3);
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES
  (24541, 'RUIZ', 'MARTA', now(), 113), (24542, 'DIAZ', 'PEDRO', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (24541, 24541, 1, true), (24542, 24542, 1, true);
-- ================================================================ the cashier's closing summary (#28, job 130)
-- Closing a rendición (F12) offers its cash summary, the action RPT_RESUMEN_CAJA: the report resumen_caja.jasper
-- (the spool bundle's resources/rpt, compiled by the build from resumen_caja.jrxml), shown in the report viewer,
-- whose Imprimir queues the PDF as a report (kind 7), which PUESTO 1 gives to ARCHIVO.
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title, report_file_name)
  SELECT 28500, 7, accion, 1, 10, 'Resumen de Caja', 'resumen_caja.jasper' FROM seg_accion WHERE alias = 'RPT_RESUMEN_CAJA';
-- ================================================================ purchasing: robot loads and traced units at reception (#25)
-- Receiving an order, Ctrl+Shift+R (job 4) lists the loads of goods that the picking robot took in (a carga de
-- mercadería, kind of value 290, ingresado, of the node) and brings the chosen one's units into the selected orders:
-- the load 0001-00025600 of 3 IBUPROFENO 400 and 3 PARACETAMOL 500, as the Rowa robot reports its inputs.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (290, 'CARGA_DE_MERCADERIA', 'Carga de mercadería', 0, 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO valor (id, codificacion, tipo_valor, estado, entidad, discriminador, moneda, fecha_emision, fecha_creacion, monto_principal,
                   cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (25600, '0001-00025600', 290, 4, 10, 0, 1, now() - interval '1 hour', now() - interval '1 hour', 0, '000.001', false, 10, 1);
INSERT INTO item_valor (id, discriminador, valor, producto, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto) VALUES
  (25600, '0', 25600, 1, 1, 3, 0, 0, 0), (25601, '0', 25600, 2, 2, 3, 0, 0, 0);
-- Traced units (job 8, 9): AMOXICILINA 500 (its GTIN 7794001000017) is traced by unit (GTIN and serial) when an order is
-- received (490): a traceability prototype for its drug's group. At the reception Ctrl+Shift+T asks ANMAT (the stand-in
-- stubs/servicios/anmat.py) for the transactions not yet confirmed from the supplier's GLN (DROGUERIA DEL SUD's
-- address) to the node's (CASA_CENTRAL's); an order of DEL SUD pending reception (with shortfalls, 71) of 2 AMOXICILINA.
INSERT INTO producto_codigo (id, producto, codigo, tipo_codigo, habilitado, nodo) VALUES (25610, 4001, '7794001000017', 1, true, 1);
INSERT INTO grupo (id, tipo_grupo, nombre, codigo, estado, nodo_creacion) VALUES (25610, 9, 'AMOXICILINA', '25610', 1, 1);
INSERT INTO grupo_producto (id, grupo, producto, nodo) VALUES (25610, 25610, 4001, 1);
INSERT INTO prototipo_tipo_dato (id, nombre, descripcion) VALUES (25610, 'TEXTO', 'Texto');
INSERT INTO prototipo_dato_codificado (id, nombre, estado, tipo_dato) VALUES
  (1, 'GTIN', 1, 25610), (2, 'SERIE', 1, 25610), (3, 'LOTE', 1, 25610), (4, 'VENCIMIENTO', 1, 25610) ON CONFLICT (id) DO NOTHING;
INSERT INTO prototipo (id, nombre, estado, multiple, item, cantidad_estricta, nodo_creacion) VALUES
  (25610, 'TRAZABILIDAD ANMAT', 1, true, true, false, 1);
INSERT INTO prototipo_detalle (id, prototipo, nombre, orden, estado, dato_codificado, campo, obligatorio, visible, guardar) VALUES
  (25610, 25610, 'GTIN', 1, 1, 1, 'gtin', true, true, true), (25611, 25610, 'SERIE', 2, 1, 2, 'serie', true, true, true),
  (25612, 25610, 'LOTE', 3, 1, 3, 'lote', true, true, true), (25613, 25610, 'VENCIMIENTO', 4, 1, 4, 'vencimiento', true, true, true);
INSERT INTO prototipo_operacion_valor (id, nombre, estado, prototipo, tipo_operacion, grupo, nodo_creacion) VALUES
  (25610, 'TRAZABILIDAD AL RECIBIR', 1, 25610, 490, 25610, 1);
UPDATE direccion SET gln = '7798000000016' WHERE id = 7001;
INSERT INTO direccion (id, calle, numero, codigo_postal, localidad, gln, entidad_comercial, nodo_creacion) VALUES
  (25610, 'AV. BELGRANO', '2500', '1096', 'CIUDAD AUTONOMA DE BUENOS AIRES', '7798000000023', 3001, 1);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion) VALUES (25620, 0, 155, now() - interval '1 day', 10, 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25620, '0001-00025620', 18, 3002, 71, 3001, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 4000.00, '001.001', false, 10, 1, 2);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25620, 25620, 25620, true, 71);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25620, '18', 25620, 4001, 2, 1, 2, 0, 4000.00, 4000.00, 2000.00, 2000.00, 3200.00, 0, 0, 21, 0);
-- Receiving an order of DROGUERIA DEL SUD CORDOBA (a branch of the wholesaler, with a client code of its own), Ctrl+Shift+D
-- (job 12) asks its ente validador of digital invoices (FD DEL SUD WEB, format 40: DEL SUD's invoice web service, the
-- stand-in stubs/servicios/delsud.py at the node entry's url, the client's code 25570) for the invoice whose sale point,
-- letter and number are typed and enters it. Its order pending reception (received already in part, 93): 2 ASPIRINA.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (40, 'FACWEB_DELSUD', 'Droguería del Sud: facturas por web service') ON CONFLICT (id) DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (25570, 'DROGUERIA DEL SUD CORDOBA', 'DEL SUD CBA', '25570', 1, 2, 1), (25571, 'FD DEL SUD WEB', 'FD DEL SUD WEB', '25571', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES
  (25570, 'DROGUERIA DEL SUD SA', '30500000017', 1), (25571, 'FD DEL SUD WEB', NULL, NULL);
INSERT INTO proveedor (id, letra_habitual, prioridad, pago_por_resumen) VALUES (25570, 'A', 3, false);
INSERT INTO ente_validador (id) VALUES (25571);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, tipo_formato, codigo, url) VALUES (25570, 25570, 1, true, NULL, NULL, NULL),
  (25571, 25571, 10, true, 40, '25570', 'http://localhost:19251/delsud/api/');
INSERT INTO nodo_por_proveedor (id, reclamos_por_unidades, reclamos_por_importes, tipo_transmision) VALUES (25570, 1, 1, 5);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES (25570, 25570, 25571, 27, 'FD DEL SUD WEB', 1);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion, usuario_creacion) VALUES (25575, 0, 155, now() - interval '2 days', 10, 1);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion, tipo_transmision) VALUES
  (25575, '0001-00025575', 18, 3002, 70, 25570, 1, 18, 1, 2, now() - interval '2 days', now() - interval '2 days', 4710.00, '001.001', false, 10, 1, 5);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25575, 25575, 25575, true, 70);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25575, '18', 25575, 1, 2, 1, 2, 0, 1760.00, 1760.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (25576, '18', 25575, 2, 2, 2, 5, 0, 2950.00, 2950.00, 590.00, 590.00, 980.50, 0, 0, 21, 0);
-- A supplier's invoice by web service also carries its exempt and taxed net amounts (concepts 503, 504 of its subtype).
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (25580, 25110, 503, 'EXENTO', 'Total bruto exento', 2, 2, 1, true, true, true, false, false, NULL),
  (25581, 25110, 504, 'NETO GRAVADO', 'Total neto gravado', 3, 3, 1, true, true, true, false, false, NULL);
-- ================================================================ purchasing: files exchanged with Droguería Del Sud over SFTP (#25, job 81)
-- The distributor's SFTP server: its stand-in on this machine (stubs/sftpdds, ./pos.sh, port 18022, user and password
-- "dds", the folder /tmp/ftpos-sftpdds); the files are taken to /tmp/ftpos-dds (its folder "errores" keeps those that
-- could not be read and the reports of a stock file). The task runs at PUESTO 1 (PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL)
-- when the POS starts with -DenabledFTPDDS.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (25700, 'URL_FTP_DDS', 'SFTP de Droguería Del Sud', 1, false, NULL),
  (25701, 'DIRECTORIO_ARCHIVOS_EXTERNOS', 'Carpeta de los archivos de Droguería Del Sud', 1, false, NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT v.id, t.id, 1, v.valor FROM (VALUES (25700, 'URL_FTP_DDS', 'sftp://dds:dds@localhost:18022/'),
    (25701, 'DIRECTORIO_ARCHIVOS_EXTERNOS', '/tmp/ftpos-dds')) v (id, clave, valor) JOIN tipo_parametro t ON t.clave = v.clave;
-- The supplier whose orders the task sends as order files (.PO): Droguería Del Sud's account of the exchange, the entity
-- the code names (AbstractSftpDdsFile.ID_PROVEEDOR_DDS), and an order to it made today at CASA_CENTRAL, active (67):
-- 6 IBUPROFENO 400 and 4 PARACETAMOL 500. Once sent it is pending (71).
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (135820000000010141, 'DROGUERIA DEL SUD SA (SFTP)', 'DEL SUD SFTP', 'DDS', 1, 2, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (135820000000010141, 'DROGUERIA DEL SUD SA', '30500000017', 1);
INSERT INTO proveedor (id, letra_habitual, prioridad, pago_por_resumen) VALUES (135820000000010141, 'A', 3, false);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (25700, 135820000000010141, 1, true);
INSERT INTO nodo_por_proveedor (id, reclamos_por_unidades, reclamos_por_importes, tipo_transmision) VALUES (25700, 1, 1, 6);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES (25710, 0, 155, now(), 10);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (25710, '0001-00025710', 18, 3002, 67, 135820000000010141, 1, 18, 1, 2, now(), now(), 7640.00, '001.001', false, 10, 1);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25710, 25710, 25710, true, 67);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25710, '18', 25710, 1, 2, 1, 6, 0, 5280.00, 5280.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (25711, '18', 25710, 2, 2, 2, 4, 0, 2360.00, 2360.00, 590.00, 590.00, 980.50, 0, 0, 21, 0);
-- The distributor's remits, stock movements and answers to distribution orders (job 81) are read at a node three levels
-- deep, as the exchange reads the tree (its session node's third parent node, whose nodes below are those that may hold
-- a client code at the distributor): under FTW the group GRUPO DEL SUD (25800, 000.025, an administrator node, kind
-- 3), its warehouse DEPOSITO DEL SUD (25810, 000.025.001, the support node, kind 1; NODO=DEPOSITO_DEL_SUD ./pos.sh
-- -DenabledFTPDDS, ADMIN on its PUESTO DEPOSITO 25812, the task's sale point there) and its two pharmacies
-- FARMACIA DEL SUD 1 and 2 (25820, 25830; kind 2), whose client codes at Droguería Del Sud are 25820 and 25830
-- (nodo_por_entidad.codigo) and whose customers at the group are FARMACIA DEL SUD 1 and 2 (25821, 25831; relation 53).
-- Each pharmacy asked the warehouse for goods by a budget (178) that was sent to the distributor, in preparation
-- (110): 0001-00025850 for 10 IBUPROFENO 400 and 5 PARACETAMOL 500, 0001-00025855 for 6 ALCOHOL EN GEL. The
-- distributor's answers and remits name a budget by the last ten digits of its id, which the code adds to the start of
-- this server's range of ids (SymmetricManager.getMinSeqId of its range id 1: 100010000000000000); its answer puts the
-- budget "preparado" (116). A budget issued to a pharmacy's customer (ingresado, 4: the seed's 0001-00025860, 3 IBUPROFENO
-- 400 to FARMACIA DEL SUD 1) goes to the distributor as a distribution order (.PED) and is taken (TOMAR_PRESUPUESTO 447),
-- in preparation.
INSERT INTO tipo_nodo (id, nombre, descripcion) VALUES (1, 'SOPORTE', 'Nodo soporte'), (2, 'NO_SOPORTE', 'Nodo no soporte'),
  (3, 'ADMINISTRADOR', 'Nodo administrador') ON CONFLICT DO NOTHING;
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (110, 'EN_PREPARACION', 'En preparación'), (116, 'PREPARADO', 'Preparado')
  ON CONFLICT (id) DO NOTHING;
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion, tipo_nodo)
  VALUES (25800, 'GRUPO_DEL_SUD', 'GRUPO DEL SUD', '000.025', '000.025', 'Grupo Del Sud', 25, 1, 26, 1, 3),
  (25810, 'DEPOSITO_DEL_SUD', 'DEPOSITO DEL SUD', '000.025.001', '000.025.001', 'Depósito Del Sud', 251, 1, 26, 1, 1),
  (25820, 'FARMACIA_DEL_SUD_1', 'FARMACIA DEL SUD 1', '000.025.002', '000.025.002', 'Farmacia Del Sud 1', 252, 1, 26, 1, 2),
  (25830, 'FARMACIA_DEL_SUD_2', 'FARMACIA DEL SUD 2', '000.025.003', '000.025.003', 'Farmacia Del Sud 2', 253, 1, 26, 1, 2);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (25800, 'GRUPO_DEL_SUD', 'GRUPO DEL SUD', '025', 1, 26, 1), (25810, 'DEPOSITO_DEL_SUD', 'DEPOSITO DEL SUD', '025.001', 1, 26, 1),
  (25820, 'FARMACIA_DEL_SUD_1', 'FARMACIA DEL SUD 1', '025.002', 1, 26, 1), (25830, 'FARMACIA_DEL_SUD_2', 'FARMACIA DEL SUD 2', '025.003', 1, 26, 1),
  (25812, 'PUESTO DEPOSITO', 'PUESTO DEPOSITO', '25812', 1, 13, 25810),
  (25821, 'FARMACIA DEL SUD 1 (CLIENTE)', 'FARMACIA DEL SUD 1', '25821', 1, 11, 1),
  (25831, 'FARMACIA DEL SUD 2 (CLIENTE)', 'FARMACIA DEL SUD 2', '25831', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, cuit, situacion_iva) VALUES (25800, 'GRUPO DEL SUD', '30710000251', 1),
  (25810, 'DEPOSITO DEL SUD', '30710000251', 1), (25820, 'FARMACIA DEL SUD 1', '30710000251', 1), (25830, 'FARMACIA DEL SUD 2', '30710000251', 1),
  (25821, 'FARMACIA DEL SUD 1', '30710000251', 1), (25831, 'FARMACIA DEL SUD 2', '30710000251', 1);
INSERT INTO cliente (id, apellido, fecha_alta) VALUES (25821, 'FARMACIA DEL SUD 1', now()), (25831, 'FARMACIA DEL SUD 2', now());
INSERT INTO puesto_venta (id, codigo_tipo_puesto, deposito, caja, centro_emision) VALUES (25812, 'V', 3, 4, 5);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo) VALUES
  (25810, 25810, 25810, true, NULL), (25803, 3, 25810, true, NULL), (25804, 4, 25810, true, NULL), (25805, 5, 25810, true, NULL),
  (25821, 25821, 25800, true, NULL), (25831, 25831, 25800, true, NULL),
  (25820, 135820000000010141, 25820, true, '25820'), (25830, 135820000000010141, 25830, true, '25830');
INSERT INTO nodo_por_proveedor (id, reclamos_por_unidades, reclamos_por_importes, tipo_transmision) VALUES (25820, 1, 1, 6), (25830, 1, 1, 6);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, nombre, nodo) VALUES
  (25821, 25820, 25821, 53, 'FARMACIA DEL SUD 1', 25800), (25831, 25830, 25831, 53, 'FARMACIA DEL SUD 2', 25800);
INSERT INTO seg_usuario_nodo (usuario_nodo, usuario, nodo) VALUES (25810, 1, 25810);
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT 25810, id, 25810, '25812' FROM tipo_parametro WHERE clave = 'PUESTO_MOTOR_OPERACIONES_INTERSUCURSAL';
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (447, 'TOMAR_PRESUPUESTO', 'POS - Tomar presupuesto', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (25861, 447, 178, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES (25861, 447, 22002, 110, 110);
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES (25850, 253, 253, now(), 25810), (25855, 253, 253, now(), 25810),
  (25860, 253, 253, now(), 25810);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (100010000000025850, '0001-00025850', 178, 22002, 110, 25821, 1, 178, 1, 2, now(), now(), 19902.50, '000.025.001', false, 25810, 1),
  (100010000000025855, '0001-00025855', 178, 22002, 110, 25831, 1, 178, 1, 2, now(), now(), 13800.00, '000.025.001', false, 25810, 1),
  (100010000000025860, '0001-00025860', 178, 22002, 4, 25821, 1, 178, 1, 2, now(), now(), 4500.00, '000.025.001', false, 25810, 1);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (25850, 25850, 100010000000025850, true, 110),
  (25855, 25855, 100010000000025855, true, 110), (25860, 25860, 100010000000025860, true, 4);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (25850, '178', 100010000000025850, 1, 2, 1, 10, 0, 15000.00, 15000.00, 1500.00, 900.00, 1500.00, 0, 0, 21, 0),
  (25851, '178', 100010000000025850, 2, 2, 2, 5, 0, 4902.50, 4902.50, 980.50, 600.00, 980.50, 0, 0, 21, 0),
  (25855, '178', 100010000000025855, 3, 2, 1, 6, 0, 13800.00, 13800.00, 2300.00, 1400.00, 2300.00, 0, 0, 21, 0),
  (25860, '178', 100010000000025860, 1, 2, 1, 3, 0, 4500.00, 4500.00, 1500.00, 900.00, 1500.00, 0, 0, 21, 0);
-- ==== the credit note's accounting entry (#40, job 74)
-- A credit note (702) books its model: the note's net and IVA back to the debit of sales and IVA, the voided invoice's
-- perception to the debit of the perceptions, the money refunded and the discounts of its promotions to the credit, so
-- that each account is back where the sale left it: each payment and promotion the note voids (A) is booked by the
-- note's copy of it (R) alone (#50, job 74).
INSERT INTO asiento_modelo (id, nombre, por_comprobante, nodo, nodo_creacion) VALUES (40000, 'NOTA DE CREDITO', false, 1, 1);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (40000, 40000, 2, 2006, 2001, true, 100, false, 1), (40001, 40000, 2, 2007, 2001, true, 100, false, 1),
  (40002, 40000, 3, 2005, 2001, true, 100, false, 1),
  (40005, 40000, 23600, 23600, 3, true, 100, false, 1), (40006, 40000, 1, 2, 2, false, 100, false, 1),
  (40007, 40000, 7001, 7001, 7001, false, 100, false, 1), (40012, 40000, 23610, 23611, 23610, false, 100, false, 1);
INSERT INTO tipo_oper_entidad (id, asiento_modelo, tipo_operacion) VALUES (40000, 40000, 702);
-- ==== an invoice's concepts net of its promotions (#40, job 94)
-- An invoice's net (TOTAL_NETO_GRAVADO, _NO_GRAVADO) and IVA are those of the total it charges: of its items net of their
-- discounts (totalNeto), as its TOTAL and its perception's base are; its gross (TOTAL_BRUTO_*) stays before them. Its
-- entry books each promotion's discount without VAT to the debit of the discounts given and to the credit of sales,
-- which so take the items' net before the discounts.
UPDATE subtipo_valor_cpto SET script_calculo = replace(script_calculo, '/total)', '/totalNeto)') WHERE id IN (15, 16, 17);
INSERT INTO concepto (id, nombre, descripcion) VALUES (40010, 'DESCUENTO_SIN_IVA', 'Descuento sin IVA');
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (40010, 23610, 40010, 'DESCUENTO SIN IVA', 'Descuento de la promoción sin IVA', 3, 3, 1, false, false, false, false, false, 'sum(itemsValor/descuentoAfiliadoSinIva)');
UPDATE movimiento_modelo SET subtipo_valor_cpto = 40010 WHERE id = 23611;
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (40010, 2, 2, 40010, 23610, false, 100, false, 1);
-- ================================================================ stock reports and receipts, the DDJJ (#42, jobs 19, 20, 22, 24, 85)
-- The stock operations' reports (jobs 19, 20, 22; also the reception of movements and the internal budget) are the
-- listing movimientosStock.jasper (the spool bundle's resources/rpt, compiled by the build from movimientosStock.jrxml),
-- shown in the report viewer, whose Imprimir queues the PDF as a report (kind 7), which PUESTO 1 gives to ARCHIVO.
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title, report_file_name)
  SELECT 42000 + a.accion, 7, a.accion, 1, 10, v.titulo, 'movimientosStock.jasper' FROM seg_accion a JOIN (VALUES
    ('RPT_AJUSTE_INVENTARIO', 'Ajuste de inventario'), ('RPT_INVENTARIO', 'Inventario'),
    ('RPT_DIFERENCIA_INVENTARIO', 'Diferencias de inventario'), ('RPT_RECIBIR_MOVIMIENTOS_DEPOSITOS', 'Recepción de movimientos'),
    ('RPT_PRESUPUESTO_INTERNO', 'Presupuesto interno')) v (alias, titulo) ON v.alias = a.alias;
-- A movement received short (job 24): besides the reception (579), which takes all that was sent out of transit into
-- the receiving deposit, the return (575) sends the units missing back as a movement of its own: out of the receiving
-- deposit (311, its entity), into transit (315) and pending (71) at the deposit that sent them (312), which receives it.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (575, 'GENERAR_MOVIMIENTO_DEVOLUCION_A_DEPOSITO', 'Generar movimiento de devolución a depósito', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (311, 'MOVIMIENTO_INTERNO_STOCK_DEVOLUCION_A_DEPOSITO', 'Movimiento interno: devolución a depósito', 0),
  (315, 'MOVIMIENTO_INTERNO_STOCK_INGRESO_TRANSITO', 'Movimiento interno: ingreso a tránsito', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (42311, 'DEVOLUCION', 'Devolución a depósito', 311, 1, false, true), (42315, 'INGRESO_TRANSITO', 'Ingreso a tránsito', 315, 1, false, true);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (42311, 311, 43, 1), (42315, 315, 43, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (42575, 575, 311, true, false, '-', '=', 1), (42576, 575, 315, false, false, '+', '=', 1), (42577, 575, 312, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (42575, 575, 42311, NULL, 15), (42576, 575, 42315, NULL, 15), (42577, 575, 4008, NULL, 71);
-- The DDJJ (job 85, the closings' ping and upload): AFIP is reached through the central server (URL_SERVER_LOCAL), in
-- homologation, with the branch's certificate.
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES
  (42001, 'DDJJ_AMBIENTE', 'Ambiente de la DDJJ', 1, false, NULL), (42002, 'DDJJ_CARPETA_CERTIFICADO', 'Certificado de la DDJJ', 1, false, NULL)
  ON CONFLICT DO NOTHING;
INSERT INTO parametro (id, tipo_parametro, nodo, valor)
  SELECT v.id, t.id, 1, v.valor FROM (VALUES (42001, 'DDJJ_AMBIENTE', 'HOMOLOGACION'), (42002, 'DDJJ_CARPETA_CERTIFICADO', 'casacentral'))
    v (id, clave, valor) JOIN tipo_parametro t ON t.clave = v.clave;
-- ================================================================ the spool's closings: AFIP report and Z reprint (#43, jobs 38, 147)
-- Cierres' "Informe semanal AFIP" (operation 511, its voucher an ImpresionCierreAFIP, -12) and the reprint of a Z by
-- date or number (251, a ReimpresionCierre, -13), each a voucher of the default customer that prints as a fiscal
-- closing (print kind 4) on the device chosen in Motores.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (511, 'ARMAR_INFORME_AFIP', 'Informe semanal AFIP', 'GEN', 0), (251, 'REIMPRIMIR_INFORME_Z', 'Reimpresión de cierre Z', 'GEN', 0);
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (43001, 'INFORME_AFIP', 'Informe AFIP', -12), (43002, 'REIMPRESION_CIERRE', 'Reimpresión de cierre', -13);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (43001, 43001, 11, 1), (43002, 43002, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (43001, 'INFORME_AFIP', 'Informe AFIP', 43001, 1, false, true), (43002, 'REIMPRESION_CIERRE', 'Reimpresión de cierre', 43002, 1, false, true);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (43001, 511, 43001, true, true, '=', '=', 1), (43002, 251, 43002, true, true, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (43001, 511, 43001, NULL, 4), (43002, 251, 43002, NULL, 4);
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES
  (43001, 1, 4, 43001, 1, false), (43002, 1, 4, 43002, 1, false);
-- The AFIP report of the Hasar 2G (29001) is downloaded into its print folder.
UPDATE dispositivo SET carpeta_impresiones = '/tmp/ftpos-impresiones' WHERE id = 29001;
-- ================================================================ the rendición's voucher (#43, job 39)
-- Closing a rendición (704) prints its voucher (kind of value 63) when the cashier asks for it: as the print kind
-- CIERRE_CIEGO (23), which PUESTO 1 gives to ARCHIVO (a .txt in /tmp/ftpos-impresiones), with its template.
INSERT INTO tipo_impresion (id, nombre, descripcion) VALUES (23, 'CIERRE_CIEGO', 'Cierre de rendición') ON CONFLICT DO NOTHING;
INSERT INTO nodo_por_impresion (id, nodo, tipo_impresion, tipo_opera_valor, impresiones, es_copia) VALUES (43010, 1, 23, 5001, 1, false);
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (43010, 901, 2, 23);
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (43010, 'RENDICION_CAJA', 'Comprobante de rendición de caja',
   E'RENDICION DE CAJA <%= valor/codificacion%>\n<%$ concat(subTipoValorCpto/nombre, '' $ '', monto)%>\n', NULL, 1);
INSERT INTO dispositivo_plantilla (id, plantilla, dispositivo, tipo_valor) VALUES (43010, 43010, 901, 63);

-- ================================================================ Brazil: the concomitant sale and its cancellation (#44, job 173)
-- The pharmacy follows the stock of the products it sells (IBUPROFENO, PARACETAMOL): a sale takes them out of its deposit
-- 3, which holds none of them yet (a stock of -1 after one is sold). Ctrl+F2 in ventas cancels the last sale on the ECF:
-- the sale is copied as its cancellation (POS_CANCELAR_TICKET_CONCOMITANCIA 268), which returns the items to stock and
-- voids the ticket and its payments.
UPDATE nodo_por_producto SET requiere_seguimiento_stock = true WHERE id IN (32501, 32502);
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (268, 'POS_CANCELAR_TICKET_CONCOMITANCIA', 'POS - Cancelar cupom fiscal', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (44000, 268, 196, true, false, '+', '=', 1), (44001, 268, 3, false, false, '=', '=', 1), (44002, 268, 9, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (44000, 268, 1, NULL, 20), (44001, 268, 2, NULL, 20), (44002, 268, 7001, NULL, 20);

-- ================================================================ Brazil: the PAF-ECF records of the pharmacy's products (#44, job 42)
-- Their rounding (IAT: T, truncated) and production (IPPT: T, by third parties), which the items' R05 records carry.
UPDATE producto SET iat = 'T', ippt = 'T' WHERE id IN (1, 2, 32610);
-- ================================================================ the books of the vouchers the code numbers (#46, jobs 153, 5, 23, 154, 162, 173)
-- Each kind of voucher that OperacionManager.autonumerar (or the compras and stock helpers) numbers from a book of the
-- session's node, from 1 on, as 22400–22402: at CASA_CENTRAL the temporal tickets (the sale point's printer numbers the
-- confirmed ones), budgets, the sum voucher, receipts, current-account payments, customer and internal orders, vales,
-- supplier orders (merged or new) and internal budgets; at DEPOSITO_DEL_SUD its budgets; at FARMACIA_BRASIL its
-- tickets, the pre-sales (the temporal sale 324, which USA_TS_BRASIL looks up by its operation) among them.
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  SELECT id, nombre, id::text, 1, 5000, nodo FROM (VALUES (46000, 'TICKETS TEMPORALES', 10), (46001, 'PRESUPUESTOS', 10),
    (46002, 'SUMAS DE COMPROBANTES', 10), (46003, 'RECIBOS', 10), (46004, 'CUENTAS CORRIENTES', 10),
    (46005, 'ENCARGOS A CLIENTE', 10), (46006, 'VALES', 10), (46007, 'ENCARGOS INTERNOS', 10),
    (46008, 'PEDIDOS A PROVEEDOR', 10), (46009, 'PRESUPUESTOS INTERNOS', 10), (46010, 'PRESUPUESTOS', 25810),
    (46011, 'CUPONS', 32010)) t (id, nombre, nodo);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto)
  SELECT id, 1, 99999999, 1, true, false FROM generate_series(46000, 46011) id;
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (46000, 196), (46001, 178), (46002, 184), (46003, 19),
  (46004, 22), (46005, 217), (46006, 218), (46007, 251), (46008, 18), (46009, 310), (46010, 178), (46011, 196);
INSERT INTO talonario_tipo_operacion (talonario, tipo_operacion) VALUES (46011, 324);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) SELECT id, id, nodo_creacion, true FROM entidad WHERE id BETWEEN 46000 AND 46011;
-- ================================================================ the office fee moves no stock (#46)
-- The pharmacy office fee (the product 777) is no goods: at each node with a sale point its own entry tracks no stock
-- (requiere_seguimiento_stock false), so no sale takes it out of a deposit (the node's entry the sale would make
-- otherwise, from FTW's, tracks it).
INSERT INTO nodo_por_producto (id, producto, nodo, habilitado, requiere_seguimiento_stock) VALUES
  (46020, 777, 10, true, false), (46021, 777, 32010, true, false), (46022, 777, 25810, true, false);
-- ================================================================ the imports of value files and card batches (#46, jobs 79, 80)
-- A card batch read from a processor's file (ACOFAR, POSNET, MOBBEX) becomes a value of the kind LOTE_TARJETA (61); an
-- invoice line of a third party's file whose code matches no product is kept on the product the code names for them,
-- PND VARIOS (Producto.ID_PND_VARIOS).
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES (61, 'LOTE_TARJETA', 'Lote de tarjeta', 61) ON CONFLICT (id) DO NOTHING;
INSERT INTO producto (id, nombre, nombre_corto, descripcion, codigo_barra, tipo_producto, tipo_alicuota_iva, estado, nodo_creacion, fecha_actualizacion)
  VALUES (662956, 'PND VARIOS', 'PND VARIOS', 'Producto no determinado', NULL, 1, 2, 1, 1, now());

-- ================================================================ the sale's temporals, budgets, vales, assistant and deposits (#40, jobs 72, 153)
-- A rescued temporal sale applies its promotions again, and its confirmation adds their applications to the
-- promotion's count (OperacionManager.validarCantidadMaximaPromociones); ANALGESICOS 10% counts from none.
UPDATE promo_aplicacion SET acumulado_aplicacion = 0 WHERE id = 23610;
-- A pending ticket summed with temporal ones (Ctrl+U) stays pending, with its cash, as the temporal ones stay temporal
-- (job 153).
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (40500, 189, 1, 71, 71), (40501, 189, 2, 71, 71);
-- The assistant (Ctrl+A, job 46) shows each group of its tree (kind of group 10) by its short name.
UPDATE grupo SET nombre_corto = nombre WHERE tipo_grupo = 10 AND nombre_corto IS NULL;
-- At each start the traceability service reports the sales' traced units to ANMAT and keeps each sale validated as an
-- operation of its kind's print operation (TrazabilidadManager): a ticket's is POS_VALIDA_ANMAT_TICKET (414), over
-- the same ticket, which stays as it is.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (414, 'POS_VALIDA_ANMAT_TICKET', 'POS - Valida ANMAT ticket', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (40500, 414, 196, true, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES (40502, 414, 1, 4, 4);

-- ================================================================ a temporal sale with an insurer's share (#46, job 153)
-- A sale kept as temporal (324) keeps, as the ticket (700) takes them, its insurer's share (the prescription, kind 2)
-- and its promotions (kind 268), temporal too (84); rescued or confirmed in mass as a ticket they are taken (17).
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (40501, 324, 2, false, false, '=', '=', 1), (40502, 324, 268, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (40503, 324, 23001, NULL, 84), (40504, 324, 23610, NULL, 84), (40505, 700, 23001, 84, 17), (40506, 700, 23610, 84, 17);

-- ================================================================ a credit note of a sale with a promotion (#46, job 152)
-- A credit note (702) voids the ticket's promotions as it voids its card payments: each is voided (17 → 20) by a copy
-- of it, taken (17); the note's total is, as the ticket's, its items' net of those discounts, what the ticket charged.
UPDATE subtipo_valor_cpto SET script_calculo = 'sum(itemsValor/totalNeto)' WHERE id = 2001;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (40503, 702, 268, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (40507, 702, 23610, 17, 20), (40508, 702, 23610, NULL, 17);

-- ================================================================ purchasing: the suggested order after a sale, receptions and the order exchange (#41)
-- Job 2: a product of no group (the office fee 777 every sale carries) takes the node's favourite supplier of no group,
-- MONROE, not the code's default supplier (Proveedor.ID_MONROE_AMERICANA, seeded by #66).
INSERT INTO nodo_grupo_proveedor (id, nodo, entidad, tipo_grupo, grupo, prioridad, estado, nodo_creacion) VALUES (41001, 1, 3002, NULL, NULL, 3, 1, 1);
-- Jobs 7, 11: receiving against an invoice that bills a product above its order's price suggests a claim for the
-- difference (SubTipoValor.ID_RECLAMO_A_PROVEEDOR_POR_IMPORTE), its item related to the order's (kind 5), which the
-- reception (490) saves "ingresado"; the invoice entered before (the supplier's file, Ctrl+Shift+D) stays "ingresado".
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (375, 'RECLAMO POR IMPORTE', 'Reclamo por diferencia de precio', 74, 1, false, true);
INSERT INTO tipo_relacion_item (id, nombre, descripcion) VALUES (5, 'RECEPCION_PEDIDO_RECLAMO', 'Reclamo de un ítem recibido');
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (41001, 490, 74, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (41001, 490, 375, NULL, 4), (41002, 490, 25110, 4, 4);
-- Job 16: the reception report (RPT_PEDIDO_RECIBIDO) is the report recepcionPedidos.jasper, printed as a report (kind
-- 7, the ARCHIVO device of PUESTO 1).
UPDATE impresion_raw SET tipo_impresion = 7, report_file_name = 'recepcionPedidos.jasper' WHERE id = 25120;
-- Job 13: "Facturas locales pendientes", Ctrl+D asks DEL SUD's pending-invoices service of the API-PR (URL_API_PR, the
-- stand-in stubs/servicios/delsud.py) through the ente validador of DEL SUD's account DROGUERIA DEL SUD SA (SFTP), a
-- supplier with no other digital invoices (a supplier's API-PR comes before its files and web service, jobs 11, 12):
-- API-PR DEL SUD, its service DELSUD at FTW, CASA_CENTRAL's client 25001 and key; an order to that account pending
-- without shortfalls (70: 3 IBUPROFENO, 4 PARACETAMOL). The kinds of the local vouchers it checks include 608.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES (41001, 'API-PR DEL SUD', 'API-PR DEL SUD', '41001', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (41001, 'API-PR DEL SUD');
INSERT INTO ente_validador (id) VALUES (41001);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, clave) VALUES
  (41001, 41001, 1, true, 'DELSUD', NULL), (41002, 41001, 10, true, '25001', 'delsud25001');
UPDATE nodo_por_entidad SET entidad_validadora = 41001 WHERE id = 25700;
INSERT INTO tipo_parametro (id, clave, nombre, tipo, es_lista, separador) VALUES (41001, 'URL_API_PR', 'URL de la API-PR', 1, false, NULL);
INSERT INTO parametro (id, tipo_parametro, nodo, valor) VALUES (41001, 41001, 1, 'http://localhost:19251/delsud/api-pr/');
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (608, 'INGRESAR_LIQUIDACION_MANDATO_PROV', 'Ingresar liquidación de mandato de proveedor', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO operacion (id, discriminador, tipo_operacion, fecha, nodo_creacion) VALUES (41001, 0, 155, now() - interval '1 day', 10);
INSERT INTO valor (id, codificacion, tipo_valor, subtipo_valor, estado, entidad, situacion_iva, discriminador, moneda, periodo_iva,
                   fecha_emision, fecha_creacion, monto_principal, cod_jerarquico_nodo, repuesto, nodo_creacion, usuario_creacion) VALUES
  (41001, '0001-00041001', 18, 3002, 70, 135820000000010141, 1, 18, 1, 2, now() - interval '1 day', now() - interval '1 day', 5000.00, '001.001', false, 10, 1);
INSERT INTO operacion_valor (id, operacion, valor, comprobante, estado) VALUES (41001, 41001, 41001, true, 70);
INSERT INTO item_valor (id, discriminador, valor, producto, tipo_alicuota_iva, numero_ocurrencia, cantidad, cantidad2, monto, monto_neto,
                        precio_unitario, precio_costo, precio_estimado_venta, descuento, descuento_general, alicuota, descuento_total) VALUES
  (41001, '18', 41001, 1, 2, 1, 3, 0, 2640.00, 2640.00, 880.00, 880.00, 1500.00, 0, 0, 21, 0),
  (41002, '18', 41001, 2, 2, 2, 4, 0, 2360.00, 2360.00, 590.00, 590.00, 980.50, 0, 0, 21, 0);
-- Job 78: the order file gives each product its code at the wholesaler (external code, as AMOXICILINA's and
-- ASPIRINA's), which the products with a barcode had not.
UPDATE producto SET codigo_externo = CAST(id AS varchar) WHERE id IN (1, 2, 3, 23520, 30001, 30002);

-- ================================================================ the suggested order after a traced sale (#66, job 2)
-- A product whose groups have no favourite supplier at the node (AMOXICILINA: MEDICAMENTOS, AMOXICILINA) is replenished
-- from the code's default supplier, Proveedor.ID_MONROE_AMERICANA (ProveedorManager.getProveedorDefault), an account of
-- MONROE AMERICANA of its own beside MONROE (3002); without it the default's fallback, findUnique(null), met every entity.
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (67164, 'MONROE AMERICANA SA', 'MONROE AMERICANA', '67164', 1, 2, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (67164, 'MONROE AMERICANA SA', 1);
INSERT INTO proveedor (id, letra_habitual, prioridad, pago_por_resumen) VALUES (67164, 'A', 3, false);

-- ==== a credit note of a sale with an insurer's share (#40, job 74; #46, job 152)
-- A credit note (702) voids the ticket's insurer's share (the prescription, kind 2) as it voids its card payments: the
-- share is voided (17 → 20) by a copy of it, taken (17), and its model books the copy (#50) to the credit of OBRAS
-- SOCIALES A COBRAR, as it books the cards' to TARJETAS A COBRAR.
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (47000, 702, 2, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (47000, 702, 23001, 17, 20), (47001, 702, 23001, NULL, 17);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (47000, 40000, 23001, 23001, 23001, false, 100, false, 1);

-- ================================================================ Brazil: the valores of an open cupom (#44, job 173)
-- ConcomitanciaController keeps the valores of the cupom open on the ECF ABIERTO (EstadoValor.ABIERTO, 100), as the
-- cupom opens and as Ctrl+F2 reopens a confirmed sale to cancel it: the sale takes the ticket (4) and its cash (17),
-- its cancellation voids them (20), as from no state.
INSERT INTO estado_valor (id, nombre, descripcion) VALUES (100, 'ABIERTO', 'Abierto') ON CONFLICT (id) DO NOTHING;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (47900, 700, 1, 100, 4), (47901, 700, 2, 100, 17), (47902, 268, 1, 100, 20), (47903, 268, 2, 100, 20), (47904, 268, 7001, 100, 20);

-- ================================================================ the reprint of an invoice (#50, job 39)
-- Reimprimir (Ctrl+Q, F9) of a printed invoice prints it again on the fiscal printer of PUESTO 1 (903) as a non-fiscal
-- document with the template that the Configuración view assigns to the device and invoices (197), a text template
-- of the Hasar P-441. As the original, it lists what the invoice charged: each item, its promotion's discount and the
-- IIBB perception (#59, job 39).
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES
  (48000, 'COPIA_FACTURA', 'Copia de factura (documento no fiscal)', E'COPIA DE FACTURA <%= valor/letraFactura%> <%= valor/codificacion%>\nCLIENTE: <%= entidad/nombre%>\n<%# concat(cantidad, '' x $ '', precioUnitario, '' '', producto/descripcion, substring(concat(''\nPROMO '', nombrePromocion, '' -$ '', descuentoAfiliadoTotalPromociones), 1, 999 * string-length(nombrePromocion)))%>\n<%= concat(substring(concat(''PERCEPCION IIBB $ '', valor/valoresConcepto[subTipoValorCpto/concepto/id=516]/monto, ''\n''), 1, 999 * string-length(valor/valoresConcepto[subTipoValorCpto/concepto/id=516]/monto)), ''TOTAL $ '', valor/montoPrincipal)%>\n', 1, 1);
INSERT INTO tipo_dispositivo_plantilla (id, plantilla, tipo_dispositivo) VALUES (48000, 48000, 307);
INSERT INTO tipo_valor_plantilla (id, plantilla, tipo_valor) VALUES (48000, 48000, 197);
INSERT INTO dispositivo_plantilla (id, plantilla, dispositivo, tipo_valor) VALUES (48000, 48000, 903, 197);

-- ================================================================ a ticket's and a credit note's concepts net of promotions, the credit note's perception (#50, jobs 94, 74, 152)
-- A ticket's and a credit note's net and IVA are those of the total they charge or give back, their items net of their
-- promotions (totalNeto), as an invoice's are (#40, job 94). The ticket's entry books each promotion's discount without
-- VAT to the debit of the discounts given and to the credit of sales, as the invoice's does, and the credit note's
-- (40000) reverses them. A credit note gives back the perception of the voucher it voids (OperacionVentaNotaCredito.getImportePercepcionIIBB) with
-- its total.
UPDATE subtipo_valor_cpto SET script_calculo = replace(script_calculo, '/total)', '/totalNeto)') WHERE id IN (5, 6, 7, 2005, 2006, 2007);
UPDATE subtipo_valor_cpto SET script_calculo = 'sum(itemsValor/totalNeto) + sum(valoresConcepto[subTipoValorCpto/concepto/id = 516]/monto)' WHERE id = 2001;
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (48001, 2001, 570, 'PERCEPCION IIBB BS AS', 'Percepción IIBB Buenos Aires', 902, 7, 1, true, true, false, false, false, 'importePercepcionIIBB'),
  (48002, 2001, 516, 'PERCEPCIONES IIBB', 'Percepciones IIBB', 9, 8, 1, false, false, false, false, false, 'importePercepcionIIBB');
UPDATE movimiento_modelo SET subtipo_valor_cpto = 40010 WHERE id IN (23610, 40012);
INSERT INTO movimiento_modelo (id, asiento_modelo, cuenta, subtipo_valor_cpto, subtipo_valor, debita, porcentaje, comodin, nodo_creacion) VALUES
  (48000, 1, 2, 40010, 23610, false, 100, false, 1), (48001, 40000, 2, 40010, 23610, true, 100, false, 1);
-- ================================================================ the promotions of budgets, remitos, encargos and manual notes (#50, jobs 154, 155, 157, 160)
-- PromocionManager applies the promotions in force to every operation but a debit note: a budget (253), a remito
-- (254), the three encargos (368, 370, 371) and the manual note (269, and its cupom fiscal 270) carry them (kind 268)
-- as the ticket does, in the state of the operation's cash; a budget or encargo taken into a ticket takes them (4 → 17).
-- Their total, net and IVA are, as the ticket's, those of their items net of those discounts.
UPDATE subtipo_valor_cpto SET script_calculo = 'sum(itemsValor/totalNeto)' WHERE id IN (22011, 22561, 22701, 22711);
UPDATE subtipo_valor_cpto SET script_calculo = replace(script_calculo, '/total)', '/totalNeto)') WHERE id IN (22015, 22016, 22017, 22565, 22566, 22567, 22705, 22706, 22707, 22715, 22716, 22717);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (48500, 253, 268, false, false, '=', '=', 1), (48501, 254, 268, false, false, '=', '=', 1),
  (48502, 368, 268, false, false, '=', '=', 1), (48503, 370, 268, false, false, '=', '=', 1),
  (48504, 371, 268, false, false, '=', '=', 1), (48505, 269, 268, false, false, '=', '=', 1),
  (48506, 270, 268, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (48500, 253, 23610, NULL, 4), (48501, 254, 23610, NULL, 17), (48502, 368, 23610, NULL, 4), (48503, 370, 23610, NULL, 4),
  (48504, 371, 23610, NULL, 4), (48505, 269, 23610, NULL, 17), (48506, 270, 23610, 17, 17), (48507, 700, 23610, 4, 17);
-- ================================================================ the electronic invoice, kinds of operation, the logo, the price list and the devices (#51, jobs 85, 139, 141, 143)
-- Kinds of operation the program looks up by id (the start, Ctrl+U's vouchers left out, Alt+F8 in the caja), named as
-- their constants.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (322, 'EMITIR_EVENTO', 'POS - Emitir evento', 'GEN', 0), (369, 'ANULAR_ENCARGO_CLIENTE', 'POS - Anular encargo a cliente', 'GEN', 0),
  (382, 'ANULAR_ENCARGO_INTERNO', 'POS - Anular encargo interno', 'GEN', 0), (397, 'IGNORAR_PRESUPUESTO', 'POS - Ignorar presupuesto', 'GEN', 0),
  (448, 'LIBERAR_PRESUPUESTO', 'POS - Liberar presupuesto', 'GEN', 0),
  (563, 'EMITIR_PRESUPUESTO_LICITACION', 'POS - Emitir presupuesto de licitación', 'GEN', 0),
  (573, 'TOMAR_PRESUPUESTO_INTERNO', 'POS - Tomar presupuesto interno', 'GEN', 0),
  (574, 'LIBERAR_PRESUPUESTO_INTERNO', 'POS - Liberar presupuesto interno', 'GEN', 0),
  (595, 'EMITIR_PRESUPUESTO_TC', 'POS - Emitir presupuesto TC', 'GEN', 0),
  (467, 'DESASIGNAR_ENVIO_NC_AFECTA_CAJA', 'Desasignación de envío de nota de crédito', 'GEN', 707) ON CONFLICT (id) DO NOTHING;
-- Job 85: an invoice or a credit note that AFIP authorized (AfipFacturaElectronicaWSManager) and a credit note that
-- ANMAT took (TrazabilidadManager) are each kept as an operation of their kind's print operation,
-- POS_VALIDA_AFIP_FACTURA (419), POS_VALIDA_AFIP_NOTA_DE_CREDITO (420) and POS_VALIDA_ANMAT_NOTA_DE_CREDITO (416), over
-- the same values as the invoice (701) or the credit note (702), which stay in the states they are in.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (419, 'POS_VALIDA_AFIP_FACTURA', 'POS - Valida AFIP factura', 'GEN', 0),
  (420, 'POS_VALIDA_AFIP_NOTA_DE_CREDITO', 'POS - Valida AFIP nota de crédito', 'GEN', 0),
  (416, 'POS_VALIDA_ANMAT_NOTA_DE_CREDITO', 'POS - Valida ANMAT nota de crédito', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo)
  SELECT 52000 + row_number() OVER (ORDER BY v.copia, t.id), v.copia, t.tipo_valor, t.comprobante, false, '=', '=', 1
    FROM tipo_opera_valor t JOIN (VALUES (701, 419), (702, 420), (702, 416)) v (origen, copia) ON v.origen = t.tipo_operacion;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino)
  SELECT 52100 + row_number() OVER (ORDER BY c.copia, c.subtipo_valor, c.estado_destino), c.copia, c.subtipo_valor, c.estado_destino, c.estado_destino
    FROM (SELECT DISTINCT v.copia, e.subtipo_valor, e.estado_destino FROM cambio_estado e
      JOIN (VALUES (701, 419), (702, 420), (702, 416)) v (origen, copia) ON v.origen = e.tipo_operacion) c;
-- The company logo of the vouchers and reports (SerializePDF, ReportManager): a blank placeholder, the image of node 1,
-- which the nodes below it take.
INSERT INTO imagen_archivo (id, archivo, nodo_creacion, fecha_creacion) VALUES (52000, decode('iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAIAAAD/gAIDAAAAnUlEQVR42u3QMQEAAAwCIPuX1gr79kAEUs6iQJYsWbJkyVIgS5YsWbJkKZAlS5YsWbIUyJIlS5YsWQpkyZIlS5YsBbJkyZIlS5YCWbJkyZIlS4EsWbJkyZKlQJYsWbJkyVIgS5YsWbJkKZAlS5YsWbIUyJIlS5YsWQpkyZIlS5YsBbJkyZIlS5YCWbJkyZIlS4EsWbJkyZKlQJasbwMtw8Gd7V+EwwAAAABJRU5ErkJggg==', 'base64'), 1, now());
INSERT INTO imagen (id, nombre, formato, ancho, alto, peso, thumbnail, tipo_imagen, imagen_archivo, nodo_creacion, fecha_creacion)
  SELECT 52000, 'LOGO', 'png', 100, 100, length(archivo), archivo, 3, id, 1, now() FROM imagen_archivo WHERE id = 52000;
INSERT INTO nodo_por_imagen (id, imagen, nodo) VALUES (52000, 52000, 1);
-- Job 141: the price list of the product query (F7 "Reporte de Precios" or Ctrl+F7, output PDF) is the report
-- preciosProductos.jasper (the spool bundle's resources/rpt, compiled by the build), shown in the report viewer, whose
-- Imprimir queues the PDF as a report (kind 7) on ARCHIVO.
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title, report_file_name)
  SELECT 52000, 7, accion, 1, 10, 'Precios de productos', 'preciosProductos.jasper' FROM seg_accion WHERE alias = 'RPT_PRODUCTOS_PRECIOS';
-- Job 143: the devices' largest ticket and ticket-invoice amounts, which the spool's device form shows.
UPDATE dispositivo SET importe_max_ticket = 100000, importe_max_ticket_factura = 100000 WHERE importe_max_ticket IS NULL;
-- ================================================================ IRSA, deliveries, account payments and the importers (#51, jobs 32, 126, 159, 79, 80)
-- Job 32: PUESTO 2 has its IRSA terminal code too, as PUESTO 1 has.
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (52500, 27001, 27030, 46, 'T0002', 'IRSA', 10);
-- Job 126: the home deliveries are GOMEZ MARIA's, who has an address (RIVADAVIA 4512, CABA).
UPDATE valor SET entidad = 22530, id_direccion = 22530 WHERE id IN (28101, 28102);
-- Job 159: a current account payment is numbered as the voucher it pays, after its kind (the spool's Constantes: TI
-- ticket, FC invoice, NC credit note, RE receipt).
UPDATE tipo_valor SET codigo_iva = CASE id WHEN 19 THEN 'RE' WHEN 196 THEN 'TI' WHEN 197 THEN 'FC' ELSE 'NC' END WHERE id IN (19, 196, 197, 173);
-- Jobs 79, 80: the kinds of value the importers make (a settlement of an insurer 11, a presentation without
-- prescriptions 140, a recovery note 128, a card batch 61), each with its subtype; the batches' formats (ACOFAR 53,
-- POSNET 56, MOBBEX 57), each an ente validador of CASA_CENTRAL whose code there is the file's member (socio 4521)
-- and whose relations of kind 52 name the cards as the files do.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (11, 'COMPROBANTE_LIQUIDACION_OBRA_SOCIAL', 'Liquidación de obra social', 11),
  (140, 'PRESENTACION_SIN_RECETA', 'Presentación sin receta', 140),
  (128, 'NOTA_DE_RECUPERACION', 'Nota de recupero', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (52500, 'LOTE', 'Lote de tarjeta', 61, 1, false, false), (52501, 'LIQUIDACION', 'Liquidación de obra social', 11, 1, false, false),
  (52502, 'PRESENTACION', 'Presentación sin receta', 140, 1, false, false), (52503, 'RECUPERO', 'Nota de recupero', 128, 1, false, false);
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES
  (53, 'LOTES_ACOFAR', 'Lotes ACOFAR'), (56, 'LOTES_POSNET', 'Lotes POSNET'), (57, 'LOTES_MOBBEX', 'Lotes MOBBEX') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (52, 'TARJETA_LOTE', 'Tarjeta de los lotes') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (52500, 'LOTES ACOFAR', 'ACOFAR', '52500', 1, 21, 1), (52501, 'LOTES POSNET', 'POSNET', '52501', 1, 21, 1),
  (52502, 'LOTES MOBBEX', 'MOBBEX', '52502', 1, 21, 1);
INSERT INTO entidad_comercial (id, razon_social) VALUES (52500, 'ACOFAR'), (52501, 'POSNET'), (52502, 'MOBBEX');
INSERT INTO ente_validador (id) VALUES (52500), (52501), (52502);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato) VALUES
  (52500, 52500, 10, true, '4521', 53), (52501, 52501, 10, true, '4521', 56), (52502, 52502, 10, true, '4521', 57);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo)
  SELECT 52500 + e.n * 10 + t.n, e.id, t.id, 52, t.nombre, t.nombre, 10
    FROM (VALUES (0, 52500), (1, 52501), (2, 52502)) e (n, id) CROSS JOIN (VALUES (1, 7001, 'VISA'), (2, 7002, 'MASTERCARD')) t (n, id, nombre);
-- A presentation without prescriptions keeps its net, gross, discounts and number of prescriptions as the concepts the
-- importer names (FormatoPresentacionCafabo's SUBTIPO_VALOR_CONCEPTO_*).
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito) VALUES
  (1152, 52502, 1, 'TOTAL_NETO', 'Total neto', 1, 1, 1, true, true, false, true, false),
  (1111, 52502, 1, 'TOTAL_BRUTO', 'Total bruto', 2, 2, 1, true, true, false, false, false),
  (5140, 52502, 1, 'BONIFICACIONES', 'Total bonificaciones', 3, 3, 1, true, true, false, false, false),
  (1153, 52502, 1, 'RECETAS', 'Cantidad de recetas', 4, 4, 1, true, true, false, false, false);
-- ================================================================ Brazil: the PAF-ECF records of every product sold (#52, jobs 42, 111)
-- Any product the pharmacy sells gets its rounding and production (IAT, IPPT: T), which its items' R05 records carry.
UPDATE producto SET iat = coalesce(iat, 'T'), ippt = coalesce(ippt, 'T');
-- ================================================================ Manes's points (#50, job 167)
-- The card MANES PUNTOS (49001), paid as the other cards in one installment, validated online by Manes (the ente
-- validador 49010, format 45 MANES_SUMA_PUNTOS) at the url of its node entry, the stand-in stubs/servicios/manes.py
-- that ./pos.sh starts on port 19467; its code there is the supplier id Manes knows the pharmacy by. Manes knows the
-- customer LUNA SOFIA (49020) by her document (card 7000490001, 1200 points).
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (45, 'MANES_SUMA_PUNTOS', 'Manes suma puntos') ON CONFLICT DO NOTHING;
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (49001, 'MANES PUNTOS', 'MANES PUNTOS', '49001', 1, 8, 1), (49010, 'MANES', 'MANES', '49010', 1, 21, 1),
  (49020, 'LUNA SOFIA', 'LUNA SOFIA', '49020', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (49001, 'MANES PUNTOS', NULL), (49010, 'MANES', NULL),
  (49020, 'LUNA SOFIA', 3);
INSERT INTO tarjeta (id, tipo_tarjeta) VALUES (49001, 'CREDITO');
INSERT INTO ente_validador (id) VALUES (49010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, entidad_validadora) VALUES (49001, 49001, 1, true, 'manes', 49010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, url, tipo_formato) VALUES
  (49010, 49010, 1, true, 'SUP049', 'http://localhost:19467/manes/v1', 45), (49011, 49010, 10, true, 'SUP049', 'http://localhost:19467/manes/v1', 45);
INSERT INTO cliente (id, apellido, nombres_propios, tipo_documento, documento, fecha_alta, entidad_agrupadora) VALUES
  (49020, 'LUNA', 'SOFIA', 'DNI', '30490001', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (49020, 49020, 1, true);
-- ================================================================ the orders' reports (#51, jobs 5, 16)
-- Pedidos activos (F11, and confirming a Verbal order) and Reposición sugerida (F11) print their orders' lines with the
-- report pedidos.jasper (the spool bundle's resources/rpt, compiled by the build from pedidos.jrxml), as a report (kind 7,
-- the ARCHIVO device of PUESTO 1), as the reception's report does.
INSERT INTO impresion_raw (id, tipo_impresion, accion, copias, prioridad, title, report_file_name)
  SELECT 49500, 7, accion, 1, 10, 'Pedidos activos', 'pedidos.jasper' FROM seg_accion WHERE alias = 'RPT_PEDIDO_ACTIVO';
UPDATE impresion_raw SET tipo_impresion = 7, report_file_name = 'pedidos.jasper' WHERE id = 902;

-- ================================================================ the robot's load on a reception (#51, job 4)
-- The load of goods the robot took in (290, of the node, an entity NODO) is linked to the reception of the orders it
-- fills (490) and leaves "ingresado" (4) for "recibido" (15), so the next reception no longer offers it; the loads the
-- robot makes take the kind's only subtype.
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (49510, 290, 26, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (49510, 'CARGA ROBOT', 'Carga de mercadería del robot', 290, 1, false, true);
UPDATE valor SET subtipo_valor = 49510 WHERE id = 25600;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (49510, 490, 290, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES (49510, 490, 49510, 4, 15);

-- ================================================================ DEL SUD's pending invoice on its order (#51, job 13)
-- API-PR DEL SUD is an ente validador of the API-PR format (ADESFA_PR, 67), the format whose web service client
-- (IWebServicesProveedores) attaches the local invoices found to the order received.
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (67, 'ADESFA_PR', 'API-PR') ON CONFLICT (id) DO NOTHING;
UPDATE nodo_por_entidad SET tipo_formato = 67 WHERE entidad = 41001;

-- ================================================================ the books of the stock vouchers (#51, jobs 19, 24, 39)
-- As 46000–46011: CASA_CENTRAL numbers from its own books the stock adjustment (201), the return vouchers of a movement
-- received short (311, 315, 312) and the reprint's voucher (29354).
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  SELECT id, nombre, id::text, 1, 5000, 10 FROM (VALUES (49520, 'AJUSTES DE STOCK'), (49521, 'DEVOLUCIONES A DEPOSITO'),
    (49522, 'INGRESOS A TRANSITO'), (49523, 'INGRESOS DE MOVIMIENTOS'), (49524, 'REIMPRESIONES')) t (id, nombre);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto)
  SELECT id, 1, 99999999, 1, true, false FROM generate_series(49520, 49524) id;
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (49520, 201), (49521, 311), (49522, 315), (49523, 312), (49524, 29354);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) SELECT id, id, 10, true FROM generate_series(49520, 49524) id;

-- ================================================================ the sum of printed tickets (#51, job 162)
-- Summing printed tickets (Ctrl+U) leaves them as they were, the ticket "ingresado" (4), its cash "cobrado" (17), as the
-- temporal and pending ones stay temporal and pending.
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (49530, 189, 1, 4, 4), (49531, 189, 2, 17, 17);
-- ================================================================ Nexus Fidelynet's points (#50, job 167)
-- The loyalty card NEXUS FIDELYNET (54001, a customer card, kind of entity 23), which a sale takes as a bono (kind of
-- value 1) from the customer's agreements, validated online by the ente validador NEXUS (54010, format 26
-- ADESFA_NEXUS_FIDELYNET, its ADESFA 3.1 code a relation of kind 3) through the exchange folders of its node entry: the
-- stand-in stubs/validador-adesfa.py in its nexus mode, which ./pos.sh starts on /tmp/ftpos-nexus. The bono carries
-- the card's number (the agreement's code) and the points the answer gives (concept 500) and accumulates (503). The
-- customer VERA JULIA (54020) holds the card 6054000001.
INSERT INTO tipo_entidad (id, nombre, descripcion) VALUES (23, 'TARJETA_CLIENTE', 'Tarjeta de cliente') ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_formato (id, nombre, descripcion) VALUES (26, 'ADESFA_NEXUS_FIDELYNET', 'Nexus Fidelynet') ON CONFLICT DO NOTHING;
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES (3, 'CODIGO_ADESFA_31', 'Código ADESFA 3.1 de la entidad'),
  (38, 'CLIENTE_CONVENIO', 'Convenio del cliente') ON CONFLICT DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (54000, 1, 23, 1);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (54000, 700, 1, false, false, '=', '=', 1), (54001, 701, 1, false, false, '=', '=', 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (54000, 'BONO', 'Bono', 1, 1, false, true);
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (54000, 54000, 1, 'MONTO', 'Monto cubierto', 1, 1, 1, true, true, false, true, false, 'sum(itemsValor/montoTotalCubierto)'),
  (54001, 54000, 500, 'PUNTOS', 'Puntos ganados', 2, 2, 1, true, true, false, false, false, NULL),
  (54002, 54000, 503, 'PUNTOS ACUMULADOS', 'Puntos acumulados', 3, 3, 1, true, true, false, false, false, NULL);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (54000, 700, 54000, NULL, 17), (54001, 701, 54000, NULL, 17);
INSERT INTO entidad (id, nombre, nombre_corto, codigo, estado, tipo_entidad, nodo_creacion) VALUES
  (54001, 'NEXUS FIDELYNET', 'NEXUS FIDELYNET', '54001', 1, 23, 1), (54010, 'NEXUS', 'NEXUS', '54010', 1, 21, 1),
  (54020, 'VERA JULIA', 'VERA JULIA', '54020', 1, 11, 1);
INSERT INTO entidad_comercial (id, razon_social, situacion_iva) VALUES (54010, 'NEXUS', NULL), (54020, 'VERA JULIA', 3);
INSERT INTO tarjeta_cliente (id) VALUES (54001);
INSERT INTO ente_validador (id) VALUES (54010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, entidad_validadora) VALUES (54001, 54001, 1, true, 'nexus', 54010);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado, codigo, tipo_formato, mensaje_ida, mensaje_rta, mensaje_bkp)
  VALUES (54010, 54010, 10, true, '54010', 26, '/tmp/ftpos-nexus/ida/', '/tmp/ftpos-nexus/rta/', '/tmp/ftpos-nexus/bkp/');
INSERT INTO cliente (id, apellido, nombres_propios, fecha_alta, entidad_agrupadora) VALUES (54020, 'VERA', 'JULIA', now(), 113);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (54020, 54020, 1, true);
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (54010, 54010, 54010, 3, '30700000540100', 'NEXUS', 1), (54020, 54020, 54001, 38, '6054000001', 'NEXUS FIDELYNET', 1);
-- ================================================================ Farmalink's recovery notes and the card batches (#58, jobs 79, 80)
-- Job 79: a recovery note's receiver (CASA CENTRAL) and the code it gives its insurer (77) name, by a relation of kind 47,
-- the insurer (OSDE) at the node that receives it (CASA_CENTRAL); the note is the supplier's whose CUIT it carries.
INSERT INTO tipo_relacion (id, nombre, descripcion) VALUES
  (47, 'IMPORTACION_NR_OBRA_SOCIAL_MANDATARIA', 'Obra social de las notas de recupero importadas') ON CONFLICT DO NOTHING;
INSERT INTO entidad_relacion (id, entidad, entidad_relacion, tipo_relacion, codigo, nombre, nodo) VALUES
  (58790, 23001, 10, 47, '77', 'CASA CENTRAL', 10);
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (58790, 128, 2, 1),
-- Job 80: a card batch (kind 61) is of its card.
  (58800, 61, 8, 1);

-- ================================================================ a credit note A's taxable base (#59, job 152)
-- A credit note's Pagos shows its perception row's base as an invoice's does: its items' total without VAT (the
-- concept TOTAL_BRUTO_GRAVADO) less their discounts without VAT.
INSERT INTO subtipo_valor_cpto (id, subtipo_valor, concepto, nombre, descripcion, codigo, orden, signo, visible, visible_pos, editable, principal, favorito, script_calculo) VALUES
  (59000, 2001, 502, 'GRAVADO SIN IVA', 'Total gravado sin IVA', 8, 6, 1, false, false, false, false, false, 'sum(itemsValor[alicuota > 0]/total) * 100 div 121');
-- ================================================================ the reception's claims and the deliveries' books (#58, jobs 7, 126)
-- Job 7: units invoiced and not received, left "3- Considerar como reclamos", suggest a request for a credit note
-- (kind of value 228, its default subtype), which the reception (490) saves "ingresado", numbered by the claims' book.
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador, discriminador_item) VALUES
  (228, 'SOLICITUD_NOTA_DE_CREDITO', 'Solicitud de nota de crédito', 18, 18) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (58000, 228, 2, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (58000, 'SOLICITUD NC', 'Solicitud de nota de crédito', 228, 1, false, true);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo) VALUES
  (58000, 490, 228, false, false, '=', '=', 1);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES (58000, 490, 58000, NULL, 4);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (25510, 228);
-- Job 126: the change (182) and the settled change (289) of a carrier's deliveries are numbered by their book, and the
-- delivery tickets' cash is "Efectivo", as a sale's cash is made (BilleteInitializer).
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion) VALUES (58010, 'VUELTOS', '58010', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (58010, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (58010, 182), (58010, 289);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (58010, 58010, 10, true);
UPDATE valor SET codificacion = 'Efectivo' WHERE id IN (28111, 28112);

-- #59 jobs 139, 141: the product query (Alt+R), its price list and the other grids that name a product's groups by
-- their short names (maker, category, sales ethic) show the seed's groups by them: their names, the maker's shortened.
UPDATE grupo SET nombre_corto = CASE id WHEN 3 THEN 'LAB. DEL PLATA' ELSE nombre END WHERE nombre_corto IS NULL;

-- ================================================================ the sum of tickets, the credit note's mail, ANMAT's answer (#58, jobs 162, 105, 28)
-- Job 162: the two sales of two days ago were closed by ADMIN, who made them, as the POS records of every operation it
-- saves (the sum of tickets, Ctrl+U, shows who made the ticket and who closed its sale).
UPDATE operacion SET usuario_modificacion = usuario_creacion WHERE id IN (3001, 3002);
-- Job 105: PUESTO 2's credit notes (print kind 8) are mailed too, rendered as its invoices are with the ARCHIVO
-- device's template for their kind of value (173).
INSERT INTO dispositivo_puesto (id, dispositivo, puesto_venta, tipo_impresion) VALUES (58410, 901, 27001, 8);
INSERT INTO plantilla (id, nombre, descripcion, contenido, version, nodo_creacion) VALUES (58410, 'NOTA_CREDITO_MAIL',
  'Nota de crédito enviada por mail', E'FARMACIA CASA CENTRAL\nNOTA DE CREDITO <%= valor/letraFactura%> <%= valor/codificacion%>\nCLIENTE: <%= entidad/nombre%>\n', NULL, 1);
INSERT INTO dispositivo_plantilla (id, plantilla, dispositivo, tipo_valor) VALUES (58410, 58410, 901, 173);
-- Job 28: an invoice that ANMAT took is kept as an operation of POS_VALIDA_ANMAT_FACTURA (415), as a ticket is as
-- POS_VALIDA_ANMAT_TICKET (414): each copy takes the sale's values (its voucher, cash, card, prescription, promotions…),
-- which stay in the states they are in, as the copies of job 85 do.
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (415, 'POS_VALIDA_ANMAT_FACTURA', 'POS - Valida ANMAT factura', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo)
  SELECT 58400 + row_number() OVER (ORDER BY v.copia, t.id), v.copia, t.tipo_valor, t.comprobante, false, '=', '=', 1
    FROM tipo_opera_valor t JOIN (VALUES (700, 414), (701, 415)) v (origen, copia) ON v.origen = t.tipo_operacion
    WHERE NOT EXISTS (SELECT 1 FROM tipo_opera_valor c WHERE c.tipo_operacion = v.copia AND c.tipo_valor = t.tipo_valor);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino)
  SELECT 58400 + row_number() OVER (ORDER BY c.copia, c.subtipo_valor, c.estado_destino), c.copia, c.subtipo_valor, c.estado_destino, c.estado_destino
    FROM (SELECT DISTINCT v.copia, e.subtipo_valor, e.estado_destino FROM cambio_estado e
      JOIN (VALUES (700, 414), (701, 415)) v (origen, copia) ON v.origen = e.tipo_operacion) c
    WHERE NOT EXISTS (SELECT 1 FROM cambio_estado x WHERE x.tipo_operacion = c.copia AND x.subtipo_valor = c.subtipo_valor
      AND x.estado_origen = c.estado_destino);
-- ================================================================ DEL SUD's order 0001-00027022, sent verbally (#66, job 5)
-- The order 0001-00027022 to DEL SUD is sent as the program sends an order of a supplier with no ente validador
-- (ProveedorManager.getTipoTransmisionDelProveedor): verbally, so F10 on it asks for the faltas and prints its report.
UPDATE valor SET tipo_transmision = 2 WHERE id = 27022;
-- ================================================================ the spool's Rollback of a fiscal voucher (#70, job 146)
-- Rollback in Impresiones (Supr) ignores a sale whose fiscal voucher the printer did not print (ImpresionManager.ignorarOperacion):
-- an operation IGNORAR_VENTA_FISCAL (380) voids it as a credit note (702) does, with the same kinds of value, but its voucher
-- is a nota de anulación (kind of value 91, NotaAnulacionVenta), numbered ROLLBACK-n by its voucher book, which takes the
-- ticket's or invoice's items back to stock; they, their payments and the copies that void the payments go to "ignorado" (36).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (380, 'IGNORAR_VENTA_FISCAL', 'POS - Ignorar venta fiscal', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (91, 'NOTA_DE_ANULACION', 'Nota de anulación', 91) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor_entidad (id, tipo_valor, tipo_entidad, nodo) VALUES (701460, 91, 11, 1);
INSERT INTO subtipo_valor (id, nombre, descripcion, tipo_valor, nodo, modifica_saldo, monto_cero) VALUES
  (701460, 'ROLLBACK', 'Rollback', 91, 1, false, false);
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo)
  SELECT 701460, 380, 91, true, false, '+', '=', 1 UNION ALL
  SELECT 701460 + row_number() OVER (ORDER BY id), 380, tipo_valor, false, false, '=', '=', 1
    FROM tipo_opera_valor WHERE tipo_operacion = 702 AND NOT comprobante;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino)
  SELECT 701460, 380, 701460, NULL, 4 UNION ALL
  SELECT 701460 + row_number() OVER (ORDER BY id), 380, subtipo_valor, estado_origen, 36
    FROM cambio_estado WHERE tipo_operacion = 702 AND subtipo_valor <> 2001;
-- A credit note's Rollback is an IGNORAR_ANULACION_FISCAL (381) (OperacionManager.obtenerOperacionRollback): its nota de
-- anulación takes the note's items out of stock again; the note and its refunds go to "ignorado", the voided ticket or
-- invoice back to "ingresado" (4), no longer voided; its payments keep the state they have (the code keeps it), and the
-- new copies that void the refunds are "ignorado".
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (381, 'IGNORAR_ANULACION_FISCAL', 'POS - Ignorar anulación fiscal', 'GEN', 0) ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_opera_valor (id, tipo_operacion, tipo_valor, comprobante, imprimible, modificastock, modifica_saldo, nodo)
  SELECT 701480, 381, 91, true, false, '-', '=', 1 UNION ALL SELECT 701481, 381, 173, false, false, '=', '=', 1 UNION ALL
  SELECT 701481 + row_number() OVER (ORDER BY id), 381, tipo_valor, false, false, '=', '=', 1
    FROM tipo_opera_valor WHERE tipo_operacion = 702 AND NOT comprobante;
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (701480, 381, 701460, NULL, 4), (701481, 381, 2001, 4, 36), (701482, 381, 1, 20, 4), (701483, 381, 3, 20, 4);
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino)
  SELECT 701483 + row_number() OVER (ORDER BY e.id, m.origen NULLS FIRST), 381, e.subtipo_valor, m.origen, m.destino
    FROM cambio_estado e JOIN (VALUES (20, 20, 20), (17, NULL, 36), (17, 17, 36)) m (en_702, origen, destino)
      ON m.en_702 = e.estado_destino WHERE e.tipo_operacion = 702 AND e.subtipo_valor NOT IN (1, 3, 2001);
INSERT INTO entidad (id, nombre, codigo, estado, tipo_entidad, nodo_creacion)
  VALUES (701460, 'NOTAS DE ANULACION', '701460', 1, 5000, 10);
INSERT INTO talonario (id, numero_desde, numero_hasta, proximo_numero, propio, estricto) VALUES (701460, 1, 99999999, 1, true, false);
INSERT INTO talonario_tipo_valor (talonario, tipo_valor) VALUES (701460, 91);
INSERT INTO nodo_por_entidad (id, entidad, nodo, habilitado) VALUES (701460, 701460, 10, true);
