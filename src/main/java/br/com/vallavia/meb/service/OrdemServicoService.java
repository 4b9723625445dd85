/*
 * Declares the service-order operations. They cover filtered listing, saving the whole order or
 * only its client, pick-up, delivery, payer or payment part, dispatch and cancel. They also cover
 * lookups by id or number, deletion, scheduling and fretista checks, and building map-position
 * text.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.Fretista;
import br.com.vallavia.meb.model.OrdemServico;

import java.util.Date;
import java.util.List;
import java.util.Optional;

public interface OrdemServicoService {

	/**
	 * numero, status, data and fretistaid are optional filters next to the required entity id; the
	 * implementation shown passes them unchanged to the repository.
	 */
	List<OrdemServico> listarTodas(Long entidade, Optional<Long> numero, Optional<Long> status, Optional<Date> data, Optional<Long> fretistaid);
		
	List<OrdemServico> listarTodasADespachar(Long entidade, Long plano); 

	List<OrdemServico> listarTodasPorEntidadeClientePagador(Long entidade, Long clientePagador);

	OrdemServico salvar(OrdemServico ordemservico);

	OrdemServico salvarCliente(OrdemServico ordemservico);

	OrdemServico salvarClienteApanha(OrdemServico ordemservico);

	OrdemServico salvarClienteEntrega(OrdemServico ordemservico);
	
	OrdemServico salvarClientePagador(OrdemServico ordemservico);

	/**
	 * Expected to compute the order's total before persisting the payment data, not just store
	 * what the caller set.
	 */
	OrdemServico salvarPagamento(OrdemServico ordemservico);

	OrdemServico despachar(OrdemServico ordemservico);
	
	OrdemServico cancelar(OrdemServico ordemservico);
	
	OrdemServico buscarPorId(Long id);

	OrdemServico buscarPorNumero(Long numero);
	
	OrdemServico buscarOsRegistradaPorId(Long id);

	void deletarPorId(Long id);

	Boolean gerarOrdemServicoProgramada(Long id);

	/**
	 * Returns JavaScript source text that declares a locais array, not a list of objects.
	 */
	String obterPosicaoOrdens(Long entidade, Long osid, String tipoStr, Date data);

	boolean verificarSeOrdemServicoEstaAgendada(OrdemServico ordemServicoDespachar);

	boolean verificarSeOrdemServicoEstaAgendadaParaFretista(OrdemServico ordemServicoDespachar);
	
	boolean verificarHorarioAgendamento(OrdemServico ordemServicoDespachar);

	boolean verificarVinculoFretistaOsAgendada(Fretista fretistaDestino, OrdemServico ordemServicoDespachar);

	boolean ordemServicoTemFretistaVinculado(OrdemServico ordemServicoDespachar);

}
