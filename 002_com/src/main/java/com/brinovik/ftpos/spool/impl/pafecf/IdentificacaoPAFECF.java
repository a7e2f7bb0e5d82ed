/*
 * Loads identification data once from ecf-config/tys-pafecf.xml, keeps it in a single lazily
 * created instance, and formats it as a fixed-width text block. getInstance builds the instance,
 * whose constructor runs init. init parses the file through carregarArquivoParametros and copies
 * each value, read with getChildTagValue, into the fields and the ECFModel. The static
 * getTexto(IdentificacaoPAFECF) reads those getters back and hands each label/value pair to the
 * private getTexto, which drops empty values and pads the others to 48 columns.
 */
package com.brinovik.ftpos.spool.impl.pafecf;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class IdentificacaoPAFECF {

	/**
	 * Set only by getInstance; it stays null if the constructor throws, so a later call parses the
	 * file again.
	 */
	private static IdentificacaoPAFECF instancia;
	private String numLaudo;
	private String razaoSocial;
	private String endereco;
	private String contato;
	private String cnpj;
	private String telefone;
	/**
	 * Filled by init with the text of every serial-ecf element, in document order; getEcfs returns
	 * this same list, so callers share it and can change it.
	 */
	private final List<String> ecfs = new ArrayList<String>();
	/**
	 * Populated through its setters in init; getPafecf returns this same object rather than a
	 * copy.
	 */
	private final ECFModel pafecf = new ECFModel();
	
	private IdentificacaoPAFECF() throws Exception
	{
		init();
	}
	
	private void init() throws Exception
	{
		Document doc = carregarArquivoParametros();
		Element iPaf = doc.getDocumentElement();

		// informações referentes ao produtor do PAF-ECF
		numLaudo = getChildTagValue(iPaf, "num-laudo");
		razaoSocial = getChildTagValue(iPaf, "razao-social");
		endereco = getChildTagValue(iPaf, "endereco");
		contato = getChildTagValue(iPaf, "contato");
		telefone = getChildTagValue(iPaf, "telefone");
		
		cnpj = getChildTagValue(iPaf, "cnpj");
		
		// informações referentes ao PAF-ECF
		Element pafecfNode = (Element) iPaf.getElementsByTagName("paf-ecf").item(0);
		// getChildTagValue searches all descendants, not only direct children. This nome must
		// therefore come before the nome inside mainexec and inside each arquivo in document
		// order, or one of those is read instead.
		pafecf.setNome(getChildTagValue(pafecfNode, "nome"));

		pafecf.setVersao(getChildTagValue(pafecfNode, "versao"));

		Element arquivoPrincipalNode = (Element) pafecfNode.getElementsByTagName("mainexec").item(0);
		pafecf.setNomeArquivoPrincipal(getChildTagValue(arquivoPrincipalNode, "nome"));
		pafecf.setMd5ArquivoPrincipal(getChildTagValue(arquivoPrincipalNode, "md5"));

		pafecf.setVersaoER(getChildTagValue(pafecfNode, "versao-er"));

		Element listaArquivosNode = (Element) pafecfNode.getElementsByTagName("lista-arquivos").item(0);
		NodeList arquivosNodeList = listaArquivosNode.getElementsByTagName("arquivo");
		// Each arquivo adds a name-to-md5 entry to the map returned by getListaArquivos. A missing
		// nome or md5 child passes null as that key or value.
		for (int i = 0; i < arquivosNodeList.getLength(); i++)
		{
			Element arquivoNode = (Element) arquivosNodeList.item(i);
			pafecf.getListaArquivos().put(getChildTagValue(arquivoNode, "nome"), getChildTagValue(arquivoNode, "md5"));
		}


		Element arquivoListaNode = (Element) pafecfNode.getElementsByTagName("lista-autenticado").item(0);
		pafecf.setNomeListaAutenticado(getChildTagValue(arquivoListaNode, "nome"));
		pafecf.setMd5ListaAutenticado(getChildTagValue(arquivoListaNode, "md5"));
		
		Element listaEcfsNode = (Element) iPaf.getElementsByTagName("lista-ecf").item(0);
		NodeList ecfsNodeList = listaEcfsNode.getElementsByTagName("serial-ecf");
		for (int i = 0; i < ecfsNodeList.getLength(); i++)
		{
			Element ecfNode = (Element) ecfsNodeList.item(i);
			// getTextContent joins all text below the element, whereas getChildTagValue reads only
			// the first child node.
			ecfs.add(ecfNode.getTextContent());
		}

	}

	private Document carregarArquivoParametros() throws Exception
	{
		// Relative path, so it resolves against the process working directory.
		File pafecfConfig = new File("ecf-config" + File.separator + "tys-pafecf.xml");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// entidades externas não são resolvidas
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(pafecfConfig);
	}
	
	/**
	 * Returns null when no element named tagName exists anywhere below elem. Returns an empty
	 * string when the first match has no child nodes. Otherwise it returns the value of the first
	 * child only, which is null if that child is an element.
	 */
	private String getChildTagValue(Element elem, String tagName) throws Exception
	{
		NodeList children = elem.getElementsByTagName(tagName);
		if (children == null) return null;

		Element child = (Element) children.item(0);
		if (child == null) return null;
		if (child.getFirstChild() != null)
		{
			return child.getFirstChild().getNodeValue();
		}

		return "";
	}
	
	/**
	 * The first call reads and parses the file; later calls return the cached instance without
	 * rereading it.
	 */
	public static IdentificacaoPAFECF getInstance() throws Exception{
		if ( instancia == null ) 
			instancia = new IdentificacaoPAFECF();
		return instancia;
	}

	public String getNumLaudo() {
		return numLaudo;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public String getEndereco() {
		return endereco;
	}

	public String getContato() {
		return contato;
	}

	public List<String> getEcfs() {
		return ecfs;
	}

	public ECFModel getPafecf() {
		return pafecf;
	}

	public String getCnpj() {
		return cnpj;
	}

	public String getTelefone() {
		return telefone;
	}
	
	
	/**
	 * Builds the report one line per field, and a field whose value is null or empty produces no
	 * line. Section headers pass ": " as their value, so they always appear. Entries of the file
	 * map, and the authenticated-list block, are added only when both name and md5 are non-empty.
	 */
	public static String getTexto(IdentificacaoPAFECF identificacaoPAFECF){
		
		StringBuilder str = new StringBuilder();

		str.append(getTexto("\nN\ufffdmero do Laudo: ",identificacaoPAFECF.getNumLaudo())); 
		str.append(getTexto("\nCNPJ: ",identificacaoPAFECF.getCnpj()));
		str.append(getTexto("\nRaz\ufffdo Social: ",identificacaoPAFECF.getRazaoSocial())); 
		str.append(getTexto("\nEndere\ufffdo: ",identificacaoPAFECF.getEndereco())); 
		str.append(getTexto("\nTelefone: ",identificacaoPAFECF.getTelefone())); 
		str.append(getTexto("\nContato: ",identificacaoPAFECF.getContato())); 

		str.append(getTexto("\nNome Comercial: ",identificacaoPAFECF.getPafecf().getNome())); 
		str.append(getTexto("\nVers\ufffdo: ",identificacaoPAFECF.getPafecf().getVersao())); 
		
		str.append(getTexto("\nPrincipal Arquivo Execut\ufffdvel",": "));
		str.append(getTexto("\n    Nome: ",identificacaoPAFECF.getPafecf().getNomeArquivoPrincipal())); 
		str.append(getTexto("\n    MD5: ",identificacaoPAFECF.getPafecf().getMd5ArquivoPrincipal()));
		
		Map<String,String> outrosArquivos = identificacaoPAFECF.getPafecf().getListaArquivos();
		if ( outrosArquivos !=null && ! outrosArquivos.isEmpty()){
			str.append(getTexto("\n\nOutros Arquivos"," :"));
			Iterator<String> it = outrosArquivos.keySet().iterator();
			while(it.hasNext()){
				String key = it.next();
				String nome = getTexto("\n    Nome: ", key);
				String md5 = getTexto("\n    MD5: ", outrosArquivos.get(key));
				if ( !( nome.isEmpty() || md5.isEmpty() )){
					str.append(nome);
					str.append(md5);
				}
			}
		}
		
		String arquivoListaAutenticadoNome = getTexto("\n    Nome: ", identificacaoPAFECF.getPafecf().getNomeListaAutenticado());
		String arquivoListaAutenticadoMD5 = getTexto("\n    MD5: ", identificacaoPAFECF.getPafecf().getMd5ListaAutenticado());
		if ( !( arquivoListaAutenticadoNome.isEmpty() || arquivoListaAutenticadoMD5.isEmpty() ) ){
			str.append(getTexto("\nArq. com Lista de Arquivos Aut\ufffdnticados",": "));
			str.append(arquivoListaAutenticadoNome); 
			str.append(arquivoListaAutenticadoMD5);
		}
		
		str.append(getTexto("\nVers\ufffdo ER:  ",  identificacaoPAFECF.getPafecf().getVersaoER())); 
		
		str.append(getTexto("\n                 \nECFs cadastrados no sistema",": "));
		if ( identificacaoPAFECF.getEcfs() != null && ! identificacaoPAFECF.getEcfs().isEmpty()){
			for (String serialECF :identificacaoPAFECF.getEcfs()){
				str.append(getTexto("\n    serial: ",serialECF)); 
			}
		}

		return str.toString();

	}
	
	private static String getTexto(String name,String value)
	{
		// Target width in characters; the leading newline inside each label counts toward it.
		int sizeName=48;
		
		
		if ( value ==null || value.isEmpty()){
			return "";
		}
		
		// When the line is too long, the value goes on the next line, right-aligned in 48 columns
		// and never cut.
		if ( (name+value).length() > sizeName ){
			return String.format("%1$s\n%2$"+sizeName+"s", name,value);
		}
		// A negative width left-justifies the value. For the name "\nCNPJ: " (7 chars) and a
		// 14-char value, the width is 7-48 = -41, so the value gets 27 trailing spaces and the
		// result is 48 characters. Because name plus value fits in 48 and value is non-empty, the
		// width here is always at most -1.
		return String.format("%1$s%2$"+(name.length()-sizeName)+"s", name,value);
	}

}
