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
  VALUES (1, 'FTW', 'FTW', '000', '001', 'Administración central', 0, 1, 26, 1);
INSERT INTO nodo (id, nombre, nombre_corto, codigo, codigo_jerarquico, descripcion, id_interno, estado, tipo_entidad, nodo_creacion)
  VALUES (10, 'CASA_CENTRAL', 'CASA CENTRAL', '001', '001.001', 'Casa central', 1, 1, 26, 1);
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
  VALUES ('1', 1, '001.001', 'localhost', 1, true, 'POS');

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
-- A temporal ticket rescued at the counter is confirmed as a sale: the ticket and its cash leave "temporal" (84).
INSERT INTO cambio_estado (id, tipo_operacion, subtipo_valor, estado_origen, estado_destino) VALUES
  (2010, 700, 1, 84, 4), (2011, 700, 2, 84, 17);
