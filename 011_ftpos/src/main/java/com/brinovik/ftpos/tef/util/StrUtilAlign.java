/*
 * Selects how StrUtil.align pads text: after, both sides, or before.
 */
package com.brinovik.ftpos.tef.util;

public enum StrUtilAlign {
	LEFT, CENTER, RIGHT;
}
