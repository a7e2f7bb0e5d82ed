/*
 * Declares five getters, each returning one service endpoint address as a String.
 */
package com.brinovik.ftpos.nfe;

public interface NFeURLs
{
    public String getUrlStatus();
    public String getUrlRetRecepcao();
    public String getUrlRecepcao();
    public String getUrlInutilizacao();
    public String getUrlConsultaNFe();
}
