package com.brinovik.ftweb.wwks.model;

/**
 * <xs:complexType name="Dialogue.Source.Destination">
 */
public abstract class KeepAlive extends AbstractWWKSDialogue {

}
