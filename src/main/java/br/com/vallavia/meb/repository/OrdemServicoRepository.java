/*
 * Declares the persistence contract for OrdemServico: filtered listing, insertion and update,
 * separate saves for the client, pickup, delivery and paying client plus payment, dispatch and
 * cancellation, lookup by id or number, deletion and map-position retrieval. Every write except
 * deletarPorId takes and returns an OrdemServico.
 */
package br.com.vallavia.meb.repository;

import br.com.vallavia.meb.model.OrdemServico;
import br.com.vallavia.meb.model.PosicaoMapa;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface OrdemServicoRepository {
	/**
	 * Only the company id is a plain required argument; client, vehicle, registration date and
	 * situation filters each arrive wrapped in Optional.
	 */
	public List<OrdemServico> listarTodos(Long idEmpresa, Optional<Long> idCliente, Optional<Long> idVeiculo, Optional<Date> dataCadastro, Optional<Long> situacao);
	public List<OrdemServico> listarTodasADespachar(Long idEmpresa, Long posto);
	public List<OrdemServico> listarTodasPorEntidadeClientePagador(Long idEmpresa, Long idEntidade);
	
	public OrdemServico insert(OrdemServico orderServiceTB);
	public OrdemServico update(OrdemServico orderServiceTB);
	public OrdemServico salvarCliente(OrdemServico ordemServicoClienteTB);
	public OrdemServico salvarClienteApanha(OrdemServico ordemServicoClienteTB);
	public OrdemServico salvarClienteEntrega(OrdemServico ordemServicoClienteTB);
	public OrdemServico salvarClientePagador(OrdemServico ordemServicoClienteTB);
	public OrdemServico salvarPagamento(OrdemServico orderServiceTB);
	public OrdemServico despachar(OrdemServico orderServiceTB);
	public OrdemServico cancelar(OrdemServico orderServiceTB);
	public OrdemServico buscarPorId(Long id);
	public OrdemServico buscarPorNumero(Long numero);
	
	public OrdemServico buscarOsRegistradaPorId(Long id);
	
	public void deletarPorId(Long id);
	
	public PosicaoMapa obterLocalizacaoOrdemServico(Long ordemServicoID);
	
}
