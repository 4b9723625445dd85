/*
 * Holds one row of a service-order listing in flat form. The row carries identifiers, a date,
 * client names and addresses for apanha and entrega, the pagador, a status code and text, the
 * payment plan, the fretista name and scheduling flags. It also records whether the row is an
 * osMae, which idOsMae it points to, and how many filha orders it counts. All values are set and
 * read through plain accessors, and nothing is computed, checked or kept consistent here. A caller
 * that fills one related field must therefore fill its partner as well.
 */
package br.com.vallavia.meb.model.os;

import java.time.LocalDate;

import org.springframework.format.annotation.DateTimeFormat;

public class ListaOrdemServicoMaeDto {
    /**
     * oid, codigoOsGerada and numeroOs are three independent identifiers; none is derived from
     * another.
     */
    private Long oid;
    private Long codigoOsGerada;
    private Long numeroOs;
    /**
     * Spring binds day/month/year text into data. dataHoraAgendamento, being a String, gets no
     * such conversion.
     */
    @DateTimeFormat(pattern="dd/MM/yyyy")
    private LocalDate data;	
    private String nomeClienteEntrega;
    private String nomeClienteApanha;
    private String nomeClientePagador;
    private String itemApanha;
    private String logradouroClienteApanha;
    private String logradouroClienteEntrega;
    /**
     * total is text, so it arrives already formatted and no arithmetic can be done on it here.
     */
    private String total;
    /**
     * situacao holds the status code and descricaoSituacao holds its text; changing one does not
     * update the other.
     */
    private Long situacao;
    /**
     * idOsMae is a boxed Long that stays null when unset, separate from the osMae flag; the class
     * does not require the two to agree.
     */
    private Long idOsMae;
    private String descricaoSituacao;
    /**
     * osMae, qtdOsFilha, tipoPlanoPagamento, agendada and agendamentoAtrasado are primitives, so
     * an unset row reads false or 0 rather than null.
     */
    private boolean osMae;
    private int qtdOsFilha;
    /**
     * pa, paApanha and paRetorno are three separate values with no fallback among them.
     */
    private String pa;
    private String paApanha;
    private String paRetorno;
    private String planoPagamento;
    private String nomeFretista;
    /**
     * The Completo name and address fields sit beside the shorter nomeCliente and logradouro
     * fields. Each pair is set separately, and nothing derives one field from the other.
     */
    private String nomeClienteApanhaCompleto;
    private String nomeClienteEntregaCompleto;
    private String enderecoClienteApanhaCompleto;
    private String enderecoClienteEntregaCompleto;
    private String descricaoFormaPagamento;
    /**
     * tipoPlanoPagamento is an int kept beside the planoPagamento and descricaoFormaPagamento
     * text, and the three are not synchronized.
     */
    private int tipoPlanoPagamento;
    /**
     * dataHoraAgendamento is free text, so sorting or comparing rows by it compares strings, not
     * points in time.
     */
    private String dataHoraAgendamento;
    private boolean agendada;
	/**
	 * agendamentoAtrasado is stored independently of agendada, so a row can report a late schedule
	 * even when agendada is false. Callers must set both flags.
	 */
	private boolean agendamentoAtrasado;
    
	public boolean isAgendamentoAtrasado() {
		return agendamentoAtrasado;
	}
	public void setAgendamentoAtrasado(boolean agendamentoAtrasado) {
		this.agendamentoAtrasado = agendamentoAtrasado;
	}
	
    
    public String getDataHoraAgendamento() {
		return dataHoraAgendamento;
	}
	public void setDataHoraAgendamento(String dataHoraAgendamento) {
		this.dataHoraAgendamento = dataHoraAgendamento;
	}
	
	public boolean isAgendada() {
		return agendada;
	}
	public void setAgendada(boolean agendada) {
		this.agendada = agendada;
	}
	public Long getOid() {
        return oid;
    }
    public void setOid(Long oid) {
        this.oid = oid;
    }
    public Long getCodigoOsGerada() {
		return codigoOsGerada;
	}

