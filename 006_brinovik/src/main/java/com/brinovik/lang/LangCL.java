/*
 * Declares an empty public class with no fields or methods.
 */
package com.brinovik.lang;

public class LangCL {

}
