package com.brinovik.ftpos.entidad.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Value Object que representa el query parameter para paginar entidades.
 */
public final class EntitySearchCriteria {

  private final String filterText;
  private final List<Long> statusIds;
  private final Long entityTypeId;
  private final List<Long> nodeIds;
  private final List<String> codes;

  /**
   * Copies every list, so later changes to the caller's lists do not reach this object.
   * entityTypeId and nodeIds are required and throw NullPointerException when null, but an empty
   * nodeIds list is accepted.
   */
  public EntitySearchCriteria(
      String filterText,
      List<Long> statusIds,
      Long entityTypeId,
      List<Long> nodeIds,
      List<String> codes) {

    // A blank filter becomes null. A non-blank filter is kept exactly as given, without trimming.
    this.filterText = (filterText == null || filterText.trim().isEmpty()) ? null : filterText;
    this.statusIds = statusIds != null ? unmodifiableCopy(statusIds) : Collections.emptyList();
    this.entityTypeId = Objects.requireNonNull(entityTypeId, "entityTypeId");
    this.nodeIds = unmodifiableCopy(Objects.requireNonNull(nodeIds, "nodeIds"));
    // A null codes list means no code filter. A null or blank code inside the list throws
    // IllegalArgumentException.
    this.codes = codes != null ? normalizeCodes(codes) : Collections.emptyList();
  }

  // ------------------------- Internal helpers -------------------------

  private static List<String> normalizeCodes(List<String> codes) {
    // distinct runs after normalizing and keeps the first-seen order, e.g. [" ab", "AB"] gives
    // ["AB"].
    return Collections.unmodifiableList(
        codes.stream()
            .map(EntitySearchCriteria::normalizeCode)
            .distinct()
            .collect(Collectors.toList()));
  }

  private static String normalizeCode(String code) {
    if (code == null || code.trim().isEmpty()) {
      throw new IllegalArgumentException("Los códigos de entidad no pueden ser nulos ni vacíos.");
    }
    // Locale.ROOT keeps the uppercasing independent of the JVM's default locale.
    return code.trim().toUpperCase(Locale.ROOT);
  }

  private static <T> List<T> unmodifiableCopy(List<T> values) {
    return Collections.unmodifiableList(new ArrayList<>(values));
  }

  // ------------------------- Getters -------------------------

  /**
   * @return un valor con el texto sobre el cual aplicar el query de búsqueda, o {@code null} si no
   * se indicó un filtro textual.
   */
  public String getFilterText() {
    return filterText;
  }

  public boolean hasFilterText() {
    return filterText != null;
  }

  /**
   * @return una lista con los IDs de {@link EntidadEstado} por los cuales filtrar. Si la lista está
   * vacía, no se aplica filtro de estado.
   */
  public List<Long> getStatusIds() {
    return statusIds;
  }

  public boolean hasStatusIds() {
    return !statusIds.isEmpty();
  }

  /**
   * @return el ID del tipo de entidad ({@link TipoEntidad}).
   */
  public Long getEntityTypeId() {
    return entityTypeId;
  }

  /**
   * @return una lista con los IDs de los {@link Nodo} de la jerarquía del logueado. Estos nodos se
   * utilizan para resolver a qué unidades de negocio tiene alcance el usuario. Si una entidad
   * <b>no</b> posee ninguna relación con estos nodos, no debe estar visible para el usuario
   * logueado.
   */
  public List<Long> getNodeIds() {
    return nodeIds;
  }

  /**
   * @return una lista con los códigos de las entidades por los cuales filtrar. Si la lista está
   * vacía, no se aplica filtro por código.
   */
  public List<String> getCodes() {
    return codes;
  }

  public boolean hasCodes() {
    return !codes.isEmpty();
  }
}
