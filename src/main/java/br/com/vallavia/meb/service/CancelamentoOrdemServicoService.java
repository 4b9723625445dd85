/*
 * Contract for recording a service order cancellation.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CancelamentoOrdemServico;

public interface CancelamentoOrdemServicoService {
    CancelamentoOrdemServico salvar(CancelamentoOrdemServico cancelamento);
}
