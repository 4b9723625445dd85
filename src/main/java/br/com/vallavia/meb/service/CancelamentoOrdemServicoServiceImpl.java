/*
 * Records service order cancellations by handing each one unchanged to
 * CancelamentoOrdemServicoRepository.
 */
package br.com.vallavia.meb.service;

import br.com.vallavia.meb.model.CancelamentoOrdemServico;
import br.com.vallavia.meb.repository.CancelamentoOrdemServicoRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CancelamentoOrdemServicoServiceImpl implements CancelamentoOrdemServicoService {

    @Autowired
    private CancelamentoOrdemServicoRepository repository;

    @Override
    public CancelamentoOrdemServico salvar(CancelamentoOrdemServico cancelamento) {
        // Returns whatever the repository's salvar gives back; this class adds no validation and
        // no transaction boundary.
        return repository.salvar(cancelamento);
    }
}
