/*
 * Turns user-supplied paging and ordering options, any of which may be null, into settled values
 * plus the offset and row limit a HQL query needs. The main constructor fills each null through
 * its own coalesce helper, rejects an explicit page below 1, then derives firstResult and
 * maxResults from the settled page and perPage. The shorter constructors delegate to it with
 * "nombre" as fallback order field, and the three-argument one also with ascending order. The
 * static getPaginatedSubList applies the same page arithmetic to a list already in memory.
 */
package com.brinovik.ftweb.domain.manager;

import com.ia.wf.forms.ValidationException;

import java.util.Collections;
import java.util.List;

/**
 * Clase encargada de mantener juntos los case de los limites y restricciones
 * que tienen la paginación y orden por parte del usuario.
 */
public class PaginationConstraints {
    public static final Integer DEFAULT_PER_PAGE = 50;
    public static final Integer DEFAULT_PAGE = 1;
    public static final String DEFAULT_ORDER_FIELD = "nombre";
    public static final Boolean DEFAULT_ASCENDING_ORDER = true;
    public static final String RESULTS_PER_PAGE_DESCRIPTION = "Indica la cantidad de resultados a mostrar por p\u00e1gina. "
            + "Si no se especifica, devuelve hasta 50 resultados.";
    public static final String PAGE_NUMBER_DESCRIPTION = "Indica el n\u00famero de pagina a mostrar. "
            + "Si no se especifica, devuelve la primera.";
    
    private Integer perPage;
    private Integer page;
    private String orderField;
    private Boolean ascendingOrder;
    
    private int firstResult;
    private int maxResults; // Equivalente a perPage pero en formato HQL
    
    public PaginationConstraints(Integer perPage, Integer page, String orderField, 
                                 String orderFieldDefaultValue, Boolean ascendingOrder) throws ValidationException {
        super();
        this.perPage = coalesceDefaultPerPage(perPage);
        this.page = coalesceDefaultPage(page);
        this.orderField = coalesceDefaultOrderField(orderField, orderFieldDefaultValue);
        this.ascendingOrder = coalesceDefaultAscendingOrder(ascendingOrder);
        
        // The check reads the raw argument, so a null page is allowed and becomes 1, while 0 or a
        // negative value is rejected even though coalescing would have kept it.
        if(page != null && page < 1){
            throw new ValidationException("@@invalidPageParameterNegativeValue");
        }
        
        // Offset of the first row on the page: with perPage 50 and page 3, 50 * 2 = 100, so rows
        // 100 to 149 are fetched.
        this.firstResult = this.perPage * (this.page-1);
        this.maxResults = this.perPage;
    }
    
    public PaginationConstraints(Integer perPage, Integer page, String orderField, 
            Boolean ascendingOrder) throws ValidationException {
        this(perPage, page, orderField, "nombre", ascendingOrder);
    }
    
    public PaginationConstraints(Integer perPage, Integer page, String orderField) 
								throws ValidationException {
        this(perPage, page, orderField, "nombre", DEFAULT_ASCENDING_ORDER);
    }
    
    public static <T> List<T> getPaginatedSubList(List<T> list, int page, int perPage) {
        int totalResults = list.size();
        int fromIndex = (page-1)*perPage;
        // Clamps the end to the list size: 120 items, page 3, perPage 50 gives fromIndex 100 and
        // toIndex min(150, 120) = 120, a last page of 20.
        int toIndex = Math.min(fromIndex + perPage, totalResults);
        
        // A page past the end (fromIndex >= size) or below 1 (negative fromIndex) yields an empty
        // list instead of an exception from subList.
        if ((fromIndex < totalResults) && (fromIndex >= 0) ) {
            // subList returns a view backed by the caller's list, so later changes to either show
            // through.
            return list.subList(fromIndex, toIndex);
        }

        return Collections.emptyList();
    }
    
	public Integer getPerPage() { return perPage; }
	protected void setPerPage(Integer perPage) { this.perPage = perPage; }
	
	public Integer getPage() { return page; }
	protected void setPage(Integer page) { this.page = page; }
	
	public String getOrderField() { return orderField; }
	protected void setOrderField(String orderField) { this.orderField = orderField; }
	
	public Boolean getAscendingOrder() { return ascendingOrder; }
	protected void setAscendingOrder(Boolean ascendingOrder) { this.ascendingOrder = ascendingOrder; }
	
	public int getFirstResult() { return firstResult; }
	protected void setFirstResult(int firstResult) { this.firstResult = firstResult; }
	
	public int getMaxResults() { return maxResults; }
	protected void setMaxResults(int maxResults) { this.maxResults = maxResults; }
	
    
    private Integer coalesceDefaultPerPage(Integer perPage) {
        if(perPage == null){
            perPage = DEFAULT_PER_PAGE;
        }
        return perPage;
    }
    
    private Integer coalesceDefaultPage(Integer page) {
        if(page == null){
            page = DEFAULT_PAGE;
        }
        return page;
    }
    
    /**
     * An explicit orderField wins; otherwise the caller's default is used, and only if that is
     * also null the class default.
     */
    private String coalesceDefaultOrderField(String orderField, String defaultOrderFieldName) {
        if(orderField == null){
            if(defaultOrderFieldName != null){
                orderField = defaultOrderFieldName;
            }else{
                orderField = DEFAULT_ORDER_FIELD;
            }                
        }
        return orderField;
    }
    
    private Boolean coalesceDefaultAscendingOrder(Boolean ascendingOrder) {
        if(ascendingOrder == null){
            ascendingOrder = DEFAULT_ASCENDING_ORDER;
        }
        return ascendingOrder;
    }
}