	public void setCodigoOsGerada(Long codigoOsGerada) {
		this.codigoOsGerada = codigoOsGerada;
	}
	public Long getNumeroOs() {
        return numeroOs;
    }
    public void setNumeroOs(Long numeroOs) {
        this.numeroOs = numeroOs;
    }
    public LocalDate getData() {
        return data;
    }
    public void setData(LocalDate data) {
        this.data = data;
    }
    public String getNomeClienteEntrega() {
        return nomeClienteEntrega;
    }
    public void setNomeClienteEntrega(String nomeClienteEntrega) {
        this.nomeClienteEntrega = nomeClienteEntrega;
    }
    public String getNomeClienteApanha() {
        return nomeClienteApanha;
    }
    public void setNomeClienteApanha(String nomeClienteApanha) {
        this.nomeClienteApanha = nomeClienteApanha;
    }
    public String getItemApanha() {
        return itemApanha;
    }
    public void setItemApanha(String itemApanha) {
        this.itemApanha = itemApanha;
    }
    public String getLogradouroClienteApanha() {
        return logradouroClienteApanha;
    }
    public void setLogradouroClienteApanha(String logradouroClienteApanha) {
        this.logradouroClienteApanha = logradouroClienteApanha;
    }
    public String getLogradouroClienteEntrega() {
        return logradouroClienteEntrega;
    }
    public void setLogradouroClienteEntrega(String logradouroClienteEntrega) {
        this.logradouroClienteEntrega = logradouroClienteEntrega;
    }
    public String getTotal() {
        return total;
    }
    public void setTotal(String total) {
        this.total = total;
    }
    public Long getSituacao() {
        return situacao;
    }
    public void setSituacao(Long situacao) {
        this.situacao = situacao;
    }
    public Long getIdOsMae() {
        return idOsMae;
    }
    public void setIdOsMae(Long idOsMae) {
        this.idOsMae = idOsMae;
    }
    public String getDescricaoSituacao() {
        return descricaoSituacao;
    }
    public void setDescricaoSituacao(String descricaoSituacao) {
        this.descricaoSituacao = descricaoSituacao;
    }
    public boolean isOsMae() {
        return osMae;
    }
    public void setOsMae(boolean osMae) {
        this.osMae = osMae;
    }
    public int getQtdOsFilha() {
        return qtdOsFilha;
    }
    public void setQtdOsFilha(int qtdOsFilha) {
        this.qtdOsFilha = qtdOsFilha;
    }
    
    public String getPa() {
		return pa;
	}
	public void setPa(String pa) {
		this.pa = pa;
	}
	public String getPaApanha() {
		return paApanha;
	}
	public void setPaApanha(String paApanha) {
		this.paApanha = paApanha;
	}
	public String getPaRetorno() {
		return paRetorno;
	}
	public void setPaRetorno(String paRetorno) {
		this.paRetorno = paRetorno;
	}
	public String getPlanoPagamento() {
		return planoPagamento;
	}
	public void setPlanoPagamento(String planoPagamento) {
		this.planoPagamento = planoPagamento;
	}
	public String getNomeClientePagador() {
		return nomeClientePagador;
	}
	public void setNomeClientePagador(String nomeClientePagador) {
		this.nomeClientePagador = nomeClientePagador;
	}
	
	public void setNomeFretista(String nomeFretista) {
	    this.nomeFretista = nomeFretista;
	}
	public String getNomeFretista() {
	    return nomeFretista;
	}
	public void setNomeClienteApanhaCompleto(String nomeClienteApanhaCompleto) {
	    this.nomeClienteApanhaCompleto = nomeClienteApanhaCompleto;
	}
	public String getNomeClienteApanhaCompleto() {
	    return nomeClienteApanhaCompleto;
	}
	public void setNomeClienteEntregaCompleto(String nomeClienteEntregaCompleto) {
	    this.nomeClienteEntregaCompleto = nomeClienteEntregaCompleto;
	}
	public String getNomeClienteEntregaCompleto() {
	    return nomeClienteEntregaCompleto;
	}
	public void setEnderecoClienteApanhaCompleto(String enderecoClienteApanhaCompleto) {
	    this.enderecoClienteApanhaCompleto = enderecoClienteApanhaCompleto;
	}
	public String getEnderecoClienteApanhaCompleto() {
	    return enderecoClienteApanhaCompleto;
	}
	public void setEnderecoClienteEntregaCompleto(String enderecoClienteEntregaCompleto) {
	    this.enderecoClienteEntregaCompleto = enderecoClienteEntregaCompleto;
	}
	public String getEnderecoClienteEntregaCompleto() {
	    return enderecoClienteEntregaCompleto;
	}
	public void setDescricaoFormaPagamento(String descricaoFormaPagamento) {
	    this.descricaoFormaPagamento = descricaoFormaPagamento;
	}
	public String getDescricaoFormaPagamento() {
	    return descricaoFormaPagamento;
	}
	public int getTipoPlanoPagamento() {
		return tipoPlanoPagamento;
	}
	public void setTipoPlanoPagamento(int tipoPlanoPagamento) {
		this.tipoPlanoPagamento = tipoPlanoPagamento;
	}
    
    
	
}
