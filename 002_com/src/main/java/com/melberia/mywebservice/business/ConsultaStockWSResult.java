package com.melberia.mywebservice.business;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Reply type of an ANMAT query that only the sample client calls; it maps no elements because no
 * caller reads any.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "consultaStockWSResult")
public class ConsultaStockWSResult {

}
