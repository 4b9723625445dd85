/*
 * Implements FaturaService over FaturaRepository. Saving a new invoice first creates its row
 * through salvarCliente and then updates it through salvar, while the other calls pass straight
 * through.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Fatura;
import br.com.vallavia.meb.repository.FaturaRepository;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FaturaServiceImpl implements FaturaService {

	@Autowired
	private FaturaRepository repository;

	@Override
	public List<Fatura> listarTodos(Long entidade, Optional<Long> numero, Optional<Long> status, Optional<Date> data) {
		return repository.listarTodos(entidade, numero, status, data);
	}

	@Override
	public Fatura salvar(Fatura fatura) {
		// o repositório só atualiza a fatura: a nova é incluída antes
		if (fatura.getOid() == null) {
			// The origin defaults to FATURA only for new invoices; an existing invoice keeps
			// whatever origin it carries.
			if (fatura.getOrigem() == null) {
				fatura.setOrigem("FATURA");
			}
			// salvar then works on this id. An oid already set, even 0, skips this creation step.
			fatura.setOid(repository.salvarCliente(fatura));
		}
		return repository.salvar(fatura);
	}

	@Override
	public Fatura buscarPorId(Long id) {
		return repository.buscarPorId(id);
	}

	@Override
	public Fatura liberar(Fatura fatura) {
		return repository.liberar(fatura);
	}
}
