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
-- (end of values and their items)

-- ---------------------------------------------------------------- operations, state circuits, prototypes (#20)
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

-- Income-tax withholding by invoice category (rubro): the versions of each category by the date they
-- hold from (minimum not taxed, rate, modelo 1 simple or 2 by scale) and the scale's brackets
-- (monto_hasta -1: no upper limit).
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
  monto_desde numeric(19,4),
  monto_hasta numeric(19,4),
  alicuota numeric(19,4),
  retencion_fija numeric(19,4),
  excedente numeric(19,4)
);
-- (end of operations, state circuits, prototypes)

-- ---------------------------------------------------------------- stock, purchasing, traceability, electronic invoices (#20)
-- (end of stock, purchasing, traceability, electronic invoices)

-- ---------------------------------------------------------------- accounting, agreements, promotions, conditions (#20)
-- (end of accounting, agreements, promotions, conditions)

-- ---------------------------------------------------------------- security, settings, auditing and the rest (#20)
-- (end of security, settings, auditing and the rest)

-- ---------------------------------------------------------------- spool, devices, ECF and PAF-ECF (#20)
-- (end of spool, devices, ECF and PAF-ECF)
