/*
 * Abstract IButtonClick over Object that adds no members of its own.
 */
package com.brinovik.ftpos.grid;

public abstract class ClickNull implements IButtonClick<Object> {
}
