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

-- ---------------------------------------------------------------- entities, customers, insurers, addresses, branches (#20)
-- (end of entities, customers, insurers, addresses, branches)

-- ---------------------------------------------------------------- values and their items (#20)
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
