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
-- value per reason (the subtypes of 202 adds, 203 takes away, 204 leaves as is); confirming it (278) moves the
-- stock of the adjustment's deposit by each reason's items and leaves the adjustment "confirmado" (80).
INSERT INTO tipo_operacion (id, nombre, descripcion, modo_carga, discriminador) VALUES
  (278, 'CONFIRMAR_AJUSTE_DE_STOCK', 'Confirmar ajuste de stock', 'GEN', 0)
  ON CONFLICT (id) DO NOTHING;
INSERT INTO tipo_valor (id, nombre, descripcion, discriminador) VALUES
  (201, 'COMP_DE_AJUSTE_DE_STOCK', 'Ajuste de stock', 0), (202, 'AJUSTE_DE_STOCK_SUMA', 'Ajuste de stock: suma', 0),
  (203, 'AJUSTE_DE_STOCK_RESTA', 'Ajuste de stock: resta', 0), (204, 'AJUSTE_DE_STOCK_IGUAL', 'Ajuste de stock: sin cambio', 0)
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
-- the kiosk Alt+A, the time clock Alt+I).
INSERT INTO seg_accion (accion, alias)
  SELECT v.accion, v.alias FROM (VALUES
    (10001, 'COM.BRINOVIK.FTPOS.PLUGIN.PRODUCTOS.PERSPECTIVECONSULTAPRODUCTOS'),
    (10002, 'COM.BRINOVIK.FTPOS.PLUGIN.SYMMETRIC.PERSPECTIVESYMMETRIC')) AS v (accion, alias)
   WHERE NOT EXISTS (SELECT 1 FROM seg_accion a WHERE a.alias = v.alias);
INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
  SELECT 10100 + row_number() OVER (ORDER BY a.accion), 1, a.accion, 1 FROM seg_accion a
   WHERE a.alias IN ('COM.BRINOVIK.FTPOS.PLUGIN.PRODUCTOS.PERSPECTIVECONSULTAPRODUCTOS',
                     'COM.BRINOVIK.FTPOS.PLUGIN.SYMMETRIC.PERSPECTIVESYMMETRIC', 'COM.BRINOVIK.FTPOS.PLUGIN.MAIL.PERSPECTIVEMAIL',
                     'COM.BRINOVIK.FTPOS.PLUGIN.AUTOCONSULTA.PERSPECTIVEAUTOCONSULTA', 'COM.BRINOVIK.FTPOS.PLUGIN.EMPLOYEE.PERSPECTIVEEMPLOYEE')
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
