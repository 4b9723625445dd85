/*
 * Request body with three string fields. AcaoEspera stores the fretista and the order number as
 * Long, so fretista and os must be converted from text before a wait can be saved.
 */
package br.com.vallavia.meb.os;

import java.io.Serializable;

// Corpo JSON de /os/espera/inicio, enviado pelo aplicativo
public class EsperaDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fretista;
	private String os;
	private String motivo;

	public String getFretista() {
		return fretista;
	}

	public void setFretista(String fretista) {
		this.fretista = fretista;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}
}
