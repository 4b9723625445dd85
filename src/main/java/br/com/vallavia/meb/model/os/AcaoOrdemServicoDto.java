/*
 * Carries one action on a service order as flat values: the fretista, creation time, action type,
 * and the items and observations for the apanha, entrega and retorno legs. It also carries two
 * identifiers, codigoOsGerada and idOsGerada. Every text field, dates included, is a String, so
 * formatting and parsing happen wherever the object is filled or read. The class only stores
 * values and does not implement Serializable.
 */
package br.com.vallavia.meb.model.os;

public class AcaoOrdemServicoDto {
    /**
     * idAcao and the two OsGerada identifiers are the only numeric fields; all three are boxed
     * Longs and stay null until set.
     */
    private Long idAcao;
    private String fretista;
    /**
     * criadaEm and dataOcorrencia are plain text, so any date layout is accepted, and nothing here
     * compares or orders them.
     */
    private String criadaEm;
    /**
     * The three item fields follow the apanha, entrega and retorno legs. Each is set on its own,
     * and nothing requires one leg to be present because another is.
     */
    private String itemApanha;
    private String itemEntrega;
    private String itemRetorno;
    private String observacao;
    private String tipoAcao;
    private String objetoApp;

    /**
     * pessoaApanha and pessoaApanhaApp are separate values with no fallback between them. A reader
     * who wants one when the other is empty must choose it explicitly.
     */
    private String pessoaApanha;
	private String pessoaApanhaApp;
    private String observacaoApanha;

    private String observacaoEntrega;
    private String pessoaEntrega;

    /**
     * retornarPara and observacaoRetorno are grouped with itemRetorno but are set independently,
     * and the class does not require them together.
     */
    private String retornarPara;
    private String observacaoRetorno;
    private String dataOcorrencia;
    /**
     * pa is a single free-text value with its own accessors, unrelated in code to any other field.
     */
    private String pa;

    /**
     * codigoOsGerada and idOsGerada are distinct values with distinct setters. Set each one
     * explicitly, since neither is derived from the other.
     */
    private Long codigoOsGerada;
	private Long idOsGerada;

	public String getFretista() {
		return fretista;
	}

	public void setFretista(String fretista) {
		this.fretista = fretista;
	}

	public String getCriadaEm() {
		return criadaEm;
	}

	public void setCriadaEm(String criadaEm) {
		this.criadaEm = criadaEm;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getTipoAcao() {
		return tipoAcao;
	}

	public void setTipoAcao(String tipoAcao) {
		this.tipoAcao = tipoAcao;
	}

	public String getObjetoApp() {
		return objetoApp;
	}

	public void setObjetoApp(String objetoApp) {
		this.objetoApp = objetoApp;
	}

	public String getPessoaApanha() {
		return pessoaApanha;
	}

	public void setPessoaApanha(String pessoaApanha) {
		this.pessoaApanha = pessoaApanha;
	}

	public String getPessoaApanhaApp() {
		return pessoaApanhaApp;
	}

	public void setPessoaApanhaApp(String pessoaApanhaApp) {
		this.pessoaApanhaApp = pessoaApanhaApp;
	}

	public Long getIdAcao() {
		return idAcao;
	}

	public void setIdAcao(Long idAcao) {
		this.idAcao = idAcao;
	}

	public String getObservacaoApanha() {
		return observacaoApanha;
	}

	public void setObservacaoApanha(String observacaoApanha) {
		this.observacaoApanha = observacaoApanha;
	}

	public String getObservacaoEntrega() {
		return observacaoEntrega;
	}

	public void setObservacaoEntrega(String observacaoEntrega) {
		this.observacaoEntrega = observacaoEntrega;
	}

	public String getPessoaEntrega() {
		return pessoaEntrega;
	}

	public void setPessoaEntrega(String pessoaEntrega) {
		this.pessoaEntrega = pessoaEntrega;
	}

	public String getRetornarPara() {
		return retornarPara;
	}

	public void setRetornarPara(String retornarPara) {
		this.retornarPara = retornarPara;
	}

	public String getObservacaoRetorno() {
		return observacaoRetorno;
	}

	public void setObservacaoRetorno(String observacaoRetorno) {
		this.observacaoRetorno = observacaoRetorno;
	}

	public String getDataOcorrencia() {
		return dataOcorrencia;
	}

	public void setDataOcorrencia(String dataOcorrencia) {
		this.dataOcorrencia = dataOcorrencia;
	}

	public String getItemApanha() {
		return itemApanha;
	}

	public void setItemApanha(String itemApanha) {
		this.itemApanha = itemApanha;
	}

	public String getItemEntrega() {
		return itemEntrega;
	}

	public void setItemEntrega(String itemEntrega) {
		this.itemEntrega = itemEntrega;
	}

	public String getItemRetorno() {
		return itemRetorno;
	}

	public void setItemRetorno(String itemRetorno) {
		this.itemRetorno = itemRetorno;
	}

	public String getPa() {
		return pa;
	}

	
	public void setPa(String pa) {
		this.pa = pa;
	}

	public Long getCodigoOsGerada() {
		return codigoOsGerada;
	}

	public void setCodigoOsGerada(Long codigoOsGerada) {
		this.codigoOsGerada = codigoOsGerada;
	}

	public Long getIdOsGerada() {
		return idOsGerada;
	}

	public void setIdOsGerada(Long idOsGerada) {
		this.idOsGerada = idOsGerada;
	}

}
