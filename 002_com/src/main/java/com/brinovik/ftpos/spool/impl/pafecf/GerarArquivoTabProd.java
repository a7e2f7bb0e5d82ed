/*
 * Produces the signed product table ECF/TabProd.txt. gerarArqTabProd loads the session node's
 * products in pages through the product manager. It then builds a P1 header, one P2 line per
 * product and a P9 trailer with the product count, and writes them in that order. Both managers
 * must be set through the setters before the call. The header identity values and each product's
 * price and tax situation are fixed in the code, so only the product id and description vary
 * between P2 lines.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import com.brinovik.common.utils.BigDecimalUtils;
import com.brinovik.ftpos.gestion.producto.modelo.Producto;
import com.brinovik.ftweb.domain.gestion.INodoManager;
import com.brinovik.ftweb.gestion.producto.IProductoManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class GerarArquivoTabProd {

    private IProductoManager prodManager;
	private INodoManager nodoManager;


    public void init() {
        System.out.println(prodManager);
        System.out.println(getNodoManager());
    }

	public boolean gerarArqTabProd() throws Exception {

        // fetches products page by page until a page comes back short
        List<Producto> produtos = new ArrayList<Producto>();
        // The offset passed is the count loaded so far. If full pages hold 500, then 820 products
        // take two fetches: after the first, i = 500 <= 500 continues; after the second, i = 1000
        // > 820 stops. Exactly 1000 products take a third fetch at offset 1000, since 1000 <=
        // 1000.
        for(int i = 0; i <= produtos.size(); i += 500)
        {
            produtos.addAll(getProdManager().findProductoPorNodo(nodoManager.getNodoSesion(), produtos.size()));
        }

        long CNPJ = 99888777000166L;
        String inscricaoEstadual   = "44555666000177";
        String inscricaoMunicipal  = "44555666000177";
        String razaoSocial         = "Razao Social da Farmacia do cliente vai aqui LTDA";

        StringBuilder linhasP1 = new StringBuilder();
        StringBuilder linhasP2 = new StringBuilder();
        StringBuilder linhasP9 = new StringBuilder();

        try {
            // %14d right-aligns the CNPJ with spaces, while P2 uses %014d and pads with zeros; a
            // 14-digit value prints the same either way.
            linhasP1.append(String.format("P1%1$14d%2$-14s%3$-14s%4$-50s\n", CNPJ, inscricaoEstadual, inscricaoMunicipal, razaoSocial));

            for (Producto prod : produtos) {
                // With this fixed to "I", "TS".contains is false, so alicuota is 0 and the
                // product's rate is never read. The ternary reads it only for T or S.
                String situacaoTributaria = "I";
                // When taken, the rate is scaled by 100 and truncated: 18.00 gives 1800, printed
                // by %04d as "1800", and 7.5 gives 750, printed as "0750".
                long alicuota = "TS".contains(situacaoTributaria) ? prod.getNodoPorTipoAlicuotaIva().getAlicuota().multiply(BigDecimalUtils.BD_100).longValue() : 0;
                // Printed with %012d as 000000002750.
                long precio = 2750;
                // Lines end with LF only. A description longer than 50 characters is cut to 50
                // so the fields after it keep their positions.
                linhasP2.append(String.format("P2%1$014d%2$-14s%3$-50.50s%4$-6s%5$-1s%6$-1s%7$-1s%8$04d%9$012d\n", CNPJ, prod.getId(), prod.getDescripcion(), "MG","A", "T", situacaoTributaria, alicuota, precio));
            }

            // %06d zero-pads the count, so 820 products print as 000820.
            linhasP9.append(String.format("P9%1$14d%2$-14s%3$06d\n", CNPJ, inscricaoEstadual, produtos.size()));
        } catch (Exception e) {
            System.out.println(e.getMessage());
            // Returning here leaves any existing TabProd.txt as it was, because the file is opened
            // only below.
            return false;
        }

        File ecfDir = new File("ECF");
        ecfDir.mkdir();

        File tabProdFile = new File(ecfDir, "TabProd.txt");
        PrintWriter pw = new PrintWriter(tabProdFile);
        pw.write(linhasP1.toString());
        pw.write(linhasP2.toString());
        pw.write(linhasP9.toString());
        pw.flush();
        pw.close();

        return UtilMD5.assinarArquivoEAD(tabProdFile);
	}
		
    public IProductoManager getProdManager() {
        return prodManager;
    }

    public void setProdManager(IProductoManager prodManager) {
        this.prodManager = prodManager;
    }

	public INodoManager getNodoManager() {
		return nodoManager;
	}

	public void setNodoManager(INodoManager nodoManager) {
		this.nodoManager = nodoManager;
	}
}
