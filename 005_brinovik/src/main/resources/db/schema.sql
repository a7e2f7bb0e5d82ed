-- Schema of the POS database (PostgreSQL 15): the tables the start, the login and the ventas
-- perspective read through the hbm.xml mappings and the native SQL. Run once on an empty database,
-- then seed.sql.

-- The program stores images and files as bytea and checks this setting at start.
DO $$ BEGIN
  EXECUTE format('ALTER DATABASE %I SET bytea_output = %L', current_database(), 'escape');
END $$;

-- Ids: one sequence per table, entidad_sq shared by nodo and entidad (a node's row in each has
-- the same id).
CREATE SEQUENCE entidad_sq;
CREATE SEQUENCE address_sq;
CREATE SEQUENCE telefono_sq;
CREATE SEQUENCE parametro_sq;
CREATE SEQUENCE valor_sq;
CREATE SEQUENCE seg_usuario_sq;
CREATE SEQUENCE seg_grupo_usuario_sq;
CREATE SEQUENCE seg_usuario_biometric_sq;

-- ---------------------------------------------------------------- nodes, kinds and states
CREATE TABLE estado (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE tipo_entidad (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE nodo (
  id bigint PRIMARY KEY,
  nombre varchar(100) NOT NULL,
  nombre_corto varchar(50),
  codigo varchar(50),
  codigo_externo varchar(50),
  codigo_jerarquico varchar(100) NOT NULL,
  descripcion varchar(255),
  id_interno integer,
  concentrador boolean,
  nivel smallint,
  tipo_precio smallint,
  tipo_stock varchar(10),
  estado bigint REFERENCES estado,
  tipo_entidad bigint REFERENCES tipo_entidad,
  nodo_creacion bigint REFERENCES nodo,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- security
CREATE TABLE seg_estado (
  estado bigint PRIMARY KEY,
  descripcion varchar(100)
);

CREATE TABLE seg_usuario (
  usuario bigint PRIMARY KEY,
  alias varchar(50) NOT NULL,
  clave varchar(255),
  descripcion varchar(255),
  observacion varchar(255),
  codigo_externo varchar(50),
  mail varchar(255),
  serial_number1 varchar(255),
  serial_number2 varchar(255),
  serial_number3 varchar(255),
  maximo_descuento_item numeric(19,4),
  maximo_descuento_fp numeric(19,4),
  maximo_gentileza numeric(19,4),
  estado bigint REFERENCES seg_estado,
  nodo_creacion bigint REFERENCES nodo
);

CREATE TABLE seg_usuario_nodo (
  usuario_nodo bigint PRIMARY KEY,
  usuario bigint NOT NULL REFERENCES seg_usuario,
  nodo bigint NOT NULL REFERENCES nodo
);

CREATE TABLE seg_grupo (
  grupo bigint PRIMARY KEY,
  alias varchar(100) NOT NULL,
  descripcion varchar(255),
  nodo_creacion bigint REFERENCES nodo
);

CREATE TABLE seg_grupo_usuario (
  grupo_usuario bigint PRIMARY KEY,
  usuario bigint NOT NULL REFERENCES seg_usuario,
  grupo bigint NOT NULL REFERENCES seg_grupo
);

-- An action's alias is what isAuthorized checks: a perspective id or an Acciones name, upper case.
CREATE TABLE seg_accion (
  accion bigint PRIMARY KEY,
  alias varchar(255) NOT NULL,
  descripcion varchar(255),
  nodo_permiso bigint REFERENCES nodo
);

CREATE TABLE seg_permiso (
  permiso bigint PRIMARY KEY,
  alias varchar(100) NOT NULL,
  descripcion varchar(255)
);

CREATE TABLE seg_grupo_accion_permiso (
  grupo_accion_permiso bigint PRIMARY KEY,
  grupo bigint NOT NULL REFERENCES seg_grupo,
  accion bigint NOT NULL REFERENCES seg_accion,
  permiso bigint NOT NULL REFERENCES seg_permiso
);

-- Fingerprint samples (fingerprint reader at login).
CREATE TABLE seg_usuario_biometric (
  id bigint PRIMARY KEY,
  usuario bigint NOT NULL REFERENCES seg_usuario,
  sample1 bytea,
  sample2 bytea,
  nodo_creacion bigint REFERENCES nodo,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- entities
CREATE TABLE entidad (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  nombre_corto varchar(100),
  codigo varchar(50),
  codigo_externo varchar(50),
  observacion varchar(1000),
  observacion_ticket varchar(1000),
  estado bigint REFERENCES estado,
  tipo_entidad bigint REFERENCES tipo_entidad,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE entidad_comercial (
  id bigint PRIMARY KEY REFERENCES entidad,
  razon_social varchar(255),
  cuit varchar(20),
  ingresos_brutos varchar(50),
  web varchar(255)
);

CREATE TABLE telefono (
  id bigint PRIMARY KEY,
  discado varchar(10),
  prefijo varchar(10),
  numero varchar(50),
  interno varchar(10),
  observacion varchar(255),
  entidad_comercial bigint REFERENCES entidad_comercial
);

CREATE TABLE deposito (
  id bigint PRIMARY KEY REFERENCES entidad,
  visible smallint
);

CREATE TABLE caja (
  id bigint PRIMARY KEY REFERENCES entidad,
  codigo_tipo_caja varchar(10),
  usa_control boolean
);

-- codigo_tipo_puesto: V venta, J caja, T temporal, B mobile, U unico, M multiple.
CREATE TABLE puesto_venta (
  id bigint PRIMARY KEY REFERENCES entidad,
  codigo_tipo_puesto varchar(1) NOT NULL,
  concomitante boolean NOT NULL DEFAULT false,
  seguridad smallint,
  perspectiva text,
  tarea varchar(255),
  confirmar_cobranza boolean,
  envia_domicilio boolean,
  pide_importe_abonado boolean,
  puesto_exclusivo_caja boolean,
  caja bigint REFERENCES caja,
  centro_emision bigint REFERENCES entidad,
  puesto_venta_padre bigint REFERENCES puesto_venta,
  deposito bigint REFERENCES deposito
);

-- The machines a sale point was registered on: the login stores one row per network card.
CREATE TABLE address (
  id bigint PRIMARY KEY,
  puesto_venta bigint NOT NULL REFERENCES puesto_venta,
  ip_address varchar(50),
  mac_address varchar(50),
  serial varchar(255),
  host_name varchar(255),
  os_name varchar(100),
  os_arch varchar(100),
  os_version varchar(100),
  java_version varchar(100),
  java_vendor varchar(255),
  tys_version varchar(50),
  tys_branch varchar(100),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- values
CREATE TABLE tipo_valor (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE estado_valor (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

-- Internal messages are values of kind 168, sent (13) to a user or a sale point.
CREATE TABLE valor (
  id bigint PRIMARY KEY,
  codificacion varchar(50),
  tipo_valor bigint NOT NULL REFERENCES tipo_valor,
  estado bigint REFERENCES estado_valor,
  entidad bigint REFERENCES entidad,
  entidad_secundaria bigint REFERENCES entidad,
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- settings
CREATE TABLE tipo_parametro (
  id bigint PRIMARY KEY,
  clave varchar(100) NOT NULL UNIQUE,
  nombre varchar(255),
  descripcion varchar(1000),
  tipo smallint,
  es_lista boolean,
  separador varchar(5),
  valores_posibles varchar(1000)
);

CREATE TABLE parametro (
  id bigint PRIMARY KEY,
  tipo_parametro bigint NOT NULL REFERENCES tipo_parametro,
  nodo bigint NOT NULL REFERENCES nodo,
  valor varchar(4000),
  desde timestamp,
  hasta timestamp,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- replication (SymmetricDS)
-- Only read by the program: this server's node and, per server, its range id (id_interno), its
-- place in the node tree and its address.
CREATE TABLE sym_node_identity (
  node_id varchar(50) PRIMARY KEY
);

CREATE TABLE node_id_external_id (
  sym_node_id varchar(50) PRIMARY KEY,
  id_interno integer,
  codigo_jerarquico varchar(100),
  servidor varchar(255),
  sync_enabled integer,
  is_me boolean,
  node_group_id varchar(50)
);

-- Operation ids. Each server draws from its own range, which the start checks with
-- "select last_value, start_value, min_value, max_value from operacion_sq": columns that
-- sequences lost in PostgreSQL 10. The view pg96.operacion_sq shows them, and the database's
-- search_path puts pg96 first, so that query reads the view: nextval must name the sequence as
-- public.operacion_sq.
CREATE SEQUENCE public.operacion_sq;
CREATE SCHEMA pg96;
CREATE VIEW pg96.operacion_sq AS
  SELECT s.last_value, p.start_value, p.min_value, p.max_value
    FROM public.operacion_sq s, pg_sequences p
   WHERE p.schemaname = 'public' AND p.sequencename = 'operacion_sq';
DO $$ BEGIN
  EXECUTE format('ALTER DATABASE %I SET search_path = pg96, public', current_database());
END $$;

-- ================================================================ print spool (#17)
-- What the POS queues to print (impresion) and the spool service prints: each sale point prints a
-- print kind on one device (dispositivo_puesto), a device of the sale point's machine. Jobs that
-- print an operation's value read the operation and its values.
CREATE SEQUENCE impresion_sq;
CREATE SEQUENCE operacion_valor_sq;

CREATE TABLE situacion_iva (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

ALTER TABLE valor ADD COLUMN situacion_iva bigint REFERENCES situacion_iva;

CREATE TABLE operacion (
  id bigint PRIMARY KEY,
  puesto_venta bigint REFERENCES puesto_venta
);

CREATE TABLE operacion_valor (
  id bigint PRIMARY KEY,
  operacion bigint NOT NULL REFERENCES operacion,
  valor bigint NOT NULL REFERENCES valor,
  comprobante boolean
);

CREATE TABLE tipo_impresion (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

-- codigo: the driver's code, from which TipoDispositivo.esFiscal tells fiscal printers apart.
CREATE TABLE tipo_dispositivo (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  codigo varchar(10),
  constante varchar(100)
);

-- puerto: the printer (or serial port) it prints on. modo_impresion: 1 print, 2 save to
-- carpeta_impresiones, 3 both, 4 save only. estado_dispositivo: 1 on line, 0 off line.
CREATE TABLE dispositivo (
  id bigint PRIMARY KEY REFERENCES entidad,
  tipo_dispositivo bigint NOT NULL REFERENCES tipo_dispositivo,
  puerto varchar(255),
  estado_dispositivo smallint,
  puesto_venta bigint NOT NULL REFERENCES puesto_venta,
  ajuste_impresiones smallint,
  modo_impresion smallint,
  carpeta_impresiones varchar(1000)
);

-- copia: the copies of a job that the device prints; null for all.
CREATE TABLE dispositivo_puesto (
  id bigint PRIMARY KEY,
  dispositivo bigint NOT NULL REFERENCES dispositivo,
  puesto_venta bigint NOT NULL REFERENCES puesto_venta,
  tipo_impresion bigint NOT NULL REFERENCES tipo_impresion,
  copia smallint
);

-- How an action (seg_accion) prints: its kind, copies (the original included), priority, Jasper
-- report, title.
CREATE TABLE impresion_raw (
  id bigint PRIMARY KEY,
  tipo_impresion bigint NOT NULL REFERENCES tipo_impresion,
  accion bigint NOT NULL REFERENCES seg_accion,
  copias smallint,
  prioridad smallint,
  report_file_name varchar(255),
  timeout integer,
  title varchar(255),
  orientacion smallint
);

-- estado_impresion: 1 en curso, 2 encolado, 3 retenido, 4 impreso, 5 eliminado, 6 dependiente,
-- 7 fallido, 8 rollback. What is printed: raw (a PDF), else plantilla (a text), else the value of
-- operacion_valor.
CREATE TABLE impresion (
  id bigint PRIMARY KEY,
  tipo_impresion bigint NOT NULL REFERENCES tipo_impresion,
  puesto_venta bigint NOT NULL REFERENCES puesto_venta,
  dispositivo_redireccionado bigint REFERENCES dispositivo,
  estado_impresion smallint NOT NULL,
  copias smallint,
  realizadas smallint,
  prioridad smallint,
  accion bigint REFERENCES seg_accion,
  raw bytea,
  operacion_valor bigint REFERENCES operacion_valor,
  plantilla text,
  reimpresion boolean,
  padre bigint REFERENCES impresion,
  dispositivo_impresion bigint,
  respuesta_impresora text,
  version_plantilla smallint,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ================================================================ ventas (issue #16)
-- What the ventas perspective reads and writes when it opens and a sale starts.

-- Cash, the entity cash payments are of.
CREATE TABLE efectivo (
  id bigint PRIMARY KEY REFERENCES entidad
);

-- The kinds of entity a kind of value may be of, per node.
CREATE TABLE tipo_valor_entidad (
  id bigint PRIMARY KEY,
  tipo_valor bigint NOT NULL REFERENCES tipo_valor,
  tipo_entidad bigint NOT NULL REFERENCES tipo_entidad,
  nodo bigint REFERENCES nodo
);

-- Currencies.
CREATE TABLE moneda (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

-- The Valor subclass a kind of value is made as (0: Valor itself), and that of its items.
ALTER TABLE tipo_valor ADD discriminador bigint NOT NULL DEFAULT 0, ADD discriminador_item bigint,
  ADD nombre_corto varchar(50), ADD codigo_rapido varchar(20);

-- The subtypes of a kind of value, defined per node; the concepts (amounts) each subtype carries, and
-- their amounts in a value.
CREATE TABLE subtipo_valor (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  tipo_valor bigint NOT NULL REFERENCES tipo_valor,
  nodo bigint REFERENCES nodo,
  modifica_saldo boolean,
  monto_cero boolean
);

CREATE TABLE subtipo_valor_cpto (
  id bigint PRIMARY KEY,
  subtipo_valor bigint NOT NULL REFERENCES subtipo_valor,
  nombre varchar(100),
  descripcion varchar(255),
  codigo integer,
  orden bigint,
  signo bigint,
  visible boolean,
  visible_pos boolean,
  editable boolean,
  principal boolean,
  favorito boolean,
  script_calculo text
);

CREATE SEQUENCE valor_concepto_sq;
CREATE TABLE valor_concepto (
  id bigint PRIMARY KEY,
  valor bigint NOT NULL REFERENCES valor,
  concepto bigint NOT NULL REFERENCES subtipo_valor_cpto,
  monto numeric(19,4),
  bloqueado boolean
);

-- Kinds of operation and the kinds of value each one takes.
CREATE TABLE tipo_operacion (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  modo_carga varchar(10),
  codigo_rapido varchar(20),
  discriminador bigint,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The state an operation moves a value of a subtype to, from another (or from none: a new value).
CREATE TABLE cambio_estado (
  id bigint PRIMARY KEY,
  tipo_operacion bigint NOT NULL REFERENCES tipo_operacion,
  subtipo_valor bigint NOT NULL REFERENCES subtipo_valor,
  estado_origen bigint REFERENCES estado_valor,
  estado_destino bigint REFERENCES estado_valor,
  script_condicion text
);

CREATE TABLE tipo_opera_valor (
  id bigint PRIMARY KEY,
  tipo_operacion bigint NOT NULL REFERENCES tipo_operacion,
  tipo_valor bigint NOT NULL REFERENCES tipo_valor,
  comprobante boolean,
  imprimible boolean,
  tipo_modifica_stock smallint,
  tipo_modifica_saldo smallint,
  nodo bigint REFERENCES nodo
);

-- ================================================================ mapped entities (#20)
-- Each section holds the tables, sequences, views and functions of a group of model packages: those
-- their hbm.xml mappings name and those the code's native SQL reads for the same data.

-- ---------------------------------------------------------------- products, groups, price lists, images (#20)
-- (end of products, groups, price lists, images)

-- ---------------------------------------------------------------- entities, customers, insurers, addresses, branches (#20)
-- (end of entities, customers, insurers, addresses, branches)

-- ---------------------------------------------------------------- values and their items (#20)
-- Kinds of the vouchers' data: kinds of order (tipo 1 purchases, 2 sales), how an order was sent, the
-- states of an order's items, the kinds of relation between items.
CREATE TABLE tipo_pedido (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  tipo smallint
);

CREATE TABLE tipo_transmision (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE estado_item_pedido (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE tipo_relacion_item (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  codigo varchar(50)
);

-- The concepts (total, VAT, discounts...) the subtypes of values carry.
CREATE TABLE concepto (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  script_calculo text
);

ALTER TABLE subtipo_valor_cpto ADD concepto bigint REFERENCES concepto;

-- tipoft: C comprobante, F forma de pago, A ambas.
ALTER TABLE tipo_valor ADD tipoft varchar(1), ADD codigo_iva varchar(10), ADD orden_iva bigint;

ALTER TABLE situacion_iva ADD codigo_externo varchar(10);

-- Prescriptions' kinds, the rules of treatments and the classifications of products they limit.
CREATE TABLE tipo_receta (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE tipo_matricula (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  clase varchar(50)
);

CREATE TABLE tipo_autorizacion_receta (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE tipo_tratamiento (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE norma (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  estado bigint REFERENCES estado
);

-- discriminador: 1 classification of products, 2 of entities.
CREATE SEQUENCE clasificacion_sq;
CREATE TABLE clasificacion (
  id bigint PRIMARY KEY,
  discriminador integer NOT NULL,
  nombre varchar(255),
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE clasificacion_grupo_sq;
CREATE TABLE clasificacion_grupo (
  id bigint PRIMARY KEY,
  clasificacion bigint REFERENCES clasificacion,
  grupo bigint,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE clasificacion_norma_sq;
CREATE TABLE clasificacion_norma (
  id bigint PRIMARY KEY,
  clasificacion bigint REFERENCES clasificacion,
  norma bigint REFERENCES norma,
  cantidad_receta numeric(19,4),
  maxima_renglon numeric(19,4),
  cantidad_renglones smallint,
  dosis_receta smallint,
  dosis_renglon smallint,
  orden smallint,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The treatments an entity (an insurer) covers, by rule.
CREATE TABLE tratamiento (
  id bigint PRIMARY KEY,
  tipo_tratamiento bigint REFERENCES tipo_tratamiento,
  entidad bigint REFERENCES entidad,
  tipo_entidad bigint REFERENCES tipo_entidad,
  norma bigint REFERENCES norma,
  estado bigint REFERENCES estado,
  cantidad_renglones smallint,
  cantidad_unidades numeric(19,4),
  orden smallint,
  nodo_creacion bigint REFERENCES nodo
);

-- A value's class: discriminador, the discriminador of its kind when it was made (0: Valor itself). The
-- columns of every class of the hierarchy: dates, amounts, numbers; the entities (secundaria,
-- terciaria); the voucher it belongs to (comprobante); those of invoices (letra_factura...), closings,
-- settlements, agreements, payments, prescriptions (forma_autorizacion_receta...) and news. datos_extra:
-- the extra data of invoices, delivery notes and prescriptions as JSON.
ALTER TABLE valor
  ADD discriminador bigint NOT NULL DEFAULT 0,
  ADD subtipo_valor bigint REFERENCES subtipo_valor,
  ADD entidad_terciaria bigint REFERENCES entidad,
  ADD moneda bigint REFERENCES moneda,
  ADD periodo_iva bigint,
  ADD comprobante bigint REFERENCES valor,
  ADD tipo_pedido bigint REFERENCES tipo_pedido,
  ADD tipo_transmision bigint REFERENCES tipo_transmision,
  ADD fecha_emision timestamp,
  ADD fecha_vencimiento timestamp,
  ADD fecha_trunc_emision timestamp,
  ADD fecha_autorizacion timestamp,
  ADD fecha_actualizacion timestamp,
  ADD fecha_adicional timestamp,
  ADD fecha_adicional1 timestamp,
  ADD observaciones text,
  ADD codigo_externo varchar(100),
  ADD monto_principal numeric(19,4),
  ADD cod_jerarquico_nodo varchar(100),
  ADD numero_rendicion varchar(255),
  ADD numero_autorizacion varchar(255),
  ADD numero_resumen varchar(255),
  ADD anulacion varchar(1),
  ADD es_fiscal varchar(1),
  ADD marca_edicion_x varchar(255),
  ADD repuesto boolean,
  ADD tipo_envio varchar(1),
  ADD valor_saque numeric(19,4),
  ADD impresion_descuento smallint,
  ADD orden varchar(50),
  ADD diferido boolean,
  ADD rubro_factura smallint,
  ADD forma_autorizacion_receta bigint,
  ADD dias_periodo bigint,
  ADD letra_factura varchar(1),
  ADD cant_copias bigint,
  ADD centro_emision bigint REFERENCES entidad,
  ADD id_direccion varchar(50),
  ADD id_telefono varchar(50),
  ADD numero1 varchar(50),
  ADD numero2 varchar(50),
  ADD datos_extra jsonb,
  ADD margen_ajuste numeric(19,4),
  ADD procesada boolean,
  ADD monto_anterior numeric(19,4),
  ADD diferencia_saldos numeric(19,4),
  ADD perdida double precision,
  ADD ganancia double precision,
  ADD saldar_por_total boolean,
  ADD tipo_tratamiento bigint REFERENCES tipo_tratamiento,
  ADD codigo_financiador varchar(50),
  ADD force_local_validation boolean,
  ADD numero_cuenta_origen varchar(50),
  ADD tipo_cheque bigint,
  ADD codigo_equipo_autorizacion varchar(50),
  ADD codigo_autorizacion varchar(50),
  ADD numero_afiliado varchar(50),
  ADD nombre_afiliado varchar(255),
  ADD tipo_doc varchar(10),
  ADD nro_doc varchar(20),
  ADD dias_post_receta bigint,
  ADD monto_ticket numeric(19,4),
  ADD numero_matricula varchar(50),
  ADD nombre_medico varchar(255),
  ADD especialidad varchar(255),
  ADD tipo_matricula bigint REFERENCES tipo_matricula,
  ADD tipo_receta bigint REFERENCES tipo_receta,
  ADD tipo_autorizacion_receta bigint REFERENCES tipo_autorizacion_receta,
  ADD cantidad_aplicaciones integer,
  ADD id_promo_uso varchar(50),
  ADD cantidad_maxima smallint,
  ADD nota bigint REFERENCES valor,
  ADD usuario_responsable varchar(255),
  ADD publicacion bigint REFERENCES valor,
  ADD cantidad smallint,
  ADD cantidad_mensajes bigint,
  ADD fecha_ultimo_mensaje timestamp,
  ADD conversacion bigint REFERENCES valor,
  ADD cantidad_mensajes_enviados bigint;

-- The items of values. discriminador: the discriminador of their value's kind when made ('0': ItemValor
-- itself). estado: 1 normal, 2 cancelled (kept apart from the value's items).
CREATE SEQUENCE item_valor_sq;
CREATE TABLE item_valor (
  id bigint PRIMARY KEY,
  discriminador varchar(20) NOT NULL DEFAULT '0',
  valor bigint REFERENCES valor,
  producto bigint,
  unidad bigint,
  tipo_alicuota_iva bigint,
  estado integer,
  numero_ocurrencia smallint,
  cantidad numeric(19,4),
  cantidad1 numeric(19,4),
  cantidad2 numeric(19,4),
  cantidad3 numeric(19,4),
  cantidad4 numeric(19,4),
  cantidad5 numeric(19,4),
  cantidad6 numeric(19,4),
  cantidad7 numeric(19,4),
  monto numeric(19,4),
  monto_neto numeric(19,4),
  precio_unitario numeric(19,4),
  precio_costo numeric(19,4),
  precio_estimado_venta numeric(19,4),
  descuento numeric(19,4),
  descuento_general numeric(19,4),
  desc_coseg1 numeric(19,4),
  desc_coseg2 numeric(19,4),
  alicuota numeric(19,4),
  alicuota_percepcion_iibb_rtfc numeric(19,4),
  importe_percepcion_iibb_rtfc numeric(19,4),
  ppp numeric(19,4),
  vmd numeric(19,4),
  codigo_externo varchar(100),
  codigo_rta varchar(50),
  nro_deposito smallint,
  observacion varchar(1000),
  texto_libre varchar(1000),
  fecha_actualizacion timestamp,
  prescripto_por_generico boolean,
  descuento_total numeric(19,4),
  descuento_ent_agrupadora numeric(19,4),
  alicuota_iva bigint,
  oferta boolean,
  cantidad_recibida numeric(19,4),
  precio_compra numeric(19,4),
  estado_item_pedido bigint REFERENCES estado_item_pedido,
  item_valor_modificado bigint REFERENCES item_valor,
  precio_unitario_base numeric(19,4),
  porcentaje_cobertura numeric(19,4),
  monto_total_cubierto numeric(19,4),
  porcentaje_descuento numeric(19,4),
  descuento_afiliado numeric(19,4),
  descuento_precio_base numeric(19,4),
  codigo_autorizacion varchar(50),
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- What an item of an order was expected, invoiced (valor_factura) and received (valor_remito) as: the
-- item's own id.
CREATE TABLE item_valor_pedido (
  id bigint PRIMARY KEY REFERENCES item_valor,
  valor_factura bigint REFERENCES valor,
  valor_remito bigint REFERENCES valor,
  condicion_proveedor bigint,
  origen varchar(50),
  base_esperada numeric(19,4),
  base_facturada numeric(19,4),
  descuento1_esperado numeric(19,4),
  descuento2_esperado numeric(19,4),
  descuento3_esperado numeric(19,4),
  descuento4_esperado numeric(19,4),
  cantidad1_esperado numeric(19,4),
  cantidad2_esperado numeric(19,4),
  descuento1_facturado numeric(19,4),
  descuento2_facturado numeric(19,4),
  descuento3_facturado numeric(19,4),
  descuento4_facturado numeric(19,4),
  cantidad1_facturado numeric(19,4),
  cantidad2_facturado numeric(19,4),
  neto_facturado numeric(19,4),
  monto_reclamo numeric(19,4),
  reclama_monto boolean,
  condicion_manual boolean,
  pvp_factura numeric(19,4),
  faltas numeric(19,4),
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE item_valor_relacion_sq;
CREATE TABLE item_valor_relacion (
  id bigint PRIMARY KEY,
  item_valor_origen bigint REFERENCES item_valor,
  item_valor_destino bigint REFERENCES item_valor,
  tipo_relacion_item bigint REFERENCES tipo_relacion_item,
  cantidad numeric(19,4),
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The values a settlement voucher settles.
CREATE SEQUENCE item_liquidacion_sq;
CREATE TABLE item_liquidacion (
  id bigint PRIMARY KEY,
  comprobante_liquidacion bigint REFERENCES valor,
  valor_original bigint REFERENCES valor,
  valor_presentado bigint REFERENCES valor,
  cuota bigint,
  monto numeric(19,4),
  orden bigint,
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- What a product's shelf label last printed at a node showed.
CREATE SEQUENCE etiqueta_estado_sq;
CREATE TABLE etiqueta_estado (
  id bigint PRIMARY KEY,
  producto bigint,
  nodo bigint REFERENCES nodo,
  precio_lista_impreso numeric(19,4),
  precio_promo_impreso numeric(19,4),
  precio_pack_impreso numeric(19,4),
  descripcion_etiqueta_impresa varchar(255),
  vigencia_hasta_impresa timestamp,
  promo_uso_impresa bigint,
  estado_pendiente boolean,
  fecha_ultima_impresion timestamp,
  fecha_actualizacion timestamp
);

-- The vouchers an operation's voucher comes from: those of the items its items were made from.
CREATE FUNCTION comprobantes_origen_ids(p_operacion bigint) RETURNS SETOF bigint AS $$
  SELECT DISTINCT origen.valor
    FROM operacion_valor ov
    JOIN item_valor iv ON iv.valor = ov.valor
    JOIN item_valor_relacion r ON r.item_valor_destino = iv.id
    JOIN item_valor origen ON origen.id = r.item_valor_origen
   WHERE ov.operacion = p_operacion AND ov.comprobante
$$ LANGUAGE sql STABLE;
-- (end of values and their items)

-- ---------------------------------------------------------------- operations, state circuits, prototypes (#20)
-- (end of operations, state circuits, prototypes)

-- ---------------------------------------------------------------- stock, purchasing, traceability, electronic invoices (#20)
-- (end of stock, purchasing, traceability, electronic invoices)

-- ---------------------------------------------------------------- accounting, agreements, promotions, conditions (#20)
-- (end of accounting, agreements, promotions, conditions)

-- ---------------------------------------------------------------- security, settings, auditing and the rest (#20)
-- (end of security, settings, auditing and the rest)

-- ---------------------------------------------------------------- spool, devices, ECF and PAF-ECF (#20)
-- (end of spool, devices, ECF and PAF-ECF)
