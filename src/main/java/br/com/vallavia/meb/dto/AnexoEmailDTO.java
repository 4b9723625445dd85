/*
 * Holds one attachment as raw bytes together with its extension and name. The getters and setters
 * store and return the same array reference without copying it.
 */
package br.com.vallavia.meb.dto;

public class AnexoEmailDTO {
	private byte[] anexo;
	private String extensaoAnexo;
	private String nomeAnexo;
	
	public byte[] getAnexo() {
		return anexo;
	}
	public void setAnexo(byte[] anexo) {
		this.anexo = anexo;
	}
	public String getExtensaoAnexo() {
		return extensaoAnexo;
	}
	public void setExtensaoAnexo(String extensaoAnexo) {
		this.extensaoAnexo = extensaoAnexo;
	}
	public String getNomeAnexo() {
		return nomeAnexo;
	}
	public void setNomeAnexo(String nomeAnexo) {
		this.nomeAnexo = nomeAnexo;
	}
}
