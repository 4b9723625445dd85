/*
 * Wraps PontoBaseRepository for listing, saving with saveAndFlush and fetching by id, and renders
 * every PontoBase as JavaScript text; both obterMatrizPontosBase and obterPontosBase read the full
 * list through findAll.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PontoBase;
import br.com.vallavia.meb.repository.PontoBaseRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PontoBaseService {

	@Autowired
	private PontoBaseRepository repository;

	public List<PontoBase> listarTodos() {
		return repository.findAll();
	}

	public PontoBase salvar(PontoBase pontoBase) {
		return repository.saveAndFlush(pontoBase);
	}

	public PontoBase buscarPorId(Long id) {
		return repository.findOne(id);
	}

	/**
	 * Produces var locais = [ ... ] without a closing semicolon, one entry per point: escaped
	 * titulo, latitude, longitude, status and then the 1-based position five times, so the second
	 * point ends in 2,2,2,2,2; with no points the result is var locais = [].
	 */
	public String obterMatrizPontosBase() {
		List<PontoBase> pontosBase = repository.findAll();
		
		String locais = "var locais = [";
		int i = 1;
		for (PontoBase pontoBase: pontosBase){
			locais = locais + "['" + escaparJs(pontoBase.getTitulo()) + "'," + pontoBase.getLatitude() + "," + 
								pontoBase.getLongitude() + "," + 
								pontoBase.getStatus() + "," + i + "," + i + "," + i + "," + i + "," + i + "],";
			i++;
		}
		
		// remove a vírgula final, se houver
		if (locais.endsWith(",")) {
			locais = locais.substring(0, locais.length() - 1);
		}
		locais = locais + "]";
		
		return locais;
	}
	
	public List<PontoBase> obterPontosBase(){
		List<PontoBase> pontosBase = repository.findAll();
		return pontosBase;
	}

	private static String escaparJs(Object valor) {
		String texto = String.valueOf(valor);
		StringBuilder sb = new StringBuilder(texto.length());
		for (char c : texto.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == ',' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
}
