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
