/*
 * Decides whether a user has disk serial numbers configured and whether a reported list of disk
 * serials contains any of them. The comparison ignores case and expects each reported serial to be
 * followed by a comma.
 */
package com.brinovik.seguridadHiber.util;

import com.brinovik.seguridadHiber.model.SegUsuario;

public class DiskSerialSecurityHelper {
	
	private boolean isEmpty(String string){
		return string == null || string.isEmpty();
	}
	
	public boolean isUsuarioRequiereSerialDisks(SegUsuario segUsuario){
		// True when at least one of the three serials is non-empty. A user with all three null or
		// empty needs no check.
		return !(isEmpty(segUsuario.getSerialNumber1()) && isEmpty(segUsuario.getSerialNumber2()) && isEmpty(segUsuario.getSerialNumber3()));
	}
	
	public boolean isSerialDiskDelUsuarioOk(SegUsuario segUsuario, String diskSerials){
		
		// A null diskSerials throws a NullPointerException here. Both sides are upper-cased so
		// case never matters.
		String diskSerialsUpperCase = diskSerials.toUpperCase();
		
		if(containsKey(diskSerialsUpperCase, segUsuario.getSerialNumber1()) ||
		   containsKey(diskSerialsUpperCase, segUsuario.getSerialNumber2()) ||
		   containsKey(diskSerialsUpperCase, segUsuario.getSerialNumber3())	
		   ){
			return true;
		}else{			
			return false;
		}
	}
	
	private boolean containsKey(String diskSerials, String serialNumber){
		// A null or empty serial never matches. The trailing comma means "ABC,DEF," matches serial
		// def, but "ABC,DEF" does not, because DEF has no comma after it.
		return !isEmpty(serialNumber) && diskSerials.contains(serialNumber.toUpperCase().concat(","));
	}
	
}
