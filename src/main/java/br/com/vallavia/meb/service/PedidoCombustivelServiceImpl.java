/*
 * Each method forwards its arguments unchanged to PedidoCombustivelRepository and returns its
 * result, with no validation or logic of its own. State changes such as liberar, rejeitar and
 * abastecer happen entirely inside the repository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.PedidoCombustivel;
import br.com.vallavia.meb.model.SituacaoPedidoCombustivel;
import br.com.vallavia.meb.repository.PedidoCombustivelRepository;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PedidoCombustivelServiceImpl implements PedidoCombustivelService{

	@Autowired
	private PedidoCombustivelRepository repository;
	
	@Override
	public List<PedidoCombustivel> listarTodos(Long entidade, Date data) {
		return this.repository.listarTodos(entidade, data);
	}
	
	/**
	 * The second argument goes to the repository as a status filter next to the entity id.
	 */
	@Override
	public List<PedidoCombustivel> listarTodosPorPosto(Long entidade, Long status) {
		return this.repository.listarTodosPorPosto(entidade, status);
	}
	
	@Override
	public List<SituacaoPedidoCombustivel> listarStatus() {
		return this.repository.listarStatus();
	}

	@Override
	public PedidoCombustivel salvar(PedidoCombustivel pedido) {
		return this.repository.salvar(pedido);
	}

	@Override
	public PedidoCombustivel liberar(PedidoCombustivel pedido) {
		return this.repository.liberar(pedido);
	}

	@Override
	public PedidoCombustivel rejeitar(PedidoCombustivel pedido) {
		return this.repository.rejeitar(pedido);
	}

	/**
	 * The pedido returned is the repository's result, so callers read the outcome of abastecer
	 * from the return value.
	 */
	@Override
	public PedidoCombustivel abastecer(PedidoCombustivel pedido) {
		return this.repository.abastecer(pedido);
	}

	@Override
	public PedidoCombustivel buscarPorId(Long id) {
		return this.repository.buscarPorId(id);
	}

	/**
	 * Returns nothing, so a caller cannot tell from this method whether a record was removed.
	 */
	@Override
	public void deletarPorId(Long id) {
		this.repository.deletarPorId(id);
		
	}

}
