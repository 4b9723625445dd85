/*
 * Implements PontoLogisticoService mostly by delegating to PontoLogisticoRepository. salvar picks
 * update or insert from the oid, and obterPosicaoTodosPorRota renders the points of a rota as a
 * JavaScript pontoslog array, using listarTodos for its data.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.EntidadeJuridica;
import br.com.vallavia.meb.model.PontoLogistico;
import br.com.vallavia.meb.repository.PontoLogisticoRepository;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PontoLogisticoServiceImpl implements PontoLogisticoService {

	@Autowired
	private PontoLogisticoRepository repository;

	@Override
	public List<PontoLogistico> listarTodos(Long executora, Optional<Long> rota, Optional<Long> subrota, Optional<Long> cliente) {
		return repository.listarTodos(executora, rota, subrota, cliente);
	}

	@Override
	public PontoLogistico buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public boolean deletar(Long id) {
		return repository.deletar(id);
	}
	
	@Override
	public
	List<PontoLogistico> obterPlanoPorRota(Long executora, Optional<Long> rota) {
		
		return repository.listarPlanoPorRota(executora, rota);
	}

	@Override
	public String obterPosicaoTodosPorRota(Long executora, Optional<Long> rota) {
		// Entries take the form ['titulo',lat,long,1,1, 'cliente','fretista', 'nome',i]; if
		// listarTodos throws, the result is var pontoslog = [];.
		String posicoes = "var pontoslog = [";
		// Subrota and cliente are passed as Optional.of(0L), not Optional.empty().
		Optional<Long> subrota = Optional.of(0l);
		Optional<Long> cliente = Optional.of(0l);
		try {
			List<PontoLogistico> pontos;
									
			pontos = listarTodos(executora, rota, subrota, cliente);									
			
			int i = 1;
			for(PontoLogistico ponto: pontos){
				try {
					String latlong = "";					
					EntidadeJuridica entidade = ponto.getPontoLogistico();					
					try {						
						// String concatenation turns null coordinates into the text null rather
						// than throwing; only a null getPontoLogistico reaches the catch.
						latlong = entidade.getLatitude() + "," + entidade.getLongitude();
					}
					catch(Exception err){						
						latlong = ",";
					}
					
					String statusOS = "1";
					String statusOSTitulo = ponto.getTitulo();
					// A point whose cliente, subrota, fretista or pontoLogistico is null throws
					// NullPointerException here or below and is skipped by the inner catch while
					// the loop goes on.
					String clienteOS = ponto.getCliente().getNome();
					String fretistaOS = ponto.getSubrota().getFretista().getNome();
															
					if(latlong.contains(",")){
						posicoes = posicoes + "['" + escaparJs(ponto.getTitulo()) + "'," + latlong +  "," +  statusOS + "," + statusOS +
											  ", '" + escaparJs(clienteOS) + "','" + escaparJs(fretistaOS) + "', '" + 
											  escaparJs(ponto.getPontoLogistico().getNome()) + "'," + i + "],";
						// i numbers only the written points, so it is the last value of each
						// entry.
						i++;
					}
				}
				catch (Exception e) {
					;
				}
				
			}
			
		} catch (Exception e) {
			;
		}
		
		// Drops the comma after the last entry; the bare prefix has no comma and is left as it is.
		if(posicoes.contains(",")){
			posicoes = posicoes.substring(0, posicoes.length() - 1);
		}
		
		posicoes = posicoes + "];";
		return posicoes;
	}

	@Override
	public PontoLogistico salvar(PontoLogistico ponto) {
		// A null oid, or a getOid that throws, becomes 0; a positive oid such as 12 goes to
		// update, while 0 or below goes to insert.
		Long Id  = 0l;	
		try{
			if(ponto.getOid() == null){
				ponto.setOid(Id);				
			}
		}
		catch(Exception err){
			ponto.setOid(Id);
		}
		
		if(ponto.getOid() > 0l){
			return  repository.update(ponto);
		}

		ponto = repository.insert(ponto);
		return ponto;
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
