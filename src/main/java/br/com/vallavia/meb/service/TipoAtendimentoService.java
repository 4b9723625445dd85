/*
 * Plain data access for service-type records: list, save and fetch by id.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.TipoAtendimento;
import br.com.vallavia.meb.repository.TipoAtendimentoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TipoAtendimentoService {

	@Autowired
	private TipoAtendimentoRepository repository;

	public List<TipoAtendimento> listarTodos() {
		return repository.findAll();
	}

	public TipoAtendimento salvar(TipoAtendimento tipoAtendimento) {
		// Saving flushes at once, so database errors appear in this call rather than at commit.
		return repository.saveAndFlush(tipoAtendimento);
	}

	public TipoAtendimento buscarPorId(Long id) {
		return repository.findOne(id);
	}

}
