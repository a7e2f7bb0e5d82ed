/*
 * Holds the data of one electronic invoice as a mutable bean: identification, dates, issuing and
 * receiving parties, freight, totals, product and billing lists, notes and status. Callers fill it
 * through the setters and read it back through the getters. No method validates, copies or derives
 * any value. Equality and hashing cover every field except status, comparing nested objects
 * through their own equals and both arrays by content. The class is Serializable with a fixed
 * version number.
 */
package com.brinovik.ftpos.nfe;

import com.brinovik.ftpos.nfe.enums.StatusNFe;
import com.brinovik.ftpos.nfe.pessoa.NFePessoa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class NFe implements Serializable
{
    /**
     * An explicit value keeps the serialization version stable across recompiles, so it has to be
     * changed by hand when the field layout becomes incompatible.
     */
    private static final long serialVersionUID = 1L;
    
    private String chave;
    private long numero;
    private int serie;
    private NFeTipo tipo;
    private byte[] logotipo;
    private String descricaoDaNatureza;
    private Calendar dataDeEmissao;
    private Calendar dataDaSaida;
    /**
     * equals compares the whole Calendar, including date, time zone and calendar settings, so two
     * values showing the same clock time on different days or in different zones are unequal.
     */
    private Calendar horaDaSaida;
    private NFePessoa emitente;
    private NFePessoa destinatario;
    private NFeFrete frete;
    private NFeTotalizadores totalizadores;
    /**
     * Starts as an empty list so items can be added through getProdutos() right after
     * construction. setProdutos swaps in the given reference, which may be null. faturas works the
     * same way.
     */
    private List<NFeProduto> produtos = new ArrayList<NFeProduto>();
    private List<NFeFatura> faturas = new ArrayList<NFeFatura>();
    private String observacoes;
    /**
     * Hashed and compared by content through Arrays, so separate arrays holding equal strings in
     * the same order make two notes equal.
     */
    private String[] obsCorpoDaNota;
    /**
     * Left out of equals and hashCode, so changing the status never changes an instance's equality
     * or its hash.
     */
    private StatusNFe status;
    
    private void init()
    {
    
    }

    public String getChave()
    {
        return chave;
    }

    public void setChave(String chave)
    {
        this.chave = chave;
    }

    public long getNumero()
    {
        return numero;
    }

    public void setNumero(long numero)
    {
        this.numero = numero;
    }

    public int getSerie()
    {
        return serie;
    }

    public void setSerie(int serie)
    {
        this.serie = serie;
    }

    public NFeTipo getTipo()
    {
        return tipo;
    }

    public void setTipo(NFeTipo tipo)
    {
        this.tipo = tipo;
    }

    public byte[] getLogotipo()
    {
        return logotipo;
    }

    public void setLogotipo(byte[] logotipo)
    {
        this.logotipo = logotipo;
    }

    public String getDescricaoDaNatureza()
    {
        return descricaoDaNatureza;
    }

    public void setDescricaoDaNatureza(String descricaoDaNatureza)
    {
        this.descricaoDaNatureza = descricaoDaNatureza;
    }

    public Calendar getDataDeEmissao()
    {
        return dataDeEmissao;
    }

    public void setDataDeEmissao(Calendar dataDeEmissao)
    {
        this.dataDeEmissao = dataDeEmissao;
    }

    public Calendar getDataDaSaida()
    {
        return dataDaSaida;
    }

    public void setDataDaSaida(Calendar dataDaSaida)
    {
        this.dataDaSaida = dataDaSaida;
    }

    public Calendar getHoraDaSaida()
    {
        return horaDaSaida;
    }

    public void setHoraDaSaida(Calendar horaDaSaida)
    {
        this.horaDaSaida = horaDaSaida;
    }

    public NFePessoa getEmitente()
    {
        return emitente;
    }

    public void setEmitente(NFePessoa emitente)
    {
        this.emitente = emitente;
    }

    public NFePessoa getDestinatario()
    {
        return destinatario;
    }

    public void setDestinatario(NFePessoa destinatario)
    {
        this.destinatario = destinatario;
    }

    public NFeFrete getFrete()
    {
        return frete;
    }

    public void setFrete(NFeFrete frete)
    {
        this.frete = frete;
    }

    public NFeTotalizadores getTotalizadores()
    {
        return totalizadores;
    }

    public void setTotalizadores(NFeTotalizadores totalizadores)
    {
        this.totalizadores = totalizadores;
    }

    /**
     * Returns the live list, not a copy: changes made through it alter this object and therefore
     * its hashCode.
     */
    public List<NFeProduto> getProdutos()
    {
        return produtos;
    }

    public void setProdutos(List<NFeProduto> produtos)
    {
        this.produtos = produtos;
    }

    public List<NFeFatura> getFaturas()
    {
        return faturas;
    }

    public void setFaturas(List<NFeFatura> faturas)
    {
        this.faturas = faturas;
    }

    public String getObservacoes()
    {
        return observacoes;
    }

    public void setObservacoes(String observacoes)
    {
        this.observacoes = observacoes;
    }

    public String[] getObsCorpoDaNota()
    {
        return obsCorpoDaNota;
    }

    public void setObsCorpoDaNota(String[] obsCorpoDaNota)
    {
        this.obsCorpoDaNota = obsCorpoDaNota;
    }

    @Override
    public int hashCode()
    {
        // Combines every field except status, in alphabetical order, with the multiply-by-31
        // scheme, where a null field adds 0. All these fields are mutable, so changing one after
        // the object is stored in a hash-based collection leaves it in the wrong bucket.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((chave == null) ? 0 : chave.hashCode());
        result = prime * result + ((dataDaSaida == null) ? 0 : dataDaSaida.hashCode());
        result = prime * result + ((dataDeEmissao == null) ? 0 : dataDeEmissao.hashCode());
        result = prime * result + ((descricaoDaNatureza == null) ? 0 : descricaoDaNatureza.hashCode());
        result = prime * result + ((destinatario == null) ? 0 : destinatario.hashCode());
        result = prime * result + ((emitente == null) ? 0 : emitente.hashCode());
        result = prime * result + ((faturas == null) ? 0 : faturas.hashCode());
        result = prime * result + ((frete == null) ? 0 : frete.hashCode());
        result = prime * result + ((horaDaSaida == null) ? 0 : horaDaSaida.hashCode());
        result = prime * result + Arrays.hashCode(logotipo);
        // Folds the 64-bit number into 32 bits by XOR of its high and low halves. For example,
        // numero 4294967301 has high half 1 and low half 5, giving 1 ^ 5 = 4.
        result = prime * result + (int) (numero ^ (numero >>> 32));
        result = prime * result + Arrays.hashCode(obsCorpoDaNota);
        result = prime * result + ((observacoes == null) ? 0 : observacoes.hashCode());
        result = prime * result + ((produtos == null) ? 0 : produtos.hashCode());
        result = prime * result + serie;
        result = prime * result + ((tipo == null) ? 0 : tipo.hashCode());
        result = prime * result + ((totalizadores == null) ? 0 : totalizadores.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Requires the exact same runtime class, so a subclass instance never equals an NFe. After
        // that, each field is checked in the same order as hashCode and the first difference
        // returns false.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NFe other = (NFe) obj;
        // Null on both sides lets this field pass, while null on only one side returns false; the
        // same pattern repeats for each object field below.
        if (chave == null)
        {
            if (other.chave != null)
                return false;
        }
        else if (!chave.equals(other.chave))
            return false;
        if (dataDaSaida == null)
        {
            if (other.dataDaSaida != null)
                return false;
        }
        else if (!dataDaSaida.equals(other.dataDaSaida))
            return false;
        if (dataDeEmissao == null)
        {
            if (other.dataDeEmissao != null)
                return false;
        }
        else if (!dataDeEmissao.equals(other.dataDeEmissao))
            return false;
        if (descricaoDaNatureza == null)
        {
            if (other.descricaoDaNatureza != null)
                return false;
        }
        else if (!descricaoDaNatureza.equals(other.descricaoDaNatureza))
            return false;
        if (destinatario == null)
        {
            if (other.destinatario != null)
                return false;
        }
        else if (!destinatario.equals(other.destinatario))
            return false;
        if (emitente == null)
        {
            if (other.emitente != null)
                return false;
        }
        else if (!emitente.equals(other.emitente))
            return false;
        if (faturas == null)
        {
            if (other.faturas != null)
                return false;
        }
        else if (!faturas.equals(other.faturas))
            return false;
        if (frete == null)
        {
            if (other.frete != null)
                return false;
        }
        else if (!frete.equals(other.frete))
            return false;
        if (horaDaSaida == null)
        {
            if (other.horaDaSaida != null)
                return false;
        }
        else if (!horaDaSaida.equals(other.horaDaSaida))
            return false;
        // Arrays.equals compares byte contents and treats two null arrays as equal, which matches
        // Arrays.hashCode giving 0 for null.
        if (!Arrays.equals(logotipo, other.logotipo))
            return false;
        if (numero != other.numero)
            return false;
        if (!Arrays.equals(obsCorpoDaNota, other.obsCorpoDaNota))
            return false;
        if (observacoes == null)
        {
            if (other.observacoes != null)
                return false;
        }
        else if (!observacoes.equals(other.observacoes))
            return false;
        if (produtos == null)
        {
            if (other.produtos != null)
                return false;
        }
        else if (!produtos.equals(other.produtos))
            return false;
        if (serie != other.serie)
            return false;
        // Enum constants are singletons, so identity comparison suffices and needs no null guard.
        if (tipo != other.tipo)
            return false;
        if (totalizadores == null)
        {
            if (other.totalizadores != null)
                return false;
        }
        else if (!totalizadores.equals(other.totalizadores))
            return false;
        return true;
    }

    public StatusNFe getStatus()
    {
        return status;
    }

    public void setStatus(StatusNFe status)
    {
        this.status = status;
    }
}
