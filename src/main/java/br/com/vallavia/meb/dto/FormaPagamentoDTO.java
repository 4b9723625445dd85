package br.com.vallavia.meb.dto;

import br.com.vallavia.meb.model.FormaPagamento;

import java.io.Serializable;
import java.util.List;

// Formas de pagamento de prestação de conta de um plano: tipoPlano "S" (convencional) ou "N"
public class FormaPagamentoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tipoPlano;

	private List<FormaPagamento> formas;

	public String getTipoPlano() {
		return tipoPlano;
	}

	public void setTipoPlano(String tipoPlano) {
		this.tipoPlano = tipoPlano;
	}

	public List<FormaPagamento> getFormas() {
		return formas;
	}

	public void setFormas(List<FormaPagamento> formas) {
		this.formas = formas;
	}
}
