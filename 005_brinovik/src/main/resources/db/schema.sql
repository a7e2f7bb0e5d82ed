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

-- ================================================================ print spool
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
-- carpeta_impresiones, 3 both, 4 save only. estado_dispositivo: 1 on line, 0 off line. The
-- amounts a fiscal printer takes per ticket, and the line, margin and page of a text printer.
CREATE TABLE dispositivo (
  id bigint PRIMARY KEY REFERENCES entidad,
  tipo_dispositivo bigint NOT NULL REFERENCES tipo_dispositivo,
  puerto varchar(255),
  estado_dispositivo smallint,
  puesto_venta bigint NOT NULL REFERENCES puesto_venta,
  ajuste_impresiones smallint,
  modo_impresion smallint,
  carpeta_impresiones varchar(1000),
  baudios varchar(10),
  importe_max_ticket numeric(19,4),
  importe_max_ticket_factura numeric(19,4),
  ancho_maximo smallint,
  margen_izquierdo smallint,
  longitud_pagina varchar(10),
  filas_ajuste smallint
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

-- ================================================================ ventas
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

-- ================================================================ mapped entities
-- Each section holds the tables, sequences, views and functions of a group of model packages: those
-- their hbm.xml mappings name and those the code's native SQL reads for the same data.

-- ---------------------------------------------------------------- products, groups, price lists, images
-- Kinds of group. discriminador: the class of the kind's groups, their discriminator (AbstractGrupo.hbm.xml):
-- for the kinds of Grupo's subclasses the kind's own id, their TIPO_GRUPO (1 AlicuotaIva, 2 Rubro, 3 Fabricante,
-- 4 Tamanio, 5 ControlPrecio, 6 Origen, 7 EticaVenta, 8 DrogaPresentacion, 9 Droga, 10 Familia,
-- 11 GrupoTipoReposicion, 12 PoliticaVenta), 191 GrupoDeDirecciones (the kind zona), 192 GrupoDeEntidades, 0 or
-- null Grupo itself. The kinds of 191 and 192 are TipoGrupoDeDirecciones and TipoGrupoDeEntidades, every other
-- a TipoGrupo.
CREATE TABLE tipo_grupo (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  descripcion varchar(255),
  discriminador bigint,
  unico boolean,
  obligatorio boolean,
  orden bigint,
  fecha_actualizacion timestamp,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- A kind's names, order and search length at a node.
CREATE SEQUENCE nodo_por_tipo_grupo_sq;
CREATE TABLE nodo_por_tipo_grupo (
  id bigint PRIMARY KEY,
  tipo_grupo bigint NOT NULL REFERENCES tipo_grupo,
  nodo bigint NOT NULL REFERENCES nodo,
  nombre varchar(255),
  descripcion varchar(255),
  orden smallint,
  nivel smallint,
  caracteres_busqueda smallint,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Groups of every kind: codigo is hierarchical ("01.02": a subgroup of "01"). estado 1: active.
CREATE SEQUENCE grupo_sq;
CREATE TABLE grupo (
  id bigint PRIMARY KEY,
  tipo_grupo bigint NOT NULL REFERENCES tipo_grupo,
  nombre varchar(255),
  nombre_corto varchar(100),
  codigo varchar(100),
  codigo_externo varchar(50),
  orden bigint,
  observacion varchar(1000),
  valor varchar(255),
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Whether a group is enabled at a node (and below it).
CREATE SEQUENCE nodo_por_grupo_sq;
CREATE TABLE nodo_por_grupo (
  id bigint PRIMARY KEY,
  grupo bigint NOT NULL REFERENCES grupo,
  nodo bigint NOT NULL REFERENCES nodo,
  habilitado boolean,
  observacion varchar(1000),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The kinds of group (or a group's subgroups) a sale point shows, in order, per perspective.
CREATE SEQUENCE tipo_grupo_puesto_sq;
CREATE TABLE tipo_grupo_puesto (
  id bigint PRIMARY KEY,
  puesto_venta bigint REFERENCES puesto_venta,
  tipo_grupo bigint REFERENCES tipo_grupo,
  grupo bigint REFERENCES grupo,
  orden smallint,
  perspectiva varchar(255),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The zona (group of addresses) of an address at a node.
CREATE SEQUENCE grupo_direccion_sq;
CREATE TABLE grupo_direccion (
  id bigint PRIMARY KEY,
  direccion bigint NOT NULL,
  grupo bigint NOT NULL REFERENCES grupo,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Laboratories, a kind of commercial entity.
CREATE TABLE laboratorio (
  id bigint PRIMARY KEY REFERENCES entidad
);

-- ---------------------------------------------------------------- images
CREATE TABLE tipo_imagen (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  descripcion varchar(255),
  alto_maximo smallint,
  ancho_maximo smallint
);

CREATE SEQUENCE imagen_archivo_sq;
CREATE TABLE imagen_archivo (
  id bigint PRIMARY KEY,
  archivo bytea,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ancho, alto (pixels) and peso (bytes) are never null: the class holds them as numbers.
CREATE SEQUENCE imagen_sq;
CREATE TABLE imagen (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  formato varchar(50),
  compresion varchar(50),
  ancho smallint NOT NULL DEFAULT 0,
  alto smallint NOT NULL DEFAULT 0,
  peso integer NOT NULL DEFAULT 0,
  thumbnail bytea,
  tipo_imagen bigint REFERENCES tipo_imagen,
  imagen_archivo bigint UNIQUE REFERENCES imagen_archivo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- A group's image at a node.
CREATE SEQUENCE nodo_por_grupo_imagen_sq;
CREATE TABLE nodo_por_grupo_imagen (
  id bigint PRIMARY KEY,
  grupo bigint NOT NULL REFERENCES grupo,
  nodo bigint NOT NULL REFERENCES nodo,
  imagen bigint REFERENCES imagen,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- products
-- TipoAlicuotaIva.Tipos: 1 exento, 2 21%, 3 10.5%, 4 18%, 5 exento Tierra del Fuego, 6 25%, 10 27%, 11 2.5%,
-- 12 5%. tipo_codigo: 1 barras, 2 troquel, 3 alfabeta, 4 kairos, 6 código externo, 10 DDS.
CREATE TABLE tipo_alicuota_iva (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  descripcion varchar(255),
  alicuota numeric(19,4),
  codigo_externo varchar(50)
);

CREATE TABLE tipo_codigo (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  descripcion varchar(255),
  multiple boolean,
  fecha_actualizacion timestamp
);

CREATE TABLE tipo_politica_venta (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  descripcion varchar(255)
);

CREATE TABLE tipo_reposicion (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  descripcion varchar(255)
);

CREATE TABLE tipo_redondeo (
  id bigint PRIMARY KEY,
  redondeo numeric(19,4),
  ajuste numeric(19,4)
);

-- Products whose name begins with { or } are discontinued. tipo_producto: 1 producto, 2 servicio.
CREATE SEQUENCE producto_sq;
CREATE TABLE producto (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  nombre_corto varchar(100),
  nombre_externo varchar(255),
  descripcion varchar(1000),
  observacion varchar(1000),
  codigo_barra varchar(50),
  codigo_troquel varchar(50),
  codigo_externo varchar(50),
  codigo_alfabeta bigint,
  codigo_ubicacion varchar(50),
  es_inyectable boolean,
  cant_dosis bigint,
  tipo_producto smallint,
  unidad_de_medida varchar(10),
  coeficiente double precision,
  precio_venta_sugerido numeric(19,4),
  iat varchar(10),
  ippt varchar(10),
  situacao_tributaria varchar(10),
  fecha_actualizacion timestamp,
  tipo_alicuota_iva bigint REFERENCES tipo_alicuota_iva,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- A product's codes (barcodes, troquel...), each of a node and those below it.
CREATE SEQUENCE producto_codigo_sq;
CREATE TABLE producto_codigo (
  id bigint PRIMARY KEY,
  producto bigint NOT NULL REFERENCES producto,
  codigo varchar(50) NOT NULL,
  tipo_codigo bigint REFERENCES tipo_codigo,
  habilitado boolean,
  importado boolean,
  nodo bigint REFERENCES nodo,
  fecha_actualizacion timestamp,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The groups of a product at a node.
CREATE SEQUENCE grupo_producto_sq;
CREATE TABLE grupo_producto (
  id bigint PRIMARY KEY,
  grupo bigint NOT NULL REFERENCES grupo,
  producto bigint NOT NULL REFERENCES producto,
  nodo bigint NOT NULL REFERENCES nodo,
  fecha_actualizacion timestamp,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Whether a product is sold at a node (and below it), and its pending, reserved and active stock there.
-- version: Hibernate's version of the row, never null.
CREATE SEQUENCE nodo_por_producto_sq;
CREATE TABLE nodo_por_producto (
  id bigint PRIMARY KEY,
  version bigint NOT NULL DEFAULT 0,
  producto bigint NOT NULL REFERENCES producto,
  nodo bigint NOT NULL REFERENCES nodo,
  habilitado boolean NOT NULL DEFAULT true,
  requiere_seguimiento_stock boolean,
  observacion varchar(4000),
  stock_pendiente numeric(19,4),
  stock_reservado numeric(19,4),
  stock_activo numeric(19,4),
  stock1 numeric(19,4),
  stock2 numeric(19,4),
  stock numeric(19,4),
  video varchar(1000),
  tipo_alicuota_iva bigint REFERENCES tipo_alicuota_iva,
  movimiento_stock bigint,
  proveedor_forzado bigint REFERENCES entidad,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- price lists
CREATE SEQUENCE lista_precio_sq;
CREATE TABLE lista_precio (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  codigo_corto varchar(50),
  codigo_externo varchar(50),
  numero_lista varchar(50),
  observacion varchar(1000),
  precio_incluye_iva boolean,
  fecha_vigencia timestamp,
  fecha_actualizacion timestamp,
  proveedor bigint REFERENCES entidad,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE item_lista_precio_sq;
CREATE TABLE item_lista_precio (
  id bigint PRIMARY KEY,
  lista_precio bigint NOT NULL REFERENCES lista_precio,
  producto bigint NOT NULL REFERENCES producto,
  precio_sugerido numeric(19,4),
  precio_costo numeric(19,4),
  fecha_vigencia timestamp,
  fecha_vigencia_sugerido timestamp,
  fecha_actualizacion timestamp,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- a product's data per node
CREATE SEQUENCE nodo_por_producto_precio_sq;
CREATE TABLE nodo_por_producto_precio (
  id bigint PRIMARY KEY,
  producto bigint NOT NULL REFERENCES producto,
  nodo bigint NOT NULL REFERENCES nodo,
  tipo_politica_venta bigint REFERENCES tipo_politica_venta,
  precio_venta numeric(19,4),
  precio_sugerido numeric(19,4),
  precio_costo numeric(19,4),
  fecha_vigencia timestamp,
  producto_padre bigint REFERENCES producto,
  fraccion numeric(19,4),
  venta_granel boolean,
  lista_precio bigint REFERENCES lista_precio,
  prioridad smallint,
  margen numeric(19,4),
  coeficiente numeric(19,4),
  tipo_redondeo bigint REFERENCES tipo_redondeo,
  forzado boolean,
  regla_aplicacion varchar(255),
  precio_venta_anterior numeric(19,4),
  fecha_vigencia_anterior timestamp,
  fecha_actualizacion timestamp,
  fecha_calculo timestamp,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE nodo_por_producto_imagen_sq;
CREATE TABLE nodo_por_producto_imagen (
  id bigint PRIMARY KEY,
  producto bigint NOT NULL REFERENCES producto,
  nodo bigint NOT NULL REFERENCES nodo,
  imagen bigint REFERENCES imagen,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- A supplier's offer of a product (entidad: the supplier).
CREATE SEQUENCE nodo_por_producto_oferta_sq;
CREATE TABLE nodo_por_producto_oferta (
  id bigint PRIMARY KEY,
  producto bigint NOT NULL REFERENCES producto,
  nodo bigint NOT NULL REFERENCES nodo,
  entidad bigint REFERENCES entidad,
  plazo smallint,
  precio numeric(19,4),
  porcentaje numeric(19,4),
  descuento2 numeric(19,4),
  descuento3 numeric(19,4),
  descuento4 numeric(19,4),
  inicio timestamp,
  fin timestamp,
  unidades_minimas numeric(19,4),
  bonificacion1 numeric(19,4),
  bonificacion2 numeric(19,4),
  observacion varchar(1000),
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- How a product is replenished at a node: limits, lots, its daily average sale (vmd) and weighted price (ppp).
CREATE SEQUENCE nodo_por_producto_reposicion_sq;
CREATE TABLE nodo_por_producto_reposicion (
  id bigint PRIMARY KEY,
  producto bigint NOT NULL REFERENCES producto,
  nodo bigint NOT NULL REFERENCES nodo,
  stock_minimo numeric(19,4),
  stock_maximo numeric(19,4),
  tipo_reposicion bigint REFERENCES tipo_reposicion,
  lote varchar(50),
  unidades_lote numeric(19,4),
  dias_min integer,
  dias_max integer,
  pedido_minimo numeric(19,4),
  forzado boolean,
  producto_padre bigint REFERENCES producto,
  repone_por_padre boolean,
  fraccion numeric(19,4),
  rota_stock boolean,
  stock_picking numeric(19,4),
  proveedor_forzado bigint REFERENCES entidad,
  ppp numeric(19,4),
  vmd numeric(19,4),
  regla_aplicacion_vmd varchar(255),
  regla_aplicacion_ppp varchar(255),
  regla_aplicacion_crp varchar(255),
  fecha_calculo_crp timestamp,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- A node's IVA rate for a kind of rate, or the kind it applies instead.
CREATE SEQUENCE nodo_por_tipo_alicuota_iva_sq;
CREATE TABLE nodo_por_tipo_alicuota_iva (
  id bigint PRIMARY KEY,
  nodo bigint NOT NULL REFERENCES nodo,
  tipo_alicuota_iva bigint NOT NULL REFERENCES tipo_alicuota_iva,
  tipo_alicuota_iva_destino bigint REFERENCES tipo_alicuota_iva,
  alicuota numeric(19,4),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Read only: the prices digital prescriptions were sold at.
CREATE TABLE precio_historico_receta_digital (
  id bigint PRIMARY KEY,
  hist_id bigint,
  producto bigint REFERENCES producto,
  nodo bigint REFERENCES nodo,
  tipo_alicuota_iva bigint REFERENCES tipo_alicuota_iva,
  precio_venta numeric(19,4),
  fecha_historico timestamp,
  fecha_calculo timestamp
);

-- Read only: a product's data as plain text (its groups by name), for the product's card.
CREATE TABLE producto_vista (
  id bigint PRIMARY KEY REFERENCES producto,
  nombre_busqueda varchar(255),
  nombre varchar(255),
  nombre_corto varchar(100),
  descripcion varchar(1000),
  precio_venta numeric(19,4),
  fecha_actualizacion_pvp timestamp,
  tipo_alicuota_iva integer,
  estado integer,
  linea1 varchar(255),
  linea2 varchar(255),
  linea3 varchar(255),
  rubro varchar(255),
  familia varchar(255),
  marca varchar(255),
  droga varchar(255),
  forma varchar(255),
  droga_forma varchar(255),
  via varchar(255),
  drog_presentacion varchar(255),
  etica_venta varchar(255),
  potencia varchar(100),
  potencia_unidad_medida varchar(100),
  cantidad integer,
  fabricante varchar(255),
  tamanio varchar(255),
  atc varchar(50),
  origen varchar(255),
  heladera varchar(50),
  producto_controlado boolean,
  producto_trazable boolean,
  codigo_barra varchar(50),
  codigo_alfabeta varchar(50),
  codigo_troquel varchar(50),
  codigo_snomed varchar(50),
  prescriptor boolean
);

-- ---------------------------------------------------------------- purchasing rules
CREATE SEQUENCE nodo_grupo_proveedor_sq;
CREATE TABLE nodo_grupo_proveedor (
  id bigint PRIMARY KEY,
  nodo bigint NOT NULL REFERENCES nodo,
  entidad bigint REFERENCES entidad,
  tipo_grupo bigint REFERENCES tipo_grupo,
  grupo bigint REFERENCES grupo,
  prioridad smallint,
  observacion varchar(1000),
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE nodo_condicion_proveedor_sq;
CREATE TABLE nodo_condicion_proveedor (
  id bigint PRIMARY KEY,
  nodo bigint NOT NULL REFERENCES nodo,
  nombre varchar(255),
  descuento1 numeric(19,4),
  descuento2 numeric(19,4),
  descuento3 numeric(19,4),
  descuento4 numeric(19,4),
  bonificacion1 numeric(19,4),
  bonificacion2 numeric(19,4),
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- politica_compra: S buys at the list's suggested price, C at its cost.
CREATE SEQUENCE nodo_grupo_lista_proveedor_sq;
CREATE TABLE nodo_grupo_lista_proveedor (
  id bigint PRIMARY KEY,
  nodo bigint NOT NULL REFERENCES nodo,
  entidad bigint REFERENCES entidad,
  tipo_grupo bigint REFERENCES tipo_grupo,
  grupo bigint REFERENCES grupo,
  lista_precio bigint REFERENCES lista_precio,
  nodo_condicion_proveedor bigint REFERENCES nodo_condicion_proveedor,
  politica_compra char(1),
  prioridad smallint,
  rentabilidad numeric(19,4),
  descuento1 numeric(19,4),
  descuento2 numeric(19,4),
  descuento3 numeric(19,4),
  descuento4 numeric(19,4),
  bonificacion1 numeric(19,4),
  bonificacion2 numeric(19,4),
  observacion varchar(1000),
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- rules of closing and preparing
CREATE SEQUENCE regla_cierre_sq;
CREATE TABLE regla_cierre (
  id bigint PRIMARY KEY,
  cierre smallint,
  orden smallint,
  condicion bigint,
  contrato bigint,
  seg_accion bigint REFERENCES seg_accion,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE SEQUENCE regla_preparacion_sq;
CREATE TABLE regla_preparacion (
  id bigint PRIMARY KEY,
  tipo smallint,
  prioridad smallint,
  cierre smallint,
  contrato bigint,
  condicion bigint,
  ente_validador bigint REFERENCES entidad,
  deposito bigint REFERENCES deposito,
  plantilla bigint,
  tipo_impresion bigint REFERENCES tipo_impresion,
  tipo_grupo1 bigint REFERENCES tipo_grupo,
  tipo_grupo2 bigint REFERENCES tipo_grupo,
  tipo_grupo3 bigint REFERENCES tipo_grupo,
  cantidad_copias_unidad smallint,
  importe_copia numeric(19,4),
  cantidad_copias_importe smallint,
  cantidad_copias_fija smallint,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- ---------------------------------------------------------------- product search
-- The products a search finds at a node (ProductoDAOHelper.getSQLProductosHabilitadosDeLaRama): those of the
-- node's branch, that is with a nodo_por_producto at the node or above it (with p_nodos_hijos also below it),
-- enabled as the nearest of those says (with p_nodos_hijos, as any says). p_solo_habilitados keeps the enabled
-- ones, p_solo_deshabilitados the others, neither both. p_texto ('' or '%%': any) is the beginning of the name
-- (not with p_tipo_codigo) or a code of the branch, of kind p_tipo_codigo if given; with
-- p_deshabilitados_por_codigo a product found by its code is kept though disabled. p_grupos (empty: any): a
-- group it is in at the branch; p_lista_precio: a price list it is in. p_tipo_busqueda (V sale, C purchase)
-- finds the same products.
CREATE FUNCTION f_buscar_prod_habilitados(p_texto text, p_cod_jer text, p_grupos bigint[], p_tipo_busqueda text,
    p_solo_habilitados boolean, p_tipo_codigo bigint, p_lista_precio bigint, p_deshabilitados_por_codigo boolean,
    p_nodos_hijos boolean, p_solo_deshabilitados boolean)
  RETURNS SETOF bigint LANGUAGE sql STABLE AS $$
  WITH rama AS (
    SELECT n.id, n.codigo_jerarquico FROM nodo n
     WHERE p_cod_jer LIKE n.codigo_jerarquico || '%'
        OR (p_nodos_hijos AND n.codigo_jerarquico LIKE p_cod_jer || '%')
  ), habilitacion AS (
    SELECT DISTINCT ON (nxp.producto) nxp.producto, nxp.habilitado
      FROM nodo_por_producto nxp JOIN rama r ON r.id = nxp.nodo
     ORDER BY nxp.producto, (p_nodos_hijos AND nxp.habilitado) DESC, length(r.codigo_jerarquico) DESC
  ), encontrado AS (
    SELECT p.id, h.habilitado,
           p_texto IN ('', '%%') AS todos,
           EXISTS (SELECT 1 FROM producto_codigo pc JOIN rama r ON r.id = pc.nodo
                    WHERE pc.producto = p.id AND pc.codigo = p_texto AND coalesce(pc.habilitado, true)
                      AND (p_tipo_codigo IS NULL OR pc.tipo_codigo = p_tipo_codigo)) AS por_codigo,
           p_tipo_codigo IS NULL AND p.nombre ILIKE p_texto || '%' AS por_nombre
      FROM producto p JOIN habilitacion h ON h.producto = p.id
     WHERE (cardinality(p_grupos) = 0
            OR EXISTS (SELECT 1 FROM grupo_producto gp JOIN rama r ON r.id = gp.nodo
                        WHERE gp.producto = p.id AND gp.grupo = ANY (p_grupos)))
       AND (p_lista_precio IS NULL
            OR EXISTS (SELECT 1 FROM item_lista_precio il WHERE il.producto = p.id AND il.lista_precio = p_lista_precio))
  )
  SELECT e.id FROM encontrado e
   WHERE (e.todos OR e.por_codigo OR e.por_nombre)
     AND ((p_solo_habilitados AND e.habilitado)
          OR (p_solo_deshabilitados AND NOT e.habilitado)
          OR (NOT p_solo_habilitados AND NOT p_solo_deshabilitados)
          OR (p_deshabilitados_por_codigo AND e.por_codigo))
$$;

-- similarity(), with which the named query busquedaProductosParecidos finds products by a name like the text.
CREATE EXTENSION IF NOT EXISTS pg_trgm;
-- (end of products, groups, price lists, images)

-- ---------------------------------------------------------------- entities, customers, insurers, addresses, branches
-- Ids of the new tables; the kinds of entidad share entidad_sq. validacion_puesto_venta_sq numbers
-- the checks a sale point's machine is registered with (PuestoVentaDAO).
CREATE SEQUENCE nodo_por_entidad_sq;
CREATE SEQUENCE entidad_relacion_sq;
CREATE SEQUENCE grupo_entidad_sq;
CREATE SEQUENCE nodo_por_plan_pago_sq;
CREATE SEQUENCE direccion_sq;
CREATE SEQUENCE contacto_sq;
CREATE SEQUENCE ciudad_sq;
CREATE SEQUENCE beneficiario_plan_obra_social_sq;
CREATE SEQUENCE nodo_por_imagen_sq;
CREATE SEQUENCE validacion_puesto_venta_sq;

-- Kinds (reference data, ids given).
CREATE TABLE tipo_nodo (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_telefono (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_contacto (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_cuenta_bancaria (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_entidad_trazabilidad (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_formato (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE unidad (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_relacion (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255), codigo varchar(50));
CREATE TABLE tipo_coseguro (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_plan (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE tipo_centro_emision (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE profesion (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE plan_pago (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  cuotas bigint,
  cuotas_validar bigint
);

-- Countries, provinces, cities.
CREATE TABLE pais (id bigint PRIMARY KEY, nombre varchar(100), descripcion varchar(255));
CREATE TABLE provincia (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  nombre_corto varchar(50),
  cpa varchar(10),
  codigo_jurisdiccion integer,
  pais bigint REFERENCES pais
);
CREATE TABLE ciudad (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  provincia bigint REFERENCES provincia
);

-- What the entities above gain: the default line of business of an entity, the tax data of a
-- commercial one, a node's kind, accounts and margins, a state's colour, a phone's kind and contact.
ALTER TABLE estado ADD color varchar(20);
ALTER TABLE entidad ADD rubro_default smallint;
ALTER TABLE entidad_comercial
  ADD situacion_ingresos_brutos smallint,
  ADD situacion_iva bigint REFERENCES situacion_iva,
  ADD agente_retencion_iibb boolean,
  ADD agente_retencion_ig boolean,
  ADD agente_percepcion_iibb boolean,
  ADD agente_percepcion_ig boolean,
  ADD no_ret_iibb_vigencia timestamp,
  ADD no_perc_iibb timestamp,
  ADD no_ret_ig_vigencia timestamp,
  ADD no_ret_ig_porc numeric(19,4),
  ADD codigo_jurisdiccion integer,
  ADD arba_usuario varchar(100),
  ADD arba_clave varchar(100),
  ADD inicio_de_actividades timestamp,
  ADD nro_agente_retencion varchar(50),
  ADD transferencia_sucursal varchar(1);
-- cuenta_*: accounts (cuenta) of the accounting.
ALTER TABLE nodo
  ADD tipo_nodo bigint REFERENCES tipo_nodo,
  ADD dia_corte integer,
  ADD margen_informe_z numeric(19,4),
  ADD modo_edicion_convenios smallint,
  ADD compra_cta_corriente varchar(1),
  ADD margen_desbalanceo numeric(19,4),
  ADD cuenta_desbalanceo bigint,
  ADD cuenta_gravado_iva21 bigint,
  ADD cuenta_gravado_iva10 bigint,
  ADD cuenta_iva21 bigint,
  ADD cuenta_iva10 bigint,
  ADD cuenta_ventas_exentas bigint;

-- Kinds of entidad, each joined to entidad (or entidad_comercial) by id.
CREATE TABLE gasto_varios (id bigint PRIMARY KEY REFERENCES entidad);
CREATE TABLE movimiento_efectivo (id bigint PRIMARY KEY REFERENCES entidad);
CREATE TABLE tarjeta_cliente (id bigint PRIMARY KEY REFERENCES entidad);
CREATE TABLE empleado (id bigint PRIMARY KEY REFERENCES entidad_comercial);

CREATE TABLE centro_emision (
  id bigint PRIMARY KEY REFERENCES entidad,
  tipo_centro_emision bigint REFERENCES tipo_centro_emision
);

CREATE TABLE banco (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  codigo_sucursal varchar(50),
  sucursal varchar(255)
);

CREATE TABLE cuenta_bancaria (
  id bigint PRIMARY KEY REFERENCES entidad,
  limite_giro numeric(19,4),
  importe_maximo numeric(19,4),
  cbu varchar(50),
  moneda bigint REFERENCES moneda,
  banco bigint REFERENCES banco,
  tipo_cuenta_bancaria bigint REFERENCES tipo_cuenta_bancaria
);

-- tipo_proveedor, letra_habitual: as Proveedor's constants.
CREATE TABLE proveedor (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  letra_habitual varchar(1),
  prioridad bigint,
  sentencia text,
  pago_por_resumen boolean,
  tipo_proveedor smallint
);

CREATE TABLE servicio (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  tipo_servicio smallint
);

CREATE TABLE transporte (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  expedicion boolean
);

-- Entities that group customers: current accounts with their credit limits and flags.
CREATE TABLE entidad_agrupadora (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  limite_credito numeric(19,4),
  limite_credito_cuotas numeric(19,4),
  porcentaje_limite_credito numeric(19,4),
  porcentaje_limite_credito_cuotas numeric(19,4),
  porcentaje_pago_minimo numeric(19,4),
  porcentaje_seguro numeric(19,4),
  cargo_administrativo numeric(19,4),
  tipo_interes smallint,
  tasa_interes numeric(19,4),
  consulta_saldo varchar(1),
  centralizada varchar(1),
  maxima_cantidad_de_cuotas smallint,
  dia_del_mes_cambio_de_periodo smallint,
  valida smallint,
  informar_saldo_flags smallint
);

-- Customers: codigo 99999 is the consumidor final.
CREATE TABLE cliente (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  nombres_propios varchar(255),
  apellido varchar(255),
  fecha_nacimiento timestamp,
  sexo varchar(1),
  jubilado boolean,
  tipo_documento varchar(10),
  documento varchar(50),
  estado_civil varchar(10),
  limite_credito numeric(19,4),
  limite_credito_cuotas numeric(19,4),
  codigo_cat_edificio varchar(10),
  codigo_tam_depto varchar(10),
  codigo_tipo_cliente varchar(10),
  codigo_familia varchar(10),
  fecha_alta timestamp,
  mail varchar(255),
  sueldo numeric(19,4),
  envio_domicilio varchar(1),
  observaciones varchar(1000),
  nodo_default bigint REFERENCES nodo,
  profesion bigint REFERENCES profesion,
  entidad_agrupadora bigint REFERENCES entidad_agrupadora
);

-- Cards, their payment plans' instalments, and a card's instalments.
CREATE TABLE tarjeta (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  bonificaciones numeric(19,4),
  gastos_admin numeric(19,4),
  fecha_cierre timestamp,
  tipo_tarjeta varchar(10)
);

CREATE TABLE cuota_plan_pago (
  id bigint PRIMARY KEY REFERENCES entidad,
  plan_pago bigint REFERENCES plan_pago
);

CREATE TABLE tarjeta_cuota (
  id bigint PRIMARY KEY REFERENCES entidad,
  tarjeta bigint REFERENCES tarjeta,
  cuota_plan_pago bigint REFERENCES cuota_plan_pago
);

-- Health insurers, the agents that settle their prescriptions, the validators that authorise them,
-- and their plans.
CREATE TABLE mandataria (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  valida_on_line boolean
);

CREATE TABLE ente_validador (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  codigo_procesador varchar(50),
  seg_time_out numeric(19,4),
  requiere_control_receta boolean,
  interrumpe_time_out boolean
);

CREATE TABLE obra_social (
  id bigint PRIMARY KEY REFERENCES entidad_comercial,
  valida_on_line boolean,
  solo_coseguro boolean,
  padron_por_plan boolean,
  vende_prod_baja boolean,
  mascara_nro_afiliado varchar(100),
  copias_ticket bigint,
  solicita_firma boolean,
  continua_eval boolean,
  precio_sistema boolean,
  edicion_matricula varchar(10),
  valida_local boolean,
  codigo_para_mandataria varchar(50),
  redondea boolean,
  calculo_bonificacion varchar(10),
  codigo_formato_tarjeta varchar(50),
  calculo_coseguro varchar(10),
  solo_consumo_posible boolean,
  mandataria bigint REFERENCES mandataria,
  ente_validador bigint REFERENCES ente_validador
);

CREATE TABLE plan_obra_social (
  id bigint PRIMARY KEY REFERENCES entidad,
  sigla varchar(50),
  liquida boolean,
  codigo_para_mandataria varchar(50),
  nombre_para_mandataria varchar(255),
  fecha_ultimo_estado timestamp,
  desc_adic_farmacia numeric(19,4),
  validez_receta bigint,
  corrido boolean,
  obra_social bigint REFERENCES obra_social,
  tipo_plan bigint REFERENCES tipo_plan
);

CREATE TABLE beneficiario_plan_obra_social (
  id bigint PRIMARY KEY,
  beneficiario bigint REFERENCES entidad,
  plan_obra_social bigint REFERENCES entidad,
  nodo_creacion bigint REFERENCES nodo,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Voucher books: the numbers a node gives to values of some kinds (talonario_tipo_valor), in some
-- operations (talonario_tipo_operacion), of an issue point.
CREATE TABLE talonario (
  id bigint PRIMARY KEY REFERENCES entidad,
  numero_desde bigint,
  numero_hasta bigint,
  proximo_numero bigint,
  propio boolean,
  estricto boolean,
  letra_factura varchar(1),
  centro_emision bigint REFERENCES centro_emision
);

CREATE TABLE talonario_tipo_valor (
  talonario bigint NOT NULL REFERENCES talonario,
  tipo_valor bigint NOT NULL REFERENCES tipo_valor,
  PRIMARY KEY (talonario, tipo_valor)
);

CREATE TABLE talonario_tipo_operacion (
  talonario bigint NOT NULL REFERENCES talonario,
  tipo_operacion bigint NOT NULL REFERENCES tipo_operacion,
  PRIMARY KEY (talonario, tipo_operacion)
);

-- How an entity is set up in a node: enabled (habilitado), its quick code (codigo_rapido), the
-- format it is talked to in...; the kinds that carry more have their own table joined by id.
CREATE TABLE nodo_por_entidad (
  id bigint PRIMARY KEY,
  entidad bigint NOT NULL REFERENCES entidad,
  nodo bigint NOT NULL REFERENCES nodo,
  entidad_padre bigint REFERENCES entidad,
  observacion varchar(1000),
  habilitado boolean,
  valida_local boolean,
  cant_dias_pago bigint,
  copias smallint,
  codigo_rapido varchar(50),
  copia smallint,
  copia_temporal smallint,
  copia_cupon smallint,
  copia_cupon_temporal smallint,
  generar_valor_por_item smallint,
  protegido smallint,
  codigo varchar(50),
  pedido_monto_maximo numeric(19,4),
  bonificacion numeric(19,4),
  bonifica_valor boolean,
  pedido_unidades_maximo bigint,
  pedido_items_maximo bigint,
  solo_cubierto boolean,
  valida_limites boolean,
  directorio varchar(1000),
  comando varchar(1000),
  url varchar(1000),
  mensaje_ida varchar(255),
  nombre_archivo_ida varchar(255),
  mensaje_rta varchar(255),
  nombre_archivo_rta varchar(255),
  mensaje_bkp varchar(255),
  usuario varchar(100),
  clave varchar(255),
  pisar_precio_por_validacion smallint,
  video varchar(1000),
  compra_cta_corriente varchar(1),
  monto_maximo numeric(19,4),
  monto_descuento numeric(19,4),
  tipo_precio smallint,
  modo_edicion_convenios smallint,
  activacion smallint,
  tipo_dias_pago smallint,
  tipo_formato bigint REFERENCES tipo_formato,
  tipo_coseguro bigint REFERENCES tipo_coseguro,
  tipo_coseguro_descuento bigint REFERENCES tipo_coseguro,
  entidad_validadora bigint REFERENCES ente_validador,
  cuenta_auxiliar bigint,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- tipo_transmision: how orders are sent to the supplier.
CREATE TABLE nodo_por_proveedor (
  id bigint PRIMARY KEY REFERENCES nodo_por_entidad,
  reclamos_por_unidades smallint,
  reclamos_por_importes smallint,
  tipo_transmision bigint
);

CREATE TABLE nodo_por_obra_social (
  id bigint PRIMARY KEY REFERENCES nodo_por_entidad,
  orden bigint,
  gasto_admin numeric(19,4),
  mensaje_fact varchar(1000),
  forma_liquidacion varchar(10),
  espacio_troquel smallint,
  mandataria bigint REFERENCES mandataria
);

CREATE TABLE nodo_por_plan_os (
  id bigint PRIMARY KEY REFERENCES nodo_por_entidad,
  mensaje_fact varchar(1000),
  descuento numeric(19,4),
  recargo numeric(19,4)
);

CREATE TABLE nodo_por_mandataria (
  id bigint PRIMARY KEY REFERENCES nodo_por_entidad,
  retencion numeric(19,4),
  gasto_admin numeric(19,4),
  descuento numeric(19,4)
);

CREATE TABLE contacto (
  id bigint PRIMARY KEY,
  apellido varchar(255),
  nombre varchar(255),
  mail varchar(255),
  observacion varchar(1000),
  cbu varchar(50),
  banco varchar(255),
  sucursal varchar(255),
  telefono_linea varchar(50),
  telefono_celular varchar(50),
  telefono_otro varchar(50),
  tipo_contacto bigint REFERENCES tipo_contacto,
  nodo_por_entidad bigint REFERENCES nodo_por_entidad
);

ALTER TABLE telefono
  ADD contacto bigint REFERENCES contacto,
  ADD tipo_telefono bigint REFERENCES tipo_telefono;

-- Addresses of commercial entities; a node's are those of its id.
CREATE TABLE direccion (
  id bigint PRIMARY KEY,
  calle varchar(255),
  numero varchar(50),
  piso varchar(50),
  departamento varchar(50),
  entre_calle varchar(255),
  codigo_postal varchar(20),
  localidad varchar(255),
  bairro varchar(255),
  observacion varchar(1000),
  sucursal varchar(255),
  gln varchar(50),
  ciudad bigint REFERENCES ciudad,
  provincia bigint REFERENCES provincia,
  pais bigint REFERENCES pais,
  tipo_tz bigint REFERENCES tipo_entidad_trazabilidad,
  entidad_comercial bigint REFERENCES entidad_comercial,
  nodo_creacion bigint REFERENCES nodo,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- grupo: a group of entities (grupo de entidades).
CREATE TABLE grupo_entidad (
  id bigint PRIMARY KEY,
  grupo bigint,
  entidad bigint REFERENCES entidad,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- tipo_relacion 44: the supplier whose stock can be asked for (consultaStockEnProveedor).
CREATE TABLE entidad_relacion (
  id bigint PRIMARY KEY,
  entidad bigint REFERENCES entidad,
  entidad_relacion bigint REFERENCES entidad,
  tipo_relacion bigint REFERENCES tipo_relacion,
  nombre varchar(255),
  codigo varchar(50),
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE nodo_por_plan_pago (
  id bigint PRIMARY KEY,
  entidad bigint REFERENCES entidad,
  plan_pago bigint REFERENCES plan_pago,
  tipo_entidad bigint REFERENCES tipo_entidad,
  nodo bigint REFERENCES nodo
);

-- A node's image (imagen).
CREATE TABLE nodo_por_imagen (
  id bigint PRIMARY KEY,
  imagen bigint NOT NULL,
  nodo bigint NOT NULL REFERENCES nodo
);

-- The ids of the entities whose name, short name, code, business name or (customers) surname or
-- given names begin with p_filtro (upper case; '' for all), of the kinds p_tipos (empty for all),
-- with a phone like p_telefono ('' for any), that are enabled in the branch of the node
-- p_codigo_jerarquico: created in it or above, enabled (nodo_por_entidad) in it or above and
-- disabled in none of those nodes.
CREATE FUNCTION f_buscar_ent_habilitadas(p_filtro varchar, p_codigo_jerarquico varchar, p_tipos bigint[],
    p_telefono varchar DEFAULT '') RETURNS SETOF bigint LANGUAGE sql STABLE AS $$
  SELECT e.id
    FROM entidad e
    LEFT JOIN entidad_comercial ec ON ec.id = e.id
    LEFT JOIN cliente c ON c.id = e.id
   WHERE (cardinality(p_tipos) = 0 OR e.tipo_entidad = ANY (p_tipos))
     AND (coalesce(p_filtro, '') = ''
          OR e.nombre LIKE p_filtro || '%' OR e.nombre_corto LIKE p_filtro || '%' OR e.codigo LIKE p_filtro || '%'
          OR ec.razon_social LIKE p_filtro || '%' OR c.apellido LIKE p_filtro || '%' OR c.nombres_propios LIKE p_filtro || '%')
     AND (coalesce(p_telefono, '') = ''
          OR EXISTS (SELECT 1 FROM telefono t WHERE t.entidad_comercial = e.id AND coalesce(t.prefijo, '') || t.numero LIKE p_telefono))
     AND e.nodo_creacion IN (SELECT n.id FROM nodo n WHERE p_codigo_jerarquico LIKE n.codigo_jerarquico || '%')
     AND EXISTS (SELECT 1 FROM nodo_por_entidad nxe JOIN nodo n ON n.id = nxe.nodo
                  WHERE nxe.entidad = e.id AND p_codigo_jerarquico LIKE n.codigo_jerarquico || '%' AND nxe.habilitado)
     AND NOT EXISTS (SELECT 1 FROM nodo_por_entidad nxe JOIN nodo n ON n.id = nxe.nodo
                      WHERE nxe.entidad = e.id AND p_codigo_jerarquico LIKE n.codigo_jerarquico || '%' AND NOT nxe.habilitado)
$$;
-- Kinds of cheque: 1 not to order, 0 to order.
CREATE TABLE tipo_cheque (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);
-- (end of entities, customers, insurers, addresses, branches)

-- ---------------------------------------------------------------- values and their items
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

-- ---------------------------------------------------------------- operations, state circuits, prototypes
-- The states of an operation's later processing.
CREATE TABLE operacion_estado (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

-- An operation: its kind and the subclass it is made as (discriminador: 0 for Operacion itself, else
-- the id of the kind its class is mapped to), the cash register it went to and the cash closing
-- (rendición) that took it.
ALTER TABLE operacion
  ADD discriminador bigint NOT NULL,
  ADD tipo_operacion bigint REFERENCES tipo_operacion,
  ADD fecha timestamp,
  ADD observaciones text,
  ADD tys_version varchar(255),
  ADD id_importacion bigint,
  ADD prioridad smallint,
  ADD numero_rendicion varchar(50),
  ADD marca_edicion_cc varchar(100),
  ADD operacion_estado bigint REFERENCES operacion_estado,
  ADD centro_costo bigint,
  ADD asiento bigint,
  ADD caja bigint REFERENCES entidad,
  ADD nodo_creacion bigint REFERENCES nodo,
  ADD nodo_modificacion bigint REFERENCES nodo,
  ADD usuario_creacion bigint REFERENCES seg_usuario,
  ADD usuario_modificacion bigint REFERENCES seg_usuario,
  ADD fecha_creacion timestamp,
  ADD fecha_modificacion timestamp;

-- A value in an operation: the state the operation left it in; modifica_stock '+', '-' or '='.
ALTER TABLE operacion_valor
  ADD estado bigint REFERENCES estado_valor,
  ADD modifica_stock varchar(1),
  ADD nodo_creacion bigint REFERENCES nodo,
  ADD nodo_modificacion bigint REFERENCES nodo,
  ADD usuario_creacion bigint REFERENCES seg_usuario,
  ADD usuario_modificacion bigint REFERENCES seg_usuario,
  ADD fecha_creacion timestamp,
  ADD fecha_modificacion timestamp;

-- How an operation moves the stock and the balance of the values of a kind: '+', '-' or '='.
ALTER TABLE tipo_opera_valor ADD modificastock varchar(1), ADD modifica_saldo varchar(1);

-- Balances: per entity and node, one row for each operation value that moves it.
CREATE SEQUENCE saldo_sq;
CREATE TABLE saldo (
  id bigint PRIMARY KEY,
  version integer,
  entidad bigint REFERENCES entidad,
  fecha timestamp,
  saldo numeric(19,4),
  monto numeric(19,4),
  operacion_valor bigint REFERENCES operacion_valor,
  saldo_origen bigint REFERENCES saldo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Cash closing (rendición): f_cierre_caja_optimizado counts the operations of the source cash
-- registers that no closing has taken yet and keeps them under the run's number (aux_cierre_caja_sq);
-- called again with that number, it moves them to the destination register with the closing's number,
-- and their values too. Returns how many operations.
CREATE SEQUENCE aux_cierre_caja_sq;
CREATE TABLE aux_cierre_caja (
  id_seq bigint NOT NULL,
  operacion bigint NOT NULL REFERENCES operacion
);

CREATE FUNCTION f_cierre_caja_optimizado(p_nodo bigint, p_caja_destino bigint, p_rendicion varchar,
    p_cajas bigint[], p_solo_contar boolean, p_id_seq bigint) RETURNS bigint AS $$
DECLARE
  n bigint;
BEGIN
  IF p_solo_contar THEN
    DELETE FROM aux_cierre_caja WHERE id_seq = p_id_seq;
    INSERT INTO aux_cierre_caja (id_seq, operacion)
      SELECT p_id_seq, o.id FROM operacion o
       WHERE o.caja = ANY (p_cajas) AND o.nodo_creacion = p_nodo AND o.numero_rendicion IS NULL;
    GET DIAGNOSTICS n = ROW_COUNT;
    RETURN n;
  END IF;
  UPDATE operacion o SET caja = p_caja_destino, numero_rendicion = p_rendicion
    FROM aux_cierre_caja a WHERE a.id_seq = p_id_seq AND a.operacion = o.id;
  GET DIAGNOSTICS n = ROW_COUNT;
  UPDATE valor v SET numero_rendicion = p_rendicion
    FROM operacion_valor ov, aux_cierre_caja a
   WHERE a.id_seq = p_id_seq AND ov.operacion = a.operacion AND v.id = ov.valor;
  DELETE FROM aux_cierre_caja WHERE id_seq = p_id_seq;
  RETURN n;
END
$$ LANGUAGE plpgsql;

-- Prototypes: the additional data a value or an item asks for.
CREATE TABLE prototipo (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  estado bigint REFERENCES estado,
  multiple boolean,
  item boolean,
  cantidad_estricta boolean,
  modo_impresion smallint,
  nodo_creacion bigint REFERENCES nodo
);

CREATE TABLE prototipo_tipo_dato (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE prototipo_dato_codificado (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  estado bigint REFERENCES estado,
  tipo_dato bigint REFERENCES prototipo_tipo_dato,
  rango_desde varchar(100),
  rango_hasta varchar(100),
  expresion_regular varchar(255),
  longitud_minima integer,
  longitud_maxima integer,
  campo_destino varchar(100),
  mascara varchar(100),
  mayuscula boolean,
  valor_default varchar(255)
);

CREATE TABLE prototipo_lista_valores (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  estado bigint REFERENCES estado
);

-- nombre: the value saved as the datum; descripcion: the text shown.
CREATE TABLE prototipo_lista_valores_detalle (
  id bigint PRIMARY KEY,
  prototipo_lista_valores bigint REFERENCES prototipo_lista_valores,
  nombre varchar(255),
  descripcion varchar(255)
);

-- A master table of data that a prototype's field reads and fills (created by the program).
CREATE TABLE prototipo_maestro_datos (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  estado bigint REFERENCES estado,
  nombre_tabla varchar(100),
  identificador_tabla varchar(255),
  descripcion_tabla varchar(255),
  solo_lectura varchar(10),
  autocrear varchar(10)
);

CREATE TABLE prototipo_detalle (
  id bigint PRIMARY KEY,
  prototipo bigint NOT NULL REFERENCES prototipo,
  nombre varchar(100),
  orden smallint,
  estado bigint REFERENCES estado,
  lista_valores bigint REFERENCES prototipo_lista_valores,
  maestro_datos bigint REFERENCES prototipo_maestro_datos,
  dato_codificado bigint REFERENCES prototipo_dato_codificado,
  rango_desde varchar(100),
  rango_hasta varchar(100),
  expresion_regular varchar(255),
  longitud_minima integer,
  longitud_maxima integer,
  mascara varchar(100),
  valor_default varchar(255),
  campo varchar(100),
  mayuscula boolean,
  obligatorio boolean,
  imprimible boolean,
  visible boolean,
  guardar boolean,
  repetible boolean
);

-- Which prototype applies to a kind of operation, subtype, entity, group (grupo) or kind of entity;
-- blank means any.
CREATE TABLE prototipo_operacion_valor (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  estado bigint REFERENCES estado,
  prototipo bigint REFERENCES prototipo,
  tipo_operacion bigint REFERENCES tipo_operacion,
  subtipo_valor bigint REFERENCES subtipo_valor,
  entidad bigint REFERENCES entidad,
  grupo bigint,
  tipo_entidad bigint REFERENCES tipo_entidad,
  condicion bigint,
  inicio boolean,
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario
);

-- The data entered, of a value (valor) or of an item (item_valor), and each field's datum.
CREATE SEQUENCE prototipo_dato_adicional_sq;
CREATE TABLE prototipo_dato_adicional (
  id bigint PRIMARY KEY,
  prototipo bigint NOT NULL REFERENCES prototipo,
  numero_linea integer,
  valor bigint REFERENCES valor,
  item_valor bigint,
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp
);

CREATE SEQUENCE prototipo_dato_adicional_detalle_sq;
CREATE TABLE prototipo_dato_adicional_detalle (
  id bigint PRIMARY KEY,
  prototipo_dato_adicional bigint NOT NULL REFERENCES prototipo_dato_adicional,
  prototipo_detalle bigint REFERENCES prototipo_detalle,
  dato varchar(1000)
);

-- (end of operations, state circuits, prototypes)

-- ---------------------------------------------------------------- stock, purchasing, traceability, electronic invoices
-- Stock movements: per node (nodo), product and deposit, each movement's quantity (stock) and the
-- stock it leaves (stockactual); actual marks the last one of each deposit, stock_origen the one
-- before it.
CREATE SEQUENCE stock_sq;
CREATE TABLE stock (
  id bigint PRIMARY KEY,
  producto bigint NOT NULL,
  fecha timestamp,
  costo numeric(19,4),
  costo_actual numeric(19,4),
  precio_venta numeric(19,4),
  stock numeric(19,4),
  stockactual numeric(19,4),
  stock_origen bigint REFERENCES stock,
  actual boolean,
  deposito smallint,
  item_valor bigint,
  operacion bigint REFERENCES operacion,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Adds a stock movement of a product in a node's deposit and returns its id: the deposit's current
-- movement stops being current, the new one (stock = the adjustment) leaves its stock plus the
-- adjustment; no cost or sale price is stored as 0.
CREATE FUNCTION f_ajustar_stock(p_nodo bigint, p_producto bigint, p_deposito smallint, p_ajuste numeric,
    p_usuario bigint, p_operacion bigint, p_item_valor bigint, p_costo numeric, p_precio_venta numeric)
  RETURNS bigint LANGUAGE plpgsql AS $$
DECLARE
  v_origen bigint;
  v_stock numeric;
  v_id bigint := nextval('stock_sq');
BEGIN
  SELECT id, stockactual INTO v_origen, v_stock FROM stock
   WHERE nodo = p_nodo AND producto = p_producto AND deposito = p_deposito AND actual
   ORDER BY fecha DESC, id DESC LIMIT 1;
  UPDATE stock SET actual = false
   WHERE nodo = p_nodo AND producto = p_producto AND deposito = p_deposito AND actual;
  INSERT INTO stock (id, producto, fecha, costo, costo_actual, precio_venta, stock, stockactual, stock_origen,
      actual, deposito, item_valor, operacion, nodo, nodo_creacion, usuario_creacion, fecha_creacion)
    VALUES (v_id, p_producto, now(), coalesce(p_costo, 0), 0, coalesce(p_precio_venta, 0), p_ajuste,
      coalesce(v_stock, 0) + p_ajuste, v_origen, true, p_deposito, p_item_valor, p_operacion, p_nodo, p_nodo,
      p_usuario, now());
  RETURN v_id;
END $$;

-- Stock movements an operation queued to apply later; fecha_procesamiento is set once applied.
CREATE SEQUENCE stock_postproceso_sq;
CREATE TABLE stock_postproceso (
  id bigint PRIMARY KEY,
  producto bigint,
  deposito smallint,
  movimiento_stock numeric(19,4),
  item_valor bigint,
  operacion bigint REFERENCES operacion,
  costo numeric(19,4),
  precio_venta numeric(19,4),
  fecha_procesamiento timestamp,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Traceable units of a product: gtin and serie are '-' for a product traced by lot and expiry only.
CREATE SEQUENCE unidad_trazable_sq;
CREATE TABLE unidad_trazable (
  id bigint PRIMARY KEY,
  version bigint,
  producto bigint NOT NULL,
  dispensada boolean NOT NULL DEFAULT false,
  gtin varchar(50),
  serie varchar(50),
  lote varchar(50),
  vencimiento timestamp,
  stock numeric(19,4),
  evento_trazabilidad bigint,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The events of an operation's items on traceable units. cod_movimiento_traz: + - A E P R T V X;
-- cod_movimiento_stock: VE DC CO...; estado: A C ? I N D R E (as FacturaElectronica's).
CREATE SEQUENCE evento_trazabilidad_sq;
CREATE TABLE evento_trazabilidad (
  id bigint PRIMARY KEY,
  operacion bigint REFERENCES operacion,
  item_valor bigint,
  unidad_trazable bigint REFERENCES unidad_trazable,
  evento_trazabilidad_origen bigint REFERENCES evento_trazabilidad,
  cod_movimiento_traz varchar(2),
  cod_movimiento_stock varchar(2),
  estado varchar(1),
  cuit varchar(20),
  gln varchar(50),
  mensaje_respuesta text,
  numero_autorizacion varchar(50),
  id_transaccion varchar(50),
  fecha_autorizacion timestamp,
  cantidad numeric(19,4),
  cantidad_pendiente numeric(19,4),
  movimiento numeric(19,4),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

ALTER TABLE unidad_trazable ADD FOREIGN KEY (evento_trazabilidad) REFERENCES evento_trazabilidad;

-- The Trazamed event a value subtype reports, who reports it, from and to whom, and its stock
-- movement code.
CREATE TABLE eventos_trazamed (
  id bigint PRIMARY KEY,
  evento varchar(255),
  tipo_tz_informador bigint,
  tipo_tz_origen bigint,
  tipo_tz_destino bigint,
  cod_movimiento_stock varchar(2),
  subtipo_valor bigint REFERENCES subtipo_valor
);

-- Events to send of an operation's voucher: an electronic invoice (no codigo_motor_de_eventos) or
-- another motor event. estado: A to send, C cancellation to send, ? missing data, I sent, N not to
-- send, D delayed, R rejected, E sending.
CREATE SEQUENCE factura_electronica_sq;
CREATE TABLE factura_electronica (
  id bigint PRIMARY KEY,
  version bigint,
  operacion_valor bigint REFERENCES operacion_valor,
  mensaje_respuesta text,
  cae bigint,
  fecha_vencimiento_cae timestamp,
  fecha_autorizacion timestamp,
  codificacion varchar(50),
  estado varchar(1),
  codigo_motor_de_eventos smallint,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);
-- (end of stock, purchasing, traceability, electronic invoices)

-- ---------------------------------------------------------------- accounting, agreements, promotions, conditions
-- Accounting: the chart of accounts per node, the entry models an operation is imputed with (found
-- per kind of operation and entity, for the node and those above), the entries with their movements,
-- and the fiscal years with their periods (discriminador: 1 accounting, 2 VAT).
CREATE SEQUENCE cuenta_sq;
CREATE SEQUENCE asiento_modelo_sq;
CREATE SEQUENCE movimiento_modelo_sq;
CREATE SEQUENCE tipo_oper_entidad_sq;
CREATE SEQUENCE asiento_sq;
CREATE SEQUENCE movimiento_sq;
CREATE SEQUENCE ejercicio_sq;
CREATE SEQUENCE periodo_sq;

CREATE TABLE tipo_indice (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

-- tipo: ACT, PAS, PAN, PRO, ORD, REP, REN, SUM.
CREATE TABLE cuenta (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  codigo varchar(50),
  codigo_rapido varchar(20),
  tipo varchar(3),
  imputable boolean,
  tipo_cuenta smallint,
  tipo_indice bigint REFERENCES tipo_indice,
  nodo_afectado bigint REFERENCES nodo,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE centro_costo (
  id bigint PRIMARY KEY REFERENCES entidad
);

CREATE TABLE asiento_modelo (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  por_comprobante boolean,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE movimiento_modelo (
  id bigint PRIMARY KEY,
  asiento_modelo bigint REFERENCES asiento_modelo,
  cuenta bigint REFERENCES cuenta,
  subtipo_valor_cpto bigint REFERENCES subtipo_valor_cpto,
  subtipo_valor bigint REFERENCES subtipo_valor,
  debita boolean,
  porcentaje numeric(19,4),
  comodin boolean,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- entidad null: the model is for every entity of the kind of operation.
CREATE TABLE tipo_oper_entidad (
  id bigint PRIMARY KEY,
  asiento_modelo bigint REFERENCES asiento_modelo,
  tipo_operacion bigint REFERENCES tipo_operacion,
  entidad bigint REFERENCES entidad,
  tipo_entidad bigint REFERENCES tipo_entidad,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE asiento (
  id bigint PRIMARY KEY,
  fecha timestamp,
  numero bigint,
  nombre varchar(255),
  rev boolean,
  centro_costo bigint REFERENCES centro_costo,
  asiento_modelo bigint REFERENCES asiento_modelo,
  asiento_revertido bigint REFERENCES asiento,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE movimiento (
  id bigint PRIMARY KEY,
  asiento bigint REFERENCES asiento,
  cuenta bigint REFERENCES cuenta,
  monto numeric(19,4),
  debita boolean,
  nombre varchar(255),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- numero_asiento: the last entry number given in the year.
CREATE TABLE ejercicio (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  denominacion varchar(255),
  observacion varchar(1000),
  fecha_desde timestamp,
  fecha_hasta timestamp,
  orden bigint,
  cerrado boolean,
  numero_asiento bigint,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE periodo (
  id bigint PRIMARY KEY,
  discriminador bigint NOT NULL,
  fecha_desde timestamp,
  fecha_hasta timestamp,
  descripcion varchar(255),
  orden bigint,
  cerrado boolean,
  ejercicio bigint REFERENCES ejercicio,
  nodo bigint REFERENCES nodo,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Income tax withholding: per invoice heading (codigo, as valor.rubro_factura), the versions from
-- fecha_vigencia on with their non-taxable minimum, rate and model; and the scale of each version
-- (monto_hasta -1: no upper bound).
CREATE TABLE rubro_factura (
  id bigint PRIMARY KEY,
  codigo varchar(10) NOT NULL,
  fecha_vigencia date NOT NULL,
  monto_minimo numeric(19,4),
  alicuota numeric(19,4),
  modelo smallint
);

CREATE TABLE escala_retencion_ig (
  id bigint PRIMARY KEY,
  rubro_factura bigint NOT NULL REFERENCES rubro_factura,
  monto_desde numeric(19,4) NOT NULL,
  monto_hasta numeric(19,4) NOT NULL,
  alicuota numeric(19,4),
  retencion_fija numeric(19,4),
  excedente numeric(19,4)
);

-- Conditions (of agreements, promotions, prints...): the entities an operation must (or must not)
-- have and the rules it must (or must not) meet.
CREATE SEQUENCE condicion_sq;
CREATE SEQUENCE condicion_entidad_sq;
CREATE SEQUENCE condicion_regla_sq;
CREATE SEQUENCE regla_sq;

CREATE TABLE condicion (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE condicion_entidad (
  id bigint PRIMARY KEY,
  condicion bigint NOT NULL REFERENCES condicion,
  entidad bigint REFERENCES entidad,
  tipo_entidad bigint REFERENCES tipo_entidad,
  rechaza boolean
);

CREATE TABLE regla (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  observaciones varchar(1000),
  expresion text,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE condicion_regla (
  id bigint PRIMARY KEY,
  condicion bigint NOT NULL REFERENCES condicion,
  regla bigint REFERENCES regla,
  valor varchar(1000),
  rechaza boolean
);

-- Agreements: a contract's coverages and discounts per group and per product, the entities it applies
-- to in a term (with replacement percentages), and the messages its groups and products show.
CREATE SEQUENCE contrato_sq;
CREATE SEQUENCE contrato_grupo_sq;
CREATE SEQUENCE contrato_producto_sq;
CREATE SEQUENCE contrato_convenio_sq;
CREATE SEQUENCE contrato_convenio_codigo_sq;
CREATE SEQUENCE contrato_mensaje_sq;

CREATE TABLE contrato (
  id bigint PRIMARY KEY,
  nombre varchar(255),
  codigo varchar(50),
  tipo_contrato bigint,
  monto_minimo numeric(19,4),
  monto_maximo numeric(19,4),
  cantidad_minima smallint,
  estricto boolean,
  estado bigint REFERENCES estado,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE tipo_mensaje (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(1000),
  codificacion varchar(50)
);

CREATE TABLE contrato_mensaje (
  id bigint PRIMARY KEY,
  tipo_mensaje bigint REFERENCES tipo_mensaje,
  entidad bigint REFERENCES entidad,
  tipo_entidad bigint REFERENCES tipo_entidad,
  descripcion varchar(1000),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE contrato_grupo (
  id bigint PRIMARY KEY,
  contrato bigint REFERENCES contrato,
  grupo bigint,
  codigo varchar(50),
  porcentaje_cobertura numeric(19,4),
  porcentaje_descuento numeric(19,4),
  monto_cobertura numeric(19,4),
  monto_descuento numeric(19,4),
  rechazo boolean,
  prioridad smallint,
  tipo_mensaje bigint REFERENCES tipo_mensaje,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE contrato_producto (
  id bigint PRIMARY KEY,
  contrato bigint REFERENCES contrato,
  producto bigint,
  codigo varchar(50),
  porcentaje_cobertura numeric(19,4),
  porcentaje_descuento numeric(19,4),
  monto_cobertura numeric(19,4),
  monto_descuento numeric(19,4),
  rechazo boolean,
  prioridad smallint,
  tipo_mensaje bigint REFERENCES tipo_mensaje,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE contrato_convenio (
  id bigint PRIMARY KEY,
  entidad bigint REFERENCES entidad,
  tipo_entidad bigint REFERENCES tipo_entidad,
  contrato bigint REFERENCES contrato,
  condicion bigint REFERENCES condicion,
  tipo_redondeo bigint,
  prioridad smallint,
  copia smallint,
  copia_temporal smallint,
  copia_cupon smallint,
  copia_cupon_temporal smallint,
  generar_valor_por_item smallint,
  fecha_vigencia_desde timestamp,
  fecha_vigencia_hasta timestamp,
  impresion_descuento smallint,
  modo_aplicacion smallint,
  origen smallint,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE contrato_convenio_codigo (
  id bigint PRIMARY KEY,
  contrato_convenio bigint REFERENCES contrato_convenio,
  entidad bigint REFERENCES entidad,
  porcentaje_origen numeric(19,4),
  porcentaje_origen_hasta numeric(19,4),
  porcentaje_destino numeric(19,4),
  porcentaje_descuento_origen_desde numeric(19,4),
  porcentaje_descuento_origen_hasta numeric(19,4),
  descuento_destino numeric(19,4),
  importe_desde numeric(19,4),
  importe_hasta numeric(19,4),
  fecha_vigencia_desde timestamp,
  fecha_vigencia_hasta timestamp,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- Promotions: entities enabled per node for a term (nodo_por_promo, a nodo_por_entidad row); their
-- priorities (promo_uso; tipo_uso 1 promotion or null, 2 replacement, 3 suggestion) with what they
-- apply, and the products and groups each one takes as origin or destination. fecha_actualizacion:
-- when the row was written, for what changed since a time.
CREATE SEQUENCE promo_uso_sq;
CREATE SEQUENCE promo_aplicacion_sq;
CREATE SEQUENCE promo_uso_producto_sq;
CREATE SEQUENCE promo_uso_grupo_sq;

CREATE TABLE promo (
  id bigint PRIMARY KEY REFERENCES entidad
);

CREATE TABLE nodo_por_promo (
  id bigint PRIMARY KEY,
  vigencia_desde timestamp,
  vigencia_hasta timestamp,
  fecha_actualizacion timestamp DEFAULT now()
);

CREATE TABLE promo_aplicacion (
  id bigint PRIMARY KEY,
  monto_descuento numeric(19,4),
  porcentaje_descuento numeric(19,4),
  precio_venta numeric(19,4),
  tipo smallint,
  puntos numeric(19,4),
  tipo_puntos smallint,
  cantidad_aplicacion integer,
  acumulado_aplicacion integer,
  tipo_aplicacion smallint,
  version smallint,
  fecha_actualizacion timestamp DEFAULT now(),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE promo_uso (
  id bigint PRIMARY KEY,
  promo bigint REFERENCES promo,
  tipo_uso smallint,
  prioridad smallint,
  condicion bigint REFERENCES condicion,
  promo_aplicacion bigint REFERENCES promo_aplicacion,
  reutilizar_producto boolean,
  aplica_siempre boolean,
  estricto boolean,
  producto_identico boolean,
  observaciones varchar(1000),
  descripcion_etiqueta varchar(255),
  fecha_actualizacion timestamp DEFAULT now(),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE promo_uso_producto (
  id bigint PRIMARY KEY,
  promo_uso bigint REFERENCES promo_uso,
  producto bigint,
  cantidad integer,
  origen boolean,
  fecha_actualizacion timestamp DEFAULT now(),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

CREATE TABLE promo_uso_grupo (
  id bigint PRIMARY KEY,
  promo_uso bigint REFERENCES promo_uso,
  grupo bigint,
  cantidad integer,
  origen boolean,
  fecha_actualizacion timestamp DEFAULT now(),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);
-- (end of accounting, agreements, promotions, conditions)

-- ---------------------------------------------------------------- security, settings, auditing and the rest
-- Users: the system they belong to and how the fingerprint reader reads them (modo_lectura: Manual
-- or not). The servers, one per SymmetricDS node (sym_node_id), and the users that may log in on each.
CREATE TABLE seg_sistema (
  sistema bigint PRIMARY KEY,
  descripcion varchar(255)
);

ALTER TABLE seg_usuario ADD sistema bigint REFERENCES seg_sistema, ADD modo_lectura varchar(20);

CREATE TABLE servidor (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  sym_node_id varchar(50),
  id_interno integer,
  nodo bigint REFERENCES nodo,
  version_tys_web varchar(50),
  tys_zweb_branch varchar(100),
  os_name varchar(100),
  os_arch varchar(100),
  os_version varchar(100),
  java_version varchar(100),
  java_vendor varchar(255),
  puerto_ssh integer,
  puerto_zweb integer,
  host_ssh varchar(255),
  hostname varchar(255),
  host_zweb varchar(255),
  ip_interna_bd varchar(50),
  all_system_properties text
);

CREATE TABLE seg_usuario_servidor (
  usuario_servidor bigint PRIMARY KEY,
  usuario bigint NOT NULL REFERENCES seg_usuario,
  servidor bigint NOT NULL REFERENCES servidor
);

-- A node gets its own copy of the security groups of the top node of its branch (with their grants),
-- those whose alias it lacks; asignarSegGrupos then gives a user every group of the node. The web's
-- call and the POS's make the same copy, so the second one finds nothing left to copy.
CREATE FUNCTION aux_copia_gruposftw_a_nodo(p_nodo bigint) RETURNS void AS $$
DECLARE
  g record;
  nuevo bigint;
BEGIN
  FOR g IN
    SELECT sg.grupo, sg.alias, sg.descripcion
      FROM nodo n, nodo r, seg_grupo sg
     WHERE n.id = p_nodo AND r.id <> p_nodo AND sg.nodo_creacion = r.id
       AND r.codigo_jerarquico = (SELECT a.codigo_jerarquico FROM nodo a
                                   WHERE n.codigo_jerarquico LIKE a.codigo_jerarquico || '%'
                                   ORDER BY length(a.codigo_jerarquico) LIMIT 1)
       AND NOT EXISTS (SELECT 1 FROM seg_grupo x WHERE x.nodo_creacion = p_nodo AND x.alias = sg.alias)
  LOOP
    SELECT coalesce(max(grupo), 0) + 1 INTO nuevo FROM seg_grupo;
    INSERT INTO seg_grupo (grupo, alias, descripcion, nodo_creacion) VALUES (nuevo, g.alias, g.descripcion, p_nodo);
    INSERT INTO seg_grupo_accion_permiso (grupo_accion_permiso, grupo, accion, permiso)
      SELECT (SELECT coalesce(max(grupo_accion_permiso), 0) FROM seg_grupo_accion_permiso) + row_number() OVER (),
             nuevo, accion, permiso
        FROM seg_grupo_accion_permiso WHERE grupo = g.grupo;
  END LOOP;
END $$ LANGUAGE plpgsql;

CREATE FUNCTION aux_copia_grupostys_a_nodo(p_nodo bigint) RETURNS void AS $$
  SELECT aux_copia_gruposftw_a_nodo(p_nodo)
$$ LANGUAGE sql;

-- The SymmetricDS batches the replication monitor lists: those not yet OK, per node.
CREATE TABLE sym_outgoing_batch (
  batch_id bigint NOT NULL,
  node_id varchar(50) NOT NULL,
  status varchar(10),
  error_flag smallint DEFAULT 0,
  sql_message varchar(1000),
  failed_data_id bigint DEFAULT 0,
  create_time timestamp,
  PRIMARY KEY (batch_id, node_id)
);

CREATE TABLE sym_incoming_batch (
  batch_id bigint NOT NULL,
  node_id varchar(50) NOT NULL,
  status varchar(10),
  error_flag smallint DEFAULT 0,
  sql_message varchar(1000),
  create_time timestamp,
  PRIMARY KEY (batch_id, node_id)
);

-- Auditing of actions (auditoria): the modules and the nodes each is audited on, the events (an
-- action of seg_accion) of each module, the operations of an event (audit_tipo_operacion_config: 7
-- is the one the POS audits) and their attributes. What is audited: a transaction, its events and
-- the attributes each changed.
CREATE SEQUENCE audit_transaccion_sq;
CREATE SEQUENCE audit_evento_sq;
CREATE SEQUENCE audit_atributo_sq;

CREATE TABLE audit_modulo_config (
  id bigint PRIMARY KEY,
  nombre varchar(100)
);

CREATE TABLE audit_modulo_por_nodo_config (
  id bigint PRIMARY KEY,
  audit_modulo_config bigint NOT NULL REFERENCES audit_modulo_config,
  nodo bigint NOT NULL REFERENCES nodo
);

CREATE TABLE audit_evento_config (
  id bigint PRIMARY KEY,
  alias_externo varchar(255),
  nombre_clase varchar(255),
  accion bigint REFERENCES seg_accion
);

CREATE TABLE audit_evento_por_modulo_config (
  id bigint PRIMARY KEY,
  audit_modulo_config bigint NOT NULL REFERENCES audit_modulo_config,
  audit_evento_config bigint NOT NULL REFERENCES audit_evento_config,
  nombre_evento_en_modulo varchar(255),
  habilitado boolean
);

CREATE TABLE audit_tipo_operacion_config (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255)
);

CREATE TABLE audit_operacion_por_evento_config (
  id bigint PRIMARY KEY,
  audit_evento_por_modulo_config bigint NOT NULL REFERENCES audit_evento_por_modulo_config,
  audit_tipo_operacion_config bigint NOT NULL REFERENCES audit_tipo_operacion_config,
  auditar_sin_cambios boolean,
  habilitado boolean
);

-- habilitado: the first configuration of an attribute's name decides (AuditoriaManager).
CREATE TABLE audit_atributo_config (
  id bigint PRIMARY KEY,
  audit_operacion_por_evento_config bigint NOT NULL REFERENCES audit_operacion_por_evento_config,
  atributo varchar(255) NOT NULL,
  etiqueta varchar(255),
  habilitado boolean NOT NULL DEFAULT true
);

CREATE TABLE audit_transaccion (
  id bigint PRIMARY KEY,
  usuario_creacion_auditoria bigint,
  usuario_autorizante bigint,
  nodo_creacion_auditoria bigint,
  operacion bigint,
  fecha_creacion timestamp
);

CREATE TABLE audit_evento (
  id bigint PRIMARY KEY,
  audit_transaccion bigint NOT NULL REFERENCES audit_transaccion,
  audit_operacion_por_evento_config bigint REFERENCES audit_operacion_por_evento_config,
  audit_evento_config bigint REFERENCES audit_evento_config,
  entidad varchar(50),
  descripcion_entidad text
);

CREATE TABLE audit_atributo (
  id bigint PRIMARY KEY,
  audit_evento bigint NOT NULL REFERENCES audit_evento,
  audit_atributo_config bigint REFERENCES audit_atributo_config,
  valor_anterior text,
  valor_nuevo text
);

-- Auditing of entities (the entity interceptor): the classes that may be audited and, per node
-- (node_auditory_config.id is the node's id), the modules, classes, operations (type: update,
-- insert, delete, session) and fields it audits; what it audited: a transaction with the entities
-- and their changed fields.
CREATE SEQUENCE audit_transaction_sq;
CREATE SEQUENCE audited_entity_sq;
CREATE SEQUENCE audited_field_sq;

CREATE TABLE auditable_class (
  id bigint PRIMARY KEY,
  qualified_class_name varchar(255) UNIQUE,
  external_alias_name varchar(255)
);

CREATE TABLE node_auditory_config (
  id bigint PRIMARY KEY REFERENCES nodo,
  enabled boolean NOT NULL DEFAULT false
);

CREATE TABLE module_auditory_config (
  id bigint PRIMARY KEY,
  node_auditory_config bigint NOT NULL REFERENCES node_auditory_config,
  name varchar(100),
  enabled boolean NOT NULL DEFAULT false
);

CREATE TABLE class_auditory_config (
  id bigint PRIMARY KEY,
  module_auditory_config bigint NOT NULL REFERENCES module_auditory_config,
  auditable_class bigint NOT NULL REFERENCES auditable_class,
  entity_name varchar(255),
  enabled boolean NOT NULL DEFAULT false
);

CREATE TABLE operation_auditory_config (
  id bigint PRIMARY KEY,
  class_auditory_config bigint NOT NULL REFERENCES class_auditory_config,
  type varchar(20),
  log_without_fields boolean NOT NULL DEFAULT false,
  enabled boolean NOT NULL DEFAULT false
);

CREATE TABLE auditable_field (
  id bigint PRIMARY KEY,
  operation_auditory_config bigint NOT NULL REFERENCES operation_auditory_config,
  field varchar(255) NOT NULL,
  label varchar(255),
  enabled boolean NOT NULL DEFAULT false,
  refresh_entity boolean,
  identifier_field boolean NOT NULL DEFAULT false
);

CREATE TABLE audit_transaction (
  id bigint PRIMARY KEY,
  log_date timestamp,
  node_id bigint,
  username varchar(50)
);

CREATE TABLE audited_entity (
  id bigint PRIMARY KEY,
  audit_transaction bigint NOT NULL REFERENCES audit_transaction,
  auditable_class bigint REFERENCES auditable_class,
  entity_id varchar(50),
  operation varchar(20)
);

CREATE TABLE audited_field (
  id bigint PRIMARY KEY,
  audited_entity bigint REFERENCES audited_entity,
  field varchar(255),
  label varchar(255),
  old_value text,
  new_value text
);

-- Data import sessions. tipo_importacion: 1 to 6 (UpdtSesion's constants); estado: W waiting,
-- P in process, F done, E error, U.
CREATE SEQUENCE updt_sesion_sq;
CREATE TABLE updt_sesion (
  id bigint PRIMARY KEY,
  directorio varchar(1000),
  archivo varchar(255),
  fecha timestamp,
  estado varchar(1),
  tipo_importacion varchar(2),
  descripcion varchar(1000),
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- The keyboard help's rows: per perspective, a command and its key, icon and text.
CREATE SEQUENCE help_sq;
CREATE TABLE help (
  id bigint PRIMARY KEY,
  icono varchar(255),
  tecla varchar(50),
  descripcion varchar(255),
  alt varchar(50),
  perspectiva varchar(255),
  text_button varchar(255),
  listener_button varchar(255),
  vista boolean NOT NULL DEFAULT false,
  grupo varchar(100),
  command_id varchar(255),
  plugin varchar(255),
  orden integer,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- (end of security, settings, auditing and the rest)

-- ---------------------------------------------------------------- spool, devices, ECF and PAF-ECF
-- Sequences of the rows the POS writes; dispositivo_puesto, its assignments, is above.
CREATE SEQUENCE dispositivo_puesto_sq;
CREATE SEQUENCE dispositivo_trace_sq;
CREATE SEQUENCE dispositivo_plantilla_sq;
CREATE SEQUENCE nodo_por_impresion_sq;
CREATE SEQUENCE impressora_ecf_sq;
CREATE SEQUENCE sessao_sq;
CREATE SEQUENCE sessao_accion_sq;
CREATE SEQUENCE movimento_ecf_sq;
CREATE SEQUENCE valor_ecf_sq;
CREATE SEQUENCE paf_ecf_r02_sq;
CREATE SEQUENCE paf_ecf_r03_sq;
CREATE SEQUENCE paf_ecf_r04_sq;
CREATE SEQUENCE paf_ecf_r05_sq;
CREATE SEQUENCE paf_ecf_r06_sq;
CREATE SEQUENCE paf_ecf_r07_sq;

-- What a device's printer or driver answered.
CREATE TABLE dispositivo_trace (
  id bigint PRIMARY KEY,
  dispositivo bigint REFERENCES dispositivo,
  descripcion text,
  nodo_creacion bigint REFERENCES nodo,
  nodo_modificacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario,
  usuario_modificacion bigint REFERENCES seg_usuario,
  fecha_creacion timestamp,
  fecha_modificacion timestamp
);

-- A driver's setting (clave, valor) for a kind of value, e.g. AUTONUMERA.
CREATE TABLE tipo_valor_tipo_dispositivo (
  id bigint PRIMARY KEY,
  tipo_valor bigint REFERENCES tipo_valor,
  tipo_dispositivo bigint REFERENCES tipo_dispositivo,
  clave varchar(50),
  valor varchar(255)
);

-- Print templates: a text (contenido) of a version, or a Jasper report (impresion_raw), of a node
-- and those below it; the drivers and the kinds of value each is for; the template a device prints
-- a kind of value with.
CREATE TABLE plantilla (
  id bigint PRIMARY KEY,
  nombre varchar(100),
  descripcion varchar(255),
  contenido text,
  version integer,
  impresion_raw bigint REFERENCES impresion_raw,
  nodo_creacion bigint NOT NULL REFERENCES nodo
);

CREATE TABLE tipo_dispositivo_plantilla (
  id bigint PRIMARY KEY,
  plantilla bigint NOT NULL REFERENCES plantilla,
  tipo_dispositivo bigint NOT NULL REFERENCES tipo_dispositivo
);

CREATE TABLE tipo_valor_plantilla (
  id bigint PRIMARY KEY,
  plantilla bigint NOT NULL REFERENCES plantilla,
  tipo_valor bigint NOT NULL REFERENCES tipo_valor
);

CREATE TABLE dispositivo_plantilla (
  id bigint PRIMARY KEY,
  plantilla bigint NOT NULL REFERENCES plantilla,
  dispositivo bigint NOT NULL REFERENCES dispositivo,
  tipo_valor bigint NOT NULL REFERENCES tipo_valor
);

-- The prints a node (and those below it) makes of a kind of value in a kind of operation: how
-- many, of which print kind, only copies or not, for one sale point or all, under a condition
-- (of the conditions' tables).
CREATE TABLE nodo_por_impresion (
  id bigint PRIMARY KEY,
  nodo bigint NOT NULL REFERENCES nodo,
  tipo_impresion bigint REFERENCES tipo_impresion,
  tipo_opera_valor bigint NOT NULL REFERENCES tipo_opera_valor,
  impresiones smallint,
  es_copia boolean,
  puesto_venta bigint REFERENCES puesto_venta,
  condicion bigint
);

-- The former print setting per kind of operation and value, which importOldConfig copies into
-- nodo_por_impresion (copias + 1 prints, es_copia).
CREATE TABLE impresion_operacion (
  id bigint PRIMARY KEY,
  tipo_impresion bigint REFERENCES tipo_impresion,
  tipo_valor bigint NOT NULL REFERENCES tipo_valor,
  tipo_operacion bigint REFERENCES tipo_operacion,
  copias smallint,
  prioridad smallint,
  es_copia boolean
);

-- Brazil: the fiscal printers (ECF), their makers and models (nome: the model's constant, as
-- MACH02), the pharmacy they print for, the printer of a sale point (status: the active one).
CREATE TABLE ecf_fabricante (
  id bigint PRIMARY KEY,
  nome varchar(100)
);

CREATE TABLE ecf_modelo (
  id bigint PRIMARY KEY,
  nome varchar(50),
  ecf_fabricante bigint NOT NULL REFERENCES ecf_fabricante
);

CREATE TABLE ecf_farmacia (
  id bigint PRIMARY KEY,
  razao_social varchar(255),
  cnpj_farmacia varchar(20),
  inscricao_estadual varchar(20),
  inscricao_municipal varchar(20),
  endereco varchar(255),
  numero varchar(20),
  complemento varchar(100),
  bairro varchar(100),
  cidade varchar(100),
  cep varchar(10),
  telefone varchar(50),
  fax varchar(50),
  responsavel varchar(255),
  md5 varchar(50)
);

CREATE TABLE impressora_ecf (
  id bigint PRIMARY KEY,
  nodo bigint REFERENCES nodo,
  puesto_venta bigint NOT NULL REFERENCES puesto_venta,
  codigo varchar(10),
  descricao varchar(255),
  status boolean NOT NULL DEFAULT false,
  nf varchar(50),
  vsb varchar(50),
  ns varchar(50),
  gt varchar(50),
  ecf_modelo bigint REFERENCES ecf_modelo,
  modelo_ecf varchar(50),
  tipo_ecf varchar(50),
  marca_ecf varchar(50),
  data_hora_usuario varchar(50),
  data_hora_sw_basico varchar(50),
  mf_adicional varchar(10),
  numero_caixa varchar(10),
  md5 varchar(50),
  versao_dll varchar(50),
  ecf_farmacia bigint REFERENCES ecf_farmacia
);

-- The fiscal coupon (CCF, COO) an ECF printed a value on.
CREATE TABLE valor_ecf (
  id bigint PRIMARY KEY,
  valor bigint REFERENCES valor,
  ecf bigint REFERENCES impressora_ecf,
  ccf varchar(20),
  coo varchar(20),
  data_emissao timestamp
);

-- Cash sessions of the concomitant sale (aberto: open), their actions and the operations printed
-- in them.
CREATE TABLE sessao (
  id bigint PRIMARY KEY,
  puesto_venta bigint REFERENCES puesto_venta,
  aberto boolean NOT NULL DEFAULT false,
  data_abertura timestamp,
  data_fechamento timestamp,
  saldo_inicial numeric(19,4),
  nodo_creacion bigint REFERENCES nodo,
  usuario_creacion bigint REFERENCES seg_usuario
);

CREATE TABLE sessao_accion (
  id bigint PRIMARY KEY,
  sessao bigint REFERENCES sessao,
  tipo varchar(50),
  valor numeric(19,4)
);

CREATE TABLE movimento_ecf (
  id bigint PRIMARY KEY,
  sessao bigint REFERENCES sessao,
  operacion bigint
);

-- The PAF-ECF records an ECF gives, stored on the day they are read (data_insercao): R02 its Z
-- reductions, R03 their partial totals, R04 the coupons, R05 their items, R06 the other documents,
-- R07 the payments.
CREATE TABLE paf_ecf_r02 (
  id bigint PRIMARY KEY,
  ecf bigint REFERENCES impressora_ecf,
  data_insercao timestamp,
  numero_usuario bigint,
  crz bigint,
  coo bigint,
  cro bigint,
  data_movimento timestamp,
  data_emissao timestamp,
  hora_emissao timestamp,
  venda_bruta_diaria numeric(19,4),
  param_issqn varchar(10)
);

CREATE TABLE paf_ecf_r03 (
  id bigint PRIMARY KEY,
  ecf bigint REFERENCES impressora_ecf,
  data_insercao timestamp,
  numero_usuario bigint,
  crz bigint,
  totalizador_parcial varchar(20),
  valor_acumulado numeric(19,4)
);

CREATE TABLE paf_ecf_r04 (
  id bigint PRIMARY KEY,
  ecf bigint REFERENCES impressora_ecf,
  data_insercao timestamp,
  numero_usuario bigint,
  ccf_cvc_cbp varchar(20),
  coo varchar(20),
  data_inicio_emissao timestamp,
  sub_total_documento numeric(19,4),
  desconto_sobre_subtotal numeric(19,4),
  indicador_tipo_desc_sobre_subtotal varchar(10),
  acrescimo_sobre_subtotal numeric(19,4),
  indicador_tipo_acrescimo_sobre_subtotal varchar(10),
  valor_total_liquido numeric(19,4),
  indicador_cancelamento varchar(10),
  cancelamento_acrescimo_subtotal numeric(19,4),
  ordem_aplicacao_desc_acrescimo varchar(10),
  nome_adquirente varchar(255),
  cpf_cnpj_adquirente bigint
);

CREATE TABLE paf_ecf_r05 (
  id bigint PRIMARY KEY,
  ecf bigint REFERENCES impressora_ecf,
  data_insercao timestamp,
  numero_usuario bigint,
  coo varchar(20),
  ccf_cvc_cbp varchar(20),
  numero_item bigint,
  codigo_produto_ou_servico varchar(50),
  descricao_produto_ou_servico varchar(255),
  quantidade_comercializada bigint,
  unidade varchar(10),
  valor_unitario numeric(19,4),
  desconto_sobre_item numeric(19,4),
  acrescimo_sobre_item numeric(19,4),
  valor_total_liquido numeric(19,4),
  totalizador_parcial varchar(20),
  indicador_cancelamento varchar(10),
  quantidade_cancelada bigint,
  valor_cancelado numeric(19,4),
  canc_de_acrescimo_no_item numeric(19,4),
  iat varchar(10),
  ippt varchar(10),
  casas_decimais_da_qntd bigint,
  casas_decimais_de_valor_unitario bigint
);

CREATE TABLE paf_ecf_r06 (
  id bigint PRIMARY KEY,
  ecf bigint REFERENCES impressora_ecf,
  data_insercao timestamp,
  numero_usuario bigint,
  coo varchar(20),
  gnf varchar(20),
  grg varchar(20),
  cdc varchar(20),
  denominacao varchar(50),
  data_final_emissao timestamp,
  hora_final_emissao timestamp
);

CREATE TABLE paf_ecf_r07 (
  id bigint PRIMARY KEY,
  ecf bigint REFERENCES impressora_ecf,
  data_insercao timestamp,
  numero_usuario bigint,
  coo varchar(20),
  ccf varchar(20),
  gnf varchar(20),
  meio_pagamento varchar(50),
  valor_pago numeric(19,4),
  indicador_estorno varchar(10),
  valor_estornado numeric(19,4)
);

-- The sequence number of a sale point's validations.
CREATE TABLE secuencia_validacion_puesto (
  puesto_venta bigint PRIMARY KEY REFERENCES puesto_venta,
  secuencia integer
);

-- Brazilian electronic invoices, by their access key; tipo and status hold the enums' names.
CREATE TABLE nfe (
  chave varchar(44) PRIMARY KEY,
  numero bigint NOT NULL,
  serie integer NOT NULL,
  tipo varchar(20),
  logotipo bytea,
  descricao_da_natureza varchar(255),
  data_de_emissao timestamp,
  data_da_saida timestamp,
  hora_da_saida timestamp,
  observacoes text,
  status varchar(20)
);
-- (end of spool, devices, ECF and PAF-ECF)

-- ================================================================ the cashier
-- A voucher's operations are read with their values' entities, each joined with every kind of entity (its
-- joined subclasses): the planner's estimate of such a query is so high that PostgreSQL compiles it (JIT),
-- which takes seconds, where running it takes milliseconds; the POS's queries are run without compiling.
DO $$ BEGIN
  EXECUTE format('ALTER DATABASE %I SET jit = off', current_database());
END $$;
-- ================================================================ customers at the sale
-- The customer dialog (ClienteDialog) keeps a customer's sex as the word it offers (FEMENINO, MASCULINO).
ALTER TABLE cliente ALTER COLUMN sexo TYPE varchar(10);
-- A promotion the sale applies is coded as what it gives ("1 vez x 'ANALGESICOS 10% ... prioridad=1'").
ALTER TABLE valor ALTER COLUMN codificacion TYPE varchar(255);
-- ================================================================ the IRSA sales file
-- IrsaDAO's lines of the IRSA (shopping mall) sales file: one per sale voucher (ticket, invoice, credit note) of
-- the node, of the given operation or emitted in the date range, not ignored, pending, temporal or modified, once
-- however many of its operations hold it (a traced ticket's sale and its ANMAT validation):
-- date;kind;number;net;IVA;total (a credit note's amounts negative).
CREATE FUNCTION f_irsa_shopping(p_nodo bigint, p_operacion bigint, p_desde date, p_hasta date) RETURNS SETOF text AS $$
  SELECT to_char(v.fecha_emision, 'YYYYMMDD') || ';' || v.tipo_valor || ';' || v.codificacion || ';'
      || to_char(s.signo * coalesce(n.monto, v.monto_principal), 'FM999999990.00') || ';'
      || to_char(s.signo * coalesce(i.monto, 0), 'FM999999990.00') || ';' || to_char(s.signo * v.monto_principal, 'FM999999990.00')
    FROM valor v
    CROSS JOIN LATERAL (SELECT CASE WHEN v.tipo_valor = 173 THEN -1 ELSE 1 END AS signo) s
    LEFT JOIN LATERAL (SELECT sum(vc.monto) AS monto FROM valor_concepto vc JOIN subtipo_valor_cpto c ON c.id = vc.concepto
      WHERE vc.valor = v.id AND c.concepto = 504) n ON true
    LEFT JOIN LATERAL (SELECT sum(vc.monto) AS monto FROM valor_concepto vc JOIN subtipo_valor_cpto c ON c.id = vc.concepto
      WHERE vc.valor = v.id AND c.concepto = 512) i ON true
   WHERE v.tipo_valor IN (196, 197, 173) AND v.estado NOT IN (36, 71, 72, 84, 105)
     AND EXISTS (SELECT 1 FROM operacion o JOIN operacion_valor ov ON ov.operacion = o.id AND ov.comprobante
       WHERE ov.valor = v.id AND o.nodo_creacion = p_nodo AND (p_operacion IS NULL OR o.id = p_operacion))
     AND (p_desde IS NULL OR v.fecha_emision >= p_desde) AND (p_hasta IS NULL OR v.fecha_emision < p_hasta + 1)
   ORDER BY v.fecha_emision, v.id
$$ LANGUAGE sql STABLE;
-- ================================================================ purchasing: supplier invoices
-- A kind of order is defined per node (TipoPedido is a TipoBasicNodo): the invoice dialog looks up the node's
-- "Droguería".
ALTER TABLE tipo_pedido ADD nodo bigint REFERENCES nodo;
