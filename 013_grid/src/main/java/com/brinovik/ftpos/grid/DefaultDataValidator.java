/*
 * Abstract DataValidator over Object that leaves validate to subclasses.
 */
package com.brinovik.ftpos.grid;

public abstract class DefaultDataValidator implements DataValidator<Object> {
}
