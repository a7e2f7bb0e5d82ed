package com.brinovik.ftpos.plugin.tef.util;

public class SequencialLocalTEF {
	private static final LocalSequentialUtil seq = new LocalSequentialFactory().create("Lib", "TefLocalId");
	
	/**
	 * Retorna o proximo número dentro de 1-999.999.999, podendo ter erro ao gravar no registro do Windows.
	 */
	public static Long proximoID() throws Exception {
		
		if(!seq.exists()) {
			// Seeding with 0 makes the first nextId return 1.
			seq.initId(0);
		}
		
		long ret = seq.nextId();
		
		// Wraps after 999999999: nextId yields 1000000000, which is replaced by 1 and stored, so
		// the next call returns 2.
		if(ret > 999999999) {
			ret = 1;
			seq.initId(ret);
		}
		
		return ret;
	}
}
