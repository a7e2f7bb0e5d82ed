/*
 * Defines the traceability actions as named constants, each an anonymous subclass whose execute
 * calls one callback on an IActionTrazabilidadListener. The handler classes return these shared
 * constants from getAction, so each constant is the one instance for its action.
 */
package com.brinovik.ftpos.plugin.trazabilidad.actions;

import com.brinovik.ftpos.commons.actions.Action;

public class ActionTrazabilidad extends Action<IActionTrazabilidadListener> {

	/**
	 * The name is passed to the base class unchanged, and each constant below passes a string
	 * equal to its own field name.
	 */
	public ActionTrazabilidad(final String name) {
		super(name);
	}

	/**
	 * Each constant overrides execute and calls only its matching listener method. Adding an
	 * action therefore needs a new constant, a new interface method and a no-op in
	 * ActionTrazabilidadListener.
	 */
	public static final ActionTrazabilidad OPEN_FILTERS = new ActionTrazabilidad("OPEN_FILTERS") {
		@Override
		public void execute(final IActionTrazabilidadListener listener) {
			listener.onOpenFilters();
		}
	};

	public static final ActionTrazabilidad REINTENTAR = new ActionTrazabilidad("REINTENTAR") {
		@Override
		public void execute(final IActionTrazabilidadListener listener) {
			listener.onReintentarFallidos();
		}
	};

	public static final ActionTrazabilidad TRAZAR_VENTAS_MANUALMENTE = new ActionTrazabilidad("TRAZAR_VENTAS_MANUALMENTE") { //$NON-NLS-1$
        @Override
        public void execute(final IActionTrazabilidadListener listener) {
            listener.onTrazarVentasManualmente();
        }
    };

    public static final ActionTrazabilidad CAMBIAR_UNIDAD_TRAZABLE = new ActionTrazabilidad("CAMBIAR_UNIDAD_TRAZABLE") { //$NON-NLS-1$
        @Override
        public void execute(final IActionTrazabilidadListener listener) {
            listener.onCambiarUnidadTrazable();
        }
    };

    public static final ActionTrazabilidad NUEVA_UNIDAD_TRAZABLE = new ActionTrazabilidad("NUEVA_UNIDAD_TRAZABLE") { //$NON-NLS-1$
        @Override
        public void execute(final IActionTrazabilidadListener listener) {
            listener.onNuevaUnidadTrazable();
        }
    };
}
